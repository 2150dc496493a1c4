/*
 * Drives playback of small courses made of one-second pauses through the view's buttons, menus and
 * slider. It then checks the current node, the time labels and the drawer's pause mark. Playback
 * starts from the tree node that is picked.
 */
package welratec;

import static org.junit.Assert.*;
import static welratec.Gui.*;

import welratec.operations.*;

import org.junit.Test;

/**
 * Play, pause, stop, replay, the pause modes and the slider.
 */
public class PlaybackTest extends Maker {

	void pauses(int count) throws Exception {
		for (int i = 0; i < count; i++) click("Insert", "1 second");
	}

	void play() throws Exception {
		edt(() -> view.getBtnPlay().doClick());
		assertTrue(seq.isPlaying());
	}

	/**
	 * Playback counts as ended only when the sequencer stops and the drawer has released its
	 * player.
	 */
	void awaitStop() throws Exception {
		await("the end of playback", () -> !seq.isPlaying());
		assertNull(seq.getDrawer().getPlayer());
	}

	@Test
	public void playDrawsInTimeAndEndsAtTheLastNode() throws Exception {
		click("Edit", "Pen");
		stroke(seq.getDrawer(), 10, 10, 200, 10);
		click("Edit", "Pen");
		pauses(1);
		click("Insert", "add slide");
		pauses(1);
		pick(seq.getRootNode());
		long start = System.currentTimeMillis();
		play();
		await("the stroke drawn", () -> seq.current() instanceof Pause);
		awaitStop();
		// Two one-second pauses lie on the way, so the run takes at least two seconds.
		assertTrue(System.currentTimeMillis() - start >= 2000);
		assertSame(child(2, 0), seq.current());
		assertTrue(view.getBtnStop().isSelected());
		assertEquals(view.getLblTotal().getText(), "00:03");
	}

	@Test
	public void pauseHoldsAndPlayResumes() throws Exception {
		pauses(3);
		pick(seq.getRootNode());
		play();
		// 700 ms puts playback inside the first of the three pauses.
		Thread.sleep(700);
		edt(() -> view.getBtnPause().doClick());
		assertTrue(view.getBtnPause().isSelected());
		assertTrue(seq.getDrawer().pauseMark);
		String time = view.getLblTime().getText();
		Node node = seq.current();
		Thread.sleep(1500);
		assertEquals(time, view.getLblTime().getText());
		assertSame(node, seq.current());
		play();
		assertFalse(seq.getDrawer().pauseMark);
		awaitStop();
		assertSame(child(2), seq.current());
	}

	/** Plays from the root until playback pauses or ends. */
	Node playInMode(String mode) throws Exception {
		click("View", "Pause mode", mode);
		pick(seq.getRootNode());
		play();
		// Stops at the first moment the sequencer leaves the play state, whether at a break or at
		// the end.
		await("a break or the end", () -> seq.state != seq.playState);
		Node reached = seq.current();
		edt(() -> view.getBtnStop().doClick());
		assertFalse(seq.getDrawer().pauseMark);
		return reached;
	}

	@Test
	public void eachPauseModeBreaksWhereItShould() throws Exception {
		click("Insert", "add group");
		edt(() -> view.getTextArea().setText("a"));
		pauses(1);
		pick(child(0));
		click("Insert", "add slide");
		edt(() -> view.getTextArea().setText("b"));
		pauses(1);
		pick(child(1));
		click("Insert", "break");
		pauses(1);

		// The root's children are group a, slide b, a break and a pause. With none, playback runs
		// to that last pause; explicit halts at the break, slide within b, and leaf within a.
		assertSame(child(3), playInMode("none"));
		assertSame(child(2), playInMode("explicit"));
		assertTrue(child(1).isNodeDescendant(playInMode("slide")));
		assertTrue(child(0).isNodeDescendant(playInMode("leaf")));
	}

	@Test
	public void stopReturnsToEditingAtTheNodeReached() throws Exception {
		pauses(3);
		pick(seq.getRootNode());
		play();
		// 1.3 seconds in, playback is in the second pause, child(1), where Stop must leave the
		// selection.
		Thread.sleep(1300);
		click("View", "Stop");
		assertFalse(seq.isPlaying());
		assertNull(seq.getDrawer().getPlayer());
		assertSame(child(1), seq.current());
		assertTrue(view.getBtnStop().isSelected());
		assertTrue(view.getActionTree().isPathSelected(child(1).getPath()));
	}

	@Test
	public void replayPlaysFromTheStartOfTheSection() throws Exception {
		pauses(1);
		click("Insert", "add group");
		edt(() -> view.getTextArea().setText("section"));
		pauses(2);
		click("View", "Replay");
		assertTrue(seq.isPlaying());
		// With the group's second pause selected, Replay starts at the group's first node and
		// plays to its end.
		assertSame(child(1, 0), seq.getDrawer().getPlayer().getCurrentNode());
		awaitStop();
		assertSame(child(1, 1), seq.current());
	}

	@Test
	public void theSliderSeeksTheNodeAtItsTime() throws Exception {
		pauses(4);
		assertEquals("00:04", view.getLblTotal().getText());
		assertEquals(4000, view.getSlider().getMaximum());
		// The slider counts milliseconds over the four-second course. 2500 falls in the third
		// pause, which spans 2000 to 3000, so the slider snaps back to that node's start.
		edt(() -> view.getSlider().setValue(2500));
		assertSame(child(2), seq.current());
		assertEquals("00:02", view.getLblTime().getText());
		assertEquals(2000, view.getSlider().getValue());
	}
}
