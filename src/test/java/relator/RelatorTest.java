/*
 * Exercises the course player against a course file written by RootNode2.save and opened through
 * the player's own File menu before every test. The fixture keeps the view, the sequencer found
 * under the drawer, and the three labelled nodes of the reopened course. Each test drives the
 * player through its Play menu items, action tree, browse submenu, locator, slider or Help menu,
 * and checks the sequencer's current node, its playing state or the view's labels.
 */
package relator;

import static org.junit.Assert.*;
import static welratec.Gui.*;

import welratec.Drawer;
import welratec.operations.*;

import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JMenuItem;
import javax.swing.JTree;

import org.junit.Before;
import org.junit.Test;

/**
 * The player's jobs on a course saved as the course maker saves it.
 */
public class RelatorTest {
	RelatorView view;
	RelatorSequencer seq;
	/**
	 * Nodes of the course as reopened, read back from the sequencer's root after the open, so they
	 * are not the objects built in openCourse.
	 */
	Slide intro, circles;
	Group triangles;

	@Before
	public void openCourse() throws Exception {
		view = start(RelatorApp.class, () -> RelatorApp.main(new String[0]));
		seq = (RelatorSequencer) edt(() -> find(view.getFrame().getRootPane(), Drawer.class, null).getSequencer());
		// The player is stopped and switched to leaf mode before the course opens; tests that want
		// another pause mode pick it themselves.
		edt(() -> seq.stop());
		edt(() -> view.getLeafModeMni().setSelected(true));
		RootNode2 root = new RootNode2();
		root.setName("Geometry");
		root.setWidth(400);
		root.setHeight(300);
		// The built course: intro holds a pause and the triangles group, which holds its own
		// pause, and circles holds one pause.
		Slide a = new Slide(0, "intro"), b = new Slide(0, "circles");
		Group g = new Group("");
		g.setName("triangles");
		root.add(a);
		a.add(new Pause(500));
		a.add(g);
		g.add(new Pause(500));
		root.add(b);
		b.add(new Pause(500));
		File file = File.createTempFile("course", ".wel");
		try (FileOutputStream out = new FileOutputStream(file)) {
			root.save(out, seq);
		}
		// Opens the saved file through the first item of the first menu, with choose answering the
		// file chooser.
		click(view.getFrame().getJMenuBar().getMenu(0).getItem(0));
		choose(file);
		// The nodes are read only after the open, from the sequencer's new root, by their index in
		// the saved tree.
		intro = (Slide) seq.getRootNode().getChildAt(0);
		triangles = (Group) intro.getChildAt(1);
		circles = (Slide) seq.getRootNode().getChildAt(1);
	}

	void click(JMenuItem item) {
		clickLater(item);
	}

	JMenuItem play(int idx) {
		return view.getFrame().getJMenuBar().getMenu(1).getItem(idx);
	}

	JMenuItem browse(String text) {
		// The Play menu's fifth item is a submenu; its item is found by exact text, and a missing
		// text fails the test with that text as the message.
		javax.swing.JMenu menu = (javax.swing.JMenu) play(4);
		for (int i = 0; i < menu.getItemCount(); i++) {
			if (menu.getItem(i).getText().equals(text)) return menu.getItem(i);
		}
		throw new AssertionError(text);
	}

	void doClick(JMenuItem item) throws Exception {
		edt(() -> item.doClick());
	}

	String rows() throws Exception {
		return edt(() -> {
			JTree tree = view.getActionTree();
			StringBuilder b = new StringBuilder();
			// Each visible row's last path element, printed with toString and followed by ';', so
			// a hidden root or the children of a collapsed label leave no entry.
			for (int r = 0; r < tree.getRowCount(); r++) b.append(tree.getPathForRow(r).getLastPathComponent()).append(';');
			return b.toString();
		});
	}

	@Test
	public void startShowsTheLabelsCanvasAndControls() throws Exception {
		assertFalse(view.getActionTree().isRootVisible());
		assertTrue(seq.getDrawer().isShowing());
		assertTrue(view.getSlider().isShowing());
		assertTrue(view.getTextArea().isShowing());
		double zoom = edt(() -> seq.getDrawer().getZoom());
		// The zoom fits the 400x300 course into the drawer: an 800x450 drawer gives min(2.0, 1.5)
		// = 1.5.
		assertEquals(Math.min(seq.getDrawer().getWidth() / 400.0, seq.getDrawer().getHeight() / 300.0), zoom, 0.001);
	}

	@Test
	public void openShowsTheCourseAndItsLabels() throws Exception {
		assertEquals("Geometry", view.getFrame().getTitle());
		edt(() -> view.getActionTree().expandRow(0));
		assertEquals("intro;triangles;circles;", rows());
		assertEquals("00:03", view.getLblTotal().getText());
	}

	@Test
	public void playPauseAndStop() throws Exception {
		edt(() -> view.getNoneModeMni().setSelected(true));
		edt(() -> view.getBtnPlay().doClick());
		assertTrue(seq.isPlaying());
		Thread.sleep(300);
		edt(() -> view.getBtnPause().doClick());
		assertTrue(view.getBtnPause().isSelected());
		// With the pause button down, the time label must not change over the next 800 ms.
		String time = view.getLblTime().getText();
		Thread.sleep(800);
		assertEquals(time, view.getLblTime().getText());
		// The first Play item resumes; play then ends with circles, the last label, current and
		// the stop button down.
		doClick(play(0));
		await("the end", () -> !seq.isPlaying());
		assertSame(circles, seq.current());
		assertTrue(view.getBtnStop().isSelected());

		doClick(play(0));
		Thread.sleep(300);
		// The third Play item stops a running play and leaves the drawer with no player.
		doClick(play(2));
		assertFalse(seq.isPlaying());
		assertNull(seq.getDrawer().getPlayer());
	}

	@Test
	public void slidePauseModeBreaksAfterTheSlide() throws Exception {
		edt(() -> view.getSlideModeMni().setSelected(true));
		doClick(play(0));
		// In slide mode the player breaks with the pause button down while it is still inside
		// intro.
		await("a break", () -> view.getBtnPause().isSelected());
		assertTrue(intro.isNodeDescendant(seq.current()));
		doClick(play(2));
	}

	@Test
	public void browseMovesBetweenLabels() throws Exception {
		assertSame(intro, seq.current());
		// With intro collapsed the visible rows are intro and circles, so down skips triangles;
		// right expands intro and a second right steps into it.
		doClick(browse("down"));
		assertSame(circles, seq.current());
		doClick(browse("up"));
		doClick(browse("right"));
		doClick(browse("right"));
		assertSame(triangles, seq.current());
		doClick(browse("left"));
		assertSame(intro, seq.current());
		doClick(browse("page down"));
		assertSame(circles, seq.current());
		doClick(browse("page up"));
		assertSame(intro, seq.current());
	}

	@Test
	public void aTreeClickWhilePlayingGoesOnFromThere() throws Exception {
		doClick(play(0));
		Thread.sleep(200);
		// Row 1 is circles while intro stays collapsed; selecting it during play makes playing go
		// on from there.
		edt(() -> view.getActionTree().setSelectionRow(1));
		await("playing the clicked label", () -> seq.isPlaying() && circles.isNodeDescendant(seq.current()));
		await("the end", () -> !seq.isPlaying());

		edt(() -> view.getSlideModeMni().setSelected(true));
		edt(() -> view.getActionTree().setSelectionPath(seq.getPath(intro)));
		doClick(play(0));
		await("a break", () -> view.getBtnPause().isSelected());
		edt(() -> view.getActionTree().setSelectionPath(seq.getPath(circles)));
		await("playing the label clicked at the break",
			() -> view.getBtnPlay().isSelected() && circles.isNodeDescendant(seq.current()));
	}

	@Test
	public void theLocatorFindsLabelsByNameAndPath() throws Exception {
		// A label is found by an upper-case part of its name or by a slash-joined path; an unknown
		// name typed into the locator leaves the current label as it was.
		edt(() -> seq.findLabel("CIRC"));
		assertSame(circles, seq.current());
		edt(() -> seq.findLabel("intro/triangles"));
		assertSame(triangles, seq.current());
		edt(() -> view.getTextArea().setText("squares"));
		// Posting the field's action event runs the search as pressing Enter in a JTextField
		// would.
		edt(() -> ((javax.swing.JTextField) view.getTextArea()).postActionEvent());
		assertSame(triangles, seq.current());
	}

	@Test
	public void theSliderSeeksTheLabelAtItsTime() throws Exception {
		// Setting the slider to a time jumps to the label playing then, which at 2800 is circles.
		edt(() -> view.getSlider().setValue(2800));
		assertSame(circles, seq.current());
	}

	@Test
	public void aboutOpensTheAboutBox() throws Exception {
		javax.swing.JMenu help = view.getFrame().getJMenuBar().getMenu(2);
		clickLater(help.getItem(0));
		assertEquals("About", dialog().getTitle());
		answer("Close");
	}
}
