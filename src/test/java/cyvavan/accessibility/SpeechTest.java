package cyvavan.accessibility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.Properties;

import javax.speech.Central;

import org.junit.Test;

import cyvavan.sapi.SAPISpeech;

/**
 * Each Speech class, built by Speech.getInstance from ttscfg.properties settings as Main does.
 */
public class SpeechTest {
	/** Where the command-line and native stand-ins write what they speak (set by the build). */
	private static final File SAID = new File(System.getenv("SPEECH_STUB_OUT"));

	private static Speech speech(String... settings) throws Exception {
		Properties p = new Properties();
		for (String s : settings) p.load(new java.io.StringReader(s));
		return Speech.getInstance(p);
	}

	private static void waitForLine(File f, String text) throws Exception {
		for (int i = 0; i < 200; i++) {
			if (f.exists())
				for (String l : Files.readAllLines(f.toPath()))
					if (l.contains(text)) return;
			Thread.sleep(25);
		}
		fail(f + " never got \"" + text + "\"");
	}

	@Test
	public void cliSpeaksEachLineThroughItsCommand() throws Exception {
		File f = File.createTempFile("said", ".txt");
		Speech s = speech("class=cyvavan.accessibility.CLI", "command=tee -a " + f);
		assertEquals(CLI.class, s.getClass());
		s.sayString("hello", true);
		s.sayString("!world", false);
		waitForLine(f, "!hello");
		waitForLine(f, " !world");
	}

	@Test
	public void commandLineSpeechSendsItsCommandPatterns() throws Exception {
		File f = File.createTempFile("said", ".txt");
		Speech s = speech("class=cyvavan.accessibility.CommandLineSpeech", "command=tee -a " + f, "encoding=UTF-8",
				"cmd_say=say %s", "cmd_sayInterrupt=now %s", "cmd_setRate=rate %d", "cmd_setVolume=volume %d",
				"cmd_pause=pause", "cmd_resume=resume", "rate=40");
		assertEquals(CommandLineSpeech.class, s.getClass());
		assertTrue(s.isRateAdjustable() && s.isVolumeAdjustable() && s.isPausable());
		s.setVolume(60);
		s.sayString("hello", true);
		s.sayString("there", false);
		s.setPaused(true);
		for (String l : new String[] { "rate 40", "volume 60", "now hello", "say there", "pause" }) waitForLine(f, l);
		assertEquals(60, s.getVolume());
		// without an encoding, the platform's own is used
		Speech plain = speech("class=cyvavan.accessibility.CommandLineSpeech", "command=tee -a " + f, "cmd_say=plain %s");
		assertEquals(CommandLineSpeech.class, plain.getClass());
		plain.sayString("text", false);
		waitForLine(f, "plain text");
	}

	@Test
	public void commandLineSpeechTalksOverASocket() throws Exception {
		try (ServerSocket server = new ServerSocket(0)) {
			Speech s = speech("class=cyvavan.accessibility.CommandLineSpeech", "host=127.0.0.1",
					"port=" + server.getLocalPort(), "encoding=UTF-8", "cmd_say=SAY %s");
			try (Socket sock = server.accept()) {
				s.sayString("over the wire", false);
				BufferedReader br = new BufferedReader(new InputStreamReader(sock.getInputStream(), "UTF-8"));
				assertEquals("SAY over the wire", br.readLine());
			}
		}
	}

	@Test
	public void dummySpeechAndAMisspeltClassFallBack() throws Exception {
		Speech s = speech("class=cyvavan.accessibility.DummySpeech");
		assertEquals(DummySpeech.class, s.getClass());
		assertTrue(s.sayString("nothing", true));
		// no such class: the default chain, which ends in a plain Speech here (no server, no engine)
		System.setProperty("speechd.port", "1");
		assertEquals(Speech.getInstance(null).getClass(), speech("class=cyvavan.accessibility.Spech").getClass());
	}

	@Test
	public void javaSpeechApiClassesSpeakThroughFreeTTS() throws Exception {
		System.setProperty("freetts.voices", "com.sun.speech.freetts.en.us.cmu_us_kal.KevinVoiceDirectory");
		Central.registerEngineCentral("com.sun.speech.freetts.jsapi.FreeTTSEngineCentral");
		Speech jsapi = speech("class=cyvavan.accessibility.JSAPI", "rate=150", "voicegender=male");
		assertEquals(JSAPI.class, jsapi.getClass());
		assertTrue(jsapi.sayString("hello", true));
		Speech api = speech("class=cyvavan.accessibility.JavaSpeechAPI", "volume=0.5");
		assertEquals(JavaSpeechAPI.class, api.getClass());
		assertEquals(50, api.getVolume());
		assertTrue(api.setRate(200) && api.setVolume(80));
		assertEquals(200, api.getRate());
		assertEquals(80, api.getVolume());
		assertTrue(api.sayString("hello again", true));
	}

	@Test
	public void eciSpeaksThroughItsLibrary() throws Exception {
		Speech s = speech("class=cyvavan.accessibility.ECI", "language=en", "rate=200", "gender=female");
		assertEquals(ECI.class, s.getClass());
		assertEquals(200, s.getRate());
		assertEquals(ECI.GENDER_FEMALE, ((ECI) s).getVoiceGender());
		assertTrue(s.setVolume(300));
		assertEquals(300, s.getVolume());
		assertTrue(s.sayString("eci speaks", true));
		waitForLine(SAID, "eci speaks");
	}

	@Test
	public void jawsAndSapiSpeakThroughTheirLibraries() throws Exception {
		Speech jfw = speech("class=cyvavan.accessibility.JFW");
		assertEquals(JFW.class, jfw.getClass());
		assertTrue(jfw.sayString("jaws speaks", true));
		waitForLine(SAID, "!jaws speaks");
		Speech sapi = speech("class=cyvavan.sapi.SAPISpeech");
		assertSame(SAPISpeech.getInstance(), sapi);
		assertTrue(sapi.setRate(5) && sapi.setVolume(40) && !sapi.setRate(11));
		assertEquals(5, sapi.getRate());
		assertEquals(40, sapi.getVolume());
		sapi.sayString("sapi speaks", false);
		waitForLine(SAID, "sapi speaks");
	}

	@Test
	public void sapi5CliRunsTheCopiedSpeaker() throws Exception {
		Speech s = speech("class=cyvavan.accessibility.SAPI5CLI");
		assertEquals(SAPI5CLI.class, s.getClass());
		s.sayString("sapi5 speaks", true);
		waitForLine(SAID, "!sapi5 speaks");
	}
}
