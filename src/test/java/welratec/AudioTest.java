/*
 * Tests audio recording and playback in the course maker, with the microphone read from the file
 * named by the stub.microphone property and the speaker written to the file named by stub.speaker.
 * Recording is toggled through the Edit menu or by real mouse clicks, and the resulting AudioClip
 * and PenPlusAudio nodes are checked for length, level, naming and timing. Playback is checked by
 * the bytes left in the speaker file and by pixels on the canvas.
 */
package welratec;

import static org.junit.Assert.*;
import static welratec.Gui.*;

import welratec.operations.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

/**
 * Recording from the microphone stand-in and playing to the speaker stand-in.
 */
public class AudioTest extends Maker {

	File speaker() throws Exception {
		// Points stub.speaker at a new empty temporary file, which the next playback fills.
		File file = File.createTempFile("speaker", ".pcm");
		System.setProperty("stub.speaker", file.getPath());
		return file;
	}

	/** Records for the time from the Audio menu item. */
	void record(long millis) throws Exception {
		// The first click starts capture, shown by the button and the drawer's recMark; the second
		// click stops it.
		click("Edit", "Audio");
		assertTrue(view.getBtnAudioRec().isSelected());
		assertTrue(seq.getDrawer().recMark);
		Thread.sleep(millis);
		click("Edit", "Audio");
		assertFalse(view.getBtnAudioRec().isSelected());
	}

	/** The root mean square of 16-bit little-endian samples. */
	static double rms(byte[] pcm) {
		double sum = 0;
		for (int i = 0; i + 1 < pcm.length; i += 2) {
			// Two bytes make one sample, low byte first, and the short cast sign-extends: bytes
			// 0x40, 0x1f give 8000. An odd last byte is left out of both the sum and the count; an
			// empty array gives 0/0, which is NaN.
			int v = (short) ((pcm[i] & 0xff) | (pcm[i + 1] << 8));
			sum += (double) v * v;
		}
		return Math.sqrt(sum / (pcm.length / 2));
	}

	@Test
	public void aCaptureBecomesAClipOrFillsTheEmptyOne() throws Exception {
		System.setProperty("stub.microphone", tone(3).getPath());
		record(1500);
		AudioClip clip = (AudioClip) child(0);
		assertEquals(1300, clip.getTime(), 150);
		// The check expects the RMS of a sine with peak 8000, about 5657, within 200.
		assertEquals(8000 / Math.sqrt(2), rms(clip.getAudioStream().readAllBytes()), 200);

		click("Insert", "add unrecorded audio");
		edt(() -> view.getTextArea().setText("question"));
		// Recording while the unrecorded clip is current fills that clip, named question, instead
		// of adding a third node.
		record(800);
		assertEquals(2, seq.getRootNode().getChildCount());
		assertEquals("audio: question", child(1).toString());
		assertTrue(((AudioClip) child(1)).getTime() > 400);

		// A 50 ms capture is dropped, with a status message that mentions too short.
		record(50);
		assertEquals(2, seq.getRootNode().getChildCount());
		assertTrue(view.getStatusMessageLabel().getText().contains("too short"));
	}

	@Test
	public void aClickOnTheAudioButtonTogglesOnce() throws Exception {
		System.setProperty("stub.microphone", tone(3).getPath());
		java.awt.Robot robot = new java.awt.Robot();
		clickAt(robot, view.getBtnAudioRec(), 5, 5);
		await("recording", () -> seq.audioRecording);
		Thread.sleep(600);
		// Still recording after 600 ms shows that one click did not both start and stop capture.
		assertTrue(seq.audioRecording);
		clickAt(robot, view.getBtnAudioRec(), 5, 5);
		await("a clip", () -> !seq.audioRecording && seq.getRootNode().getChildCount() == 1);
	}

	@Test
	public void aPlayedClipSoundsOnTheSpeaker() throws Exception {
		System.setProperty("stub.microphone", tone(3).getPath());
		record(1200);
		click("Insert", "audio end");
		click("Insert", "1 second");
		// a speaker that cannot be opened plays nothing, and the next one plays again
		System.setProperty("stub.speaker", System.getProperty("java.io.tmpdir"));
		pick(seq.getRootNode());
		edt(() -> view.getBtnPlay().doClick());
		await("the end of playback", () -> !seq.isPlaying());
		File speaker = speaker();
		pick(seq.getRootNode());
		edt(() -> view.getBtnPlay().doClick());
		await("the end of playback", () -> !seq.isPlaying());
		byte[] played = Files.readAllBytes(speaker.toPath());
		// The expected byte count is what the clip's time takes in the capture format, allowing
		// 6000 bytes either way.
		int expected = AudioClip.time2size(CaptureManager.audioFormat, ((AudioClip) child(0)).getTime());
		assertEquals(expected, played.length, 6000);
		assertEquals(8000 / Math.sqrt(2), rms(played), 600);
	}

	@Test
	public void penAndAudioRecordTogetherAndPlayInStep() throws Exception {
		System.setProperty("stub.microphone", tone(4).getPath());
		click("Edit", "Pen+Audio");
		assertTrue(view.getBtnPenAudioRec().isSelected());
		Thread.sleep(600);
		stroke(seq.getDrawer(), 50, 50, 100, 100);
		Thread.sleep(600);
		click("Edit", "Pen+Audio");
		assertFalse(view.getBtnPenAudioRec().isSelected());

		PenPlusAudio group = (PenPlusAudio) child(0);
		assertTrue(group.getChildAt(0) instanceof AudioClip);
		Line line = (Line) group.getChildAt(1);
		assertEquals(500, line.getStartDelay(), 150);

		File speaker = speaker();
		pick(seq.getRootNode());
		long start = System.currentTimeMillis();
		edt(() -> view.getBtnPlay().doClick());
		double zoom = edt(() -> seq.getDrawer().getZoom());
		// The midpoint of the stroke from 50,50 to 100,100, scaled by the drawer's zoom.
		int x = (int) (75 * zoom), y = (int) (75 * zoom);
		await("the line drawn", () -> shot().getRGB(x, y) != Drawer.bg.getRGB());
		long lineAt = System.currentTimeMillis() - start;
		// The line's start delay was about 500, so its first pixels should show about 550 ms after
		// play starts, within 250.
		assertEquals("the stroke comes in step with the voice", 550, lineAt, 250);
		await("the end of playback", () -> !seq.isPlaying());
		assertTrue(Files.size(speaker.toPath()) > AudioClip.time2size(CaptureManager.audioFormat, 800));

		// a clip after the group sets the pace of the pauses that follow it, as it plays
		pick(group);
		record(1200);
		click("Insert", "1 second");
		click("Insert", "1 second");
		int clipAt = edt(() -> seq.getTimeManager().getRealTime(child(1)));
		// The two pauses after the clip add no time past its end: the slider maximum is the clip's
		// real start plus its length, within 150.
		assertEquals(clipAt + ((AudioClip) child(1)).getTime(), view.getSlider().getMaximum(), 150);
	}
}
