package cyvavan.audio;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A set of channels that share a volume, such as the music or the sound effects.
 */
public class ChannelGroup {
	private final List<Channel> channels = new CopyOnWriteArrayList<Channel>();
	private volatile float volume = 1f;

	/**
	 * Plays a sound once; its channel leaves the mix at its end.
	 */
	public Channel play(Sound sound) {
		return add(new Channel(this, sound, false));
	}

	/**
	 * Plays a sound over and over until its channel is stopped.
	 */
	public Channel loop(Sound sound) {
		return add(new Channel(this, sound, true));
	}

	private Channel add(Channel c) {
		channels.add(c);
		return c;
	}

	void remove(Channel c) {
		channels.remove(c);
	}

	/**
	 * @param volume from 0 to 1, applied to all the channels of the group
	 */
	public void setVolume(float volume) {
		this.volume = volume;
	}

	public float getVolume() {
		return volume;
	}

	/**
	 * Adds every playing channel to a stereo block, and drops those that have ended.
	 */
	void mix(float[] out, int rate) {
		for (Channel c : channels) {
			try {
				if (!c.mix(out, rate, volume)) remove(c);
			} catch (IOException e) {
				e.printStackTrace();
				remove(c);
			}
		}
	}
}
