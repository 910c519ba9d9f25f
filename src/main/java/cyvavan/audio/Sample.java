package cyvavan.audio;

/**
 * A sound decoded whole into memory, for short sound effects.
 */
public class Sample extends Sound {
	/** The interleaved frames. */
	final float[] data;

	Sample(float[] data, int rate, int channels) {
		this.data = data;
		this.rate = rate;
		this.channels = channels;
	}

	Reader open() {
		return new Reader() {
			int pos = 0;

			public int read(float[] frames) {
				if (pos >= data.length) return -1;
				int n = Math.min(frames.length, data.length - pos);
				System.arraycopy(data, pos, frames, 0, n);
				pos += n;
				return n / channels;
			}
		};
	}
}
