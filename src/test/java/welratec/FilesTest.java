/*
 * Exercises the course maker's file menu through its GUI. A course with one node of each kind is
 * saved and reopened in a new course, then compared by tree rows, total time, view settings, a
 * stroke's points and canvas pixels. Other tests cover declining an overwrite, Ogg compression on
 * a plain Save, a file that is not a zip, the close prompt and a second editor window.
 */
package welratec;

import static org.junit.Assert.*;
import static welratec.Gui.*;

import welratec.operations.*;

import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.zip.ZipFile;

import javax.imageio.ImageIO;
import javax.swing.JFrame;

import org.junit.Test;

/**
 * Open, save as, save with compression, close and new window.
 */
public class FilesTest extends Maker {

	/** A course with a node of each kind. */
	void makeCourse() throws Exception {
		System.setProperty("stub.microphone", tone(2).getPath());
		click("Insert", "add slide");
		edt(() -> view.getTextArea().setText("intro"));
		click("Insert", "add group");
		edt(() -> view.getColorComboBox().setSelectedIndex(2));
		edt(() -> view.getStrokeComboBox().setSelectedIndex(2));
		click("Edit", "Pen");
		stroke(seq.getDrawer(), 20, 20, 60, 80, 90, 30);
		mouse(seq.getDrawer(), MouseEvent.MOUSE_EXITED, 90, 30, MouseEvent.NOBUTTON);
		click("Edit", "Pen");
		click("Insert", "eraser");
		click("Insert", "1 second");
		click("Insert", "break");
		File png = File.createTempFile("img", ".png");
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", png);
		// Clicked later because the action opens a modal file chooser, which choose then fills in
		// from this thread.
		clickLater(item("Insert", "image"));
		choose(png);
		click("Edit", "Audio");
		// Recording runs about 1.2 seconds between the two Audio clicks, so the clip is shorter
		// than the tone file.
		Thread.sleep(1200);
		click("Edit", "Audio");
		click("Insert", "audio end");
		click("View", "Pause mode", "slide");
		click("View", "Grid", "11");
		click("View", "Size", "1024x768");
	}

	/** The rows of the tree with every row expanded. */
	String expanded() throws Exception {
		edt(() -> {
			for (int row = 0; row < view.getActionTree().getRowCount(); row++) view.getActionTree().expandRow(row);
		});
		return tree();
	}

	/**
	 * Sorted so the list compares as one string whatever the order inside the archive.
	 */
	ArrayList<String> entries(File file) throws Exception {
		ArrayList<String> names = new ArrayList<String>();
		try (ZipFile zip = new ZipFile(file)) {
			zip.stream().forEach(e -> names.add(e.getName()));
		}
		Collections.sort(names);
		return names;
	}

	@Test
	public void savedCourseOpensWhole() throws Exception {
		makeCourse();
		String tree = expanded();
		String total = view.getLblTotal().getText();
		pick(child(0, 0, 8));
		BufferedImage before = shot();
		File file = File.createTempFile("course", ".wel");
		clickLater(item("File", "Save as"));
		choose(file);
		answer("Yes"); // overwrite the empty temporary file
		assertTrue(seq.getModel().isClean());
		// After Save as the clip is stored as 1.wav; the Ogg test below sees 1.ogg only after a
		// later Save.
		assertEquals("[0.img, 1.wav, data.bin, tree.xml]", entries(file).toString());

		clickLater(item("File", "New"));
		// Moves the pause mode off slide, so the slide mode selected after Open must come from the
		// file.
		click("View", "Pause mode", "none");
		clickLater(item("File", "Open"));
		choose(file);
		assertEquals(tree, expanded());
		assertEquals(total, view.getLblTotal().getText());
		assertTrue(view.getSlideModeMni().isSelected());
		assertEquals(11, seq.getRootNode().getGrid());
		assertEquals(1024, seq.getRootNode().getWidth());
		assertTrue(view.getFrame().getTitle().contains(file.getName()));
		Line line = (Line) child(0, 0, 2);
		assertEquals(4, line.getPointCount());
		pick(child(0, 0, 8));
		// Compares every pixel of the 400 by 300 canvas image, taken with the same node selected
		// before saving and after opening.
		assertTrue(java.util.Arrays.equals(
			before.getRGB(0, 0, 400, 300, null, 0, 400), shot().getRGB(0, 0, 400, 300, null, 0, 400)));
	}

	@Test
	public void saveAsKeepsAnExistingFileWhenNotToOverwrite() throws Exception {
		click("Insert", "1 second");
		File file = File.createTempFile("course", ".wel");
		clickLater(item("File", "Save as"));
		choose(file);
		// Declining the overwrite leaves the temporary file empty and the course still unsaved.
		answer("No");
		assertEquals(0, file.length());
		assertFalse(seq.getModel().isClean());
	}

	@Test
	public void saveCompressesTheClipsToOgg() throws Exception {
		makeCourse();
		File file = File.createTempFile("course", ".wel");
		edt(() -> seq.saveAs(file));
		AudioClip clip = (AudioClip) child(0, 0, 7);
		int time = clip.getTime(), size = clip.getSize();
		// A new pause gives Save a change to write.
		click("Insert", "1 second");
		click("File", "Save");
		assertTrue(seq.getModel().isClean());
		assertTrue(entries(file).contains("1.ogg"));
		assertTrue(clip.getCompressed());

		edt(() -> seq.open(file));
		AudioClip opened = (AudioClip) child(0, 0, 7);
		assertTrue(opened.getCompressed());
		assertEquals(time, opened.getTime());
		// the samples recorded, no more and no fewer
		assertEquals(size, opened.getAudioStream().readAllBytes().length);
	}

	@Test
	public void aFileThatIsNoCourseLeavesTheCourseAsItWas() throws Exception {
		click("Insert", "1 second");
		File bad = File.createTempFile("bad", ".wel");
		Files.write(bad.toPath(), "no zip".getBytes());
		clickLater(item("File", "Open"));
		// With an unsaved pause in the course, a dialog with a No button shows before the chooser.
		answer("No");
		choose(bad);
		answer("OK");
		assertEquals("root;pause 1 seconds;", tree());
		assertEquals(null, seq.getFileName());
	}

	@Test
	public void closeAsksOnlyWhenThereAreChanges() throws Exception {
		click("Insert", "1 second");
		clickLater(item("File", "Close"));
		answer("Cancel");
		assertTrue(view.getFrame().isShowing());
	}

	@Test
	public void newWindowIsASecondEditor() throws Exception {
		int frames = JFrame.getFrames().length;
		click("View", "New window");
		// Takes the frame at the old count as the new window, relying on getFrames listing it
		// last.
		JFrame frame = edt(() -> (JFrame) JFrame.getFrames()[frames]);
		assertTrue(frame.isShowing());
		WelratecView other = edt(() -> (WelratecView) find(frame.getRootPane(), Drawer.class, null)
			.getSequencer().getUi());
		edt(() -> other.getSequencer().pauseBreak());
		assertEquals(0, seq.getRootNode().getChildCount());
		assertEquals(1, other.getSequencer().getRootNode().getChildCount());
		// Marked clean so that tryToClose closes without a prompt that no test thread would
		// answer.
		edt(() -> other.getSequencer().getModel().setClean());
		edt(() -> other.tryToClose());
		assertFalse(frame.isShowing());
		assertTrue(view.getFrame().isShowing());
	}
}
