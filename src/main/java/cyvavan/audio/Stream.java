package cyvavan.audio;

import java.io.IOException;
import java.net.URL;

/**
 * An Ogg Vorbis sound decoded while it plays, for music.
 * Each play, and each new round of a loop, decodes it again from its start.
 */
public class Stream extends Sound {
	private final URL url;

	Stream(URL url) throws IOException {
		this.url = url;
		OggDecoder d = new OggDecoder(url.openStream());
		rate = d.rate;
		channels = d.channels;
		d.close();
	}

	Reader open() throws IOException {
		return new OggDecoder(url.openStream());
	}
}
