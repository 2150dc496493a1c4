package stubs.sound;

import javax.sound.sampled.Mixer;
import javax.sound.sampled.spi.MixerProvider;

/**
 * Stand-in for the sound device: Java Sound finds this provider through its service lookup and
 * gets a mixer whose microphone reads the file named by the system property stub.microphone and
 * whose speaker writes to the file named by stub.speaker.
 */
public class FileMixerProvider extends MixerProvider {
	static final FileMixer mixer = new FileMixer();

	public Mixer.Info[] getMixerInfo() {
		return new Mixer.Info[] { FileMixer.INFO };
	}

	public Mixer getMixer(Mixer.Info info) {
		if (info == null || info == FileMixer.INFO) return mixer;
		throw new IllegalArgumentException("no such mixer: " + info);
	}
}
