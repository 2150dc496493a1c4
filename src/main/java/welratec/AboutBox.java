/*
 * Shows a modal about dialog: an HTML label in the centre and a Close button below it. The public
 * constructor supplies the course maker's text, while subclasses pass their own text through the
 * protected constructor.
 */
package welratec;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

/**
 * The about dialog of the course maker.
 */
public class AboutBox extends JDialog {
	private static final long serialVersionUID = 1L;

	public AboutBox(JFrame parent) {
		this(parent, "<html><h2>Welratec</h2>Records whiteboard lessons: pen strokes, audio,"
			+ "<br>images and slides, played back in time.</html>");
	}

	/**
	 * A modal dialog with the text and a button that closes it.
	 */
	protected AboutBox(JFrame parent, String text) {
		// The true flag makes the dialog modal, so showing it blocks input to the parent frame
		// until it is disposed.
		super(parent, true);
		setTitle("About");
		setName("aboutBox");
		JLabel label = new JLabel(text);
		label.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
		add(label, BorderLayout.CENTER);
		JButton close = new JButton("Close");
		close.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					dispose();
				}
			});
		add(close, BorderLayout.SOUTH);
		// As the default button, Close also answers the Enter key.
		getRootPane().setDefaultButton(close);
		// pack sizes the dialog to its label and button, so it must come after both are added.
		pack();
	}
}
