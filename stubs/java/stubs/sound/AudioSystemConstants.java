package stubs.sound;

/**
 * Part of the sound device stand-in: the "any value" of javax.sound.sampled, under a short name.
 */
final class AudioSystemConstants {
	static final int ANY = javax.sound.sampled.AudioSystem.NOT_SPECIFIED;
}
