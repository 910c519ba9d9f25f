package cyvavan.audio;

import java.io.IOException;

/**
 * Something a {@link Channel} can play: decoded audio at a given rate and channel count.
 */
public abstract class Sound {
	/** Sampling rate of the sound, in Hz. */
	int rate;
	/** Number of interleaved channels of the sound. */
	int channels;

	/**
	 * Reads the sound from its start.
	 * @return a reader giving the sound's frames in order
	 * @throws IOException when the sound can't be read
	 */
	abstract Reader open() throws IOException;

	/**
	 * Gives the frames of a sound, a block at a time.
	 */
	interface Reader {
		/**
		 * Fills the array with interleaved frames, from -1 to 1.
		 * @return the number of frames written, or -1 at the end of the sound
		 */
		int read(float[] frames) throws IOException;
	}
}
