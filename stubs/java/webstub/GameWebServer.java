// Stand-in for the game's web server (highscore.php and servers.php at games-host.example) and
// for the what-is-my-IP page, which can't be had here. Run it with
//   java stubs/java/webstub/GameWebServer.java 8080
// and start the game with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=8080 (see README).
package webstub;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Keeps the scores and the public servers in memory, and answers the pages as the game reads
 * them.
 */
public class GameWebServer {
	/** Scores, best first: {name, score}. */
	private final List<String[]> scores = new ArrayList<String[]>();
	/** Public servers by "host,port": {host, name, port, opening time in ms}. */
	private final Map<String, String[]> servers = new LinkedHashMap<String, String[]>();
	private final HttpServer http;

	public GameWebServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private synchronized void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex.getRequestURI().getRawQuery());
		String path = ex.getRequestURI().getPath();
		String caller = ex.getRemoteAddress().getAddress().getHostAddress();
		StringBuilder sb = new StringBuilder();
		if (path.endsWith("/highscore.php")) {
			int score = Integer.parseInt(q.get("score"));
			int rank = 0;
			while (rank < scores.size() && Integer.parseInt(scores.get(rank)[1]) >= score) rank++;
			scores.add(rank, new String[] { q.get("name"), String.valueOf(score) });
			sb.append(rank + 1).append('\n');
			for (int i = 0; i < 30; i++)
				sb.append(i < scores.size() ? scores.get(i)[0] + ":" + scores.get(i)[1] : " : ").append('\n');
		} else if (path.endsWith("/servers.php")) {
			String action = q.get("action");
			if ("register".equals(action))
				servers.put(caller + "," + q.get("port"), new String[] { caller, q.get("name"), q.get("port"),
						String.valueOf(System.currentTimeMillis()) });
			else if ("unregister".equals(action))
				servers.remove(caller + "," + q.get("port"));
			else {
				sb.append(servers.size()).append('\n');
				for (String[] s : servers.values())
					sb.append(s[0]).append(',').append(s[1]).append(',').append(s[2]).append(',')
							.append((System.currentTimeMillis() - Long.parseLong(s[3])) / 1000).append('\n');
			}
		} else {
			sb.append(caller).append('\n');
		}
		byte[] body = sb.toString().getBytes("iso-8859-1");
		ex.sendResponseHeaders(200, body.length);
		OutputStream os = ex.getResponseBody();
		os.write(body);
		os.close();
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		if (raw != null)
			for (String kv : raw.split("&")) {
				int i = kv.indexOf('=');
				if (i > 0) q.put(kv.substring(0, i), URLDecoder.decode(kv.substring(i + 1), "iso-8859-1"));
			}
		return q;
	}

	public static void main(String[] args) throws IOException {
		new GameWebServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Game web server stand-in listening on 127.0.0.1:" + (args.length > 0 ? args[0] : "8080"));
	}
}
