package cyvavan.audio;

import java.io.IOException;
import java.io.InputStream;

import com.jcraft.jogg.Packet;
import com.jcraft.jogg.Page;
import com.jcraft.jogg.StreamState;
import com.jcraft.jogg.SyncState;
import com.jcraft.jorbis.Block;
import com.jcraft.jorbis.Comment;
import com.jcraft.jorbis.DspState;
import com.jcraft.jorbis.Info;

/**
 * Decodes an Ogg Vorbis stream with JOrbis, a block of frames at a time.
 * Headers and audio packets are taken from the same packet queue, so audio that shares a page
 * with the headers (very short files) is decoded too.
 */
class OggDecoder implements Sound.Reader {
	private static final int CHUNK = 4096;
	private final InputStream in;
	private final SyncState oy = new SyncState();
	private final StreamState os = new StreamState();
	private final Page og = new Page();
	private final Packet op = new Packet();
	private final Info vi = new Info();
	private final Comment vc = new Comment();
	private final DspState vd = new DspState();
	private final Block vb;
	private final float[][][] pcm = new float[1][][];
	private final int[] index;
	private boolean started = false, eof = false;
	int rate, channels;

	/**
	 * Reads the three Vorbis headers.
	 * @throws IOException when the data is not Ogg Vorbis, or can't be read
	 */
	OggDecoder(InputStream in) throws IOException {
		this.in = in;
		oy.init();
		vi.init();
		vc.init();
		for (int headers = 0; headers < 3; headers++) {
			if (!nextPacket() || vi.synthesis_headerin(vc, op) < 0) {
				in.close();
				throw new IOException("Not Ogg Vorbis data");
			}
		}
		rate = vi.rate;
		channels = vi.channels;
		vd.synthesis_init(vi);
		vb = new Block(vd);
		index = new int[channels];
	}

	/**
	 * Puts the next packet of the stream into op, reading pages as needed.
	 * @return false at the end of the data
	 */
	private boolean nextPacket() throws IOException {
		while (true) {
			if (started && os.packetout(op) == 1) return true;
			int p = oy.pageout(og);
			if (p == 1) {
				if (!started) os.init(og.serialno());
				started = true;
				os.pagein(og);
			} else if (p == 0) {
				if (eof) return false;
				int i = oy.buffer(CHUNK);
				int n = in.read(oy.data, i, CHUNK);
				eof = n <= 0;
				oy.wrote(Math.max(n, 0));
			}
		}
	}

	public int read(float[] frames) throws IOException {
		int samples;
		while ((samples = vd.synthesis_pcmout(pcm, index)) <= 0) {
			if (!nextPacket()) return -1;
			if (vb.synthesis(op) == 0) vd.synthesis_blockin(vb);
		}
		int n = Math.min(samples, frames.length / channels);
		for (int c = 0; c < channels; c++)
			for (int j = 0; j < n; j++)
				frames[j * channels + c] = pcm[0][c][index[c] + j];
		vd.synthesis_read(n);
		return n;
	}

	void close() throws IOException {
		in.close();
	}
}
