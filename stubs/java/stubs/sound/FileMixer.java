/*
 * A mixer whose lines are made afresh on each getLine and are never tracked afterwards.
 */
package stubs.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

/**
 * Stand-in for the sound device's mixer: one microphone line and one speaker line, both PCM,
 * kept in pace with the clock.
 */
public class FileMixer implements Mixer {
	static final Mixer.Info INFO = new Mixer.Info("File mixer", "stubs", "sound device stand-in", "1") { };
	static final AudioFormat[] FORMATS = {
		new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, AudioSystemConstants.ANY, 16,
			AudioSystemConstants.ANY, AudioSystemConstants.ANY, AudioSystemConstants.ANY, false) };
	static final DataLine.Info TARGET = new DataLine.Info(TargetDataLine.class, FORMATS, 0, 1 << 20);
	static final DataLine.Info SOURCE = new DataLine.Info(SourceDataLine.class, FORMATS, 0, 1 << 20);

	public Mixer.Info getMixerInfo() { return INFO; }
	public Line.Info[] getSourceLineInfo() { return new Line.Info[] { SOURCE }; }
	public Line.Info[] getTargetLineInfo() { return new Line.Info[] { TARGET }; }
	public Line.Info[] getSourceLineInfo(Line.Info info) { return SOURCE.matches(info) ? getSourceLineInfo() : new Line.Info[0]; }
	public Line.Info[] getTargetLineInfo(Line.Info info) { return TARGET.matches(info) ? getTargetLineInfo() : new Line.Info[0]; }

	public boolean isLineSupported(Line.Info info) {
		return info.getLineClass() == SourceDataLine.class || info.getLineClass() == TargetDataLine.class;
	}

	public Line getLine(Line.Info info) {
		if (info.getLineClass() == TargetDataLine.class) return new Microphone();
		if (info.getLineClass() == SourceDataLine.class) return new Speaker();
		throw new IllegalArgumentException("not supported: " + info);
	}

	public int getMaxLines(Line.Info info) { return AudioSystemConstants.ANY; }
	/**
	 * These give empty arrays even while lines are open, unlike a Java Sound mixer, which lists
	 * its open lines.
	 */
	public Line[] getSourceLines() { return new Line[0]; }
	public Line[] getTargetLines() { return new Line[0]; }
	public void synchronize(Line[] lines, boolean maintainSync) { throw new IllegalArgumentException(); }
	public void unsynchronize(Line[] lines) { }
	public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }

	public Line.Info getLineInfo() { return new Line.Info(Mixer.class); }
	/**
	 * Open and close do nothing and isOpen always gives true, where a Java Sound mixer's state
	 * follows open and close.
	 */
	public void open() { }
	public void close() { }
	public boolean isOpen() { return true; }
	public Control[] getControls() { return new Control[0]; }
	public boolean isControlSupported(Control.Type control) { return false; }
	public Control getControl(Control.Type control) { throw new IllegalArgumentException(); }
	public void addLineListener(LineListener listener) { }
	public void removeLineListener(LineListener listener) { }
}
