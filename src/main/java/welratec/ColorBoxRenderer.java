/*
 * Provides ten named color swatches and keeps a color combo box and a color menu tied to the
 * sequencer's color. A static block builds each swatch as a solid image whose index matches the
 * names array. The combo box holds those indices as Integers and this label draws them, while each
 * menu item sends its color to the sequencer directly. updateSelection mirrors an outside color
 * change into the combo box without sending it back.
 */
package welratec;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.HashMap;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.ListCellRenderer;

/**
 * Draws color boxes for color choices in the color combo box *and* in the color menu corresponding 
 * to that combo box.
 * <P>
 * We can also use this class to keep the combo box 
 * selection in sync with color changes made through the color menu.
 *
 */
public class ColorBoxRenderer extends JLabel  implements ListCellRenderer, ActionListener {
	public static final int IMGWIDTH = 34;
	public static final int IMGHEIGHT = 16;
	static HashMap<Color, Integer> colorMap = new HashMap<Color,Integer>();
	static String[] names =
	{ "black", "red" , "blue", "green", "yellow", "magenta", "orange", "cyan", "white", "background" };

	/**
	 * Filled by the static block from colorMap, so index 3 holds the dark green defined there, not
	 * Color.green.
	 */
	static Color[] colors = new Color[names.length];  // same order as names
	public static Icon[] icons = new Icon[names.length];
	public static Image[] images = new Image[names.length];
	JComboBox comboBox;
	Sequencer seq;

	/**
	 * Linear search over names that returns null for a name not in the list.
	 */
	public static Color getColor(String name) {
		for (int idx = 0; idx < names.length; idx++) {
			if (name.equals(names[idx])) {
				return colors[idx];
			}
		}
		return null;
	}


	public ColorBoxRenderer(Sequencer seq) {
		this.seq = seq;
		this.comboBox = seq.getUi().getColorComboBox();
		for (int i = 0; i < colors.length; ++i)
			comboBox.addItem(new Integer(i));  // combo box items are indices of colors in names

		setPreferredSize(new Dimension(IMGWIDTH, IMGHEIGHT));
		setOpaque(true);
		setHorizontalAlignment(CENTER);
		setVerticalAlignment(CENTER);

		// Selecting before the listener is added keeps the initial selection from calling
		// seq.setColor.
		comboBox.setSelectedIndex(0);
		comboBox.addActionListener(this);
		comboBox.setBackground(Color.white);
		comboBox.setForeground(Color.white);
		comboBox.setMaximumRowCount(colors.length);

		JMenu colorMn = seq.getUi().getColorMn();
		for (int idx = 0; idx < colors.length; idx++) {
			// A final copy of the loop index is needed for the anonymous listener to capture.
			final int mniId = idx;
			JMenuItem mni = new JMenuItem(icons[idx]);

			Icon icon = icons[idx];
			mni.setPreferredSize(new Dimension(icon.getIconWidth() + 2, icon.getIconHeight() + 2));
			mni.setIconTextGap(-5);

			colorMn.add(mni);

			mni.addActionListener(
					new ActionListener()  {
						public void actionPerformed(ActionEvent e)   {
							ColorBoxRenderer.this.seq.setColor(names[mniId], colors[mniId]);
						}
					}
			);
		}
	}

	public Component getListCellRendererComponent(JList list, Object value, int index, 
			boolean isSelected, boolean cellHasFocus) { 
		// Items are the Integer indices added in the constructor, so the value is used directly as
		// the index into icons.
		int idx = ((Integer)value).intValue();

		setIcon(icons[idx]);

		// This one label is reused for every cell, so its colors must be reset on each call.
		if (isSelected) 
		{ 
			setBackground(list.getSelectionBackground()); 
			setForeground(list.getSelectionForeground()); 
		} 
		else 
		{ 
			setBackground(list.getBackground()); 
			setForeground(list.getForeground()); 
		} 
		return this;
	} 

	static {
		colorMap.put(Color.black, new Integer(0));
		colorMap.put(Color.red, new Integer(1));
		colorMap.put(Color.blue, new Integer(2));
		colorMap.put(new Color(0x00, 0x80, 0x00), new Integer(3));  // dark green
		colorMap.put(Color.yellow, new Integer(4));
		colorMap.put(Color.magenta, new Integer(5));
		colorMap.put(Color.orange, new Integer(6));
		colorMap.put(Color.cyan, new Integer(7));
		colorMap.put(Color.white, new Integer(8));
		colorMap.put(Drawer.bg, new Integer(9));
		// Inverts the map so that colors follows the order of names.
		for (Color c : colorMap.keySet()) {
			int idx = colorMap.get(c); 
			colors[idx] = c;
		}
		{
			for (int idx = 0; idx < names.length; idx++) {
				BufferedImage img = new BufferedImage(IMGWIDTH, IMGHEIGHT, BufferedImage.TYPE_INT_RGB);
				images[idx] = img;
				Color c = colors[idx];
				Graphics2D g = (Graphics2D) img.getGraphics();
				g.setBackground(c);
				g.clearRect(0,0,IMGWIDTH,IMGHEIGHT);
				icons[idx] = new ImageIcon(img);
			}
		}
	}  

	public void actionPerformed(ActionEvent ev) {
		// False only while updateSelection changes the selection, so those programmatic changes
		// are not sent back to the sequencer.
		if (userChange)  {
			JComboBox comboBox = (JComboBox) ev.getSource();
			int idx = comboBox.getSelectedIndex();
			seq.setColor(names[idx], colors[idx]);
		}
	}

	private boolean userChange = true;

	public void updateSelection(Color color) {
		Integer idxInt = colorMap.get(color);
		// Colors not in colorMap leave the selection as it is.
		if (idxInt != null) {
			try {
				userChange = false;
				comboBox.setSelectedIndex(idxInt);
			} finally {
				userChange = true;
			}
		}
	}

}
