/*
 * Relays text lines between at most ten named TCP clients. A daemon thread accepts sockets and
 * gives each its own thread. That thread runs a handshake of a version line, a name line and a
 * fresh id, announces the client to the others, then forwards every line it reads to all other
 * clients, prefixed with the sender's id. Live connections sit in two concurrent maps, by name and
 * by id, which add and remove keep in step. remove also sends "deluser" to the clients that
 * remain.
 */
package cyvavan.game;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Server implements Runnable {

	/**
	 * Owns one client's socket and its two buffered streams. A failed send closes the connection,
	 * which also unregisters it.
	 */
	class Connection {
		String name;
		int id;
		Socket sock;
		BufferedWriter bw;
		BufferedReader br;

		public Connection(Socket sock, BufferedReader br, BufferedWriter bw, String name, int id) {
			this.sock = sock;
			this.id = id;
			this.name = name;
			this.br = br;
			this.bw = bw;
		}

		public String getName() {
			return name;
		}

		public int getId() {
			return id;
		}

		public void send(String sendstr) {
			try {
				bw.write(sendstr + "\r\n");
				bw.flush();
			} catch (IOException ex) {
				ex.printStackTrace();
				close();
			}
		}

		public void close() {
			close(true);
		}

		/**
		 * Server.close passes false: it clears the maps itself and so avoids sending deluser to
		 * clients that are being shut down too.
		 */
		public void close(boolean del) {
			try {
				if (del)
					Server.this.remove(this);
				// The socket is closed first: it ends a readLine blocked on br in the
				// connection's thread, which holds br's lock until then.
				sock.close();
				br.close();
				bw.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
	}

	ServerSocket serverSocket;

	Map<String, Connection> connectionsByName = new ConcurrentHashMap<String, Connection>();
	Map<Integer, Connection> connectionsById = new ConcurrentHashMap<Integer, Connection>();

	public Server(int port) throws IOException {

		// The second argument is the backlog of pending connections, not the client limit.
		serverSocket = new ServerSocket(port, 12);
		Thread listen = new Thread(this);
		listen.setDaemon(true);
		listen.start();
	}

	@Override
	public void run() {
		try {
			while (true) {
				// accept blocks; once it throws, for example because the socket was closed, the
				// loop ends and the finally block shuts everything down.
				handleConnection(serverSocket.accept());
			}
		} catch (IOException ex) {
			ex.printStackTrace();
		} finally {
			close();
		}
	}

	public void add(Connection c) {
		connectionsByName.put(c.getName(), c);
		connectionsById.put(c.getId(), c);
	}

	/**
	 * The connection is dropped from both maps before the loop, so deluser goes only to the
	 * clients that remain.
	 */
	public void remove(Connection c) {
		connectionsByName.remove(c.getName());
		connectionsById.remove(c.getId());
		for (Connection conn : connectionsByName.values()) {
			conn.send("deluser " + c.getId());
		}
	}

	public Connection getConnection(int id) {
		return connectionsById.get(id);
	}

	public Connection getConnection(String name) {
		return connectionsByName.get(name);
	}

	public void close() {
		try {
			for (Connection c : connectionsById.values()) {
				c.close(false);
			}
			connectionsByName.clear();
			connectionsById.clear();
			serverSocket.close();
		} catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	private void handleConnection(Socket sock) {
		Runnable reg = new Runnable() {
			@Override
			public void run() {
				System.out.println("Connection received");
				Connection conn = null;
				try {
					BufferedReader newbr = new BufferedReader(new InputStreamReader(sock.getInputStream()));
					BufferedWriter newbw = new BufferedWriter(new OutputStreamWriter(sock.getOutputStream()));
					String line = newbr.readLine();
					// The first line must be exactly "version 1.0"; any other reply, or end of
					// stream, is refused.
					if (!"version 1.0".equals(line)) {
						newbw.write("error version\r\n");
						newbw.flush();
						throw new IOException("Incorrect version : " + line);
					}
					// This count is read outside the lock, so clients joining at the same moment
					// can all pass it.
					if (connectionsByName.size() >= 10) {
						newbw.write("error full\r\n");
						newbw.flush();
						throw new IOException("Server full !");
					}
					line = newbr.readLine();
					// The first five characters of the name line are dropped as a prefix, so a
					// line of exactly five characters gives an empty name.
					if (line == null || line.length() < 5) {
						newbw.write("error name\r\n");
						newbw.flush();
						throw new IOException("Incorrect name line : " + line);
					}
					line = line.substring(5);
					// The name check, the id choice and the registration are done under the server's
					// lock, so that two clients joining at once never get the same name or id.
					int i = 1;
					synchronized (Server.this) {
						if (connectionsByName.containsKey(line)) {
							newbw.write("error name\r\n");
							newbw.flush();
							throw new IOException("Name already used : " + line);
						}
						// Picks the smallest free id from 1 up: with ids 1, 2 and 4 in use, the
						// new client gets 3.
						while (connectionsById.containsKey(i))
							i++;
						// This line is only buffered here; it is flushed together with the adduser
						// lines.
						newbw.write("id " + i + "\r\n");
						conn = new Connection(sock, newbr, newbw, line, i);
						// Added before the peers hear of it, so that the creator can send it its
						// welcome; it is skipped in the list, so the new client never sees itself.
						add(conn);
					}
					for (Connection c : connectionsByName.values()) {
						if (c == conn)
							continue;
						c.send("adduser " + i + " " + line + "\r\n");
						newbw.write("adduser " + c.getId() + " " + c.getName() + "\r\n");
					}
					newbw.flush();
					newbw.write("hello from server\r\n");
					newbw.flush();
					System.out.println("Connection ready in the server side");
					// readLine returns null at end of stream, which ends the loop and leads to the
					// cleanup below.
					while ((line = newbr.readLine()) != null) {
						handleMsg(conn, line);
					}
				} catch (IOException ex) {
					ex.printStackTrace();
				} finally {
					// A registered client is closed through its Connection so it leaves the maps
					// and peers get deluser; a client that failed the handshake only needs its
					// socket closed.
					if (conn != null) {
						conn.close();
					} else {
						try {
							sock.close();
						} catch (IOException ex) {
							ex.printStackTrace();
						}
					}
				}
			}
		};
		Thread thr = new Thread(reg);
		thr.start();
	}

	/**
	 * For example, if client 3 sends "move 4", every other client receives "3 move 4".
	 */
	private void handleMsg(Connection conn, String msg) {
		String base = conn.getId() + " ";
		for (Connection c : connectionsById.values()) {
			if (c == conn)
				continue;
			c.send(base + msg);
		}
	}
}
