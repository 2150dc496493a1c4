/*
 * Drives the whiteboard course editor. User commands, pen events from the mouse or a tablet,
 * slider moves and timer ticks all arrive here and change the node tree through the CourseModel,
 * so that the JTree sees each change, then raise flags for the screen work. Each command wraps its
 * work in prolog and epilog inside try/finally, so epilog runs even when the command returns early
 * or throws. Listeners fired while a command runs find insideTransaction set and back out through
 * tryProlog. Playback hands off to a Player paced by a one-shot Swing timer, while recording goes
 * through CaptureManager and builds Line and AudioClip nodes that addNode places relative to the
 * current node.
 */
package welratec;

import welratec.operations.AudioClip;
import welratec.operations.Composite;
import welratec.operations.EndAudioClip;
import welratec.operations.Eraser;
import welratec.operations.Group;
import welratec.operations.Line;
import welratec.operations.NamedNode;
import welratec.operations.Node;
import welratec.operations.NodeFactory;
import welratec.operations.Pause;
import welratec.operations.PauseBreak;
import welratec.operations.PenPlusAudio;
import welratec.operations.RootNode;
import welratec.operations.RootNode2;
import welratec.operations.SetColor;
import welratec.operations.SetStroke;
import welratec.operations.ShowImage;
import welratec.operations.Slide;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.XMLDecoder;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.zip.ZipInputStream;

import javax.swing.JPopupMenu;
import javax.swing.JSlider;
import javax.swing.JTree;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;

import org.jdesktop.application.SingleFrameApplication;

/**
 * The controller between the UI, the node tree, the drawer and the player.
 * <p>
 * Every command runs as one transaction: prolog opens it, the command changes the tree and
 * raises flags, and epilog brings the tree selection, buttons, canvas, labels and title up to
 * date once at the end.
 */
public class Sequencer implements TreeSelectionListener, ChangeListener {

	/**
	 * isPlaying treats both playState and pauseState as playing; only stopState counts as stopped.
	 */
	public final int stopState = 0, playState = 1, pauseState = 2;

	protected UI ui;
	protected JTree actionTree;
	protected RootNode rootNode;
	protected Drawer drawer;
	protected TimeManager timeManager;
	protected CourseModel model;
	/**
	 * oldState and prevNode hold the values seen at prolog, so epilog can tell whether the command
	 * changed the state or the current node.
	 */
	protected int state = stopState, oldState = stopState;
	protected Node prevNode;
	/**
	 * prolog clears these flags and epilog acts on them once. insideTransaction stays true from
	 * prolog until epilog's finally block.
	 */
	protected boolean updateSelection, needsRepaintFlag, needsRedrawFlag, insideTransaction;

	/**
	 * currNode is where editing, browsing and playback start from. lastPlayNode is reset to the
	 * root each time a player starts.
	 */
	Node currNode, lastPlayNode;
	String fileName;
	Timer timer;
	long tickTime;
	/**
	 * True while the sequencer moves the slider itself, so stateChanged ignores the change events
	 * this fires.
	 */
	boolean sliderUpdating;
	/**
	 * Holds copies rather than the nodes themselves, and paste copies them again, so one clipboard
	 * can be pasted any number of times.
	 */
	ArrayList<Node> clipboard = new ArrayList<Node>();

	// recording state
	boolean penRecording, audioRecording, penAudioRecording;
	/**
	 * Null when no stroke is in progress, which is how penDragged and penReleased tell a stroke
	 * from a drag.
	 */
	Line recLine;
	/**
	 * The time in milliseconds of the last pen event or line start; each new point is timed from
	 * it.
	 */
	long recLineTime;
	/**
	 * The node that was current when a stand-alone audio capture began; addClip fills it if it is
	 * an empty clip.
	 */
	Node recTarget;
	long captureStart;

	// canvas selection dragging
	boolean dragging;
	/**
	 * The last drag position in canvas pixels, so each drag event moves the selection only by the
	 * step since the previous event.
	 */
	int dragX, dragY;

	/**
	 * This constructor does not call init, so the UI, tree, drawer and model stay null until
	 * something does.
	 */
	public Sequencer() {
	}

	public Sequencer(UI ui) {
		try {
			init(ui);
		} finally {
			// Closes the transaction that init opens at its end.
			epilog();
		}
	}

	/**
	 * Joins the sequencer to the UI and opens the first transaction, which the caller closes with
	 * epilog. Overridable methods that read a subclass's state are not called here.
	 */
	protected void init(UI ui) {
		this.ui = ui;
		actionTree = ui.getActionTree();
		timeManager = new TimeManager(this);
		rootNode = new RootNode2();
		currNode = rootNode;
		// The JTree takes this model, so every insert, removal and change made through it is shown
		// in the tree.
		model = new CourseModel(rootNode);
		actionTree.setModel(model);
		actionTree.addTreeSelectionListener(this);
		ui.getSlider().setValue(0);
		// The listener is added after setValue(0), so the initial value does not reach
		// stateChanged.
		ui.getSlider().addChangeListener(this);

		drawer = new Drawer(this, getAudioManager());
		drawer.setDrawNode(rootNode);
		ui.getWhiteboard().add(drawer, BorderLayout.CENTER);
		// When the UI has no pen button, the canvas gets no mouse listener and cannot be drawn on
		// or dragged with the mouse.
		if (ui.getBtnPen() != null) {
			CanvasMouse mouse = new CanvasMouse();
			drawer.addMouseListener(mouse);
			drawer.addMouseMotionListener(mouse);
		}
		// The stroke box is assumed to exist whenever the colour box does.
		if (ui.getColorComboBox() != null) {
			ui.getColorComboBox().setRenderer(new ColorBoxRenderer(this));
			ui.getStrokeComboBox().setRenderer(new StrokeBoxRenderer(this));
		}

		timer = new Timer(Player.FRAMEPERIOD, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					tick();
				}
			});
		// One-shot: each tick runs only after resetTimer has set its delay.
		timer.setRepeats(false);
		// a tick that comes while the last one runs must not be dropped
		timer.setCoalesce(false);

		// prolog(false) opens the transaction without touching playback. The raised flags make the
		// first epilog select the root in the tree and draw the canvas.
		prolog(false);
		updateSelection = true;
		needsRepaintFlag = true;
		// Called after prolog has set the model transaction-clean, so the first epilog does not
		// see the transaction as clean.
		model.clearTransactionClean();
	}

	// **************************************
	// Transactions

	public void prolog() {
		prolog(true);
	}

	/**
	 * Opens a transaction; a modifying command first ends any playback.
	 */
	public void prolog(boolean isModify) {
		insideTransaction = true;
		oldState = state;
		prevNode = currNode;
		updateSelection = false;
		needsRepaintFlag = false;
		needsRedrawFlag = false;
		// From here, epilog's isTransactionClean check tells whether the command changed the tree.
		model.setTransactionClean();
		// Only a modifying command stops playback. Browsing and play commands use prolog(false)
		// and leave a running player alone.
		if (isModify && isPlaying()) {
			stopImpl();
		}
	}

	/**
	 * Opens a transaction unless one is already open: listeners fired by the sequencer's own
	 * changes then do nothing.
	 */
	public boolean tryProlog() {
		// A false result tells the caller to skip its own epilog as well, because the outer
		// command will close the transaction.
		if (insideTransaction) {
			return false;
		}
		prolog(false);
		return true;
	}

	protected void epilog() {
		try {
			// After a tree change, the audio annotations and the total time are refreshed and a
			// full repaint is forced.
			if (!model.isTransactionClean()) {
				getAudioManager().annotate(rootNode);
				updateTotal();
				needsRepaintFlag = true;
			}
			// The tree selection is set only when a command asks for it. Setting it fires
			// valueChanged, which then finds the transaction open and does nothing.
			if (updateSelection) {
				TreePath path = getPath(currNode);
				actionTree.setSelectionPath(path);
				actionTree.scrollPathToVisible(path);
			}
			// The text area is rewritten only when the current node changed, so text being typed
			// for the same node is not replaced.
			if (currNode != prevNode) {
				ui.getTextArea().setText(
					currNode instanceof NamedNode ? ((NamedNode) currNode).getName() : "");
			}
			// Any move to play or stop clears the pause mark that setState showed on entering
			// pause.
			if (oldState != state && state != pauseState) {
				drawer.setPauseMark(false);
			}
			ui.getBtnPlay().setSelected(state == playState);
			ui.getBtnPause().setSelected(state == pauseState);
			ui.getBtnStop().setSelected(state == stopState);
			// The pen and audio buttons stay unselected during pen+audio recording, which has its
			// own button.
			ui.getBtnPen().setSelected(penRecording && !penAudioRecording);
			ui.getBtnAudioRec().setSelected(audioRecording && !penAudioRecording);
			ui.getBtnPenAudioRec().setSelected(penAudioRecording);
			if (needsRepaintFlag) {
				repaint();
				// While playing, the time display is left alone; otherwise it shows the time of
				// the current node.
				if (!isPlaying()) {
					updateCurrentTime(timeManager.getRealTime(currNode));
				}
			}
			if (needsRedrawFlag) {
				drawer.redraw();
			}
			setFrameTitle();
		} finally {
			// Cleared in finally, so a failing step does not leave every later tryProlog refusing
			// to run.
			insideTransaction = false;
		}
	}

	// **************************************
	// Hooks, each overridden by the player program

	public boolean isRelator() {
		return false;
	}

	public void setFrameTitle() {
		String title = "Welratec";
		if (fileName != null) {
			// For example, a path ending in "a.zip" gives "Welratec - a.zip", with " *" appended
			// while the model is not clean.
			title += " - " + new File(fileName).getName();
		}
		ui.getFrame().setTitle(model.isClean() ? title : title + " *");
	}

	public boolean isExpanded(Node node) {
		return actionTree.isExpanded(getPath(node));
	}

	/**
	 * The first node of a selection of several nodes; what lies before it is drawn faded.
	 */
	public Node getLeadNode() {
		// With fewer than two rows selected there is no lead node; otherwise it is the topmost
		// selected row, whatever order the rows were picked in.
		if (actionTree.getSelectionCount() < 2) {
			return null;
		}
		return getLastPathComponent(actionTree.getPathForRow(actionTree.getMinSelectionRow()));
	}

	public void repaint(Node node) {
		// Clears the canvas, replays the tree from the root up to the node into the drawer, and
		// stops drawing at that node.
		clear();
		rootNode.seek(node, drawer);
		drawer.setDrawNode(node);
	}

	public void playerSelect(Node node) {
		// Unlike select, this raises no repaint flag.
		setCurrent(node);
		updateSelection = true;
	}

	public void playEpilog(Node finalNode) {
		try {
			prolog();
			// stopImpl also runs when prolog found nothing playing, so the timer, scheduler and
			// audio are reset either way.
			stopImpl();
			select(finalNode);
		} finally {
			epilog();
		}
	}

	public void valueChanged(TreeSelectionEvent e) {
		// Only selection changes made from outside a transaction, such as clicks in the tree, get
		// past tryProlog.
		if (!tryProlog()) {
			return;
		}
		try {
			if (isPlaying()) {
				stopImpl();
			}
			updateImpl();
		} finally {
			epilog();
		}
	}

	public Node getLastPathComponent(TreePath path) {
		return path == null ? null : Node.getLastPathComponent(path);
	}

	public TreePath getPath(Node node) {
		return node.getPath();
	}

	public int getChildCount(TreePath path) {
		return getLastPathComponent(path).getChildCount();
	}

	public void updateImpl() {
		// The lead path is the row picked last; with no selection, the current node stays as it
		// is.
		TreePath path = actionTree.getSelectionModel().getLeadSelectionPath();
		if (path != null) {
			setCurrent(getLastPathComponent(path));
		}
		needsRepaint();
	}

	public void makeLabelVisible(Node node) {
		actionTree.scrollPathToVisible(getPath(node));
	}

	public void sliderSelect(JSlider source, Node target) {
		select(target);
		// The label shows the thumb's time rather than the start time of the node found.
		ui.getLblTime().setText(TimeManager.formatRealTime(source.getValue()));
	}

	// **************************************
	// Accessors

	public final Node current() {
		return currNode;
	}

	/**
	 * Tells the old current node and its ancestors where the current node went.
	 */
	public void setCurrent(Node node) {
		Node old = currNode;
		currNode = node;
		// Walks up from the old node and stops early if the new node is one of its ancestors. For
		// example, moving from a line inside a group to the group's parent notifies the line, then
		// the group, then stops at the parent. If the new node is not an ancestor, the walk goes
		// on through the root.
		for (Node n = old; n != null && n != node; n = n.getParent()) {
			n.newCurrent(node, this);
		}
	}

	/**
	 * Makes the node current and shows it selected in the tree and on the canvas.
	 */
	public void select(Node node) {
		setCurrent(node);
		updateSelection = true;
		needsRepaint();
	}

	public final RootNode getRootNode() {
		return rootNode;
	}

	public final UI getUi() {
		return ui;
	}

	public final Drawer getDrawer() {
		return drawer;
	}

	public final TimeManager getTimeManager() {
		return timeManager;
	}

	public final CourseModel getModel() {
		return model;
	}

	public final String getFileName() {
		return fileName;
	}

	public static AudioManager getAudioManager() {
		// A single shared AudioManager, the same for every sequencer.
		return AudioManager.getAudioManager();
	}

	public final Node getLastPlayNode() {
		return lastPlayNode;
	}

	public final void setLastPlayNode(Node node) {
		lastPlayNode = node;
	}

	public final void needsRepaint() {
		needsRepaintFlag = true;
	}

	public final void needsRedraw() {
		needsRedrawFlag = true;
	}

	public final boolean isPlaying() {
		return state != stopState;
	}

	public final boolean isAdjusting() {
		return ui.getSlider().getValueIsAdjusting();
	}

	/**
	 * Entering the pause state shows the pause mark; epilog takes it away again.
	 */
	public final void setState(int newState) {
		state = newState;
		// Leaving pause does not clear the mark here; epilog does that.
		if (newState == pauseState) {
			drawer.setPauseMark(true);
		}
	}

	public void beep() {
		Toolkit.getDefaultToolkit().beep();
	}

	/**
	 * The last node of the section that starts after the node: the nodes up to it are drawn as
	 * ghosts.
	 */
	public Node getGhostNode(Node node) {
		return ghostVisitor.getGhostNode(node);
	}

	final GhostVisitor ghostVisitor = new GhostVisitor();

	static class GhostVisitor extends Visitor {
		Node found;

		Node getGhostNode(Node node) {
			// found starts at the node itself, so the node is returned when nothing after it is
			// visited first.
			found = node;
			traverseAfter(node);
			return found;
		}

		public void visit(Node node) throws StopException {
			// A label or a slide met after the start ends the section.
			if (node.isLabel() || node instanceof Slide) {
				stop();
			}
			found = node;
		}

		public void postVisit(Composite comp) throws StopException {
			// Leaving the slide that holds the node also ends the section, so ghosts do not reach
			// past that slide.
			if (comp instanceof Slide) {
				stop();
			}
		}
	}

	public void clear() {
		drawer.clear();
	}

	/**
	 * Redraws the whole canvas as it stands at the current node.
	 */
	public void repaint() {
		repaint(currNode);
		// touchAll marks the whole canvas for redrawing, not just the changed parts.
		drawer.touchAll();
		drawer.redraw();
	}

	// **************************************
	// Time

	void updateTotal() {
		// Asking for the time at null gives the course's total time.
		int total = timeManager.getRealTime(null);
		ui.getLblTotal().setText(TimeManager.formatRealTime(total));
		// Lowering the maximum can clamp the slider's value and fire a change event, which
		// sliderUpdating keeps away from stateChanged.
		sliderUpdating = true;
		try {
			ui.getSlider().setMaximum(total);
		} finally {
			sliderUpdating = false;
		}
	}

	public void updateCurrentTime(int time) {
		ui.getLblTime().setText(TimeManager.formatRealTime(time));
		JSlider slider = ui.getSlider();
		// While the user drags the thumb, only the label follows, so the slider does not jump
		// under the mouse.
		if (!slider.getValueIsAdjusting()) {
			sliderUpdating = true;
			try {
				slider.setValue(time);
			} finally {
				sliderUpdating = false;
			}
		}
	}

	/**
	 * The slider seeks the node at its time.
	 */
	public void stateChanged(ChangeEvent e) {
		if (sliderUpdating || !tryProlog()) {
			return;
		}
		try {
			if (isPlaying()) {
				stopImpl();
			}
			JSlider slider = ui.getSlider();
			// timeManager maps the slider's milliseconds to the node at that time.
			sliderSelect(slider, timeManager.seek(slider.getValue()));
		} finally {
			epilog();
		}
	}

	// **************************************
	// Playback

	/**
	 * Plays from the current node, or resumes a paused player.
	 */
	public void play(boolean fromMenu) {
		try {
			// prolog(false), so play does not stop the player it is about to resume.
			prolog(false);
			Player player = drawer.getPlayer();
			// From pause with a live player, the audio and player resume. From stop, recording
			// ends and a new player starts at the current node. While already playing, nothing
			// happens.
			if (state == pauseState && player != null) {
				setState(playState);
				getAudioManager().play();
				player.play();
			} else if (state != playState) {
				stopRecording();
				startPlayer(currNode);
			}
		} finally {
			epilog();
		}
	}

	void startPlayer(Node node) {
		stopImpl();
		lastPlayNode = rootNode;
		setState(playState);
		Player player = Player.makePlayer(this, node);
		// stopImpl checks that the scheduler has a sequencer before aborting it.
		Scheduler.getScheduler().setSequencer(this);
		player.start();
	}

	/**
	 * Plays again from the start of the labelled section that holds the current node.
	 */
	public void replay() {
		try {
			prolog();
			Node label = currNode;
			// Climbs to the nearest node that is a label, counting the current node itself, or to
			// the root when there is none. For example, a line in an unlabelled group inside a
			// labelled group replays from the labelled group.
			while (!label.isLabel() && label.getParent() != null) {
				label = label.getParent();
			}
			select(label);
			stopRecording();
			startPlayer(label);
		} finally {
			epilog();
		}
	}

	public void pause() {
		try {
			prolog(false);
			// Only a running player can pause; in pause or stop this does nothing.
			if (state == playState) {
				getAudioManager().pause();
				// Stopping the timer keeps ticks from advancing the player while paused.
				resetTimer(0);
				setState(pauseState);
			}
		} finally {
			epilog();
		}
	}

	public void stop() {
		Player player = drawer.getPlayer();
		if (player != null) {
			// playEpilog's transaction stops the player, so that it sees the state change
			playEpilog(player.getCurrentNode());
		} else {
			try {
				prolog(false);
				stopImpl();
			} finally {
				epilog();
			}
		}
	}

	/**
	 * Ends the player and the audio; the player's own epilog is dropped, since the caller decides
	 * where editing goes on.
	 */
	public void stopImpl() {
		Player player = drawer.getPlayer();
		if (player != null) {
			player.setEpilog(null);
		}
		// The timer is stopped first so that no tick arrives while the scheduler and audio are
		// torn down.
		resetTimer(0);
		if (Scheduler.getScheduler().getSequencer() != null) {
			Scheduler.getScheduler().abort();
		}
		getAudioManager().abort();
		// play after abort undoes any pause() left over from the pause state.
		getAudioManager().play();
		state = stopState;
	}

	public void resetTimer(int delay) {
		// A delay of zero or less just stops the timer. Because the timer does not repeat, the
		// delay given here is the only wait before the next tick.
		if (delay <= 0) {
			timer.stop();
		} else {
			timer.setInitialDelay(delay);
			timer.restart();
		}
	}

	public void setNextTick(int delay) {
		// Only a playing sequencer re-arms the timer, so a request made during pause or stop has
		// no effect.
		if (state == playState) {
			resetTimer(delay);
		}
	}

	public final long getTickTime() {
		return tickTime;
	}

	void tick() {
		// Records when this tick began; other code reads it through getTickTime.
		tickTime = System.currentTimeMillis();
		Player player = drawer.getPlayer();
		if (player == null && state == pauseState) {
			// a label chosen in the player while it paused plays after a moment
			play(false);
			return;
		}
		// A tick that arrives while a command is open is skipped.
		if (player == null || state != playState || !tryProlog()) {
			return;
		}
		try {
			// The player's tree and canvas changes go through this transaction, so epilog updates
			// the screen once.
			player.tick();
		} finally {
			epilog();
		}
	}

	// **************************************
	// Browsing

	public void move(int dir) {
		try {
			prolog(false);
			// A dir of -1 moves up a row and +1 moves down. Past the first or last row,
			// getPathForRow gives null and nothing changes. If the current node is hidden in a
			// collapsed branch, getRowForPath gives -1, so a move down lands on row 0.
			TreePath path = actionTree.getPathForRow(actionTree.getRowForPath(getPath(currNode)) + dir);
			if (path != null) {
				select(getLastPathComponent(path));
			}
		} finally {
			epilog();
		}
	}

	/**
	 * Extends the selection by a row, or takes the last row back out of it.
	 */
	public void secondaryMove(int dir) {
		try {
			prolog(false);
			TreePath here = getPath(currNode);
			TreePath path = actionTree.getPathForRow(actionTree.getRowForPath(here) + dir);
			if (path != null) {
				// If the next row is already selected, the move is going back over it, so the row
				// being left is deselected; otherwise the new row joins the selection.
				if (actionTree.isPathSelected(path)) {
					actionTree.removeSelectionPath(here);
				} else {
					actionTree.addSelectionPath(path);
				}
				// setCurrent rather than select, so epilog does not replace the multiple selection
				// with a single path.
				setCurrent(getLastPathComponent(path));
				needsRepaint();
			}
		} finally {
			epilog();
		}
	}

	public void left() {
		try {
			prolog(false);
			TreePath path = getPath(currNode);
			TreePath parent = path.getParentPath();
			// An expanded node with children collapses first. Otherwise the parent is selected,
			// unless the parent is a root the tree hides; a path count above one means the parent
			// is not the root.
			if (actionTree.isExpanded(path) && getChildCount(path) > 0) {
				actionTree.collapsePath(path);
			} else if (parent != null && (actionTree.isRootVisible() || parent.getPathCount() > 1)) {
				select(getLastPathComponent(parent));
			}
		} finally {
			epilog();
		}
	}

	public void right() {
		try {
			prolog(false);
			TreePath path = getPath(currNode);
			// A collapsed node with children expands first. When already expanded, the next row is
			// its first child, which then becomes current.
			if (getChildCount(path) > 0) {
				if (!actionTree.isExpanded(path)) {
					actionTree.expandPath(path);
				} else {
					select(getLastPathComponent(actionTree.getPathForRow(actionTree.getRowForPath(path) + 1)));
				}
			}
		} finally {
			epilog();
		}
	}

	public void pageUp() {
		pageTo(Slide.slideVisitor.getPreviousSlide(currNode));
	}

	public void pageDown() {
		pageTo(Slide.slideVisitor.getNextSlide(currNode));
	}

	void pageTo(Slide slide) {
		try {
			prolog(false);
			// Null means there is no slide in that direction, so nothing happens.
			if (slide != null) {
				select(slide);
				makeLabelVisible(slide);
			}
		} finally {
			epilog();
		}
	}

	/**
	 * Names the current named node after the text area.
	 */
	public void rename(String text) {
		// A rename that arrives while a transaction is open does nothing.
		if (!tryProlog()) {
			return;
		}
		try {
			// The name is set only when it differs, so an unchanged text fires no nodeChanged and
			// leaves the model clean.
			if (currNode instanceof NamedNode && !text.equals(((NamedNode) currNode).getName())) {
				currNode.setName(text);
				model.nodeChanged(currNode);
			}
		} finally {
			epilog();
		}
	}

	// **************************************
	// Files

	public void newcourse() {
		try {
			prolog();
			stopRecording();
			setRoot(new RootNode2());
			// A new course has no file name, so the title shows no file.
			fileName = null;
			model.setClean();
			// setClean marks the course as saved, while clearTransactionClean makes epilog treat
			// this transaction as a change.
			model.clearTransactionClean();
		} finally {
			epilog();
		}
	}

	void setRoot(RootNode root) {
		rootNode = root;
		currNode = rootNode;
		// The tree model is given the root's peer, not the RootNode itself.
		model.setRoot(root.getPeer());
		drawer.setDrawNode(root);
		drawer.computeArea();
		select(root);
	}

	/**
	 * Reads tree.xml of the course file, then lets the root read the rest of the zip.
	 */
	public void open(File file) {
		try {
			prolog();
			stopRecording();
			RootNode root;
			// The zip is opened twice. The first stream reads its first entry, whatever its name,
			// as the XML tree. The second starts again from the beginning for root.open.
			ZipInputStream in = new ZipInputStream(new FileInputStream(file));
			try {
				in.getNextEntry();
				XMLDecoder decoder = new XMLDecoder(in);
				// A first entry that does not decode to a RootNode throws here and ends up in the
				// alert below.
				root = (RootNode) decoder.readObject();
			} finally {
				in.close();
			}
			in = new ZipInputStream(new FileInputStream(file));
			try {
				root.open(file, in, this);
			} finally {
				in.close();
			}
			// The old course stays in place until both reads have succeeded, because the root is
			// swapped only here.
			setRoot(root);
			fileName = file.getPath();
			getAudioManager().annotate(rootNode);
			model.setClean();
			model.clearTransactionClean();
			updateTotal();
			setFrameTitle();
		} catch (Exception e) {
			e.printStackTrace();
			ui.alert("Could not open " + file.getName() + ": " + e);
		} finally {
			epilog();
		}
	}

	public boolean saveAs(File file) {
		try {
			prolog(false);
			// save reports its own failures and returns false, so the caller only needs the
			// result.
			return save(file);
		} finally {
			epilog();
		}
	}

	boolean save(File file) {
		try {
			stopRecording();
			// An existing file at this path is overwritten.
			FileOutputStream out = new FileOutputStream(file);
			try {
				rootNode.save(out, this);
			} finally {
				out.close();
			}
			// saving an older root puts a RootNode2 in its place
			rootNode = (RootNode) rootNode.getPeer().getNode();
			fileName = file.getPath();
			// The clean model makes epilog's title drop the " *".
			model.setClean();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			ui.alert("Could not save " + file.getName() + ": " + e);
			return false;
		}
	}

	/**
	 * Turns the recorded clips into Ogg, then saves under the course's name.
	 */
	public boolean compress() {
		try {
			prolog(false);
			stopRecording();
			Visitor.Compressor compressor = new Visitor.Compressor(this);
			// The compressor walks the whole tree. When it fails, an alert is shown but the course
			// is still saved.
			compressor.traverseTree(rootNode);
			model.clearTransactionClean();
			if (!compressor.success) {
				ui.alert("Compressing the audio failed");
			}
			return save(new File(fileName));
		} finally {
			epilog();
		}
	}

	public void newWindow() {
		SingleFrameApplication app = (SingleFrameApplication) ui.getApplication();
		// Opens another course window in the same application, with its own view.
		app.show(new WelratecView(app));
	}

	// **************************************
	// Editing

	/**
	 * Puts the node after the current node, or inside the current node when that is the root or
	 * an empty group or slide, and makes it current.
	 */
	public void addNode(Node node) {
		Composite parent;
		int index;
		// For the root, or an empty group or slide, the node becomes the first child. Otherwise it
		// goes right after the current node; for example, when the current node is child 2 of its
		// parent, the new node becomes child 3.
		if (currNode instanceof Composite && (currNode == rootNode || currNode.getChildCount() == 0)) {
			parent = (Composite) currNode;
			index = 0;
		} else {
			parent = currNode.getParent();
			index = parent.getIndex(currNode) + 1;
		}
		model.insertNodeInto(node, parent, index);
		select(node);
	}

	void insert(Node node) {
		try {
			prolog();
			addNode(node);
		} finally {
			epilog();
		}
	}

	public void setColor(String name, Color color) {
		insert(new SetColor(name, color));
	}

	public void setStroke(String name, int width) {
		insert(new SetStroke(width));
	}

	public void eraser() {
		insert(new Eraser());
	}

	public void pause1second(int millis) {
		insert(new Pause(millis));
	}

	public void pauseBreak() {
		insert(new PauseBreak());
	}

	public void addUnrecorded() {
		insert(AudioClip.empty());
	}

	public void addGroup() {
		insert(new Group(""));
	}

	public void addSlide() {
		insert(new Slide(0));
	}

	public void image(File file) {
		try {
			prolog();
			Node before = currNode;
			// ShowImage.image adds the node itself; if the current node did not change, no image
			// was added.
			ShowImage.image(0, file, this);
			if (currNode == before) {
				ui.alert("Could not read an image from " + file.getName());
			}
		} finally {
			epilog();
		}
	}

	/**
	 * Ends the audio stretch; while recording, the clip ends at the time of the event.
	 */
	public void audioEnd(long when) {
		try {
			prolog();
			// Only a stand-alone audio recording is stopped and cut at the event's time; a
			// pen+audio recording keeps running. The EndAudioClip then goes after whatever is
			// current.
			if (audioRecording && !penAudioRecording) {
				addClip(CaptureManager.getCaptureManager().stopCapture(), when);
				audioRecording = false;
				drawer.setRecMark(false);
			}
			addNode(new EndAudioClip());
		} finally {
			epilog();
		}
	}

	public void group() {
		wrap(new Group(""));
	}

	public void slide() {
		wrap(new Slide(0));
	}

	/**
	 * Wraps the selected siblings of the current node in the composite.
	 */
	void wrap(Composite comp) {
		try {
			prolog();
			Composite parent = currNode.getParent();
			// The root has no parent and cannot be wrapped; epilog still runs through the finally
			// block.
			if (parent == null) {
				return;
			}
			ArrayList<Node> nodes = new ArrayList<Node>();
			// Collects the current node and its selected siblings in child order. Selected nodes
			// under other parents are not wrapped.
			for (int i = 0; i < parent.getChildCount(); i++) {
				Node child = parent.getChildAt(i);
				if (child == currNode || actionTree.isPathSelected(getPath(child))) {
					nodes.add(child);
				}
			}
			// The composite takes the place of the first collected node, and each node is then
			// moved to its end in order. For example, with children A, B, C, D where B and D are
			// chosen, the result is A, comp[B, D], C.
			model.insertNodeInto(comp, parent, parent.getIndex(nodes.get(0)));
			for (Node node : nodes) {
				model.removeNodeFromParent(node);
				model.insertNodeInto(node, comp, comp.getChildCount());
			}
			select(comp);
		} finally {
			epilog();
		}
	}

	/**
	 * The selected nodes in tree order, without those inside another selected node or the root.
	 */
	ArrayList<Node> selectedNodes() {
		ArrayList<Node> nodes = new ArrayList<Node>();
		int[] rows = actionTree.getSelectionRows();
		// getSelectionRows gives null when nothing is selected.
		if (rows == null) {
			rows = new int[0];
		}
		// Sorted so that a parent's row comes before its descendants' rows, which the descendant
		// check depends on.
		java.util.Arrays.sort(rows);
		for (int row : rows) {
			Node node = getLastPathComponent(actionTree.getPathForRow(row));
			boolean inside = node == rootNode;
			for (Node n : nodes) {
				inside |= n.isNodeDescendant(node);
			}
			if (!inside) {
				nodes.add(node);
			}
		}
		// With nothing usable selected, the current node stands in, unless it is the root.
		if (nodes.isEmpty() && currNode != rootNode) {
			nodes.add(currNode);
		}
		return nodes;
	}

	public void copy() {
		try {
			prolog(false);
			// Copied now, so later edits to the tree do not change what gets pasted.
			clipboard = copies(selectedNodes());
		} finally {
			epilog();
		}
	}

	ArrayList<Node> copies(ArrayList<Node> nodes) {
		NodeFactory factory = new NodeFactory.Copy();
		ArrayList<Node> copies = new ArrayList<Node>();
		for (Node node : nodes) {
			copies.add(factory.copyNode(node, factory));
		}
		return copies;
	}

	public void cut() {
		try {
			prolog();
			ArrayList<Node> nodes = selectedNodes();
			clipboard = copies(nodes);
			remove(nodes);
		} finally {
			epilog();
		}
	}

	public void paste() {
		try {
			prolog();
			// Each pasted node becomes current, so the next one goes after it and the order is
			// kept. If a pasted node is an empty group or slide, the next one goes inside it.
			for (Node node : copies(clipboard)) {
				addNode(node);
			}
		} finally {
			epilog();
		}
	}

	public void delete() {
		try {
			prolog();
			remove(selectedNodes());
		} finally {
			epilog();
		}
	}

	/**
	 * Removes the current node and steps back to the one before it.
	 */
	public void back() {
		try {
			prolog();
			// The root is never removed.
			if (currNode != rootNode) {
				ArrayList<Node> nodes = new ArrayList<Node>();
				nodes.add(currNode);
				remove(nodes);
			}
		} finally {
			epilog();
		}
	}

	void remove(ArrayList<Node> nodes) {
		if (nodes.isEmpty()) {
			return;
		}
		// The node to land on is found before the removals change the tree.
		Node before = nodes.get(0).getPreviousVisibleNode(actionTree);
		for (Node node : nodes) {
			model.removeNodeFromParent(node);
		}
		// The removed paths are cleared from the selection before the previous node is selected.
		actionTree.clearSelection();
		select(before);
	}

	// **************************************
	// Recording

	public void penRecord() {
		try {
			prolog();
			// During pen+audio recording, the pen button does nothing.
			if (penAudioRecording) {
				return;
			}
			penRecording = !penRecording;
			ui.drivePenFullArea(penRecording);
			// penPressed sets recLineTime again before any point uses it.
			recLineTime = 0;
		} finally {
			epilog();
		}
	}

	/**
	 * A click on the button fires its action, with false, then its mouse release, with true; the
	 * action of such a click is left to the release, so that each gesture toggles once.
	 */
	static boolean isMouseAction(boolean flag) {
		return !flag && EventQueue.getCurrentEvent() instanceof MouseEvent;
	}

	public void audioCapture(boolean flag) {
		if (isMouseAction(flag)) {
			return;
		}
		try {
			prolog();
			// During pen+audio recording, the audio button does nothing.
			if (!penAudioRecording) {
				toggleAudio();
			}
		} finally {
			epilog();
		}
	}

	void toggleAudio() {
		CaptureManager capture = CaptureManager.getCaptureManager();
		if (!audioRecording) {
			// Remembered so that an empty clip that was current when recording began can be filled
			// with the recording.
			recTarget = currNode;
			capture.startCapture(this);
			captureStart = System.currentTimeMillis();
			audioRecording = true;
		} else {
			audioRecording = false;
			// An end of 0 keeps the whole clip.
			addClip(capture.stopCapture(), 0);
		}
		drawer.setRecMark(audioRecording);
		needsRedraw();
	}

	/**
	 * Adds a captured clip, cut at the time given when there is one, or fills the empty clip that
	 * was current when the capture started.
	 */
	void addClip(AudioClip clip, long end) {
		if (clip != null && end > 0) {
			// Keeps (end - captureStart - REC_CHOP) milliseconds of the capture, converted to a
			// byte size in the capture format.
			int size = AudioClip.time2size(CaptureManager.audioFormat,
				(int) (end - captureStart) - CaptureManager.REC_CHOP);
			// A clip is only ever shortened. A size of zero or less, or one at least as big as the
			// clip, keeps it whole, and so does a failed cut after its stack trace is printed.
			if (size > 0 && size < clip.getSize()) {
				try {
					clip = new AudioClip(CaptureManager.audioFormat, clip.getAudioStream(), size);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		if (clip == null) {
			ui.getStatusMessageLabel().setText("The recording was too short: no clip");
			return;
		}
		// An empty clip that still sits in the tree is replaced in place by the recording, which
		// keeps its name. Otherwise the recording is added after the current node.
		if (recTarget instanceof AudioClip && ((AudioClip) recTarget).getAudioData().length == 0
				&& recTarget.getParent() != null) {
			Composite parent = recTarget.getParent();
			int index = parent.getIndex(recTarget);
			clip.setName(((AudioClip) recTarget).getName());
			model.removeNodeFromParent(recTarget);
			model.insertNodeInto(clip, parent, index);
			select(clip);
		} else {
			addNode(clip);
		}
	}

	/**
	 * Records audio and pen strokes together inside a pen+audio group.
	 */
	public void penAudioGroup(boolean flag) {
		if (isMouseAction(flag)) {
			return;
		}
		try {
			prolog();
			// Pen+audio recording stops if it is on, and starts only when neither pen nor audio
			// recording is on by itself.
			if (penAudioRecording || !(penRecording || audioRecording)) {
				togglePenAudio();
			}
		} finally {
			epilog();
		}
	}

	void togglePenAudio() {
		if (!penAudioRecording) {
			// The new group becomes current, so the lines recorded next are added from it.
			addNode(new PenPlusAudio(""));
			// Cleared so that no empty clip is filled when this capture ends.
			recTarget = null;
			CaptureManager.getCaptureManager().startCapture(this);
			captureStart = System.currentTimeMillis();
			// The first line's start delay is measured from REC_CHOP milliseconds after the
			// capture starts.
			recLineTime = captureStart + CaptureManager.REC_CHOP;
			penAudioRecording = penRecording = audioRecording = true;
			ui.drivePenFullArea(true);
		} else {
			penAudioRecording = penRecording = audioRecording = false;
			ui.drivePenFullArea(false);
			AudioClip clip = CaptureManager.getCaptureManager().stopCapture();
			Node group = currNode;
			// Climbs from wherever recording left the current node up to the enclosing pen+audio
			// group.
			while (!(group instanceof PenPlusAudio)) {
				group = group.getParent();
			}
			if (clip == null) {
				ui.getStatusMessageLabel().setText("The recording was too short: no clip");
			} else {
				// Inserted as the first child, so the clip comes before the recorded lines.
				model.insertNodeInto(clip, group, 0);
			}
			select(group);
		}
		drawer.setRecMark(audioRecording);
	}

	/**
	 * Ends any recording before another command takes over.
	 */
	void stopRecording() {
		// Pen+audio is checked first because it clears all three flags; only then is stand-alone
		// audio stopped, and finally any pen-only recording.
		if (penAudioRecording) {
			togglePenAudio();
		} else if (audioRecording) {
			toggleAudio();
		}
		if (penRecording) {
			penRecording = false;
			ui.drivePenFullArea(false);
		}
	}

	public void digitizer(boolean flag) {
		TabletManager2 tablet = TabletManager2.getTabletManager();
		tablet.enable(this, flag);
		// The button shows whether the tablet was actually enabled, not what was asked for.
		ui.getDigitizer().setSelected(tablet.isEnabled());
		if (flag && !tablet.isEnabled()) {
			ui.getStatusMessageLabel().setText("No digitizer found");
		}
	}

	// **************************************
	// Pen events, in 1/PIXSIZE pixel

	public void penMoved(TabletManager2.TabletEvent e) {
		// Pen events come in 1/PIXSIZE pixel units and are divided down to canvas pixels.
		drawer.setPenCursor(e.getX() / TabletManager2.PIXSIZE, e.getY() / TabletManager2.PIXSIZE);
	}

	public void penPressed(TabletManager2.TabletEvent e) {
		penMoved(e);
		int x = e.getX() / TabletManager2.PIXSIZE, y = e.getY() / TabletManager2.PIXSIZE;
		try {
			// Drawing a stroke is a modification and stops playback; selecting or dragging does
			// not.
			prolog(penRecording);
			if (penRecording) {
				long now = System.currentTimeMillis();
				// The line keeps the tablet's finer units, not the divided pixels.
				recLine = new Line(e.getX(), e.getY());
				if (penAudioRecording) {
					// A start delay measured from the previous line is set only in pen+audio
					// recording.
					recLine.setStartDelay((int) (now - recLineTime));
				}
				recLineTime = now;
				addNode(recLine);
			} else {
				HashSet<Node> selected = new HashSet<Node>(selectedNodes());
				// Pressing on the selection drags it; otherwise a node under the pen becomes the
				// selection and is dragged.
				dragging = drawer.isHit(x, y, selected);
				if (!dragging) {
					Node hit = drawer.getHitNode(x, y);
					if (hit != null) {
						select(hit);
						dragging = true;
					}
				}
				dragX = x;
				dragY = y;
			}
		} finally {
			epilog();
		}
	}

	public void penDragged(TabletManager2.TabletEvent e) {
		penMoved(e);
		if (recLine != null) {
			long now = System.currentTimeMillis();
			// Outside pen+audio recording, the time between points is divided by the default zoom;
			// with audio, real time is kept.
			double zoom = penAudioRecording ? 1 : Scheduler.DEFAULT_ZOOM;
			recLine.addPoint(e.getX(), e.getY(), (int) ((now - recLineTime) / zoom), drawer);
			recLineTime = now;
			// Redrawn directly, outside any transaction, so the stroke shows as it grows.
			drawer.redraw();
		} else if (dragging) {
			int x = e.getX() / TabletManager2.PIXSIZE, y = e.getY() / TabletManager2.PIXSIZE;
			try {
				prolog(false);
				for (Node node : selectedNodes()) {
					// Each selected node moves by the step since the previous event and is
					// reported changed to the tree.
					node.move(x - dragX, y - dragY, this);
					model.nodeChanged(node);
				}
				dragX = x;
				dragY = y;
			} finally {
				epilog();
			}
		}
	}

	public void penReleased(TabletManager2.TabletEvent e) {
		// The release is first handled as a last drag, so its point joins the stroke or the move.
		penDragged(e);
		dragging = false;
		if (recLine != null) {
			try {
				prolog(false);
				// The finished line is reported to the tree once, and clearing recLine ends the
				// stroke.
				model.nodeChanged(recLine);
				recLine = null;
			} finally {
				epilog();
			}
		}
	}

	/**
	 * The mouse on the canvas, as pen events; a right-click opens the menus.
	 */
	class CanvasMouse extends MouseAdapter {
		TabletManager2.TabletEvent event(MouseEvent e) {
			TabletManager2.TabletEvent ev = new TabletManager2.TabletEvent();
			// Mouse pixels are scaled up to tablet units so that the pen handlers can divide them
			// back.
			ev.x = e.getX() * TabletManager2.PIXSIZE;
			ev.y = e.getY() * TabletManager2.PIXSIZE;
			ev.seq = Sequencer.this;
			return ev;
		}

		/**
		 * While the tablet is on, its own events draw.
		 */
		boolean ignored() {
			return TabletManager2.getTabletManager().isEnabled();
		}

		public void mousePressed(MouseEvent e) {
			if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3) {
				// with the menu bar hidden, its menus stand in the UI's popup
				JPopupMenu popup = ui.getMenuBarMni().isSelected() ? null : ui.getPopupMenu();
				if (popup == null) {
					popup = new PopupFactory(Sequencer.this).makePopupMenu();
				}
				popup.show(drawer, e.getX(), e.getY());
			} else if (!ignored() && e.getButton() == MouseEvent.BUTTON1) {
				penPressed(event(e));
			}
		}

		public void mouseDragged(MouseEvent e) {
			// A drag counts only while button 1 is held.
			if (!ignored() && (e.getModifiersEx() & MouseEvent.BUTTON1_DOWN_MASK) != 0) {
				penDragged(event(e));
			}
		}

		public void mouseReleased(MouseEvent e) {
			if (!ignored() && e.getButton() == MouseEvent.BUTTON1) {
				penReleased(event(e));
			}
		}

		public void mouseMoved(MouseEvent e) {
			if (!ignored()) {
				penMoved(event(e));
			}
		}

		public void mouseEntered(MouseEvent e) {
			// The tablet listens only while the mouse is over the canvas; leaving stops it and
			// removes the pen cursor.
			TabletManager2.getTabletManager().start(Sequencer.this);
		}

		public void mouseExited(MouseEvent e) {
			TabletManager2.getTabletManager().stop();
			drawer.clearCursor();
		}
	}

	public void setSize(int width, int height) {
		try {
			prolog();
			rootNode.setWidth(width);
			rootNode.setHeight(height);
			// The size is not a change made through the model, so the course is marked unsaved
			// directly; computeArea then refits the canvas.
			model.clearClean();
			drawer.computeArea();
		} finally {
			epilog();
		}
	}

	public void setGrid(int grid) {
		try {
			prolog();
			rootNode.setGrid(grid);
			// As with the size, the grid change is marked unsaved by hand.
			model.clearClean();
		} finally {
			epilog();
		}
	}
}
