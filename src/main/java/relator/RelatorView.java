/*
 * Builds and runs the main Swing window of a playback tool: an action tree on the left, a
 * whiteboard with a slider on the right, and a bottom bar with Stop/Play/Pause toggles, time
 * labels and a locator field. Every button, menu item and the locator forwards its event to a
 * RelatorSequencer, which is given this view and reads the widgets back through the UI getters at
 * the end of the class. The constructor must run in order: initComponents builds the widgets, then
 * the status bar timers and task monitor are wired, then initApp creates the sequencer and file
 * chooser. Getters for editing or recording controls this window does not have return null.
 */
package relator;

import welratec.Drawer;
import welratec.UI;
import welratec.WelratecView;
import welratec.operations.Node;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.ActionMap;
import javax.swing.BoxLayout;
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
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JSlider;
import javax.swing.JSplitPane;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.Timer;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultTreeCellRenderer;

import org.jdesktop.application.Action;
import org.jdesktop.application.Application;
import org.jdesktop.application.FrameView;
import org.jdesktop.application.ResourceMap;
import org.jdesktop.application.SingleFrameApplication;
import org.jdesktop.application.TaskMonitor;

/**
 * The application's main frame.
 */
public class RelatorView extends FrameView implements UI {

	/**
	 * Stays null until initApp runs at the end of the constructor; the listeners built in
	 * initComponents read it only when an event fires, so they work once construction has
	 * finished.
	 */
	private RelatorSequencer sequencer;
	private javax.swing.JFileChooser fileChooser;
	RelatorModel model;
	HashMap<Node, RGuiNode> map = new HashMap<Node, RGuiNode>();

	/**
	 * Must run after initComponents, because it reads menuBar, actionTree and jPanel1, which are
	 * null before that.
	 */
	void initApp() {
		sequencer = new RelatorSequencer(this);
		fileChooser = new JFileChooser();
		// As in the course maker: the menus' shortcuts come before the tree's own keys, and a
		// click on a button leaves the focus where it was.
		WelratecView.bindAccelerators(menuBar.getComponents(), actionTree, JComponent.WHEN_FOCUSED);
		// jPanel1 holds the three toggles, the time labels and the locator field; only the
		// AbstractButton instances are made non-focusable, so the locator field can still take
		// typing.
		for (Component c : jPanel1.getComponents()) {
			if (c instanceof AbstractButton) {
				c.setFocusable(false);
			}
		}
	}

	public RelatorView(SingleFrameApplication app) {
		super(app);

		// Builds every widget before the code below styles the tree and sets the status bar icons,
		// which would otherwise hit null fields.
		initComponents();

		
		// The background is only changed when the tree still uses the default renderer; a custom
		// renderer is left as it is, and the tree background then stays unchanged too.
		if(actionTree.getCellRenderer() instanceof DefaultTreeCellRenderer){
			DefaultTreeCellRenderer renderer = (DefaultTreeCellRenderer) actionTree.getCellRenderer();
			renderer.setBackgroundNonSelectionColor(Drawer.bg);
			actionTree.setBackground(Drawer.bg);
		}

		// status bar initialization - message timeout, idle icon and busy
		// animation, etc
		ResourceMap resourceMap = getResourceMap();
		int messageTimeout = resourceMap.getInteger("StatusBar.messageTimeout");
		
		// Clears the status message once the configured timeout passes; with repeats turned off it
		// fires once per start or restart.
		messageTimer = new Timer(messageTimeout, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				statusMessageLabel.setText("");
			}
		});
		messageTimer.setRepeats(false);
		int busyAnimationRate = resourceMap.getInteger("StatusBar.busyAnimationRate");
		for (int i = 0; i < busyIcons.length; i++) {
			busyIcons[i] = resourceMap.getIcon("StatusBar.busyIcons[" + i + "]");
		}
		busyIconTimer = new Timer(busyAnimationRate, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cycles through the frames; with the 15 icons, index 14 becomes (14 + 1) % 15 =
				// 0, so the animation wraps to the first frame.
				busyIconIndex = (busyIconIndex + 1) % busyIcons.length;
				statusAnimationLabel.setIcon(busyIcons[busyIconIndex]);
			}
		});
		// The final fields messageTimer, busyIconTimer and idleIcon are assigned here, exactly
		// once, which is why they are set in the constructor and not in initComponents.
		idleIcon = resourceMap.getIcon("StatusBar.idleIcon");
		statusAnimationLabel.setIcon(idleIcon);
		progressBar.setVisible(false);
		
		// handler for long running tasks
		TaskMonitor taskMonitor = new TaskMonitor(getApplication().getContext());
		taskMonitor.addPropertyChangeListener(new PropertyChangeListener() {
			public void propertyChange(PropertyChangeEvent evt) {
				String propertyName = evt.getPropertyName();
				if ("started".equals(propertyName)) {
					// A second "started" event while the animation is already running leaves the
					// current frame alone, so it does not jump back to frame 0.
					if (!busyIconTimer.isRunning()) {
						statusAnimationLabel.setIcon(busyIcons[0]);
						busyIconIndex = 0;
						busyIconTimer.start();
					}
					progressBar.setVisible(true);
					progressBar.setIndeterminate(true);
				} else if ("done".equals(propertyName)) {
					busyIconTimer.stop();
					statusAnimationLabel.setIcon(idleIcon);
					progressBar.setVisible(false);
					progressBar.setValue(0);
				} else if ("message".equals(propertyName)) {
					String text = (String) (evt.getNewValue());
					statusMessageLabel.setText((text == null) ? "" : text);
					// Restarting, not starting, resets the countdown, so each new message gets the
					// full timeout before it is cleared.
					messageTimer.restart();
				} else if ("progress".equals(propertyName)) {
					// A progress value switches the bar from indeterminate to determinate; the
					// "done" event hides it and resets it to 0 for the next task.
					int value = (Integer) (evt.getNewValue());
					progressBar.setVisible(true);
					progressBar.setIndeterminate(false);
					progressBar.setValue(value);
				}
			}
		});

		initApp();
	}

	@Action
	public void showAboutBox() {
		// The dialog is created on the first call only and reused after that, placed relative to
		// the main frame.
		if (aboutBox == null) {
			JFrame mainFrame = RelatorApp.getApplication().getMainFrame();
			aboutBox = new RelatorAboutBox(mainFrame);
			aboutBox.setLocationRelativeTo(mainFrame);
		}
		RelatorApp.getApplication().show(aboutBox);
	}

	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		mainPanel = new JPanel();
		jSplitPane1 = new JSplitPane();
		jScrollPane1 = new JScrollPane();
		actionTree = new JTree();
		// With the root hidden, its children show as the top level, and root handles let them be
		// expanded.
		actionTree.setShowsRootHandles(true);
		actionTree.setRootVisible(false);
		whiteboard = new JPanel();
		jPanel1 = new JPanel();
		btnStop = new JToggleButton();
		btnStop.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sequencer.stop();
			}
		});
		btnPlay = new JToggleButton();
		btnPlay.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The toolbar button calls play(false), while the Play menu item and its Enter
				// shortcut call play(true).
				sequencer.play(false);
			}
		});
		btnPause = new JToggleButton();
		btnPause.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sequencer.pause();
			}
		});
		tfLocator = new JTextField();
		tfLocator.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Pressing Enter in the locator field passes its current text to findLabel; the
				// same field is what getTextArea returns.
				sequencer.findLabel(tfLocator.getText());
			}
		});
		menuBar = new javax.swing.JMenuBar();
		javax.swing.JMenu fileMenu = new javax.swing.JMenu();
		mniOpen = new javax.swing.JMenuItem();
		mniOpen.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// The dialog is parented on mainPanel; any result other than approval, an error
				// included, only logs a line to standard output.
				int status = fileChooser.showOpenDialog(mainPanel);
				if (status == JFileChooser.APPROVE_OPTION) {
					File file = fileChooser.getSelectedFile();
					sequencer.open(file);
				} else {
					System.out.println("Open command cancelled by user");
				}
			}
		});
		jSeparator1 = new javax.swing.JPopupMenu.Separator();
		javax.swing.JMenuItem mniExit = new javax.swing.JMenuItem();
		javax.swing.JMenu helpMenu = new javax.swing.JMenu();
		javax.swing.JMenuItem aboutMenuItem = new javax.swing.JMenuItem();
		statusPanel = new javax.swing.JPanel();
		javax.swing.JSeparator statusPanelSeparator = new javax.swing.JSeparator();
		statusMessageLabel = new javax.swing.JLabel();
		statusAnimationLabel = new javax.swing.JLabel();
		progressBar = new javax.swing.JProgressBar();
		// Grouping the three toggles keeps at most one of Stop, Play and Pause selected at a time.
		buttonGroup1 = new ButtonGroup();

		mainPanel.setName("mainPanel"); // NOI18N
		mainPanel.setPreferredSize(new java.awt.Dimension(640, 480));
		mainPanel.setLayout(new BorderLayout());

		jSplitPane1.setName("jSplitPane1"); // NOI18N
		jSplitPane1.setMinimumSize(new java.awt.Dimension(100, 100));

		jScrollPane1.setName("actionTree"); // NOI18N
		jScrollPane1.setPreferredSize(new java.awt.Dimension(200, 32767));

		actionTree.setName("actionTree"); // NOI18N
		jScrollPane1.setViewportView(actionTree);

		jSplitPane1.setLeftComponent(jScrollPane1);

		whiteboard.setName("whiteboard"); // NOI18N
		jSplitPane1.setRightComponent(whiteboard);
		// The slider sits along the bottom edge; the rest of the whiteboard is left free for
		// whatever is added through getWhiteboard.
		whiteboard.setLayout(new BorderLayout(0, 0));
		
		slider = new JSlider();
		whiteboard.add(slider, BorderLayout.SOUTH);

		mainPanel.add(jSplitPane1, BorderLayout.CENTER);

		jPanel1.setName("jPanel1"); // NOI18N
		jPanel1.setLayout(new BoxLayout(jPanel1, BoxLayout.LINE_AXIS));

		buttonGroup1.add(btnStop);
		ResourceMap resourceMap = Application.getInstance().getContext()
				.getResourceMap(RelatorView.class);
		btnStop.setText("Stop");
		btnStop.setName("btnStop");
		jPanel1.add(btnStop);

		buttonGroup1.add(btnPlay);
		btnPlay.setText("Play");
		btnPlay.setName("btnPlay");
		jPanel1.add(btnPlay);

		buttonGroup1.add(btnPause);
		btnPause.setText("Pause");
		btnPause.setName("btnPause");
		jPanel1.add(btnPause);
		
		// Both time labels start at "00:00" and are reachable through getLblTime and getLblTotal.
		lblTime = new JLabel("00:00");
		jPanel1.add(lblTime);
		lblSep = new JLabel("/");
		jPanel1.add(lblSep);
		lblTotal = new JLabel("00:00");
		jPanel1.add(lblTotal);

		tfLocator.setText(resourceMap.getString("btnLocator.text"));
		tfLocator.setName("tfLocator");
		jPanel1.add(tfLocator);

		mainPanel.add(jPanel1, BorderLayout.SOUTH);

		menuBar.setName("menuBar"); // NOI18N

		fileMenu.setText(resourceMap.getString("fileMenu.text")); // NOI18N
		fileMenu.setName("fileMenu"); // NOI18N

		mniOpen.setText("Open");
		mniOpen.setName("mniOpen");
		fileMenu.add(mniOpen);

		jSeparator1.setName("jSeparator1");
		fileMenu.add(jSeparator1);

		// The ActionMap is built for this class and this instance, so "showAboutBox" resolves to
		// the @Action method above; "quit" comes from the application framework.
		ActionMap actionMap = Application.getInstance().getContext()
				.getActionMap(RelatorView.class, this);
		mniExit.setAction(actionMap.get("quit"));
		// Setting the text after the action keeps the label "Exit" in place of the action's own
		// name.
		mniExit.setText("Exit");
		mniExit.setName("mniExit");
		fileMenu.add(mniExit);

		menuBar.add(fileMenu);
		
		playMenu = new JMenu("Play");
		menuBar.add(playMenu);
		
		replayMni = new JMenuItem("Replay");
		replayMni.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sequencer.replay();
			}
		});
		
		playMni = new JMenuItem("Play");
		playMni.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sequencer.play(true);
			}
		});
		// Enter plays and Backspace replays. These accelerators, together with Escape and the
		// arrow and page keys below, are the menu shortcuts that initApp binds ahead of the tree's
		// own keys.
		playMni.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0));
		playMenu.add(playMni);
		replayMni.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_BACK_SPACE, 0));
		playMenu.add(replayMni);
		
		stopMni = new JMenuItem("Stop");
		stopMni.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sequencer.stop();
			}
		});
		stopMni.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0));
		playMenu.add(stopMni);
		
		pauseModeMn = new JMenu("Pause Mode");
		
		playMenu.add(pauseModeMn);
		
		noneModeMni = new JRadioButtonMenuItem("none");
		// pauseModeGroup is a field initializer, so it already exists here even though
		// initComponents runs inside the constructor.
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
		// Leaf is the pause mode selected at start; the group keeps exactly one mode selected
		// after that.
		leafModeMni.setSelected(true);
		pauseModeMn.add(leafModeMni);
		
		mnBrowse = new JMenu("Browse");
		playMenu.add(mnBrowse);
		
		mntmLeft = new JMenuItem("left");
		mntmLeft.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0));
		mntmLeft.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sequencer.left();
			}
		});
		mnBrowse.add(mntmLeft);
		
		mntmRight = new JMenuItem("right");
		mntmRight.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0));
		mntmRight.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sequencer.right();
			}
		});
		mnBrowse.add(mntmRight);
		
		mntmDown = new JMenuItem("down");
		mntmDown.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0));
		mntmDown.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Down and Up call move with +1 and -1; Left, Right and the page keys have their
				// own sequencer methods.
				sequencer.move(1);
			}
		});
		mnBrowse.add(mntmDown);
		
		mntmUp = new JMenuItem("up");
		mntmUp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0));
		mntmUp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sequencer.move(-1);
			}
		});
		mnBrowse.add(mntmUp);
		
		mntmPageDown = new JMenuItem("page down");
		mntmPageDown.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_DOWN, 0));
		mntmPageDown.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sequencer.pageDown();
			}
		});
		mnBrowse.add(mntmPageDown);
		
		mntmPageUp = new JMenuItem("page up");
		mntmPageUp.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_PAGE_UP, 0));
		mntmPageUp.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				sequencer.pageUp();
			}
		});
		mnBrowse.add(mntmPageUp);

		helpMenu.setText(resourceMap.getString("helpMenu.text")); // NOI18N
		helpMenu.setName("helpMenu"); // NOI18N

		aboutMenuItem.setAction(actionMap.get("showAboutBox"));
		aboutMenuItem.setName("mniAbout");
		helpMenu.add(aboutMenuItem);

		menuBar.add(helpMenu);

		statusPanel.setName("statusPanel"); // NOI18N
		statusPanelSeparator.setName("statusPanelSeparator"); // NOI18N
		statusMessageLabel.setName("statusMessageLabel"); // NOI18N
		// The value 2 is SwingConstants.LEFT.
		statusAnimationLabel.setHorizontalAlignment(2);
		statusAnimationLabel.setName("statusAnimationLabel"); // NOI18N
		progressBar.setName("progressBar"); // NOI18N

		GroupLayout gl_statusPanel = new GroupLayout(statusPanel);
		statusPanel.setLayout(gl_statusPanel);
		// Horizontally, the separator spans the full width, and the flexible gap pushes the
		// progress bar and animation icon to the right edge.
		gl_statusPanel.setHorizontalGroup(gl_statusPanel.createParallelGroup(
				Alignment.LEADING).addComponent(statusPanelSeparator,
				GroupLayout.DEFAULT_SIZE, 454, Short.MAX_VALUE).addGroup(
				gl_statusPanel.createSequentialGroup().addContainerGap()
						.addComponent(statusMessageLabel).addPreferredGap(
								LayoutStyle.ComponentPlacement.RELATED, 284,
								Short.MAX_VALUE).addComponent(progressBar,
								GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE,
								GroupLayout.PREFERRED_SIZE).addPreferredGap(
								LayoutStyle.ComponentPlacement.RELATED).addComponent(
								statusAnimationLabel).addContainerGap()));
		// Vertically, a 2-pixel separator sits on top, and the message, progress bar and icon
		// share a baseline with a 3-pixel bottom gap.
		gl_statusPanel.setVerticalGroup(gl_statusPanel.createParallelGroup(
				Alignment.LEADING).addGroup(
				gl_statusPanel.createSequentialGroup().addComponent(
						statusPanelSeparator, GroupLayout.PREFERRED_SIZE, 2,
						GroupLayout.PREFERRED_SIZE).addPreferredGap(
						LayoutStyle.ComponentPlacement.RELATED, -1,
						Short.MAX_VALUE).addGroup(
						gl_statusPanel.createParallelGroup(Alignment.BASELINE)
								.addComponent(statusMessageLabel).addComponent(
										statusAnimationLabel).addComponent(
										progressBar, GroupLayout.PREFERRED_SIZE,
										GroupLayout.DEFAULT_SIZE,
										GroupLayout.PREFERRED_SIZE)).addGap(3,
						3, 3)));

		// Hands the panels to the FrameView, which places them in the single application frame.
		setComponent(mainPanel);
		setMenuBar(menuBar);
		setStatusBar(statusPanel);
	}

	private javax.swing.JToggleButton btnPause;
	private javax.swing.JToggleButton btnPlay;
	private javax.swing.JToggleButton btnStop;
	private javax.swing.JTree actionTree;
	private javax.swing.JTextField tfLocator;
	private javax.swing.ButtonGroup buttonGroup1;
	private javax.swing.JPanel jPanel1;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JPopupMenu.Separator jSeparator1;
	private javax.swing.JSplitPane jSplitPane1;
	private javax.swing.JPanel mainPanel;
	private javax.swing.JMenuBar menuBar;
	private javax.swing.JMenuItem mniOpen;
	private javax.swing.JProgressBar progressBar;
	private javax.swing.JLabel statusAnimationLabel;
	private javax.swing.JLabel statusMessageLabel;
	private javax.swing.JPanel statusPanel;
	private javax.swing.JPanel whiteboard;

	private final Timer messageTimer;
	private final Timer busyIconTimer;
	private final Icon idleIcon;
	/**
	 * Sized to 15 frames; the constructor loads StatusBar.busyIcons[0] to [14], and the
	 * animation's modulo uses this length.
	 */
	private final Icon[] busyIcons = new Icon[15];
	private int busyIconIndex = 0;
	private JDialog aboutBox;
	private JLabel lblSep;
	private JLabel lblTime;
	private JLabel lblTotal;
	private JMenu playMenu;
	private JMenu pauseModeMn;
	private JRadioButtonMenuItem noneModeMni;
	private JRadioButtonMenuItem leafModeMni;
	private JRadioButtonMenuItem slideModeMni;
	private JRadioButtonMenuItem explicitModeMni;
	private JSlider slider;
	private JMenuItem replayMni;
	private JMenuItem stopMni;
	private JMenuItem playMni;
	/**
	 * One group for the four pause-mode radio items, separate from buttonGroup1, so choosing a
	 * mode does not change the toggle buttons.
	 */
	private final ButtonGroup pauseModeGroup = new ButtonGroup();
	private JMenu mnBrowse;
	private JMenuItem mntmLeft;
	private JMenuItem mntmRight;
	private JMenuItem mntmDown;
	private JMenuItem mntmUp;
	private JMenuItem mntmPageDown;
	private JMenuItem mntmPageUp;

	@Override
	public JToggleButton getBtnStop() {
		return btnStop;
	}

	@Override
	public JToggleButton getBtnPlay() {
		return btnPlay;
	}

	@Override
	public JToggleButton getBtnPause() {
		return btnPause;
	}

	@Override
	public JLabel getStatusMessageLabel() {
		return statusMessageLabel;
	}

	@Override
	public JScrollPane getScrollPane() {
		// This window has no scroll pane of its own to offer, so a caller gets null.
		return null;
	}

	@Override
	public JPanel getWhiteboard() {
		return whiteboard;
	}

	@Override
	public JTree getActionTree() {
		return actionTree;
	}

	@Override
	public JToggleButton getBtnAudioRec() {
		// The recording, pen and drawing getters from here down to getStatusBarMni return null,
		// because this window builds none of those controls.
		return null;
	}

	@Override
	public JToggleButton getBtnPenAudioRec() {
		return null;
	}

	@Override
	public JToggleButton getBtnPen() {
		return null;
	}

	@Override
	public JTextComponent getTextArea() {
		// The locator field serves as the UI text component.
		return tfLocator;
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
	public JSlider getSlider() {
		return slider;
	}

	@Override
	public void alert(String msg) {
		// A null parent shows the modal error dialog without an owner frame, so it is not tied to
		// the main window.
		JOptionPane.showMessageDialog(null, msg, "Alert!", JOptionPane.ERROR_MESSAGE);
	}

	@Override
	public JCheckBoxMenuItem getDigitizer() {
		return null;
	}

	@Override
	public JMenu getEditMenu() {
		return null;
	}

	@Override
	public JComboBox getColorComboBox() {
		return null;
	}

	@Override
	public JComboBox getStrokeComboBox() {
		return null;
	}

	@Override
	public JButton getEraserBtn() {
		return null;
	}

	@Override
	public JCheckBoxMenuItem getMenuBarMni() {
		return null;
	}

	@Override
	public JMenu getColorMn() {
		return null;
	}

	@Override
	public JMenu getStrokeMn() {
		return null;
	}

	@Override
	public void drivePenFullArea(boolean b) {
	}

	@Override
	public JCheckBoxMenuItem getHierarchyMni() {
		return null;
	}

	@Override
	public JCheckBoxMenuItem getStatusBarMni() {
		return null;
	}

	@Override
	public JRadioButtonMenuItem getNoneModeMni() {
		// The four pause-mode getters expose the radio items, so a caller can check which mode is
		// selected.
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
	public JPopupMenu getPopupMenu() {
		// Returns null, so this window supplies no popup menu.
		return null;
	}
}
