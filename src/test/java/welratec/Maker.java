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
 * The course maker started as a user starts it, with a new course before each test, and ways to
 * use its menus, tree and canvas.
 */
public abstract class Maker {
	WelratecView view;
	Sequencer seq;

	@Before
	public void newCourse() throws Exception {
		view = start(CourseMakerApp.class, () -> CourseMakerApp.main(new String[0]));
		seq = view.getSequencer();
		edt(() -> seq.newcourse());
	}

	/** A menu item by the texts of its menus and its own. */
	JMenuItem item(String... path) throws Exception {
		return edt(() -> {
			MenuElement elem = view.getMenuBar();
			for (String text : path) {
				MenuElement next = null;
				for (MenuElement sub : elem.getSubElements()) {
					for (MenuElement e : sub instanceof JPopupMenu ? sub.getSubElements() : new MenuElement[] { sub }) {
						if (e instanceof JMenuItem && text.equals(((JMenuItem) e).getText())) next = e;
					}
				}
				assertNotNull("no menu item " + text, next);
				elem = next;
			}
			return (JMenuItem) elem;
		});
	}

	void click(String... path) throws Exception {
		JMenuItem item = item(path);
		edt(() -> item.doClick());
	}

	/** Clicks the node's row in the tree. */
	void pick(Node node) throws Exception {
		edt(() -> view.getActionTree().setSelectionPath(node.getPath()));
	}

	/** The canvas as it paints now. */
	BufferedImage shot() throws Exception {
		return edt(() -> {
			BufferedImage b = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
			seq.getDrawer().paint(b.getGraphics());
			return b;
		});
	}

	Node child(int... idx) {
		Node node = seq.getRootNode();
		for (int i : idx) node = node.getChildAt(i);
		return node;
	}

	String tree() throws Exception {
		return edt(() -> {
			StringBuilder b = new StringBuilder();
			for (int row = 0; row < view.getActionTree().getRowCount(); row++) {
				b.append(view.getActionTree().getPathForRow(row).getLastPathComponent()).append(';');
			}
			return b.toString();
		});
	}

	/**
	 * A sine tone of the capture format, as a WAV file for the microphone stand-in.
	 */
	static File tone(double seconds) throws Exception {
		javax.sound.sampled.AudioFormat format = CaptureManager.audioFormat;
		int frames = (int) (seconds * format.getSampleRate());
		byte[] pcm = new byte[2 * frames];
		for (int i = 0; i < frames; i++) {
			int v = (int) (8000 * Math.sin(2 * Math.PI * 440 * i / format.getSampleRate()));
			pcm[2 * i] = (byte) v;
			pcm[2 * i + 1] = (byte) (v >> 8);
		}
		File wav = File.createTempFile("tone", ".wav");
		javax.sound.sampled.AudioSystem.write(new javax.sound.sampled.AudioInputStream(
			new java.io.ByteArrayInputStream(pcm), format, frames),
			javax.sound.sampled.AudioFileFormat.Type.WAVE, wav);
		return wav;
	}
}
