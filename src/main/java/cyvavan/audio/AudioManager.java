package cyvavan.audio;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;

/**
 * Mixes the channels of its groups into Java Sound's default line: 16-bit signed stereo at the
 * given rate, a block of the given length at a time.
 */
public class AudioManager implements Runnable {
	final int sampleRate;
	private final float[] block;
	private final List<ChannelGroup> groups = new CopyOnWriteArrayList<ChannelGroup>();
	private SourceDataLine line;

	/**
	 * @param sampleRate the output rate, in Hz
	 * @param bufferSeconds the length of a mixed block, in seconds
	 */
	public AudioManager(int sampleRate, float bufferSeconds) {
		this.sampleRate = sampleRate;
		this.block = new float[2 * Math.max(1, (int) (sampleRate * bufferSeconds))];
	}

	/**
	 * Opens the default line and starts mixing on a daemon thread.
	 * @throws LineUnavailableException when there is no line to play on
	 */
	public void start() throws LineUnavailableException {
		AudioFormat format = new AudioFormat(sampleRate, 16, 2, true, false);
		line = AudioSystem.getSourceDataLine(format);
		line.open(format, block.length * 2);
		line.start();
		Thread t = new Thread(this, "Audio mixer");
		t.setDaemon(true);
		t.start();
	}

	public void run() {
		byte[] bytes = new byte[block.length * 2];
		while (true) {
			mix(block);
			for (int i = 0; i < block.length; i++) {
				int s = (int) (Math.max(-1f, Math.min(1f, block[i])) * 32767);
				bytes[2 * i] = (byte) s;
				bytes[2 * i + 1] = (byte) (s >> 8);
			}
			line.write(bytes, 0, bytes.length);
		}
	}

	/**
	 * Fills a block of interleaved stereo frames with the sum of every playing channel.
	 */
	void mix(float[] out) {
		Arrays.fill(out, 0f);
		for (ChannelGroup g : groups) g.mix(out, sampleRate);
	}

	public ChannelGroup createGroup() {
		ChannelGroup g = new ChannelGroup();
		groups.add(g);
		return g;
	}

	/**
	 * Decodes a whole Ogg Vorbis file into memory.
	 * @return the sample, or null when the data is not Ogg Vorbis
	 * @throws IOException when the file can't be read
	 */
	public Sample loadSample(URL url) throws IOException {
		InputStream in = url.openStream();
		OggDecoder d;
		try {
			d = new OggDecoder(in);
		} catch (IOException e) {
			return null;
		}
		float[] frames = new float[4096];
		float[] data = new float[0];
		int len = 0, n;
		while ((n = d.read(frames)) >= 0) {
			if (len + n * d.channels > data.length) data = Arrays.copyOf(data, 2 * (len + n * d.channels));
			System.arraycopy(frames, 0, data, len, n * d.channels);
			len += n * d.channels;
		}
		d.close();
		return new Sample(Arrays.copyOf(data, len), d.rate, d.channels);
	}

	/**
	 * Opens an Ogg Vorbis file to be decoded while it plays.
	 * @throws IOException when the file can't be read or is not Ogg Vorbis
	 */
	public Stream loadStream(URL url) throws IOException {
		return new Stream(url);
	}
}
