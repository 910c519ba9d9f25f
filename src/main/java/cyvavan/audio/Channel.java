package cyvavan.audio;

import java.io.IOException;

/**
 * One sound playing in a {@link ChannelGroup}, with its own volume and pitch.
 */
public class Channel {
	private final ChannelGroup group;
	private final Sound sound;
	private final boolean loop;
	private Sound.Reader reader;
	private final float[] block = new float[4096];
	private int frames = 0;
	private double pos = 0;
	private volatile float volume = 1f, pitch = 1f;

	Channel(ChannelGroup group, Sound sound, boolean loop) {
		this.group = group;
		this.sound = sound;
		this.loop = loop;
	}

	public void setVolume(float volume) {
		this.volume = volume;
	}

	/**
	 * Sets the rate factor: 2 plays an octave higher and twice as fast.
	 */
	public void setPitch(float pitch) {
		this.pitch = pitch;
	}

	public float getPitch() {
		return pitch;
	}

	/**
	 * Takes the channel out of the mix.
	 */
	public void stop() {
		group.remove(this);
	}

	/**
	 * Adds this channel's next frames to a stereo block, converting its rate and channels.
	 * @param out interleaved stereo frames
	 * @param rate the output's sampling rate
	 * @param gain the group's volume
	 * @return false when the sound has ended
	 */
	boolean mix(float[] out, int rate, float gain) throws IOException {
		double step = pitch * (double) sound.rate / rate;
		float g = gain * volume;
		int ch = sound.channels;
		if (reader == null) reader = sound.open();
		for (int i = 0; i < out.length; i += 2) {
			while (pos >= frames) {
				pos -= frames;
				frames = reader.read(block);
				if (frames < 0) {
					if (!loop) return false;
					reader = sound.open();
					frames = 0;
				}
			}
			int f = (int) pos * ch;
			out[i] += block[f] * g;
			out[i + 1] += block[f + (ch > 1 ? 1 : 0)] * g;
			pos += step;
		}
		return true;
	}
}
