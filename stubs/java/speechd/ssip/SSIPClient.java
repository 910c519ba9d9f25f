// Stand-in: a small Java client of Speech Dispatcher (speechd.ssip), which no registry serves.
// It speaks SSIP over TCP to a running speech-dispatcher (see README).
package speechd.ssip;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Socket;

/**
 * An SSIP connection to the host and port of the system properties speechd.host and
 * speechd.port (localhost and 6560 when unset).
 */
public class SSIPClient {
	private final Socket sock;
	private final BufferedReader in;
	private final Writer out;

	public SSIPClient(String application, String component, String user) throws SSIPException {
		try {
			sock = new Socket(System.getProperty("speechd.host", "localhost"),
					Integer.parseInt(System.getProperty("speechd.port", "6560")));
			in = new BufferedReader(new InputStreamReader(sock.getInputStream(), "UTF-8"));
			out = new OutputStreamWriter(sock.getOutputStream(), "UTF-8");
		} catch (IOException e) {
			throw new SSIPException(e);
		}
		command("SET SELF CLIENT_NAME " + name(user, System.getProperty("user.name")) + ":"
				+ name(application, "java") + ":" + name(component, "main"));
	}

	private static String name(String value, String def) {
		return value == null ? def : value.replace(':', '_').replace(' ', '_');
	}

	/**
	 * Sends one line and reads the reply, whose last line starts with the code and a space.
	 * @return the code of the reply
	 * @throws SSIPException on a failure reply (a code of 300 or more) or an I/O error
	 */
	private synchronized int command(String line) throws SSIPException {
		try {
			out.write(line + "\r\n");
			out.flush();
			String reply;
			do {
				reply = in.readLine();
				if (reply == null) throw new SSIPException("Connection closed by the server");
			} while (reply.length() < 4 || reply.charAt(3) == '-');
			int code = Integer.parseInt(reply.substring(0, 3));
			if (code >= 300) throw new SSIPException(line + ": " + reply);
			return code;
		} catch (IOException | NumberFormatException e) {
			throw new SSIPException(e);
		}
	}

	public void setOutputModule(String module) throws SSIPException {
		command("SET SELF OUTPUT_MODULE " + module);
	}

	public void setVoice(String voice) throws SSIPException {
		command("SET SELF VOICE_TYPE " + voice);
	}

	public void setSynthesisVoice(String voice) throws SSIPException {
		command("SET SELF SYNTHESIS_VOICE " + voice);
	}

	public void setLanguage(String language) throws SSIPException {
		command("SET SELF LANGUAGE " + language);
	}

	public void setPitch(int pitch) throws SSIPException {
		command("SET SELF PITCH " + pitch);
	}

	public void setRate(int rate) throws SSIPException {
		command("SET SELF RATE " + rate);
	}

	public void setVolume(int volume) throws SSIPException {
		command("SET SELF VOLUME " + volume);
	}

	/**
	 * Queues a text; lines that start with a dot are escaped as SSIP asks.
	 */
	public synchronized void say(SSIPPriority priority, String text) throws SSIPException {
		command("SET SELF PRIORITY " + priority.name().toLowerCase());
		command("SPEAK");
		StringBuilder sb = new StringBuilder();
		for (String l : text.split("\r?\n", -1))
			sb.append(l.startsWith(".") ? "." + l : l).append("\r\n");
		command(sb.append('.').toString());
	}

	public void cancel() throws SSIPException {
		command("CANCEL SELF");
	}

	public void stop() throws SSIPException {
		command("STOP SELF");
	}

	public void pause() throws SSIPException {
		command("PAUSE SELF");
	}

	public void resume() throws SSIPException {
		command("RESUME SELF");
	}

	public void close() throws SSIPException {
		command("QUIT");
		try {
			sock.close();
		} catch (IOException e) {
			throw new SSIPException(e);
		}
	}
}
