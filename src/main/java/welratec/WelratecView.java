/*
 * Builds and runs one main window of a presentation editor: a FrameView whose menus, toolbar and
 * panels pass user commands to a Sequencer, and which also serves that Sequencer as its UI by
 * handing out components through getters. The constructor builds the widgets in initComponents,
 * wires the status bar to a TaskMonitor, installs exit and close guards, and last calls
 * initSequencer, which binds menu shortcuts and creates the Sequencer; every listener that touches
 * the sequencer field relies on that last step. Window-mode state (full screen, detached canvas,
 * hidden menu bar, hidden hierarchy) lives in fields such as isFullScreen, canvasFrame and the
 * prev/old flags. Methods that show a dialog first leave full screen and then restore the state
 * that setFullScreen returned. A static frameCnt counts open views, so the application exits only
 * when the last one closes.
 */
package welratec;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.util.EventObject;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JProgressBar;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.TaskMonitor;

/**
 * Implements UI so the Sequencer built in initSequencer can reach the tree, text area, buttons,
 * labels and menus through the getters at the end of the class.
 */
public class WelratecView extends FrameView implements UI {
	public WelratecView(Application app) {
		super(app);
		// frameCnt is static and counts every view built in this JVM; tryToClose decrements it
		// once per approved close, and ConfirmExit allows exit only when it is back to zero.
		frameCnt++;
		initComponents();

		// The renderer is recolored only when it is the default one; it paints unselected rows
		// with its own background, so both it and the tree are set to Drawer.bg to keep rows and
		// the empty tree area the same color.
		if (actionTree.getCellRenderer() instanceof DefaultTreeCellRenderer) {
			((DefaultTreeCellRenderer)(actionTree.getCellRenderer())).
			setBackgroundNonSelectionColor(Drawer.bg);
			actionTree.setBackground(Drawer.bg);
		}
		// status bar initialization - message timeout, idle icon and busy
		// animation, etc
		ResourceMap resourceMap = getResourceMap();
		// messageTimer clears the status text 5000 ms after the latest message; it fires once
		// because repeats are turned off below, and each new message restarts the countdown.
		int messageTimeout = 5000;
		messageTimer = new Timer(messageTimeout, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					statusMessageLabel.setText("");
				}
			});
		messageTimer.setRepeats(false);
		// The key must be present in the resource map, because the returned Integer is unboxed
		// into an int here.
		int busyAnimationRate = resourceMap
			.getInteger("StatusBar.busyAnimationRate");
		// busyIcons has 15 slots, so this loads keys StatusBar.busyIcons[0] through
		// StatusBar.busyIcons[14].
		for (int i = 0; i < busyIcons.length; i++) {
			busyIcons[i] = resourceMap
				.getIcon("StatusBar.busyIcons[" + i + "]");
		}
		busyIconTimer = new Timer(busyAnimationRate, new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Steps through the frames cyclically: with 15 icons, index 14 becomes (14 +
					// 1) % 15 = 0.
					busyIconIndex = (busyIconIndex + 1) % busyIcons.length;
					statusAnimationLabel.setIcon(busyIcons[busyIconIndex]);
				}
			});
		idleIcon = resourceMap.getIcon("StatusBar.idleIcon");
		statusAnimationLabel.setIcon(idleIcon);
		progressBar.setVisible(false);

		// connecting action tasks to status bar via TaskMonitor
		TaskMonitor taskMonitor = new TaskMonitor(getApplication().getContext());
		// The monitor reports the application context's foreground task through the property names
		// started, done, message and progress; other names are ignored.
		taskMonitor
			.addPropertyChangeListener(new java.beans.PropertyChangeListener() {

				public void propertyChange(java.beans.PropertyChangeEvent evt) {
					String propertyName = evt.getPropertyName();
					if ("started".equals(propertyName)) {
						// A second started event while the animation runs does not reset it to
						// frame 0.
						if (!busyIconTimer.isRunning()) {
							statusAnimationLabel.setIcon(busyIcons[0]);
							busyIconIndex = 0;
							busyIconTimer.start();
						}
						progressBar.setVisible(true);
						// The bar stays indeterminate until a progress event gives it a value.
						progressBar.setIndeterminate(true);
					} else if ("done".equals(propertyName)) {
						busyIconTimer.stop();
						statusAnimationLabel.setIcon(idleIcon);
						progressBar.setVisible(false);
						// Resetting the value means the next task's bar does not start from the
						// last task's position.
						progressBar.setValue(0);
					} else if ("message".equals(propertyName)) {
						String text = (String) (evt.getNewValue());
						statusMessageLabel.setText((text == null) ? "" : text);
						messageTimer.restart();
					} else if ("progress".equals(propertyName)) {
						// The new value is cast to Integer and unboxed; with the JProgressBar
						// default range of 0 to 100, a value of 40 fills the bar to 40 percent,
						// and the bar leaves indeterminate mode on the first such event.
						int value = (Integer) (evt.getNewValue());
						progressBar.setVisible(true);
						progressBar.setIndeterminate(false);
						progressBar.setValue(value);
					}
				}
			});

		// Each view registers its own ConfirmExit, and tryToClose removes it again when the view
		// goes away.
		getApplication().addExitListener(confirmExit);
		// With DO_NOTHING_ON_CLOSE the title-bar close button does not dispose the frame;
		// ConfirmClose routes it to tryToClose, which disposes only when the user approves.
		getFrame().setDefaultCloseOperation(
		    JFrame.DO_NOTHING_ON_CLOSE);
		getFrame().addWindowListener(
			new ConfirmClose());

		// Must come after initComponents, since it reads the menus, the commands panel,
		// actionTree, mainPanel and textArea built there.
		initSequencer();
	}

	@Action
	public void showAboutBox() {
		// The dialog is created once, centered on the main frame, and reused on later calls.
		if (aboutBox == null) {
			JFrame mainFrame = getFrame();
			aboutBox = new AboutBox(mainFrame);
			aboutBox.setLocationRelativeTo(mainFrame);
		}
		CourseMakerApp.getApplication().show(aboutBox);
	}

	/**
	 * Builds every widget and menu and hooks each to its handler. panel1 uses a CardLayout with
	 * two cards: "hierarchy" holds drawSequence, which splits the tree and text area
	 * (hierSequence) from drawPanel (canvas scroll pane with the slider below), and "no_hierarchy"
	 * holds panel2, an empty panel that setHierarchy and detachCanvas fill. Accelerators set here
	 * are also bound into input maps by bindAccelerators, so changing a KeyStroke here changes
	 * both.
	 */
	private void initComponents() {

		mainPanel = new JPanel();
		menuBar = new JMenuBar();
		fileMenu = new JMenu();
		newcourse = new JMenuItem();
		open = new JMenuItem();
		save = new JMenuItem();
		saveas = new JMenuItem();
		editMenu = new JMenu();
		cut = new JMenuItem();
		copy = new JMenuItem();
		paste = new JMenuItem();
		delete = new JMenuItem();
		backspace = new JMenuItem();
		viewMenu = new JMenu();
		statusPanel = new JPanel();
		JSeparator statusPanelSeparator = new JSeparator();
		statusMessageLabel = new JLabel();
		statusAnimationLabel = new JLabel();
		progressBar = new JProgressBar();
		fileChooser = new JFileChooser();

		mainPanel.setName("mainPanel");
		mainPanel.setLayout(new BorderLayout());

		panel1 = new JPanel();
		mainPanel.add(panel1, BorderLayout.CENTER);
		// The card names "hierarchy" and "no_hierarchy" are used again by setHierarchy and
		// detachCanvas and must stay identical.
		panel1.setLayout(new CardLayout(0, 0));

		drawSequence = new JSplitPane();
		hierSequence = new JSplitPane();
		hierSequence.setOrientation(JSplitPane.VERTICAL_SPLIT);
		panel1.add(drawSequence, "hierarchy");
		actionPane = new javax.swing.JScrollPane();
		actionTree = new javax.swing.JTree();
		actionTree.setForeground(new Color(0, 0, 0));
		actionTree.setBackground(Color.WHITE);
		textArea = new javax.swing.JTextArea();
		// The text area uses the same font at twice the size, for example 12 points become 24.
		Font font = textArea.getFont();
		Font textFont = new Font(font.getFontName(), font.getStyle(),
			font.getSize() * 2);
		textArea.setFont(textFont);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		drawPanel = new javax.swing.JPanel();

		drawSequence.setName("drawSequence");
		actionPane.setMinimumSize(new java.awt.Dimension(100, 100));
		actionPane.setName("actionTreePane");

		actionTree.setName("actionTree");
		actionPane.setViewportView(actionTree);

		textPane = new JScrollPane();
		textPane.setViewportView(textArea);
		textPane
			.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
		drawSequence.setLeftComponent(hierSequence);
		hierSequence.setLeftComponent(actionPane);
		// drawSequence gives a quarter of any extra width to the tree and text column and three
		// quarters to the canvas; hierSequence, split vertically, gives three quarters of extra
		// height to the tree on top.
		drawSequence.setResizeWeight(0.25);
		hierSequence.setRightComponent(textPane);
		hierSequence.setResizeWeight(0.75);

		drawPanel.setName("jPanel2"); // NOI18N
		drawPanel.setLayout(new BorderLayout());

		slider = new JSlider();
		drawPanel.add(slider, BorderLayout.SOUTH);

		scrollPane = new JScrollPane();
		drawPanel.add(scrollPane, BorderLayout.CENTER);

		whiteboard = new JPanel();
		whiteboard.setMinimumSize(new Dimension(100, 100));
		whiteboard.setPreferredSize(new Dimension(100, 100));
		scrollPane.setViewportView(whiteboard);
		whiteboard.setLayout(new BorderLayout(0, 0));

		drawSequence.setRightComponent(drawPanel);

		panel2 = new JPanel();
		panel1.add(panel2, "no_hierarchy");
		panel2.setLayout(new BorderLayout(0, 0));

		menuBar.setName("menuBar");

		fileMenu.setText("File");
		fileMenu.setName("fileMenu");

		// File shortcuts are Ctrl+N new, Ctrl+O open, Ctrl+S save, Ctrl+W save as, with Ctrl+Q for
		// close added below.
		newcourse.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N,
			ActionEvent.CTRL_MASK));
		newcourse.setText("New");
		newcourse.setName("newcourse");
		newcourse.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					newcourseActionPerformed(evt);
				}
			});
		fileMenu.add(newcourse);

		open.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O,
			ActionEvent.CTRL_MASK));
		open.setText("Open");
		open.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					openActionPerformed(evt);
				}
			});
		fileMenu.add(open);

		save.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S,
			ActionEvent.CTRL_MASK));
		save.setText("Save");
		save.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					saveActionPerformed(evt);
				}
			});
		fileMenu.add(save);

		saveas.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W,
			ActionEvent.CTRL_MASK));
		saveas.setText("Save as");
		saveas.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					saveasActionPerformed(evt);
				}
			});
		fileMenu.add(saveas);

		// The ActionMap comes from the application context for this view and is used only to give
		// the About item its showAboutBox action.
		ActionMap actionMap = org.jdesktop.application.Application
			.getInstance(welratec.CourseMakerApp.class).getContext()
			.getActionMap(WelratecView.class, this);
		menuBar.add(fileMenu);

		// Close goes through tryToClose, so an unsaved presentation prompts first and Cancel keeps
		// the window open.
		closeFrame = new JMenuItem("Close");
		closeFrame.setAccelerator(KeyStroke.getKeyStroke(
			KeyEvent.VK_Q, ActionEvent.CTRL_MASK));
		closeFrame.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					tryToClose();
				}
			});
		fileMenu.add(closeFrame);

		editMenu.setText("Edit");
		editMenu.setName("editMenu");
		cut.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X,
			ActionEvent.CTRL_MASK));

		cut.setText("cut");
		cut.setName("cut");
		cut.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					cutActionPerformed(evt);
				}
			});
		editMenu.add(cut);

		copy.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C,
			ActionEvent.CTRL_MASK));
		copy.setText("copy");
		copy.setName("copy");
		copy.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					copyActionPerformed(evt);
				}
			});
		editMenu.add(copy);
		paste.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_V,
			ActionEvent.CTRL_MASK));

		paste.setText("paste");
		paste.setName("paste");
		paste.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					pasteActionPerformed(evt);
				}
			});
		editMenu.add(paste);

		jSeparator4 = new javax.swing.JPopupMenu.Separator();
		jSeparator4.setName("jSeparator4"); // NOI18N
		editMenu.add(jSeparator4);

		// The check box has already toggled when its listener runs, so getState passes the new
		// state.
		digitizer = new JCheckBoxMenuItem("digitizer");
		digitizer.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					sequencer.digitizer(digitizer.getState());
				}
			});
		editMenu.add(digitizer);

		penMni = new JMenuItem("Pen");
		penMni.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					sequencer.penRecord();
				}
			});
		penMni.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P,
			ActionEvent.CTRL_MASK));
		editMenu.add(penMni);

		audioMni = new JMenuItem("Audio");
		audioMni.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The boolean passed to audioCapture tells the entry points apart: this menu
					// item and the Audio button's mouse release pass true, while the Audio
					// button's action listener passes false.
					sequencer.audioCapture(true);
				}
			});
		audioMni.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A,
			ActionEvent.CTRL_MASK));
		editMenu.add(audioMni);

		// Likewise penAudioGroup gets false from this item and from the Pen+Audio button's action
		// listener, and true from that button's mouse release.
		penAudioMni = new JMenuItem("Pen+Audio");
		penAudioMni.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					sequencer.penAudioGroup(false);
				}
			});
		editMenu.add(penAudioMni);

		separator = new JSeparator();
		editMenu.add(separator);

		browseMenu = new JMenu("browse");
		editMenu.add(browseMenu);

		leftMni = new JMenuItem("left");
		browseMenu.add(leftMni);
		leftMni.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					sequencer.left();
				}
			});
		leftMni.setAccelerator(KeyStroke
			.getKeyStroke(KeyEvent.VK_LEFT, 0));

		rightMni = new JMenuItem("right");
		browseMenu.add(rightMni);
		rightMni.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					sequencer.right();
				}
			});
		rightMni.setAccelerator(KeyStroke.getKeyStroke(
			KeyEvent.VK_RIGHT, 0));

		downMni = new JMenuItem("down");
		browseMenu.add(downMni);
		downMni.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// Down and up call move with +1 and -1; the Shift versions call secondaryMove
					// with the same signs.
					sequencer.move(1);
				}
			});
		downMni.setAccelerator(KeyStroke.getKeyStroke(
			KeyEvent.VK_DOWN, 0));

		upMni = new JMenuItem("up");
		browseMenu.add(upMni);
		upMni.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					sequencer.move(-1);
				}
			});
		upMni.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_UP,
			0));

		modifyDownMni = new JMenuItem("modify down");
		browseMenu.add(modifyDownMni);
		modifyDownMni.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					sequencer.secondaryMove(1);
				}
			});
		modifyDownMni.setAccelerator(KeyStroke.getKeyStroke(
			KeyEvent.VK_DOWN, ActionEvent.SHIFT_MASK));

		modifyUpMni = new JMenuItem("modify up");
		browseMenu.add(modifyUpMni);
		modifyUpMni.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					sequencer.secondaryMove(-1);
				}
			});
		modifyUpMni.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_UP,
			ActionEvent.SHIFT_MASK));

		// Page down is added to the browse menu before page up, so the menu lists them in that
		// order.
		pageupMni = new JMenuItem("page up");
		pageupMni.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					sequencer.pageUp();
				}
			});
		pagedownMni = new JMenuItem("page down");
		pagedownMni.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					sequencer.pageDown();
				}
			});
		pagedownMni.setAccelerator(KeyStroke.getKeyStroke(
			KeyEvent.VK_PAGE_DOWN, 0));
		browseMenu.add(pagedownMni);

		pageupMni.setAccelerator(KeyStroke.getKeyStroke(
			KeyEvent.VK_PAGE_UP, 0));
		browseMenu.add(pageupMni);

		separator_1 = new JSeparator();
		editMenu.add(separator_1);

		delete.setAccelerator(KeyStroke.getKeyStroke(
			KeyEvent.VK_DELETE, 0));
		delete.setText("delete");
		delete.setName("delete"); // NOI18N
		delete.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					deleteActionPerformed(evt);
				}
			});

		// label_5 holds a single space and acts as a spacer in the Edit menu between the browse
		// section and delete.
		label_5 = new JLabel(" ");
		editMenu.add(label_5);
		editMenu.add(delete);

		backspace.setAccelerator(KeyStroke.getKeyStroke(
			KeyEvent.VK_BACK_SPACE, 0));
		backspace.setText("backspace");
		backspace.setName("backspace"); // NOI18N
		backspace
			.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(java.awt.event.ActionEvent evt) {
						backspaceActionPerformed(evt);
					}
				});
		editMenu.add(backspace);

		menuBar.add(editMenu);

		viewMenu.setText("View");
		viewMenu.setName("viewMenu");
		sizeMenu = new JMenu();

		oCurrent = new JMenuItem();
		oCurrent.setSelected(true);
		o1024x768 = new JMenuItem();
		o1280x720 = new JMenuItem();
		o1280x1024 = new JMenuItem();
		o1680x1050 = new JMenuItem();
		o1920x1080 = new JMenuItem();

		sizeMenu.setText("Size");
		sizeMenu.setName("sizeMenu");

		oCurrent.setText("canvas size");
		oCurrent.setName("oCurrent");
		oCurrent.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					oCurrentActionPerformed(evt);
				}
			});
		sizeMenu.add(oCurrent);

		o1024x768.setText("1024x768");
		o1024x768.setName("o1024x768");
		o1024x768.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					o1024x768ActionPerformed(evt);
				}
			});

		o1280x720.setText("1280x720");
		o1280x720.setName("o1280x720");
		o1280x720.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					o1280x720ActionPerformed(evt);
				}
			});

		// Uses the display mode of the device the frame currently sits on; a frame on a 1920x1080
		// monitor calls setSize(1920, 1080), and on a multi-monitor setup the result follows the
		// frame's screen.
		mntmScreenSize = new JMenuItem("screen size");
		mntmScreenSize.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					GraphicsConfiguration conf = getFrame()
						.getGraphicsConfiguration();
					GraphicsDevice dev = conf.getDevice();
					DisplayMode mode = dev.getDisplayMode();
					int devWidth = mode.getWidth();
					int devHeight = mode.getHeight();
					sequencer.setSize(devWidth, devHeight);
				}
			});
		// The Size menu ends up ordered canvas size, screen size, 1024x768, 1280x720, 1280x1024,
		// 1680x1050, then 1920x1080, which is added further down.
		sizeMenu.add(mntmScreenSize);
		sizeMenu.add(o1024x768);
		sizeMenu.add(o1280x720);

		o1280x1024.setText("1280x1024");
		o1280x1024.setName("o1280x1024");
		o1280x1024.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					o1280x1024ActionPerformed(evt);
				}
			});
		sizeMenu.add(o1280x1024);

		o1680x1050.setText("1680x1050");
		o1680x1050.setName("o1680x1050");
		o1680x1050.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					o1680x1050ActionPerformed(evt);
				}
			});
		sizeMenu.add(o1680x1050);

		o1920x1080.setText("1920x1080");
		o1920x1080.setName("o1920x1080");
		o1920x1080.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					o1920x1080ActionPerformed(evt);
				}
			});

		playMni = new JMenuItem("Play");
		playMni.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					// The Play menu item passes true, while the Play toolbar button passes false
					// through playActionPerformed.
					sequencer.play(true);
				}
			});
		playMni.setAccelerator(KeyStroke.getKeyStroke(
			KeyEvent.VK_ENTER, 0));
		viewMenu.add(playMni);

		Replay = new JMenuItem("Replay");
		Replay.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					sequencer.replay();
				}
			});
		viewMenu.add(Replay);

		stopMni = new JMenuItem("Stop");
		stopMni.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					sequencer.stop();
				}
			});

		insertMenu = new JMenu("Insert");
		// Menus are appended in the order File, Edit, Insert, View, Help; mainMenus in
		// initSequencer lists them in the same order, so moving them keeps it.
		menuBar.add(insertMenu);

		groupMni = new JMenuItem("make group");
		insertMenu.add(groupMni);
		groupMni.setAccelerator(KeyStroke.getKeyStroke(
			KeyEvent.VK_G, ActionEvent.CTRL_MASK));

		slideMni = new JMenuItem("make slide");
		insertMenu.add(slideMni);
		slideMni.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					sequencer.slide();
				}
			});
		slideMni.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L,
			ActionEvent.CTRL_MASK));

		addGroupMni = new JMenuItem("add group");
		insertMenu.add(addGroupMni);
		addGroupMni.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					sequencer.addGroup();
				}
			});

		addSlideMni = new JMenuItem("add slide");
		insertMenu.add(addSlideMni);
		addSlideMni.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					sequencer.addSlide();
				}
			});

		addUnrecorded = new JMenuItem("add unrecorded audio");
		addUnrecorded.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R,
			ActionEvent.CTRL_MASK));
		insertMenu.add(addUnrecorded);
		addUnrecorded.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					sequencer.addUnrecorded();
				}
			});

		audioend = new JMenuItem();
		audioend.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E,
			ActionEvent.CTRL_MASK));

		insertMenu.add(audioend);
		audioend.setText("audio end");
		audioend.setName("audioend"); // NOI18N

		// The 1 second item passes the fixed value 1000 to pause1second.
		pause1second = new JMenuItem("1 second");
		insertMenu.add(pause1second);

		pauseBreak = new JMenuItem("break");
		insertMenu.add(pauseBreak);

		image = new JMenuItem("image");
		insertMenu.add(image);

		eraserMni = new JMenuItem("eraser");
		eraserMni.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					sequencer.eraser();
				}
			});

		colorMn = new JMenu("Color");
		insertMenu.add(colorMn);

		strokeMn = new JMenu("Stroke");
		insertMenu.add(strokeMn);

		insertMenu.add(eraserMni);
		image.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Leaves full screen so the file chooser is visible, and the finally block
					// restores the earlier state whether the user approves, cancels, or the call
					// throws.
					boolean saveFullscreen = setFullScreen(false);
					try {
						int status = fileChooser.showOpenDialog(mainPanel);
						if (status != JFileChooser.APPROVE_OPTION) {
							return;
						}
						File file = fileChooser.getSelectedFile();
						// The image is passed on only for an approved dialog with a selected file.
						if (file != null) {
							sequencer.image(file);
						}
					} finally {
						setFullScreen(saveFullscreen);
					}
				}
			});
		pauseBreak.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					sequencer.pauseBreak();
				}
			});
		pause1second.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					sequencer.pause1second(1000);
				}
			});

		// evt.getWhen() is the event's timestamp in milliseconds, so the sequencer receives the
		// moment of the click or key press rather than the moment the handler runs.
		audioend.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					audioendActionPerformed(evt);
				}
			});
		groupMni.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					sequencer.group();
				}
			});

		stopMni.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,
			0));
		viewMenu.add(stopMni);

		separator_2 = new JSeparator();
		viewMenu.add(separator_2);

		sizeMenu.add(o1920x1080);

		viewMenu.add(sizeMenu);

		menuBar.add(viewMenu);

		gridMenu = new JMenu("Grid");
		viewMenu.add(gridMenu);
		gNone = new javax.swing.JMenuItem("none");
		gNone.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// Each grid item passes its number straight to setGrid; none passes 0, the
					// others 8, 11, 16, 22 and 32.
					sequencer.setGrid(0);
				}
			});
		gridMenu.add(gNone);
		g8 = new javax.swing.JMenuItem("8");
		g8.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					sequencer.setGrid(8);
				}
			});
		gridMenu.add(g8);
		g11 = new javax.swing.JMenuItem("11");
		g11.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					sequencer.setGrid(11);
				}
			});
		gridMenu.add(g11);
		g16 = new javax.swing.JMenuItem("16");
		g16.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					sequencer.setGrid(16);
				}
			});
		gridMenu.add(g16);
		g22 = new javax.swing.JMenuItem("22");
		g22.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					sequencer.setGrid(22);
				}
			});
		gridMenu.add(g22);
		g32 = new javax.swing.JMenuItem("32");
		g32.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					sequencer.setGrid(32);
				}
			});
		gridMenu.add(g32);

		newWinMni = new JMenuItem("New window");
		newWinMni.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// In full screen the view first leaves it, and newWindow is deferred with
					// invokeLater so it runs after the frame has been shown again; full screen is
					// not restored afterwards.
					if (!isFullScreen) {
						sequencer.newWindow();
					} else {
						setFullScreen(false);
						SwingUtilities.invokeLater(new Runnable() {

								@Override
								public void run() {
									sequencer.newWindow();
								}
							});
					}
				}
			});

		hierarchyMni = new JCheckBoxMenuItem("Hierarchy");
		hierarchyMni.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H,
			ActionEvent.CTRL_MASK));
		// Starts selected to match prevHierarchyState, which is true, so the first toggle really
		// changes the layout.
		hierarchyMni.setSelected(true);
		hierarchyMni.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					setHierarchy(hierarchyMni.isSelected());
				}
			});

		fullScreenMni = new JCheckBoxMenuItem("Full screen");
		fullScreenMni.setAccelerator(KeyStroke.getKeyStroke(
			KeyEvent.VK_F, ActionEvent.CTRL_MASK));
		fullScreenMni.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					setFullScreen(fullScreenMni.getState());
				}
			});

		// Has no listener of its own; drivePenFullArea reads its state, and detachCanvas enables
		// or disables it.
		penFullAreaMni = new JCheckBoxMenuItem("Pen full screen");

		detachMni = new JCheckBoxMenuItem("Detach canvas");
		detachMni.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					detachCanvas();
				}
			});

		pauseModeMn = new JMenu("Pause mode");
		viewMenu.add(pauseModeMn);

		noneModeMni = new JRadioButtonMenuItem("none");
		// The four pause-mode items share pauseModeGroup, so exactly one stays selected once leaf
		// is chosen below; they have no listeners here and are read through the getters.
		pauseModeGroup.add(noneModeMni);
		pauseModeMn.add(noneModeMni);

		explicitModeMni = new JRadioButtonMenuItem("explicit");
		pauseModeGroup.add(explicitModeMni);
		pauseModeMn.add(explicitModeMni);

		slideModeMni = new JRadioButtonMenuItem("slide");
		pauseModeGroup.add(slideModeMni);
		pauseModeMn.add(slideModeMni);

		leafModeMni = new JRadioButtonMenuItem("leaf");
		pauseModeGroup.add(leafModeMni);
		leafModeMni.setSelected(true);
		pauseModeMn.add(leafModeMni);

		separator_4 = new JSeparator();
		viewMenu.add(separator_4);

		viewMenu.add(fullScreenMni);
		viewMenu.add(penFullAreaMni);
		viewMenu.add(detachMni);

		menuBarMni = new JCheckBoxMenuItem("Menu bar");
		// Menu bar and status bar items start selected, matching prevMenuBarState and the visible
		// status panel.
		menuBarMni.setSelected(true);
		menuBarMni.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					setMenuBar(menuBarMni.isSelected());
				}
			});
		menuBarMni.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_M,
			ActionEvent.CTRL_MASK));
		viewMenu.add(menuBarMni);
		viewMenu.add(hierarchyMni);

		statusBarMni = new JCheckBoxMenuItem("Status bar");
		statusBarMni.setSelected(true);
		statusBarMni.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					// setVisible can be repeated safely, so unlike setMenuBar and setHierarchy
					// this needs no guard flag.
					statusPanel.setVisible(statusBarMni.isSelected());
				}
			});
		viewMenu.add(statusBarMni);

		separator_3 = new JSeparator();
		viewMenu.add(separator_3);

		viewMenu.add(newWinMni);

		helpMenu = new JMenu();
		JMenuItem aboutMenuItem = new JMenuItem();

		helpMenu.setText("Help");
		helpMenu.setName("helpMenu"); // NOI18N

		aboutMenuItem.setAction(actionMap.get("showAboutBox"));

		aboutMenuItem.setName("aboutMenuItem"); // NOI18N
		helpMenu.add(aboutMenuItem);

		menuBar.add(helpMenu);

		statusPanel.setName("statusPanel"); // NOI18N

		statusPanelSeparator.setName("statusPanelSeparator"); // NOI18N

		statusMessageLabel.setName("statusMessageLabel"); // NOI18N

		statusAnimationLabel
			.setHorizontalAlignment(SwingConstants.LEFT);
		statusAnimationLabel.setName("statusAnimationLabel"); // NOI18N

		progressBar.setName("progressBar"); // NOI18N

		// Horizontally the separator spans the full width, and below it the message label sits
		// left, a stretchable gap (preferred 445) pushes the progress bar and busy icon to the
		// right edge.
		GroupLayout gl_statusPanel = new GroupLayout(statusPanel);
		statusPanel.setLayout(gl_statusPanel);
		gl_statusPanel
			.setHorizontalGroup(gl_statusPanel
					.createParallelGroup(Alignment.LEADING)
					.addComponent(statusPanelSeparator,
						GroupLayout.DEFAULT_SIZE, 615, Short.MAX_VALUE)
					.addGroup(
						gl_statusPanel
								.createSequentialGroup()
								.addContainerGap()
								.addComponent(statusMessageLabel)
								.addPreferredGap(
									ComponentPlacement.RELATED, 445,
									Short.MAX_VALUE)
								.addComponent(progressBar,
									GroupLayout.PREFERRED_SIZE,
									GroupLayout.DEFAULT_SIZE,
									GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(ComponentPlacement.RELATED)
								.addComponent(statusAnimationLabel)
								.addContainerGap()));
		// Vertically the 2-pixel separator sits on top, a stretchable gap follows, then one
		// baseline-aligned row of label, icon and bar, with a fixed 3-pixel gap at the bottom.
		gl_statusPanel
			.setVerticalGroup(gl_statusPanel
					.createParallelGroup(Alignment.LEADING)
					.addGroup(
						gl_statusPanel
								.createSequentialGroup()
								.addComponent(statusPanelSeparator,
									GroupLayout.PREFERRED_SIZE, 2,
									GroupLayout.PREFERRED_SIZE)
								.addPreferredGap(
									ComponentPlacement.RELATED,
									GroupLayout.DEFAULT_SIZE,
									Short.MAX_VALUE)
								.addGroup(
									gl_statusPanel
											.createParallelGroup(
												Alignment.BASELINE)
											.addComponent(statusMessageLabel)
											.addComponent(statusAnimationLabel)
											.addComponent(
												progressBar,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE))
								.addGap(3, 3, 3)));

		fileChooser.setName("fileChooser"); // NOI18N

		// These are the FrameView setters that install the content panel and the menu bar in the
		// frame; setMenuBar here takes a JMenuBar and is a different overload from this class's
		// setMenuBar(boolean).
		setComponent(mainPanel);
		setMenuBar(menuBar);

		label_4 = new JLabel(" ");
		menuBar.add(label_4);

		// The toolbar panel lives inside the menu bar after the Help menu and a one-space spacer
		// label; setMenuBar(boolean) removes it and adds it back along with the menus.
		commands = new JPanel();
		menuBar.add(commands);

		BtnPause = new JToggleButton();
		BtnStop = new JToggleButton();
		BtnAudioRec = new JToggleButton();
		// A mouse click on this button reaches both this mouse listener, which passes true, and
		// the action listener added below, which passes false; the isEnabled check keeps the mouse
		// path from starting a capture while the button is disabled.
		BtnAudioRec.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseReleased(MouseEvent e) {
					if (BtnAudioRec.isEnabled()) {
						sequencer.audioCapture(true);
					}
				}
			});

		commands.setMinimumSize(new java.awt.Dimension(179, 100));
		commands.setName("commands");
		commands.setLayout(new FlowLayout(FlowLayout.LEFT));

		BtnPause.setText("Pause");
		// Each toggle button gets a minimum width of 20 pixels and no minimum height.
		BtnPause.setMinimumSize(new java.awt.Dimension(20, 0));
		BtnPause.setName("pause");
		BtnPause.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					pauseActionPerformed(evt);
				}
			});

		BtnPlay = new JToggleButton();
		commands.add(BtnPlay);
		BtnPlay.setText("Play");
		BtnPlay.setMinimumSize(new java.awt.Dimension(20, 0));
		BtnPlay.setName("play"); // NOI18N
		BtnPlay.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					playActionPerformed(evt);
				}
			});

		commands.add(BtnPause);
		BtnStop.setText("Stop");
		BtnStop.setMinimumSize(new java.awt.Dimension(20, 0));
		BtnStop.setName("stop");
		BtnStop.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					stopActionPerformed(evt);
				}
			});

		commands.add(BtnStop);

		lblNewLabel = new JLabel(" ");
		commands.add(lblNewLabel);

		lblTime = new JLabel("00:00");
		commands.add(lblTime);

		JLabel lblSep = new JLabel("/");
		commands.add(lblSep);

		lblTotal = new JLabel("00:00");
		commands.add(lblTotal);
		BtnAudioRec.setForeground(new Color(255, 0, 0));
		BtnAudioRec.setText("Audio");
		BtnAudioRec.setMinimumSize(new java.awt.Dimension(20, 0));
		BtnAudioRec.setName("audioRec");
		BtnAudioRec.addActionListener(new java.awt.event.ActionListener() {
				public void actionPerformed(java.awt.event.ActionEvent evt) {
					audioRecActionPerformed(evt);
				}
			});

		btnPen = new JToggleButton("Pen");
		btnPen.setForeground(Color.RED);
		btnPen.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					sequencer.penRecord();
				}
			});

		lblNewLabel_1 = new JLabel(" ");
		commands.add(lblNewLabel_1);
		commands.add(btnPen);
		commands.add(BtnAudioRec);

		BtnPenAudioRec = new JToggleButton("Pen+Audio");
		BtnPenAudioRec.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent e) {
					sequencer.penAudioGroup(false);
				}
			});

		// Same double path as the Audio button: one mouse click reaches the action listener above
		// with false and this mouse listener with true, the latter only while the button is
		// enabled.
		BtnPenAudioRec.addMouseListener(new MouseAdapter() {
				@Override
				public void mouseReleased(MouseEvent e) {
					if (BtnPenAudioRec.isEnabled()) {
						sequencer.penAudioGroup(true);
					}
				}
			});
		BtnPenAudioRec.setForeground(Color.RED);
		commands.add(BtnPenAudioRec);
		JLabel label = new JLabel(" ");
		commands.add(label);

		// Both combo boxes are created empty; no items are added in this class, and they are
		// exposed through getColorComboBox and getStrokeComboBox.
		colorComboBox = new JComboBox();
		colorComboBox.setBackground(new Color(238, 238, 238));

		// The FlowLayout of commands sizes components to their preferred size, so the 40x20
		// preferred size is what takes effect.
		colorComboBox.setSize(new Dimension(40, 20));
		colorComboBox.setForeground(Color.BLUE);
		colorComboBox.setPreferredSize(new Dimension(40, 20));
		colorComboBox.setMinimumSize(new Dimension(40, 20));
		commands.add(colorComboBox);

		label_2 = new JLabel(" ");
		commands.add(label_2);

		strokeComboBox = new JComboBox();
		strokeComboBox.setForeground(Color.BLUE);
		strokeComboBox.setPreferredSize(new Dimension(50, 20));
		strokeComboBox.setMinimumSize(new Dimension(50, 20));
		commands.add(strokeComboBox);

		eraserBtn = new JButton("ER");
		eraserBtn.addActionListener(new ActionListener() {

				@Override
				public void actionPerformed(ActionEvent e) {
					sequencer.eraser();
				}
			});

		label_3 = new JLabel(" ");
		commands.add(label_3);
		commands.add(eraserBtn);
		label_1 = new JLabel(" ");
		commands.add(label_1);

		colorComboBox.setPopupVisible(false);

		setStatusBar(statusPanel);

	}

	/**
	 * The toolbar Play button passes false, unlike the Play menu item.
	 */
	private void playActionPerformed(java.awt.event.ActionEvent evt) {
		sequencer.play(false);
	}

	private void stopActionPerformed(java.awt.event.ActionEvent evt) {
		sequencer.stop();
	}

	private void saveasActionPerformed(java.awt.event.ActionEvent evt) {
		saveAs();
	}

	/**
	 * Prompt the user for "Yes", "No" or "Cancel".
	 * 
	 * @param str
	 *            The request
	 * @return int Code for Yes, No or Cancel
	 */
	private int yesNoCancel(String str) {
		// Returns the index of the chosen option: 0 for Yes, 1 for No, 2 for Cancel; closing the
		// dialog gives JOptionPane.CLOSED_OPTION (-1), which callers treat like Cancel because
		// they test only 0 and 1. Cancel is the default button.
		Object[] options = { "Yes", "No", "Cancel" };
		int ret = JOptionPane.showOptionDialog(mainPanel, str, "Welratec",
			JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE,
			null, options, options[2]);
		return ret;
	}

	@Override
	public void alert(String msg) {
		// Leaves full screen so the modal alert is visible, then restores the previous state once
		// the dialog is dismissed.
		boolean saveFullscreen = setFullScreen(false);
		JOptionPane.showMessageDialog(null, msg, "Alert!",
			JOptionPane.ERROR_MESSAGE);
		setFullScreen(saveFullscreen);
	}

	/**
	 * Returns true if this canvas can be discarded.
	 */
	boolean canDiscard() {
		// Result is true when the model is clean, when the user answers No, or when the user
		// answers Yes and the save succeeds; Cancel, closing the dialog, or a failed or cancelled
		// save give false.
		boolean approved = false;
		if (sequencer.getModel().isClean()) {
			approved = true;
		} else {
			boolean saveFullscreen = setFullScreen(false);
			try {
				int n = yesNoCancel("The "
						+ "presentation"
						+ " has not been saved.  Save it?");
				if (n == 0) {
					approved = tryToSave();
				} else if (n == 1) {
					approved = true;
				}
			} finally {
				setFullScreen(saveFullscreen);
			}
		}
		return approved;
	}

	/**
	 * Returns the state before the call, which supports the pattern used throughout: save =
	 * setFullScreen(false), show a dialog, then setFullScreen(save). When the detached canvas
	 * window exists, it is that window that goes full screen, not the main frame.
	 */
	public boolean setFullScreen(boolean flag) {
		boolean prevIsFullScreen = isFullScreen;
		// A request for the current state changes nothing; the value returned then equals the
		// previous state anyway.
		if (flag == isFullScreen) {
			return isFullScreen;
		}

		JFrame frame = canvasFrame != null ? canvasFrame : getFrame();

		GraphicsConfiguration conf = frame.getGraphicsConfiguration();
		GraphicsDevice dev = conf.getDevice();
		System.out.println("set full screen " + flag + " supported: "
				+ dev.isFullScreenSupported());

		if (flag) {
			// setUndecorated may only be called while the frame is not displayable, so the frame
			// is hidden and disposed first and then shown again; dispose releases the native peer
			// but keeps the frame reusable.
			frame.setVisible(false);
			frame.dispose();
			frame.setUndecorated(true);
			// Full screen here means an undecorated, maximized window, not the exclusive
			// full-screen mode of GraphicsDevice. OR-ing keeps the other state bits; leaving full
			// screen below does not clear MAXIMIZED_BOTH, so the frame returns decorated but still
			// maximized.
			frame.setExtendedState(frame.getExtendedState() | JFrame.MAXIMIZED_BOTH);
			frame.setVisible(true);
			isFullScreen = true;
		} else {
			frame.setVisible(false);
			frame.dispose();
			frame.setUndecorated(false);
			frame.setVisible(true);
			isFullScreen = false;
		}
		// The frame shown again has no focus owner, and the shortcuts are bound in mainPanel.
		if (canvasFrame == null) {
			mainPanel.requestFocus();
		}
		// Keeps the Full screen check box in step when full screen changes through dialogs, saves
		// or pen full area rather than the menu.
		fullScreenMni.setSelected(isFullScreen);
		return prevIsFullScreen;
	}

	/**
	 * Moves the canvas between the main frame and its own window so that it matches the Detach
	 * canvas check box. In full screen it first leaves full screen and retries later through
	 * invokeLater, after the frame has been shown again; the retried call then finds isFullScreen
	 * false.
	 */
	private void detachCanvas() {
		boolean detachState = detachMni.isSelected();
		// Nothing to do when the state already matches, for example check box selected and
		// canvasFrame already set.
		if ((canvasFrame != null) == detachState) {
			return;
		}
		if (isFullScreen) {
			setFullScreen(false);
			SwingUtilities.invokeLater(new Runnable() {

					@Override
					public void run() {
						detachCanvas();
					}
				});
			return;
		}
		if (canvasFrame == null) {
			// Before detaching, menu bar, hierarchy and status bar are shown again;
			// setHierarchy(true) also puts scrollPane back into drawPanel, so the removal from
			// drawPanel below finds it there. The matching check boxes are not updated here.
			setMenuBar(true);
			setHierarchy(true);
			statusPanel.setVisible(true);
			// set hierarchy
			drawSequence.remove(hierSequence);
			// The tree and text split and the slider move into panel2, the canvas scroll pane
			// moves into the new window, and the main frame switches to the "no_hierarchy" card
			// that shows panel2.
			panel2.add(hierSequence, BorderLayout.CENTER);

			drawPanel.remove(slider);
			panel2.add(slider, BorderLayout.SOUTH);

			canvasFrame = new JFrame("Welratec");
			canvasFrame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
			canvasFrame.addWindowListener(new WindowAdapter() {
					public void windowClosing(WindowEvent ev) {
						System.out.println("window closing");
						detachMni.setSelected(false);
						detachCanvas();
					}
				});

			drawPanel.remove(scrollPane);
			canvasFrame.add(scrollPane);
			// The new window opens at the main frame's current size.
			canvasFrame.setSize(getFrame().getWidth(), getFrame()
					.getHeight());
			canvasFrame.setVisible(true);
			CardLayout cardLayout = (CardLayout) panel1.getLayout();
			cardLayout.show(panel1, "no_hierarchy");

		} else {
			// restore hierarchy
			panel2.remove(hierSequence);
			// Reattaching undoes each move: the split returns to drawSequence, the slider and
			// scroll pane return to drawPanel, and the "hierarchy" card is shown.
			drawSequence.setLeftComponent(hierSequence);
			panel2.remove(slider);
			drawPanel.add(slider, BorderLayout.SOUTH);

			canvasFrame.remove(scrollPane);
			drawPanel.add(scrollPane, BorderLayout.CENTER);

			canvasFrame.setVisible(false);
			canvasFrame.dispose();
			CardLayout cardLayout = (CardLayout) panel1.getLayout();
			cardLayout.show(panel1, "hierarchy");

			// A null canvasFrame marks the attached state, which setFullScreen, drivePenFullArea
			// and the start of this method test.
			canvasFrame = null;
		}
		detachMni.setSelected(canvasFrame != null);
		// Pen full area hides the main frame's chrome, which makes no sense while the canvas is in
		// another window. drivePenFullArea also returns early in that case. Hierarchy would move the
		// canvas out of its window.
		penFullAreaMni.setEnabled(canvasFrame == null);
		hierarchyMni.setEnabled(canvasFrame == null);
		// pack resizes the main frame to the preferred size of its new content after the
		// components have moved.
		getFrame().revalidate();
		getFrame().pack();
	}

	/**
	 * Leaves full screen for the save prompt and the file chooser; the finally block restores the
	 * previous state on every return path, including Cancel.
	 */
	private void openActionPerformed(java.awt.event.ActionEvent evt) {
		boolean saveFullscreen = setFullScreen(false);
		try {
			if (!canDiscard()) {
				return;
			}
			// canDiscard has already given the user a chance to save, so reaching this point means
			// the current presentation may be replaced.
			int status = fileChooser.showOpenDialog(mainPanel);
			if (status != JFileChooser.APPROVE_OPTION) {
				return;
			}
			File file = fileChooser.getSelectedFile();
			sequencer.open(file);
		} finally {
			setFullScreen(saveFullscreen);
		}
	}

	/**
	 * No full-screen handling is needed here because canDiscard leaves full screen itself when it
	 * has to prompt.
	 */
	private void newcourseActionPerformed(java.awt.event.ActionEvent evt) {
		if (canDiscard()) {
			sequencer.newcourse();
		}
	}

	/**
	 * In full screen the frame is first taken out of it and tryToSave is deferred with invokeLater
	 * until the frame has been shown again; the save path does not go back to full screen
	 * afterwards.
	 */
	private void saveActionPerformed(java.awt.event.ActionEvent evt) {
		if (!isFullScreen) {
			tryToSave();
		} else {
			setFullScreen(false);
			fullScreenMni.setState(false);
			SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						tryToSave();
					}
				});
		}
	}

	String currColor = "black";
	/**
	 * Non-null exactly while the canvas is detached into its own window.
	 */
	JFrame canvasFrame;
	public javax.swing.JTree actionTree;
	private javax.swing.JScrollPane actionPane;
	private JScrollPane textPane;
	public JToggleButton BtnAudioRec;
	private javax.swing.JMenuItem audioend;
	private javax.swing.JMenuItem backspace;
	private JPanel commands;
	private javax.swing.JMenuItem copy;
	private javax.swing.JMenuItem cut;

	private javax.swing.JMenuItem delete;

	private javax.swing.JSplitPane drawSequence;
	private javax.swing.JSplitPane hierSequence;
	private javax.swing.JMenu editMenu;
	private javax.swing.JFileChooser fileChooser;
	private javax.swing.JPanel drawPanel;
	private javax.swing.JPopupMenu.Separator jSeparator4;
	private javax.swing.JPanel mainPanel;
	private javax.swing.JMenuBar menuBar;
	public JTextArea textArea;
	private javax.swing.JMenuItem newcourse;
	private javax.swing.JMenuItem o1024x768;
	private javax.swing.JMenuItem o1280x720;
	private javax.swing.JMenuItem o1280x1024;
	private javax.swing.JMenuItem o1680x1050;
	private javax.swing.JMenuItem o1920x1080;
	private javax.swing.JMenuItem open;
	private javax.swing.JMenuItem paste;
	public JToggleButton BtnPause;
	public JToggleButton BtnPlay;
	private javax.swing.JProgressBar progressBar;
	private javax.swing.JMenuItem save;
	private javax.swing.JMenuItem saveas;
	private javax.swing.JMenu sizeMenu;
	private javax.swing.JLabel statusAnimationLabel;
	private javax.swing.JLabel statusMessageLabel;
	private javax.swing.JPanel statusPanel;
	public JToggleButton BtnStop;
	private javax.swing.JMenu viewMenu;

	private void copyActionPerformed(java.awt.event.ActionEvent evt) {
		sequencer.copy();
	}

	private void pasteActionPerformed(java.awt.event.ActionEvent evt) {
		sequencer.paste();
	}

	private void cutActionPerformed(java.awt.event.ActionEvent evt) {
		sequencer.cut();
	}

	private void audioRecActionPerformed(java.awt.event.ActionEvent evt) {
		sequencer.audioCapture(false);
	}

	private void pauseActionPerformed(java.awt.event.ActionEvent evt) {
		sequencer.pause();
	}

	private void deleteActionPerformed(java.awt.event.ActionEvent evt) {
		sequencer.delete();
	}

	private void backspaceActionPerformed(java.awt.event.ActionEvent evt) {
		sequencer.back();
	}

	private void audioendActionPerformed(java.awt.event.ActionEvent evt) {
		// Passes the event's timestamp in milliseconds, as the audio end menu item does through
		// the same handler.
		sequencer.audioEnd(evt.getWhen());
	}

	private void o1024x768ActionPerformed(java.awt.event.ActionEvent evt) {
		sequencer.setSize(1024, 768);
	}

	private void o1280x720ActionPerformed(java.awt.event.ActionEvent evt) {
		sequencer.setSize(1280, 720);
	}

	private void o1280x1024ActionPerformed(java.awt.event.ActionEvent evt) {
		sequencer.setSize(1280, 1024);
	}

	private void o1680x1050ActionPerformed(java.awt.event.ActionEvent evt) {
		sequencer.setSize(1680, 1050);
	}

	private void o1920x1080ActionPerformed(java.awt.event.ActionEvent evt) {
		sequencer.setSize(1920, 1080);
	}

	/**
	 * Uses the scroll pane's inner size as the canvas size: a 800x600 scroll pane with a 1-pixel
	 * border on each side gives setSize(798, 598).
	 */
	private void oCurrentActionPerformed(java.awt.event.ActionEvent evt) {
		Insets insets = scrollPane.getInsets();
		int width = scrollPane.getWidth() - insets.left - insets.right;
		int height = scrollPane.getHeight() - insets.top
				- insets.bottom;

		sequencer.setSize(width, height);
	}

	/* status bar related */
	private final Timer messageTimer;
	private final Timer busyIconTimer;
	private final javax.swing.Icon idleIcon;
	/**
	 * Holds the 15 busy-animation frames loaded in the constructor; busyIconIndex always stays
	 * between 0 and 14.
	 */
	private final Icon[] busyIcons = new Icon[15];
	private int busyIconIndex = 0;
	private JDialog aboutBox;
	/**
	 * Null until initSequencer runs and again after tryToClose approves a close; the view cannot
	 * be used after that.
	 */
	Sequencer sequencer;

	/**
	 * The main menus in menu-bar order; setMenuBar moves exactly these between the bar and
	 * popupMenu.
	 */
	JMenu[] mainMenus;
	/**
	 * Holds the main menus while the menu bar is hidden; it is not attached to any component here
	 * and is handed out through getPopupMenu.
	 */
	JPopupMenu popupMenu;

	public Sequencer getSequencer() {
		return sequencer;
	}

	@Override
	public JPopupMenu getPopupMenu() {
		return popupMenu;
	}

	/**
	 * Runs once from the constructor after initComponents. Shortcuts are bound before the
	 * Sequencer exists, the Sequencer receives this view so it can reach the widgets through the
	 * UI getters, and the text-area listener is added last.
	 */
	public final void initSequencer() {
		actionTree.setShowsRootHandles(true);
		mainMenus = new JMenu[] { fileMenu, editMenu, insertMenu, viewMenu,
				helpMenu };

		popupMenu = new JPopupMenu();
		// The tree's own keys (cut, copy, paste, select all, the arrows and pages) come before the
		// menus' shortcuts, and a hidden menu bar fires none. An open menu takes the focus to the
		// root pane, outside mainPanel, and keeps its own keys.
		bindAccelerators(mainMenus, actionTree, JComponent.WHEN_FOCUSED);
		bindAccelerators(mainMenus, mainPanel, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT);
		// A toggle button with the focus takes the arrows, so a click on the toolbar leaves the
		// focus where it was.
		for (Component c : commands.getComponents()) {
			if (c instanceof AbstractButton) {
				c.setFocusable(false);
			}
		}

		// The Sequencer is built with this view as its UI, so it can call the getters and
		// drivePenFullArea.
		sequencer = new Sequencer(this);

		// Every change to the text area sends its whole text to rename, including programmatic
		// ones: a setText replaces the content by a remove and an insert, so rename is called
		// twice, first with the text left after the removal.
		textArea.getDocument()
			.addDocumentListener(new DocumentListener() {

				@Override
				public void changedUpdate(DocumentEvent e) {
					sequencer.rename(textArea.getText());
				}

				@Override
				public void insertUpdate(DocumentEvent e) {
					sequencer.rename(textArea.getText());
				}

				@Override
				public void removeUpdate(DocumentEvent e) {
					sequencer.rename(textArea.getText());
				}
			});

	}

	/**
	 * Binds the accelerator of each item of the menus, in the component's input map of that
	 * condition, to a click on the item.
	 */
	public static void bindAccelerators(Component[] items, JComponent component, int condition) {
		// Walks the menu tree recursively, so items in submenus such as browse are reached too;
		// separators and labels are skipped, and so are items without an accelerator.
		for (Component c : items) {
			if (c instanceof JMenu) {
				bindAccelerators(((JMenu) c).getMenuComponents(), component, condition);
			} else if (c instanceof JMenuItem && ((JMenuItem) c).getAccelerator() != null) {
				final JMenuItem item = (JMenuItem) c;
				// The menu item itself is the key in both the input map and the action map; if two
				// items shared a keystroke, the one visited later would replace the earlier
				// binding.
				component.getInputMap(condition).put(item.getAccelerator(), item);
				component.getActionMap().put(item, new AbstractAction() {
						public void actionPerformed(ActionEvent e) {
							// doClick behaves like choosing the item, so a check box item such as
							// Hierarchy toggles first and its listener then reads the new state,
							// even while its menu sits in the hidden popup.
							item.doClick();
						}
					});
			}
		}
	}

	/**
	 * Menus are appended in array order after whatever the target still holds; in the menu bar
	 * that is the one-space label_4, which stays put when the menus leave, so after the bar is
	 * hidden and shown again the menus follow that spacer.
	 */
	void move(JMenu[] menus, JComponent from, JComponent to) {
		for (JMenu menu : menus) {
			from.remove(menu);
			to.add(menu);
		}
	}

	/**
	 * A Swing component has a single parent, so adding the menus here also takes them out of their
	 * current container.
	 */
	void copy(JMenu[] menus, JComponent to) {
		for (JMenu menu : menus) {
			to.add(menu);

		}
	}

	/**
	 * Records the last menu-bar state applied; it starts true because initComponents shows the
	 * bar.
	 */
	boolean prevMenuBarState = true;

	/**
	 * Moves the main menus between the visible menu bar and the popup menu, because a Swing menu
	 * can belong to only one parent at a time. prevMenuBarState guards against moving them twice.
	 * Focus goes back to mainPanel, where the shortcuts are bound, so they keep working while the
	 * bar is hidden.
	 */
	void setMenuBar(boolean flag) {
		if (prevMenuBarState == flag) {
			return;
		}
		// The flag is updated before the move, so a reentrant call with the same value returns at
		// once.
		prevMenuBarState = flag;

		if (flag) {
			move(mainMenus, popupMenu, menuBar);
			menuBar.add(commands);
			menuBar.setVisible(true);
		} else {
			menuBar.setVisible(false);
			move(mainMenus, menuBar, popupMenu);
			menuBar.remove(commands);
		}
		mainPanel.requestFocus();
	}

	/**
	 * Records the last hierarchy state applied; it starts true because the "hierarchy" card is the
	 * first one added and therefore shown first.
	 */
	boolean prevHierarchyState = true;

	/**
	 * Moves the canvas scroll pane between drawPanel beside the tree and panel2 on its own, and
	 * switches the card to match. The slider stays in drawPanel, so with hierarchy off it is on
	 * the hidden card.
	 */
	void setHierarchy(boolean flag) {
		if (prevHierarchyState == flag) {
			return;
		}
		prevHierarchyState = flag;
		CardLayout cardLayout = (CardLayout) panel1.getLayout();

		if (flag) {
			panel2.remove(scrollPane);
			drawPanel.add(scrollPane, BorderLayout.CENTER);
			cardLayout.show(panel1, "hierarchy");
		} else {
			drawPanel.remove(scrollPane);
			panel2.add(scrollPane, BorderLayout.CENTER);
			cardLayout.show(panel1, "no_hierarchy");
		}
	}

	/**
	 * Snapshot of menu bar, hierarchy, status bar and scroll position taken when pen full area
	 * starts, restored when it ends.
	 */
	boolean oldMenuBarState = true;
	boolean oldHierarchyState = true;
	boolean oldStatusBarState = true;
	int oldScrollX = 0;
	int oldScrollY = 0;
	private JMenu gridMenu;
	private javax.swing.JMenuItem gNone;
	private javax.swing.JMenuItem g8;
	private javax.swing.JMenuItem g11;
	private javax.swing.JMenuItem g16;
	private javax.swing.JMenuItem g22;
	private javax.swing.JMenuItem g32;
	private javax.swing.JMenuItem image;
	private JToggleButton BtnPenAudioRec;
	private JLabel lblTime;
	private JLabel lblTotal;
	private javax.swing.JMenuItem pause1second;
	private javax.swing.JMenuItem pauseBreak;
	private javax.swing.JCheckBoxMenuItem digitizer;
	private JToggleButton btnPen;
	private JMenuItem closeFrame;

	@Override
	public void drivePenFullArea(boolean flag) {
		// While the canvas is in its own window the main frame's chrome is left alone.
		if (canvasFrame != null) {
			return;
		}
		final JScrollBar xbar = scrollPane.getHorizontalScrollBar();
		final JScrollBar ybar = scrollPane.getVerticalScrollBar();

		if (flag) {
			oldMenuBarState = menuBarMni.isSelected();
			oldHierarchyState = hierarchyMni.isSelected();
			oldStatusBarState = statusBarMni.isSelected();
			oldScrollX = xbar.getValue();
			oldScrollY = ybar.getValue();

			// The check boxes are set before the panels change so that menu state and layout
			// agree; the actual moves happen in setMenuBar and setHierarchy.
			if (penFullAreaMni.isSelected()) {
				if (!isFullScreen) {
					setFullScreen(true);
				}
				menuBarMni.setSelected(false);
				hierarchyMni.setSelected(false);
				statusBarMni.setSelected(false);

				setMenuBar(false);
				setHierarchy(false);
				statusPanel.setVisible(false);
			}
		} else {
			// The false branch does not leave full screen, so a window that pen full area put into
			// full screen stays there after the chrome comes back.
			menuBarMni.setSelected(oldMenuBarState);
			hierarchyMni.setSelected(oldHierarchyState);
			statusBarMni.setSelected(oldStatusBarState);
			setMenuBar(oldMenuBarState);
			setHierarchy(oldHierarchyState);
			statusPanel.setVisible(oldStatusBarState);

			// Restoring scroll values is deferred until the layout changes above have been
			// applied, because a scroll bar clamps its value to its current range and the range
			// updates only after the viewport is laid out again.
			SwingUtilities.invokeLater(new Runnable() {
					public void run() {
						xbar.setValue(oldScrollX);
						ybar.setValue(oldScrollY);
					}
				});
		}
	}

	// **************************************
	// UI Getters

	@Override
	public javax.swing.JTextArea getTextArea() {
		return textArea;
	}

	@Override
	public JSlider getSlider() {
		return slider;
	}

	@Override
	public JToggleButton getBtnPlay() {
		return BtnPlay;
	}

	@Override
	public JToggleButton getBtnPause() {
		return BtnPause;
	}

	@Override
	public JToggleButton getBtnStop() {
		return BtnStop;
	}

	@Override
	public JToggleButton getBtnAudioRec() {
		return BtnAudioRec;
	}

	@Override
	public JToggleButton getBtnPenAudioRec() {
		return BtnPenAudioRec;
	}

	@Override
	public JToggleButton getBtnPen() {
		return btnPen;
	}

	@Override
	public JTree getActionTree() {
		return actionTree;
	}

	@Override
	public JScrollPane getScrollPane() {
		return scrollPane;
	}

	@Override
	public JPanel getWhiteboard() {
		return whiteboard;
	}

	@Override
	public JMenu getEditMenu() {
		return editMenu;
	}

	@Override
	public JLabel getLblTime() {
		return lblTime;
	}

	@Override
	public JLabel getLblTotal() {
		return lblTotal;
	}

	@Override
	public JCheckBoxMenuItem getDigitizer() {
		return digitizer;
	}

	

	/**
	 * With a file name already known, compress writes the presentation there; otherwise saveAs
	 * asks for a file. The boolean result tells canDiscard and tryToClose whether the save
	 * succeeded.
	 */
	boolean tryToSave() {
		if (sequencer.getFileName() != null) {
			return sequencer.compress();
		} else {
			return saveAs();
		}
	}

	/**
	 * Returns false when the chooser is cancelled or an overwrite is declined, otherwise the
	 * result of sequencer.saveAs; full screen is restored in the finally block on every path.
	 */
	boolean saveAs() {
		boolean saveFullscreen = setFullScreen(false);
		try {
			int status = fileChooser.showSaveDialog(mainPanel);
			if (status != JFileChooser.APPROVE_OPTION) {
				return false;
			}
			File file = fileChooser.getSelectedFile();
			// Overwriting asks separately, with No as the default button; closing that dialog
			// gives -1, which counts as a refusal.
			if (file.exists()) {
				Object[] options = { "Yes", "No" };
				int answer = JOptionPane.showOptionDialog(mainPanel,
					"File " + file.getName()
							+ " exists.  Overwrite it?", "Welratec",
					JOptionPane.YES_NO_OPTION,
					JOptionPane.QUESTION_MESSAGE, null, options,
					options[1]);
				if (answer != 0) {
					return false;
				}
			}
			return sequencer.saveAs(file);

		} finally {
			setFullScreen(saveFullscreen);
		}
	}

	/**
	 * Asks the same question as canDiscard, then tears the view down if approved. Unlike
	 * canDiscard, it restores full screen only when the close is refused, since an approved close
	 * disposes the frame anyway.
	 */
	void tryToClose() {
		boolean approved = false;
		if (sequencer.getModel().isClean()) {
			approved = true;
		} else {
			boolean saveFullscreen = setFullScreen(false);
			try {
				int n = yesNoCancel("The "
						+ "presentation"
						+ " has not been saved.  Save it?");
				if (n == 0) {
					approved = tryToSave();
				} else if (n == 1) {
					approved = true;
				}
			} finally {
				if (!approved) {
					setFullScreen(saveFullscreen);
				}
			}
		}
		// Teardown order matters: frameCnt drops before exit is requested, so every ConfirmExit
		// sees the new count. With two windows open, closing one leaves frameCnt at 1 and no exit;
		// closing the other brings it to 0 and exits the application.
		if (approved) {
			frameCnt--;
			sequencer.stop();
			sequencer = null;
			getApplication().removeExitListener(confirmExit);
			getFrame().dispose();
			if (frameCnt == 0) {
				getApplication().exit();
			}
		}
	}

	/**
	 * Vetoes application exit while any WelratecView is still open. Exit goes through tryToClose
	 * on each window, so it is allowed only once frameCnt has reached zero.
	 */
	class ConfirmExit implements Application.ExitListener {
		/**
		 * Every registered instance reads the same static counter, so all of them answer alike:
		 * any exit attempt while a view is still counted, for example frameCnt 1, is vetoed.
		 */
		public boolean canExit(EventObject evt) {
			if (frameCnt == 0) {
				return true;
			} else {
				return false;
			}
		}

		/**
		 * Nothing needs to be released here; each view's own teardown already happened in
		 * tryToClose.
		 */
		public void willExit(EventObject evt) {
		}
	}

	/**
	 * Shared by every view in the JVM; incremented in the constructor and decremented in
	 * tryToClose.
	 */
	private static int frameCnt = 0;
	private final ConfirmExit confirmExit = new ConfirmExit();
	private boolean closed = false;
	private boolean isFullScreen = false;

	/**
	 * windowClosing comes from the title-bar close button and goes through the same prompt as the
	 * Close menu item; windowClosed arrives after the frame has been disposed.
	 */
	class ConfirmClose extends WindowAdapter {
		@Override
		public void windowClosing(WindowEvent ev) {
			tryToClose();
		}

		@Override
		public void windowClosed(WindowEvent ev) {
			if (!closed) {
				closed = true;
			}
		}
	}

	private javax.swing.JLabel lblNewLabel;

	private javax.swing.JLabel lblNewLabel_1;

	private javax.swing.JMenuItem leftMni;

	private javax.swing.JMenuItem rightMni;

	private javax.swing.JSeparator separator;

	private javax.swing.JMenuItem downMni;

	private javax.swing.JMenuItem upMni;

	private javax.swing.JMenuItem newWinMni;

	private javax.swing.JSeparator separator_1;

	private javax.swing.JMenuItem groupMni;

	private javax.swing.JMenuItem addGroupMni;

	private javax.swing.JMenuItem playMni;

	private javax.swing.JMenuItem Replay;

	private javax.swing.JMenuItem stopMni;

	private javax.swing.JSeparator separator_2;

	private javax.swing.JSeparator separator_3;

	private JScrollPane scrollPane;

	private JPanel whiteboard;

	private javax.swing.JMenuItem slideMni;

	private javax.swing.JMenuItem addSlideMni;

	private javax.swing.JMenuItem addUnrecorded;

	private javax.swing.JComboBox colorComboBox;

	private javax.swing.JComboBox strokeComboBox;

	private javax.swing.JButton eraserBtn;

	private javax.swing.JLabel label_1;

	private javax.swing.JLabel label_2;

	private javax.swing.JLabel label_3;

	private javax.swing.JCheckBoxMenuItem hierarchyMni;

	private javax.swing.JCheckBoxMenuItem statusBarMni;

	private JCheckBoxMenuItem fullScreenMni;

	private JCheckBoxMenuItem penFullAreaMni;

	private JCheckBoxMenuItem detachMni;

	private JMenu insertMenu;

	private JMenuItem penMni;

	private JMenuItem audioMni;

	private JMenuItem penAudioMni;

	private JCheckBoxMenuItem menuBarMni;

	private JPanel panel1;

	private JPanel panel2;

	private JLabel label_4;

	private JSlider slider;

	private JMenuItem eraserMni;

	private JMenu colorMn;

	private JMenu strokeMn;

	private JMenuItem oCurrent;
	private JMenuItem mntmScreenSize;
	private JSeparator separator_4;

	private JMenu pauseModeMn;
	private JRadioButtonMenuItem noneModeMni;
	private JRadioButtonMenuItem explicitModeMni;
	private JRadioButtonMenuItem slideModeMni;
	private JRadioButtonMenuItem leafModeMni;
	/**
	 * Keeps exactly one pause-mode item selected; leaf is selected during construction.
	 */
	private final ButtonGroup pauseModeGroup = new ButtonGroup();
	private javax.swing.JMenu fileMenu;
	private javax.swing.JMenu helpMenu;
	private javax.swing.JMenuItem modifyDownMni;
	private javax.swing.JMenuItem modifyUpMni;
	private javax.swing.JMenu browseMenu;
	private javax.swing.JLabel label_5;
	private javax.swing.JMenuItem pageupMni;
	private javax.swing.JMenuItem pagedownMni;

	@Override
	public JComboBox getColorComboBox() {
		return colorComboBox;
	}

	@Override
	public JComboBox getStrokeComboBox() {
		return strokeComboBox;
	}

	@Override
	public JButton getEraserBtn() {
		return eraserBtn;
	}

	/**
	 * Returns the bar even while it is hidden; at that time the main menus are in popupMenu and
	 * the bar no longer holds them or the commands panel.
	 */
	@Override
	public JMenuBar getMenuBar() {
		return menuBar;
	}

	@Override
	public JCheckBoxMenuItem getMenuBarMni() {
		return menuBarMni;
	}

	@Override
	public JMenu getColorMn() {
		return colorMn;
	}

	@Override
	public JMenu getStrokeMn() {
		return strokeMn;
	}

	@Override
	public JCheckBoxMenuItem getHierarchyMni() {
		return hierarchyMni;
	}

	@Override
	public JCheckBoxMenuItem getStatusBarMni() {
		return statusBarMni;
	}

	@Override
	public JRadioButtonMenuItem getNoneModeMni() {
		return noneModeMni;
	}

	@Override
	public JRadioButtonMenuItem getExplicitModeMni() {
		return explicitModeMni;
	}

	@Override
	public JRadioButtonMenuItem getSlideModeMni() {
		return slideModeMni;
	}

	@Override
	public JRadioButtonMenuItem getLeafModeMni() {
		return leafModeMni;
	}

	@Override
	public JLabel getStatusMessageLabel() {
		return statusMessageLabel;
	}
}
