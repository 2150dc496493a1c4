/*
 * Records audio from a system input line into memory and returns it as an AudioClip. startCapture
 * opens the line in the fixed 16 kHz mono format and starts a worker that polls the line and
 * appends its bytes to a shared buffer. stopCapture sets the stop flag under the instance monitor,
 * wakes and joins the worker, then trims both ends of the buffer. The stop flag and the monitor
 * are shared by both threads.
 */
package welratec;

import welratec.operations.AudioClip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.TargetDataLine;

public class CaptureManager  {
	public static final AudioFormat audioFormat = getAudioFormat();
	/**
	 * We chop some milliseconds from either end of the capture.
	 */
	public static final int REC_CHOP = 100;

	static AudioManager.Finder finder = AudioManager.finder;

	/**
	 * Read and written under the instance monitor, except in startCapture, which resets it before
	 * starting a worker.
	 */
	boolean stop = false;
	ByteArrayOutputStream byteArrayOutputStream;
	TargetDataLine targetDataLine;
	Thread captureThread;
	Sequencer seq;
	int clipCount = 1;
	int elapsedTime;

	private static CaptureManager captureManager = new CaptureManager();
	private CaptureManager() {
	}
	public static CaptureManager getCaptureManager() {
		return captureManager;
	}

	public final Sequencer getSequencer() {
		return seq;
	}

	public AudioClip stopCapture() {
		try {
			// Nothing is being recorded, so there is no clip, but the finally block still clears
			// seq.
			if (captureThread == null) {
				return null;
			}
			try {
				synchronized (this) {
					stop = true;
					notifyAll();
				}
				// Joining waits until the worker has stopped writing, so the buffer read below is
				// complete.
				captureThread.join();
			} catch (Exception e) {
				System.err.println(e);
			}
			captureThread = null;
			byte[] audioData = byteArrayOutputStream.toByteArray();
			// remove REC_CHOP milliseconds from each end
			int chopSize = AudioClip.time2size(audioFormat, REC_CHOP);
			int size = audioData.length - 2 * chopSize;
			// Clips shorter than time2size for 70 milliseconds, after both ends are trimmed, are
			// rejected with null.
			if (size < AudioClip.time2size(audioFormat, 70)) {
				return null;
			}
			InputStream in = new ByteArrayInputStream(audioData, chopSize, size);
			return new AudioClip(audioFormat, in, size);
		} finally {
			seq = null;
		}

	}
	
	public final synchronized boolean running() {
		return !stop;
	}

	class CaptureThread extends Thread {
		byte tempBuffer[] = new byte[10000];

		public void run() {
			long startTime = System.currentTimeMillis();
			byteArrayOutputStream = new ByteArrayOutputStream();

			try {
				for (;;) {
					int avail = targetDataLine.available();

					// Waits in 16 ms steps on the shared monitor until at least 1000 bytes are
					// available; notifyAll in stopCapture ends a wait early.
					while (avail < 1000) {
						synchronized(CaptureManager.this) {
							CaptureManager.this.wait(16);  // i.e., 60 times a second...
							if (stop) {
								break;
							}
						}
						avail = targetDataLine.available();
					}
					// left the wait loop because capture was stopped
					if (avail < 1000) {
						break;
					}

					int cnt = targetDataLine.read(tempBuffer, 0, Math.min(avail, tempBuffer.length));
					assert(cnt > 0);
					byteArrayOutputStream.write(tempBuffer, 0, cnt);
				}

				// The recorded duration is wall-clock time from worker start until stop, not a
				// value derived from the byte count.
				CaptureManager.this.elapsedTime = (int)(System.currentTimeMillis() - startTime);
				int avail = targetDataLine.available();
				// flush any available audio data
				for (int cnt = 0; cnt < avail; cnt += targetDataLine.read(tempBuffer, 0, Math.min(avail, tempBuffer.length)));

				byteArrayOutputStream.close();

				targetDataLine.close();
				targetDataLine.drain();

			} catch (Exception e) {
				System.err.println(e);
			}
		}
	}

	public void startCapture(Sequencer seq) {
		try {
			this.seq = seq;
			stop = false;
			if (targetDataLine == null) {
				DataLine.Info dataLineInfo = new DataLine.Info(TargetDataLine.class, audioFormat);
				targetDataLine = (TargetDataLine) AudioSystem.getLine(dataLineInfo);				
			}
			targetDataLine.open(audioFormat);
			targetDataLine.start();
			captureThread = new Thread(new CaptureThread());
			captureThread.start();
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(e.toString());
		}
	}
	public static AudioFormat getAudioFormat() {
		// 16000 samples per second at 2 bytes each on one channel give 32000 bytes of signed
		// little-endian PCM per second.
		float sampleRate = 16000;
		int sampleSizeInBits = 16;
		int channels = 1;
		boolean signed = true;
		boolean bigEndian = false;
		return new AudioFormat(sampleRate, sampleSizeInBits, channels, signed, bigEndian);
	}

}
