/*
 * Builds a popup menu that mirrors the UI's menu bar by walking its menu elements recursively and
 * creating a new peer component for each separator, menu and item. Plain items share the
 * original's action listeners. Check-box peers copy the selected state once, and a click on one is
 * forwarded later on the event thread to the original, whose own listeners and state then apply.
 * find searches a menu element tree depth first for an item with matching text.
 */
package welratec;

import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.MenuElement;
import javax.swing.SwingUtilities;

public class PopupFactory {
	Sequencer seq;
	public PopupFactory(Sequencer seq) {
	    this.seq = seq;
	}
	public JPopupMenu makePopupMenu() {
	    JMenuBar menuBar = seq.getUi().getMenuBar();
	    JPopupMenu popup = new JPopupMenu();
	    // Each top-level menu of the bar becomes a submenu at the top of the popup.
	    duplicate(popup, menuBar.getSubElements());
	    return popup;
	}
	private void duplicate(Container parent, MenuElement[] elements) {
	    for (MenuElement elem: elements) {
		if (elem instanceof JSeparator) {
		    JSeparator sep = (JSeparator) elem;
		    JSeparator sepPeer = new JSeparator();
		    sepPeer.setOrientation(sep.getOrientation());
		    parent.add(sepPeer);
		} else if (elem instanceof JMenu) {
		    JMenu menu = (JMenu) elem;
		    JMenu menuPeer = new JMenu(menu.getText());
		    duplicate(menuPeer, elem.getSubElements());
		    parent.add(menuPeer);
		} else if (elem instanceof JPopupMenu) {
		    // A menu's popup container adds no level of its own; its children go straight into the
		    // enclosing parent.
		    duplicate(parent, elem.getSubElements());
		} else if (elem instanceof JMenuItem) {
		    final JMenuItem item = (JMenuItem) elem;
		    JMenuItem itemPeer;
		    if (!(item instanceof JCheckBoxMenuItem)) {
			itemPeer = new JMenuItem();
			for (ActionListener listener: item.getActionListeners()) {
			    itemPeer.addActionListener(listener);
			}
		    } else {
			JCheckBoxMenuItem checkBoxPeer = 
			    new JCheckBoxMenuItem();
			JCheckBoxMenuItem checkBox = (JCheckBoxMenuItem) item;
			itemPeer = checkBoxPeer;
			checkBoxPeer.setSelected(checkBox.isSelected());
			// Clicking the peer clicks the original via doClick after the current event completes,
			// so the original's selection and listeners decide the outcome.
			checkBoxPeer.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
				    SwingUtilities.invokeLater(new Runnable() {
					public void run() { item.doClick(); }
				    });
				}});
		    }
		    itemPeer.setText(item.getText());
		    // Size, icon, gap and accelerator are copied so the peer lays out like the original,
		    // such as items built with a negative icon-text gap.
		    itemPeer.setPreferredSize(item.getPreferredSize());
		    itemPeer.setIcon(item.getIcon());
		    itemPeer.setIconTextGap(item.getIconTextGap());
		    itemPeer.setAccelerator(item.getAccelerator());
		    parent.add(itemPeer);
		} else if (elem instanceof JPopupMenu) {
		    JPopupMenu popup = (JPopupMenu) elem;
		    System.out.println("popup menu " + popup.getInvoker());
		}
	     }
	} // duplicate
	
	/**
	 * Checks the element itself before its children and returns the first match, or null when none
	 * matches; text must be non-null since equals is called on it.
	 */
	static JMenuItem find(MenuElement elem, String text) {
	    if (elem instanceof JMenuItem) {
		JMenuItem item = (JMenuItem) elem;
		if (text.equals(item.getText())) return item;
	    }
	    for (MenuElement subElem: elem.getSubElements()) {
		JMenuItem  target = find(subElem, text);
		if (target != null) return target;
	    }
	    return null;
	}
}
