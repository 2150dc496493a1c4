package stubs.sound;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * Part of the sound device stand-in: the speaker: what is played is appended, as raw PCM of the line's format, to the file named by
 * the system property stub.speaker, at the pace of the clock.
 */
class Speaker extends ClockedLine implements SourceDataLine {
	OutputStream out;
	long written;

	DataLine.Info info() { return FileMixer.SOURCE; }

	long limit() { return written; }

	void opened() throws LineUnavailableException {
		written = 0;
		String name = System.getProperty("stub.speaker");
		try {
			out = name == null ? OutputStream.nullOutputStream() : new FileOutputStream(name, true);
		} catch (IOException e) {
			throw (LineUnavailableException) new LineUnavailableException(e.toString()).initCause(e);
		}
	}

	public int available() {
		return (int) (bufferSize - (written - advance()));
	}

	/**
	 * Blocks while the buffer is full, as a device does.
	 */
	public int write(byte[] b, int off, int len) {
		len -= len % format.getFrameSize();
		int done = 0;
		while (done < len && open) {
			int n = Math.min(len - done, available());
			if (n <= 0) {
				waitFor(written - bufferSize + Math.min(len - done, bufferSize));
				if (!running) break;
				continue;
			}
			try {
				out.write(b, off + done, n);
			} catch (IOException e) {
				e.printStackTrace();
				break;
			}
			synchronized (this) {
				written += n;
			}
			done += n;
		}
		return done;
	}

	public void drain() { waitFor(written); }
	public synchronized void flush() { written = advance(); }

	public synchronized void close() {
		open = running = false;
		try {
			if (out != null) out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
