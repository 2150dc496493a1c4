/*
 * Drives the course maker through its menus, toolbar, action tree, canvas and keyboard, each test
 * starting from an empty course, and checks the resulting node tree, current node, selection,
 * model cleanliness and widgets. Menu commands are named by their path of item texts, tree() gives
 * the rows as text joined by ';', and child(i, j) walks the root's children by index. Tests that
 * need real input focus use java.awt.Robot and wait for the event queue to go idle before
 * checking.
 */
package welratec;

import static org.junit.Assert.*;
import static welratec.Gui.*;

import welratec.operations.*;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;

import org.junit.Before;
import org.junit.Test;

/**
 * The course maker's jobs, through its menus, buttons and canvas.
 */
public class CourseMakerTest extends Maker {

	@Test
	public void startShowsTreeCanvasAndFilledControls() throws Exception {
		// An empty course shows only the root row, and the combo boxes and menus list the same ten
		// colours and six stroke widths.
		assertEquals("root;", tree());
		assertEquals(10, view.getColorComboBox().getItemCount());
		assertEquals(6, view.getStrokeComboBox().getItemCount());
		assertEquals(10, view.getColorMn().getItemCount());
		assertEquals(6, view.getStrokeMn().getItemCount());
		assertTrue(seq.getDrawer().isShowing());
		// The drawer sits inside the whiteboard panel rather than directly in the frame.
		assertSame(view.getWhiteboard(), seq.getDrawer().getParent());
		assertEquals("00:00", view.getLblTotal().getText());
	}

	@Test
	public void aboutOpensTheAboutBox() throws Exception {
		clickLater(item("Help", "About..."));
		assertEquals("About", dialog().getTitle());
		answer("Close");
	}

	@Test
	public void newAsksBeforeDiscardingChanges() throws Exception {
		// The pause makes the model unclean, so New asks first: Cancel keeps the node, No drops it
		// and leaves a clean, empty course.
		click("Insert", "1 second");
		clickLater(item("File", "New"));
		answer("Cancel");
		assertEquals(1, seq.getRootNode().getChildCount());
		clickLater(item("File", "New"));
		answer("No");
		assertEquals(0, seq.getRootNode().getChildCount());
		assertTrue(seq.getModel().isClean());
		assertEquals("root;", tree());
	}

	@Test
	public void typingRenamesTheCurrentNamedNodeOnly() throws Exception {
		click("Insert", "add group");
		// Typed text names the current group and makes it a label; once a pause is current, typing
		// changes nothing, not even the clean flag.
		edt(() -> view.getTextArea().setText("intro"));
		assertEquals("group: intro", child(0).toString());
		assertTrue(child(0).isLabel());
		assertTrue(tree().contains("group: intro;"));

		click("Insert", "1 second");
		edt(() -> seq.getModel().setClean());
		edt(() -> view.getTextArea().setText("nothing"));
		assertTrue(seq.getModel().isClean());
		assertEquals("pause 1 seconds", seq.current().toString());
	}

	@Test
	public void browsingMovesThroughRowsLevelsAndSlides() throws Exception {
		// Builds a slide holding a pause and a break, then a second slide after it, and picks the
		// root before browsing starts.
		click("Insert", "add slide");
		click("Insert", "1 second");
		click("Insert", "break");
		pick(child(0));
		click("Insert", "add slide");
		pick(seq.getRootNode());
		pick(seq.getRootNode());

		// Down descends into the expanded slide; left collapses it, after which down skips the
		// slide's children.
		click("Edit", "browse", "down");
		assertSame(child(0), seq.current());
		click("Edit", "browse", "down");
		assertSame(child(0, 0), seq.current());
		click("Edit", "browse", "up");
		click("Edit", "browse", "left");
		assertFalse(view.getActionTree().isExpanded(child(0).getPath()));
		click("Edit", "browse", "down");
		assertSame("a collapsed slide's children are skipped", child(1), seq.current());
		click("Edit", "browse", "up");
		click("Edit", "browse", "right");
		assertTrue(view.getActionTree().isExpanded(child(0).getPath()));
		click("Edit", "browse", "right");
		assertSame(child(0, 0), seq.current());
		click("Edit", "browse", "left");
		assertSame(child(0), seq.current());

		click("Edit", "browse", "right");
		// Modify down extends the selection to two rows with the lead on the pause, and modify up
		// shrinks it back to one.
		click("Edit", "browse", "modify down");
		assertEquals(2, view.getActionTree().getSelectionCount());
		assertSame(child(0, 0), seq.getLeadNode());
		click("Edit", "browse", "modify up");
		assertEquals(1, view.getActionTree().getSelectionCount());

		click("Edit", "browse", "page down");
		assertSame(child(1), seq.current());
		click("Edit", "browse", "page up");
		assertSame(child(0), seq.current());
	}

	@Test
	public void sizeAndGridChangeTheCourse() throws Exception {
		// A new size sets the root's width and height and dirties the model; the whiteboard's
		// preferred width then follows the 1280.
		click("View", "Size", "1280x720");
		assertEquals(1280, seq.getRootNode().getWidth());
		assertEquals(720, seq.getRootNode().getHeight());
		assertFalse(seq.getModel().isClean());
		click("View", "Grid", "16");
		assertEquals(16, seq.getRootNode().getGrid());
		assertEquals(1280, view.getWhiteboard().getPreferredSize().width);
	}

	@Test
	public void viewLayoutTogglesAndRightClickOpensTheMenus() throws Exception {
		click("View", "Hierarchy");
		assertFalse(view.getActionTree().isShowing());
		click("View", "Hierarchy");
		assertTrue(view.getActionTree().isShowing());
		click("View", "Status bar");
		assertFalse(view.getStatusMessageLabel().isShowing());
		click("View", "Status bar");
		click("View", "Menu bar");
		assertFalse(view.getMenuBar().isVisible());
		// With the menu bar hidden, a right click on the canvas opens the popup with five entries.
		mouse(seq.getDrawer(), MouseEvent.MOUSE_PRESSED, 50, 50, MouseEvent.BUTTON3);
		assertTrue(view.getPopupMenu().isShowing());
		assertEquals(5, view.getPopupMenu().getComponentCount());
		edt(() -> view.getPopupMenu().setVisible(false));
		edt(() -> view.getMenuBarMni().doClick());
		assertTrue(view.getMenuBar().isVisible());
		mouse(seq.getDrawer(), MouseEvent.MOUSE_PRESSED, 50, 50, MouseEvent.BUTTON3);
		// With the menu bar shown, the right click shows a copy of its menus instead, found as the
		// popup around a View menu in the newest window.
		JPopupMenu copy = edt(() -> (JPopupMenu) javax.swing.SwingUtilities.getAncestorOfClass(JPopupMenu.class,
			find(javax.swing.JWindow.getWindows()[javax.swing.JWindow.getWindows().length - 1], JMenu.class, "View")));
		assertNotNull("with the menu bar shown, a copy of its menus", copy);
		edt(() -> copy.setVisible(false));

		click("View", "Full screen");
		assertTrue(view.getFrame().isUndecorated());
		click("View", "Full screen");
		assertFalse(view.getFrame().isUndecorated());
		// Detaching moves the drawer to another window, and toggling the hierarchy does not bring
		// it back.
		click("View", "Detach canvas");
		assertNotSame(view.getFrame(), javax.swing.SwingUtilities.getWindowAncestor(seq.getDrawer()));
		click("View", "Hierarchy");
		assertNotSame(view.getFrame(), javax.swing.SwingUtilities.getWindowAncestor(seq.getDrawer()));
		click("View", "Detach canvas");
		assertSame(view.getFrame(), javax.swing.SwingUtilities.getWindowAncestor(seq.getDrawer()));
		// None of these view changes add a node to the course.
		assertEquals(0, seq.getRootNode().getChildCount());
	}

	/** Presses the keys together, as a user does, and lets the program take them. */
	static void keys(java.awt.Robot robot, int... codes) throws Exception {
		// All keys go down in order and come up in reverse, so Ctrl stays held while the letter is
		// pressed; the waits then let the program handle the events.
		for (int code : codes) robot.keyPress(code);
		for (int i = codes.length - 1; i >= 0; i--) robot.keyRelease(codes[i]);
		robot.waitForIdle();
		idle();
	}

	@Test
	public void shortcutsReachTheirCommandsFromTheTreeTheToolbarAndAHiddenMenuBar() throws Exception {
		click("Insert", "1 second");
		java.awt.Robot robot = new java.awt.Robot();
		// The bounds of row 1, the pause, are taken once and clicked again later to put the focus
		// back on the tree.
		java.awt.Rectangle row = edt(() -> view.getActionTree().getRowBounds(1));
		clickAt(robot, view.getActionTree(), row.x + 5, row.y + 5);
		// Ctrl+C then Ctrl+V from the tree pastes a copy of the pause as a second child.
		keys(robot, java.awt.event.KeyEvent.VK_CONTROL, java.awt.event.KeyEvent.VK_C);
		keys(robot, java.awt.event.KeyEvent.VK_CONTROL, java.awt.event.KeyEvent.VK_V);
		await("a pasted copy", () -> seq.getRootNode().getChildCount() == 2);
		// After a click on the stop button, Up still moves the current node, so the key reaches
		// the commands from the toolbar.
		clickAt(robot, view.getBtnStop(), 5, 5);
		keys(robot, java.awt.event.KeyEvent.VK_UP);
		assertSame(child(0), seq.current());
		// The focus comes back at random after the window is rebuilt, so the round trip is tried
		// a few times.
		for (int i = 0; i < 3; i++) {
			// Ctrl+M hides the menu bar; Ctrl+F twice goes into and out of full screen, each time
			// waiting until the frame shows again, and Ctrl+M must then show the menu bar.
			keys(robot, java.awt.event.KeyEvent.VK_CONTROL, java.awt.event.KeyEvent.VK_M);
			assertFalse(view.getMenuBar().isVisible());
			clickAt(robot, view.getActionTree(), row.x + 5, row.y + 5);
			for (boolean full : new boolean[] { true, false }) {
				keys(robot, java.awt.event.KeyEvent.VK_CONTROL, java.awt.event.KeyEvent.VK_F);
				await("full screen " + full, () -> view.getFrame().isUndecorated() == full && view.getFrame().isShowing());
			}
			keys(robot, java.awt.event.KeyEvent.VK_CONTROL, java.awt.event.KeyEvent.VK_M);
			assertTrue("the shortcuts work after full screen", view.getMenuBar().isVisible());
		}
		// While the Edit menu is open, Escape closes it instead of reaching the program's own
		// shortcut.
		clickAt(robot, view.getEditMenu(), 5, 5);
		assertTrue(edt(() -> view.getEditMenu().isPopupMenuVisible()));
		keys(robot, java.awt.event.KeyEvent.VK_ESCAPE);
		assertFalse("an open menu takes Escape", edt(() -> view.getEditMenu().isPopupMenuVisible()));
	}

	@Test
	public void insertCommandsAddTheirNodesAfterTheCurrentNode() throws Exception {
		// The group becomes current, so each insert goes inside it after the one before; choosing
		// a colour and a stroke width inserts SetColor and SetStroke nodes.
		click("Insert", "add group");
		edt(() -> view.getColorComboBox().setSelectedIndex(1));
		edt(() -> view.getStrokeComboBox().setSelectedIndex(3));
		click("Insert", "eraser");
		click("Insert", "1 second");
		click("Insert", "break");
		click("Insert", "audio end");
		click("Insert", "add unrecorded audio");
		// The regex strips the leading root and group rows; REC! is the unrecorded audio clip.
		assertEquals("color: red;stroke 8;eraser;pause 1 seconds;break;audio end;REC!;",
			tree().replaceAll("^root;group;", ""));
		assertEquals(Color.red, ((SetColor) child(0, 0)).getColor());
		assertEquals(8, ((SetStroke) child(0, 1)).getWidth());
		assertEquals(4000, child(0, 3).getDelay());
		// The last insert, the unrecorded clip at index 6, is current.
		assertSame(child(0, 6), seq.current());
		assertEquals("00:01", view.getLblTotal().getText());

		pick(child(0, 0));
		shot();
		// Picking an inserted colour or stroke node sets its combo box back to that node's value.
		assertEquals(1, view.getColorComboBox().getSelectedIndex());
		pick(child(0, 1));
		shot();
		assertEquals(3, view.getStrokeComboBox().getSelectedIndex());
		// Insert Color then a colour item adds a SetColor after the current stroke node, at index
		// 2, here blue.
		click("Insert", "Color");
		edt(() -> view.getColorMn().getItem(2).doClick());
		assertEquals(Color.blue, ((SetColor) child(0, 2)).getColor());
	}

	@Test
	public void anImageFileAddsAnImageAndABadFileNothing() throws Exception {
		File png = File.createTempFile("img", ".png");
		BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
		ImageIO.write(img, "png", png);
		clickLater(item("Insert", "image"));
		choose(png);
		assertTrue(child(0) instanceof ShowImage);
		// A 40x30 picture gives a box from 0,0 to 39,29, one pixel short of its size in each
		// direction.
		assertEquals(new java.awt.geom.Rectangle2D.Float(0, 0, 39, 29), ((ShowImage) child(0)).getBox());

		File bad = File.createTempFile("img", ".png");
		// A file holding text is rejected with a dialog answered by OK, and no node is added.
		Files.write(bad.toPath(), "not an image".getBytes());
		clickLater(item("Insert", "image"));
		choose(bad);
		answer("OK");
		assertEquals(1, seq.getRootNode().getChildCount());
	}

	@Test
	public void groupAndSlideWrapTheSelectedSiblings() throws Exception {
		click("Insert", "1 second");
		click("Insert", "break");
		click("Insert", "eraser");
		pick(child(0));
		// The pause and the break are selected together, so make group wraps only them and leaves
		// the eraser as the next sibling.
		click("Edit", "browse", "modify down");
		click("Insert", "make group");
		assertEquals("pause 1 seconds", child(0, 0).toString());
		assertEquals("break", child(0, 1).toString());
		assertEquals("eraser", child(1).toString());
		// Make slide wraps the current group in a slide.
		click("Insert", "make slide");
		assertTrue(child(0) instanceof Slide);
		assertTrue(child(0, 0) instanceof Group);
		click("Insert", "add slide");
		assertTrue(child(1) instanceof Slide);
		click("Insert", "1 second");
		assertSame("an empty slide just added takes the next node", child(1, 0), seq.current());
	}

	@Test
	public void cutCopyPasteDeleteAndBackspace() throws Exception {
		click("Insert", "add group");
		click("Insert", "1 second");
		pick(child(0));
		click("Edit", "copy");
		click("Edit", "paste");
		click("Edit", "paste");
		assertEquals(3, seq.getRootNode().getChildCount());
		// Two pastes of the copied group make two separate groups, each with its own pause node.
		assertNotSame(child(1, 0), child(2, 0));
		assertEquals("pause 1 seconds", child(2, 0).toString());

		// Cut removes the current, last pasted group and makes the one before it current; paste
		// then puts it back after that one.
		click("Edit", "cut");
		assertEquals(2, seq.getRootNode().getChildCount());
		assertSame(child(1), seq.current());
		click("Edit", "paste");
		assertEquals(3, seq.getRootNode().getChildCount());
		assertSame(child(2), seq.current());

		pick(child(0));
		click("Edit", "delete");
		assertEquals(2, seq.getRootNode().getChildCount());
		// Deleting the first child leaves the root current.
		assertSame(seq.getRootNode(), seq.current());
		pick(child(1, 0));
		// Backspace deletes the current node and steps to the row above, here the emptied group.
		click("Edit", "backspace");
		assertEquals(0, child(1).getChildCount());
		assertSame("the step back goes to the row above", child(1), seq.current());
		edt(() -> view.getActionTree().expandPath(child(0).getPath()));
		pick(child(1));
		click("Edit", "backspace");
		assertSame("the last row of an expanded group is the row above", child(0, 0), seq.current());
	}

	@Test
	public void penRecordsStrokesInTheColourAndWidthInForce() throws Exception {
		// Red and width 8 are chosen first, so the stroke follows their colour and stroke nodes at
		// indexes 0 and 1.
		edt(() -> view.getColorComboBox().setSelectedIndex(1));
		edt(() -> view.getStrokeComboBox().setSelectedIndex(3));
		click("Edit", "Pen");
		assertTrue(view.getBtnPen().isSelected());
		// The stroke runs through 100,100, 150,120 and 200,100, giving a press, two drags and a
		// release.
		stroke(seq.getDrawer(), 100, 100, 150, 120, 200, 100);
		click("Edit", "Pen");
		assertFalse(view.getBtnPen().isSelected());

		Line line = (Line) child(2);
		assertSame(line, seq.current());
		assertEquals("press, two drags and release", 4, line.getPointCount());
		assertTrue(line.getDelay() > 0);
		assertTrue(tree().endsWith("line;"));
		BufferedImage shot = shot();
		// Three pixels above the vertex 150,120 lies within half the 8-wide stroke and is red;
		// twenty pixels below is background.
		assertEquals(Color.red.getRGB(), shot.getRGB(150, 117));
		assertEquals(Drawer.bg.getRGB(), shot.getRGB(150, 140));

		// not recording: a press on the stroke selects it and a drag moves it
		pick(seq.getRootNode());
		// With recording off, a press at 150,118 lands on the stroke and the drag by 10,30 moves
		// it, so a small box near 160,150 now hits it.
		stroke(seq.getDrawer(), 150, 118, 160, 148);
		assertSame(line, seq.current());
		assertTrue(line.hit(edt(() -> (java.awt.Graphics2D) seq.getDrawer().getGraphics()),
			new java.awt.Rectangle(158, 148, 4, 4)));
		// Moving changes no rows but dirties the model.
		assertEquals("root;color: red;stroke 8;line;", tree());
		assertFalse(seq.getModel().isClean());
	}

	@Test
	public void withoutATabletTheDigitizerStaysOff() throws Exception {
		// Without a tablet the digitizer item stays off and the status bar says so.
		click("Edit", "digitizer");
		assertFalse(item("Edit", "digitizer").isSelected());
		assertEquals("No digitizer found", view.getStatusMessageLabel().getText());
	}
}
