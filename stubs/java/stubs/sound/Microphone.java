/*
 * A target line that reads its samples from a sound file, at the pace of the line's clock.
 */
package stubs.sound;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;

/**
 * Part of the sound device stand-in: the microphone: it delivers the sound file named by the system property stub.microphone,
 * converted to the line's format and paced by the clock, then silence.
 */
class Microphone extends ClockedLine implements TargetDataLine {
	InputStream in;
	long read;

	DataLine.Info info() { return FileMixer.TARGET; }

	long limit() { return Long.MAX_VALUE; }

	void opened() throws LineUnavailableException {
		read = 0;
		String name = System.getProperty("stub.microphone");
		if (name == null) throw new LineUnavailableException("stub.microphone names no sound file");
		try {
			AudioInputStream file = AudioSystem.getAudioInputStream(new BufferedInputStream(
				new java.io.FileInputStream(new File(name))));
			in = AudioSystem.getAudioInputStream(format, file);
		} catch (Exception e) {
			throw (LineUnavailableException) new LineUnavailableException(e.toString()).initCause(e);
		}
	}

	public int available() {
		return (int) Math.min(advance() - read, Integer.MAX_VALUE);
	}

	public int read(byte[] b, int off, int len) {
		// A length that is not whole frames is cut down to whole frames here, where a Java Sound
		// target line throws IllegalArgumentException.
		len -= len % format.getFrameSize();
		waitFor(read + len);
		int n = (int) Math.min(len, advance() - read);
		n -= n % format.getFrameSize();
		int got = 0;
		try {
			while (got < n) {
				int rc = in.read(b, off + got, n - got);
				if (rc < 0) break;
				got += rc;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		java.util.Arrays.fill(b, off + got, off + n, (byte) 0);
		read += n;
		return n;
	}

	public void drain() { }
	public void flush() { read = advance(); }

	public synchronized void close() {
		open = running = false;
		try {
			if (in != null) in.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
