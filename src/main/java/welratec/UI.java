/*
 * Gives the rest of the program access to the main window's Swing widgets, menus, frame and
 * Application. The tablet code, for one, reads the scroll pane and whiteboard from it so that it
 * can map pen positions onto the drawing.
 */
package welratec;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JToggleButton;
import javax.swing.JTree;
import javax.swing.text.JTextComponent;

import org.jdesktop.application.Application;

/**
 * The User Interface
 */
public interface UI {
	public JTextComponent getTextArea();
	public JLabel getStatusMessageLabel();
	public JLabel getLblTime();
	public JLabel getLblTotal();
	public JToggleButton getBtnPlay();
	public JToggleButton getBtnPause();
	public JToggleButton getBtnStop();
	public JToggleButton getBtnAudioRec();
	public JToggleButton getBtnPenAudioRec();
	public JToggleButton getBtnPen();
	public JComboBox getColorComboBox();
	public JComboBox getStrokeComboBox();
	public JMenu getColorMn();
	public JMenu getStrokeMn();
	public JButton getEraserBtn();
	public JTree getActionTree();
	/**
	 * The tablet thread reads the scroll pane's viewport border bounds and its screen location. It
	 * subtracts the whiteboard's screen location from that scroll-pane location, and the resulting
	 * offset is added to each pen position.
	 */
	public JScrollPane getScrollPane();
	public JPanel getWhiteboard();
	public JSlider getSlider();
	public JCheckBoxMenuItem getMenuBarMni();
	public JCheckBoxMenuItem getHierarchyMni();
	public JCheckBoxMenuItem getStatusBarMni();
	public JMenu getEditMenu();
	public JMenuBar getMenuBar();
	public JPopupMenu getPopupMenu();
	public Frame getFrame();
	public void alert(String message);
	public void drivePenFullArea(boolean isFullArea);
	public JCheckBoxMenuItem getDigitizer();
	public Application getApplication();
	public JRadioButtonMenuItem getNoneModeMni();
	public JRadioButtonMenuItem getExplicitModeMni();
	public JRadioButtonMenuItem getSlideModeMni();
	public JRadioButtonMenuItem getLeafModeMni();	
}
