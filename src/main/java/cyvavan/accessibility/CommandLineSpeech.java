/*
 * Drives a speech backend over a line-based text protocol, through either a spawned command's
 * standard streams or a TCP socket. Every property is copied into a lookup table. Its cmd_ entries
 * are message templates and its min/max entries are limits. The public methods fill a template and
 * send it as one flushed line. The constructor opens the channel and fills the table, so it must
 * finish before any other call; close ends the channel.
 */
package cyvavan.accessibility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Properties;

public class CommandLineSpeech extends Speech {
public static final String ln = System.getProperty("line.separator");
	/**
	 * Wraps the constructor's IOException in an unchecked exception so callers need no checked
	 * handling.
	 */
	public static Speech getInstance(Properties prop) {
	try {
		return new CommandLineSpeech(prop);
	} catch (IOException e) {
		throw new RuntimeException(e);
	}}
	private Socket sock;
	private Process proc;
	private BufferedWriter bw;
	private BufferedReader br;
	private HashMap<String, String> commands = new HashMap<String,String>();
        /**
         * Last rate and volume sent; they stay 0 and 100 unless a configured value passes its
         * range check or a setter succeeds.
         */
        private int rate = 0,
                volume = 100;
	public CommandLineSpeech(Properties prop) throws IOException {
			String host = prop.getProperty("host", null);
			String cmd = prop.getProperty("command", null);
			// Without an encoding the platform's default charset is used.
			String enc = prop.getProperty("encoding", Charset.defaultCharset().name());
			int port = Integer.parseInt(prop.getProperty("port", "-1"));
			// A socket is used only when both a host and a positive port are given; otherwise a
			// command is required.
			if (host == null || port <= 0) {
				if (cmd == null) throw new IllegalArgumentException("Some parameters are missing");
				proc = Runtime.getRuntime().exec(cmd);
				bw = new BufferedWriter(new OutputStreamWriter(proc.getOutputStream(), enc));
				br = new BufferedReader(new InputStreamReader(proc.getInputStream(), enc));
			} else {
				sock = new Socket(host, port);
				bw = new BufferedWriter(new OutputStreamWriter(sock.getOutputStream(), enc));
				br = new BufferedReader(new InputStreamReader(sock.getInputStream(), enc));
			}
                        cmd = prop.getProperty("initializingCommands", null);
                        if (cmd != null) {
                            send(cmd);
                        }
			// the command table must be filled before the rate and volume limits and commands are used
			for (String key: prop.stringPropertyNames()) {
				commands.put(key, prop.getProperty(key));
                        }
			// An absent value becomes -1000000, which fails the check under the default 0 to 100
			// limits, so nothing is sent and the field falls back to its default.
			volume = Integer.parseInt(prop.getProperty("volume", "-1000000"));
			rate = Integer.parseInt(prop.getProperty("rate", "-1000000"));
                        if (rate >= getMinRate() && rate <= getMaxRate())
			setRate(rate);
                        else
				rate = 0;
                        if (volume >= getMinVolume() && volume <= getMaxVolume())
setVolume(volume);
                        else volume = 100;
	}
	/**
	 * Each stream is nulled after closing, so a repeated call, such as the one from finalize,
	 * skips what is already closed.
	 */
	public void close() {
try {
			if (br != null) br.close();
			br = null;
			if (bw != null) bw.close();
			bw = null;
			if (sock != null) sock.close();
			sock = null;
			if (proc != null) proc.destroy();
			proc = null;
	}
		catch (IOException e) {
		}
}

	@Override
	public void finalize() {
		close();
	}

	/**
	 * Each message ends with the platform line separator, and write errors are dropped.
	 */
	public void send(String msg) {
try {
		bw.write(msg);
		bw.write(ln);
		bw.flush();
}catch(IOException e) {}
	}

	/**
	 * Returns the next reply line, or null at end of stream or on a read error.
	 */
	public String read() {
try {
		return br.readLine();
	}
	catch(IOException e) {
	return null;
}
        }
        public boolean isRateAdjustable() {
            return commands.containsKey("cmd_setRate");
        }
        public  boolean setRate(int rate) {
            String cmd = commands.get("cmd_setRate");
            if (cmd == null) return false;
            this.rate = rate;
            // The template goes through String.format with an int, so it needs a matching
            // specifier: "rate %d" with 50 sends "rate 50".
            send(String.format(cmd, rate));
            return true;
        }
        public  int getRate() {
           return rate;
        }
        public boolean isVolumeAdjustable() {
            return commands.containsKey("cmd_setVolume");
        }
        public  boolean setVolume(int vol) {
            String cmd = commands.get("cmd_setVolume");
            if (cmd == null) return false;
            volume = vol;
            send(String.format(cmd, vol));
            return true;
        }
        public  int getVolume() {
            return volume;
        }
        public  int getMinVolume() {
            // Limits are parsed from the table on every call, and a non-numeric value throws
            // NumberFormatException.
            if (commands.containsKey("minVolume")) return Integer.parseInt(commands.get("minVolume"));
            return 0;
        }
        public  int getMaxVolume() {
            if (commands.containsKey("maxVolume")) return Integer.parseInt(commands.get("maxVolume"));
            return 100;
        }
        public  int getMinRate() {
            if (commands.containsKey("minRate")) return Integer.parseInt(commands.get("minRate"));
            return 0;
        }
        public  int getMaxRate() {
            if (commands.containsKey("maxRate")) return Integer.parseInt(commands.get("maxRate"));
            return 100;
        }
        public  boolean isInterruptible() {
            return commands.containsKey("cmd_sayInterrupt");
        }
        public  boolean isPausable() {
            return commands.containsKey("cmd_pause") && commands.containsKey("cmd_resume");
        }
	/**
	 * Sends the configured pause or resume line and reports true whatever happens.
	 */
	public boolean setPaused(boolean paused) {
            if (paused) send(commands.get("cmd_pause"));
            else send(commands.get("cmd_resume"));
            return true;
        }
        @Override
	public boolean sayString(String s, boolean interrupt) {
            // Text is inserted by a literal replace of every %s rather than String.format, so
            // percent signs in it pass through unchanged; the interrupt template is used only when
            // configured, and cmd_say is used otherwise.
            if (interrupt && commands.containsKey("cmd_sayInterrupt")) send(commands.get("cmd_sayInterrupt").replace("%s", s));
            else send(commands.get("cmd_say").replace("%s", s));
            return true;
        }
}
