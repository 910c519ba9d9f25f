package cyvavan.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class AudioTest {
	private final AudioManager mgr = new AudioManager(1000, 0.01f);

	/** A mono sample of rising values 1..n, at the manager's rate. */
	private static Sample ramp(int n) {
		float[] data = new float[n];
		for (int i = 0; i < n; i++) data[i] = (i + 1) / 100f;
		return new Sample(data, 1000, 1);
	}

	private float[] block() {
		float[] out = new float[20];
		mgr.mix(out);
		return out;
	}

	@Test
	public void groupsMixTheirChannelsAtTheirLevelsAndPitch() {
		ChannelGroup fx = mgr.createGroup();
		ChannelGroup music = mgr.createGroup();
		fx.setVolume(0.5f);
		Channel once = fx.play(ramp(15));
		Channel loop = music.loop(ramp(4));
		loop.setVolume(0.5f);
		float[] b = block();
		// frame 0: 0.01 * 0.5 + 0.01 * 0.5, the same on both sides (mono)
		assertEquals(0.01f, b[0], 1e-6);
		assertEquals(b[0], b[1], 0f);
		// frame 4: the loop has started over
		assertEquals(0.05f * 0.5f + 0.01f * 0.5f, b[8], 1e-6);
		// second block: the one-shot ends after frame 4 and leaves the mix
		b = block();
		assertEquals(0.15f * 0.5f + 0.03f * 0.5f, b[8], 1e-6);
		assertEquals(0.04f * 0.5f, b[10], 1e-6);
		b = block();
		assertEquals(0.01f * 0.5f, b[0], 1e-6);
		// pitch 2 steps through the loop twice as fast
		loop.setPitch(2f);
		assertEquals(2f, loop.getPitch(), 0f);
		b = block();
		assertEquals(0.03f * 0.5f, b[0], 1e-6);
		assertEquals(0.01f * 0.5f, b[2], 1e-6);
		loop.stop();
		once.stop();
		b = block();
		for (float f : b) assertEquals(0f, f, 0f);
	}

	@Test
	public void theProjectsOggFilesDecode() throws Exception {
		Sample beep = mgr.loadSample(getClass().getResource("/1.ogg"));
		assertNotNull(beep);
		assertEquals(44100, beep.rate);
		assertEquals(1, beep.channels);
		// 0.15 s of a 262 Hz tone at half level
		assertEquals(0.15 * 44100, beep.data.length, 500);
		float peak = 0;
		for (float f : beep.data) peak = Math.max(peak, Math.abs(f));
		assertEquals(0.5f, peak, 0.1f);
		Stream music = mgr.loadStream(getClass().getResource("/music.ogg"));
		assertEquals(2, music.channels);
		File notOgg = File.createTempFile("noise", ".ogg");
		Files.write(notOgg.toPath(), new byte[] { 'n', 'o', 't', ' ', 'o', 'g', 'g' });
		assertNull(mgr.loadSample(notOgg.toURI().toURL()));
	}

	@Test
	public void aBandpassFilterPassesItsFrequencyAndWeakensOthers() {
		AudioManager m = new AudioManager(44100, 0.064f);
		assertTrue(level(m, 1000) > 0.8f);
		assertTrue(level(m, 100) < 0.2f);
	}

	private static float level(AudioManager m, int hz) {
		BandpassFilter f = new BandpassFilter(m);
		f.setFrequency(1000);
		f.setQuality(2);
		float[] s = new float[44100];
		for (int i = 0; i < s.length; i++) s[i] = (float) Math.sin(2 * Math.PI * hz * i / 44100);
		f.process(s);
		float peak = 0;
		for (int i = s.length / 2; i < s.length; i++) peak = Math.max(peak, Math.abs(s[i]));
		return peak;
	}
}
