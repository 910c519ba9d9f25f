package cyvavan.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Properties;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Needs Debian's speech-dispatcher listening on 127.0.0.1:6560, as .ci/run and the README start it.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SpeechDispatcherTest {
	@Test
	public void a_withNoServerTheChainFallsThrough() {
		Properties p = new Properties();
		p.setProperty("class", "cyvavan.accessibility.SpeechDispatcher");
		p.setProperty("port", "1");
		assertFalse(Speech.getInstance(p) instanceof SpeechDispatcher);
	}

	@Test
	public void b_settingsReachTheServer() {
		Properties p = new Properties();
		p.setProperty("class", "cyvavan.accessibility.SpeechDispatcher");
		p.setProperty("port", "6560");
		p.setProperty("rate", "30");
		p.setProperty("priority", "important");
		Speech s = Speech.getInstance(p);
		assertEquals(SpeechDispatcher.class, s.getClass());
		assertEquals(30, s.getRate());
	}

	@Test
	public void c_theDefaultChainSpeaksThroughTheServer() {
		Speech s = Speech.getInstance(null);
		assertEquals(SpeechDispatcher.class, s.getClass());
		assertTrue(s.sayString("hello from the test", true));
		assertTrue(s.setVolume(50) && s.setRate(-20));
		assertEquals(50, s.getVolume());
		assertTrue(s.sayString("second line", false));
	}
}
