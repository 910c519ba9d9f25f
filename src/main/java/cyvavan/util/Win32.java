package cyvavan.util;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

/**
 * Small system helpers.
 */
public class Win32 {
	/**
	 * Plays a sine tone through Java Sound, and returns when it has been played.
	 * @param frequency the pitch in Hz
	 * @param milliseconds the length of the tone
	 */
	public static void beep(int frequency, int milliseconds) {
		float rate = 44100f;
		byte[] data = new byte[(int) (rate * milliseconds / 1000) * 2];
		for (int i = 0; i < data.length / 2; i++) {
			short s = (short) (Math.sin(2 * Math.PI * frequency * i / rate) * 16000);
			data[2 * i] = (byte) s;
			data[2 * i + 1] = (byte) (s >> 8);
		}
		try {
			AudioFormat format = new AudioFormat(rate, 16, 1, true, false);
			SourceDataLine line = AudioSystem.getSourceDataLine(format);
			line.open(format);
			line.start();
			line.write(data, 0, data.length);
			line.drain();
			line.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
