/*
 * Offers six line widths through the UI's stroke combo box and stroke menu, and renders each combo
 * entry as a line icon. A static block builds, for each index, a preview image drawn with the
 * width from values and a stroke using the width from realValues. The arrays are parallel, index
 * for index. Combo items are Integer indices that the renderer maps back to icons. Choosing an
 * entry in the combo or the menu sends the sequencer a 1-based label and the real width, while
 * updateSelection aligns the combo with a given stroke without sending it back.
 */
package welratec;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.ListCellRenderer;

public class StrokeBoxRenderer extends JLabel
	implements ListCellRenderer, ActionListener {
	public static final int IMGWIDTH = 24;
	public static final int IMGHEIGHT = 20;

	/**
	 * Index 3 draws a 6-pixel line in a 10-pixel-tall image and stands for a real width of 8.
	 */
	static	int[] values = new int[] {1,2,4,6,9,12};
	static	int[] realValues = new int[] {1,2,4,8,16,32};
	static	int[] heights = new int[] {5,6,8,10,13,16};
	public final static BasicStroke[] strokes =
	    new BasicStroke[values.length];
	public static Icon[] icons = new Icon[values.length];
	public static Image[] images = new Image[values.length];

	static {
	    for (int idx = 0; idx < values.length; idx++) {
		BufferedImage img =
		    new BufferedImage(IMGWIDTH, heights[idx],
                                BufferedImage.TYPE_INT_RGB);
		images[idx] = img;
		Graphics2D g = (Graphics2D) img.getGraphics();
		strokes[idx] =
		    new BasicStroke(realValues[idx]);
		g.setBackground(Color.white);
		g.clearRect(0, 0, IMGWIDTH, IMGHEIGHT);
		g.setColor(Color.black);
		g.setStroke(new BasicStroke(values[idx]));
		// The line sits at half the image height, such as y 6 for height 13.
		g.drawLine(0, heights[idx]/2, IMGWIDTH, heights[idx]/2);
		icons[idx] = new ImageIcon(img);
	    }
	}


	JComboBox comboBox;
	Sequencer seq;
	public StrokeBoxRenderer(Sequencer seq) {
	    this.seq = seq;
	    comboBox = seq.getUi().getStrokeComboBox();
	    for (int idx = 0; idx < values.length; idx++) {
			comboBox.addItem(new Integer(idx));
		}
	    setPreferredSize(new Dimension(IMGWIDTH, IMGHEIGHT));
	    setOpaque(true);
	    setHorizontalAlignment(CENTER);
	    setVerticalAlignment(CENTER);
	    // The initial selection, index 1 with width 2, is made before this renderer listens, so it
	    // is not sent to the sequencer.
	    comboBox.setSelectedIndex(1);
	    comboBox.addActionListener(this);
	    comboBox.setBackground(Color.white);
	    comboBox.setForeground(Color.white);
	    comboBox.setMaximumRowCount(values.length);
	    JMenu strokeMn = seq.getUi().getStrokeMn();
	    for (int strokeIndex = 0;
		 strokeIndex < strokes.length; strokeIndex++) {
		final int mniId = strokeIndex;
		JMenuItem mni = new JMenuItem(icons[strokeIndex]);
		Icon icon = icons[strokeIndex];
		mni.setPreferredSize
		(new Dimension(icon.getIconWidth() + 10, 16));
		mni.setIconTextGap(-3);
		strokeMn.add(mni);
		mni.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
			    // The label is 1-based, so menu entry 2 sends "3" with width 4.
			    StrokeBoxRenderer.this.seq.setStroke(mniId+1 + "",
			     					  realValues[mniId]);
			}});
	    } // for
	}
	public Component getListCellRendererComponent(JList list,
						  Object value,
						  int index,
						  boolean isSelected,
						  boolean cellHasFocus) {
	    // value is one of the Integer indices added in the constructor.
	    int idx = ((Integer)value).intValue();
	    setIcon(icons[idx]);
	    if (isSelected) {
		setBackground(list.getSelectionBackground());
		setForeground(list.getSelectionForeground());
	    } else {
		setBackground(list.getBackground());
		setForeground(list.getForeground());
	    }
	    return this;
	}

	// Cleared while the selection is changed programmatically so the
	// change is not passed back to the sequencer
	private boolean userChange = true;
	public void actionPerformed(ActionEvent ev) {
	    if (userChange) {
		JComboBox comboBox = (JComboBox) ev.getSource();
		int idx = comboBox.getSelectedIndex();
		seq.setStroke((idx + 1) + "", realValues[idx]);
	    }
	}
	public void updateSelection(BasicStroke stroke) {
	    int val = (int)stroke.getLineWidth();
	    // binarySearch needs realValues ascending; a width not in the table, such as 3, gives a
	    // negative result and leaves the selection unchanged, and a width of 8.5 is truncated to
	    // 8.
	    int idx = Arrays.binarySearch(realValues,val);
	    if (idx >= 0) {
		try {
		    // The finally block restores the flag even if setSelectedIndex throws, so later user
		    // choices still reach the sequencer.
		    userChange = false;
		    comboBox.setSelectedIndex(idx);
		} finally {
		    userChange = true;
		}
	    }
	}
}
