/*
 * Gives the player program its own about dialog by passing another HTML text to the modal dialog
 * AboutBox builds.
 */
package relator;

import welratec.AboutBox;

import javax.swing.JFrame;

/**
 * The about dialog of the player.
 */
public class RelatorAboutBox extends AboutBox {
	private static final long serialVersionUID = 1L;

	public RelatorAboutBox(JFrame parent) {
		super(parent, "<html><h2>Relator</h2>Plays the courses made with Welratec.</html>");
	}
}
