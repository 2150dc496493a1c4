package welratec;

import static org.junit.Assert.*;
import static welratec.Gui.*;

import welratec.operations.*;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.PrintWriter;

import org.junit.Test;

/**
 * The digitizer through the tablet driver stand-in, whose packets come from the file that
 * JWINTAB_PACKETS names.
 */
public class TabletTest extends Maker {

	@Test
	public void tabletPacketsDrawAStroke() throws Exception {
		Point win = edt(() -> view.getScrollPane().getLocationOnScreen());
		Rectangle scr = edt(() -> view.getScrollPane().getGraphicsConfiguration().getBounds());
		int[][] points = { { 100, 100, 1 }, { 150, 130, 1 }, { 200, 100, 1 }, { 200, 100, 0 } };
		try (PrintWriter out = new PrintWriter(new File(System.getenv("JWINTAB_PACKETS")))) {
			for (int[] p : points) {
				// Window points become tablet units from 0 to 32767 across the screen, with y
				// counted from the bottom. For example, a point 100 below a window top at 200, on
				// a 1080-high screen at 0, gives (1080 - 200 - 100) * 32767 / 1080 = 23665.
				long penX = (long) (p[0] + win.x - scr.x) * 32767 / scr.width;
				long penY = (long) (scr.height + scr.y - win.y - p[1]) * 32767 / scr.height;
				out.println(penX + " " + penY + " " + p[2] + " 500");
			}
		}
		click("Edit", "digitizer");
		assertTrue(item("Edit", "digitizer").isSelected());
		click("Edit", "Pen");
		mouse(seq.getDrawer(), MouseEvent.MOUSE_ENTERED, 100, 100, MouseEvent.NOBUTTON);
		await("a stroke from the tablet", () -> seq.getRootNode().getChildCount() == 1
			&& ((Line) child(0)).getPointCount() >= 4);
		java.awt.Graphics2D g = edt(() -> (java.awt.Graphics2D) seq.getDrawer().getGraphics());
		assertTrue(child(0).hit(g, new Rectangle(97, 97, 6, 6)));
		assertTrue(child(0).hit(g, new Rectangle(147, 127, 6, 6)));
		click("Edit", "Pen");
		click("Edit", "digitizer");
		assertFalse(item("Edit", "digitizer").isSelected());
	}
}
