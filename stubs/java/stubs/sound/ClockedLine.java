package stubs.sound;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.Control;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.LineUnavailableException;

/**
 * Part of the sound device stand-in: a data line whose device clock runs while it is started: in that time the device moves
 * frameRate frames a second, as far as the data allows.
 */
abstract class ClockedLine implements DataLine {
	AudioFormat format;
	int bufferSize;
	boolean open, running;
	long device; // bytes the device has moved
	long lastNanos;

	abstract DataLine.Info info();

	/**
	 * How many bytes the device can move now, at most.
	 */
	abstract long limit();

	public synchronized void open(AudioFormat format, int bufferSize) throws LineUnavailableException {
		this.format = format;
		int second = (int) (format.getFrameRate() * format.getFrameSize());
		this.bufferSize = bufferSize > 0 ? bufferSize : second / 2;
		device = 0;
		open = true;
		opened();
	}

	public void open(AudioFormat format) throws LineUnavailableException {
		open(format, AudioSystemConstants.ANY);
	}

	public void open() throws LineUnavailableException {
		throw new LineUnavailableException("open with a format");
	}

	void opened() throws LineUnavailableException { }

	/**
	 * Brings the device up to the clock.
	 */
	synchronized long advance() {
		long now = System.nanoTime();
		if (running) {
			double bytesPerNano = format.getFrameRate() * format.getFrameSize() / 1e9;
			long moved = (long) ((now - lastNanos) * bytesPerNano);
			moved -= moved % format.getFrameSize();
			if (moved > 0) {
				device = Math.min(device + moved, limit());
				lastNanos += (long) (moved / bytesPerNano);
			}
		} else {
			lastNanos = now;
		}
		return device;
	}

	void waitFor(long bytes) {
		while (advance() < bytes && running) {
			try {
				Thread.sleep(2);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	public synchronized void start() { advance(); running = true; }
	public synchronized void stop() { advance(); running = false; }
	public boolean isRunning() { return running; }
	public boolean isActive() { return running; }
	public AudioFormat getFormat() { return format; }
	public int getBufferSize() { return bufferSize; }
	public int getFramePosition() { return (int) getLongFramePosition(); }
	public long getLongFramePosition() { return advance() / format.getFrameSize(); }
	public long getMicrosecondPosition() { return (long) (getLongFramePosition() * 1e6 / format.getFrameRate()); }
	public float getLevel() { return AudioSystemConstants.ANY; }
	public DataLine.Info getLineInfo() { return info(); }
	public boolean isOpen() { return open; }
	public Control[] getControls() { return new Control[0]; }
	public boolean isControlSupported(Control.Type control) { return false; }
	public Control getControl(Control.Type control) { throw new IllegalArgumentException(); }
	public void addLineListener(LineListener listener) { }
	public void removeLineListener(LineListener listener) { }
}
