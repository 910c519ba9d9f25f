/*
 * Speaks through an external command started once per instance. Each utterance is written to the
 * process's standard input as one CRLF-terminated, flushed line, and interrupting is signalled
 * only by prefixing the configured interrupt character.
 */
package cyvavan.accessibility;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.Properties;

public class CLI extends Speech {

	public static boolean isAvailable() {
		return true;
	}

	private BufferedWriter bw = null;
	private Process proc;
        private String interruptChar = "!";

	public CLI(Properties prop) throws IOException {
            this(prop.getProperty("command", "speech"), prop.getProperty("interruptChar", "!"), prop.getProperty("encoding", "utf8"));
	}

	public CLI(String cmd, String interruptChar, String enc) throws IOException {
                this.interruptChar = interruptChar;
                proc = Runtime.getRuntime().exec(cmd);
                bw =
			new BufferedWriter(new OutputStreamWriter(proc.getOutputStream(),
			enc));
        }

	public void close() throws IOException {
            bw.close();
            proc.destroy();
	}

	public void finalize() throws IOException {
		close();
	}

	public boolean sayString(String s) {
            return sayString(s, false);
	}

        public boolean stopSpeech() {
            return sayString("", true);
        }

	public boolean sayString(String s, boolean interrupt) {
            // With the default "!", "hi" sent with interrupt becomes "!hi", and "!hi" sent without
            // interrupt becomes " !hi", so that line no longer starts with the mark.
            if (interrupt && !s.startsWith(interruptChar)) s = interruptChar + s;
            else if (!interrupt  && s.startsWith(interruptChar)) s = " " + s;
            // Write failures are ignored, so the result is true even when nothing reached the
            // process.
            try {
		    bw.write(s);
		    bw.write("\r\n");
		    bw.flush();
            } catch (IOException e) {
            }
            return true;
	}
}
