package cyvavan.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Two players on this machine: Alice creates a game, Bob joins it.
 */
public class NetworkTest {
	private SpokenMain host, guest;
	private int port;

	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	@Before
	public void aliceCreatesAndBobJoins() throws Exception {
		SpokenMain.forgetSettings();
		port = freePort();
		host = new SpokenMain();
		host.port2.setValue(String.valueOf(port));
		host.pseudo2.setValue("Alice");
		host.privateServer.setState(true);
		host.listen2.setState(true);
		host.menuClicked("createGame");
		host.waitFor("Press F2");
		guest = new SpokenMain();
		guest.ip1.setValue("127.0.0.1");
		guest.port1.setValue(String.valueOf(port));
		guest.pseudo1.setValue("Bob");
		guest.listen1.setState(true);
		// Enter on the port field joins
		guest.menuClicked(guest.port1);
		guest.waitFor("Alice joined the game");
		guest.waitFor("Waiting for the game to start");
		host.waitFor("Bob joined the game");
		assertFalse(host.game.hearPlayers);
		assertFalse(guest.game.hearPlayers);
		assertTrue(host.listen1.getState() && guest.listen2.getState());
	}

	@After
	public void close() {
		if (guest.game != null) guest.game.close();
		if (host.game != null) host.game.close();
	}

	@Test
	public void joiningErrorsAreSpoken() throws Exception {
		SpokenMain other = new SpokenMain();
		other.ip1.setValue("127.0.0.1");
		other.port1.setValue(String.valueOf(port));
		other.pseudo1.setValue("Bob");
		long timers = gameTimers();
		other.menuClicked("joinGame");
		other.waitFor("nickname is already used");
		// the refused game's timer has stopped
		SpokenMain.await(() -> gameTimers() <= timers);
		other.port2.setValue(String.valueOf(port));
		other.menuClicked("createGame");
		other.waitFor("Could not create the server");
		// a server of another version
		try (ServerSocket old = new ServerSocket(0)) {
			new Thread(() -> {
				try (Socket s = old.accept()) {
					s.getOutputStream().write("error version\r\n".getBytes());
					s.getInputStream().read();
				} catch (Exception e) {
				}
			}).start();
			other.port1.setValue(String.valueOf(old.getLocalPort()));
			other.menuClicked("joinGame");
			other.waitFor("another version");
		}
		other.port1.setValue(String.valueOf(freePort()));
		other.menuClicked("joinGame");
		other.waitFor("Could not connect");
		// eight more players fill the server
		List<Socket> players = new ArrayList<Socket>();
		for (int i = 0; i < 8; i++) {
			Socket s = new Socket("127.0.0.1", port);
			Writer w = new OutputStreamWriter(s.getOutputStream());
			w.write("version 1.0\r\nname p" + i + "\r\n");
			w.flush();
			assertTrue(new BufferedReader(new InputStreamReader(s.getInputStream())).readLine().startsWith("id "));
			players.add(s);
		}
		host.waitFor("p7 joined");
		other.port1.setValue(String.valueOf(port));
		other.pseudo1.setValue("Carol");
		other.menuClicked("joinGame");
		other.waitFor("The server is full");
		players.get(0).close();
		host.waitFor("p0 left the game");
	}

	/** How many game timers are running. */
	private static long gameTimers() {
		return Thread.getAllStackTraces().values().stream().filter(stack -> Arrays.stream(stack)
				.anyMatch(f -> f.getClassName().equals(Game.class.getName()) && f.getMethodName().equals("run"))).count();
	}

	@Test
	public void lobbyChatReachesEveryPlayer() throws Exception {
		guest.type("hi Alice");
		guest.key(KeyEvent.VK_ENTER);
		host.waitFor("Bob says hi Alice");
		host.type("hello");
		host.key(KeyEvent.VK_ENTER);
		guest.waitFor("Alice says hello");
		SpokenMain.await(() -> guest.game.history.size() == 2);
		guest.clearSaid();
		guest.key(KeyEvent.VK_PAGE_UP);
		assertEquals("Alice says hello", guest.said().get(0));
	}

	@Test
	public void anAttackReachesTheTargetAndAllHearTheStats() throws Exception {
		host.key(KeyEvent.VK_F2);
		guest.waitFor("Game started");
		SpokenMain.await(() -> host.game.blockDrop == 0 && guest.game.blockDrop == 0);
		host.game.adders = 1;
		host.key(KeyEvent.VK_2, '2', 0);
		host.waitFor("Bob selected");
		host.key(KeyEvent.VK_A, 'a', 0);
		SpokenMain.await(() -> {
			for (int x = 0; x < Game.BOARD_WIDTH; x++)
				if (guest.game.board.get(x, Game.BOARD_HEIGHT - 1) == 0) return false;
			return true;
		});
		assertEquals(0, host.game.board.get(0, Game.BOARD_HEIGHT - 1));
		for (SpokenMain m : new SpokenMain[] { guest, host }) {
			for (int y = 0; y < Game.BOARD_HEIGHT; y++) m.game.board.set(2, y, 1 + y % 2);
			m.game.blockX = 2;
			m.key(KeyEvent.VK_SPACE);
			m.waitFor("Game over");
		}
		guest.waitFor("Waiting for the other players");
		for (SpokenMain m : new SpokenMain[] { guest, host }) {
			String stats = m.waitFor("Statistics");
			assertTrue(stats, stats.contains("Alice: ") && stats.contains("Bob: "));
		}
	}

	@Test
	public void bonusesAreSpentByTheSenderAndActOnTheTarget() throws Exception {
		host.key(KeyEvent.VK_F2);
		guest.waitFor("Game started");
		SpokenMain.await(() -> host.game.blockDrop == 0 && guest.game.blockDrop == 0);
		host.game.blockTime = guest.game.blockTime = 100000;
		host.key(KeyEvent.VK_2, '2', 0);
		host.waitFor("Bob selected");
		// change block: Alice's bonus changes Bob's block
		host.game.changes = 1;
		host.key(KeyEvent.VK_C, 'c', 0);
		SpokenMain.await(() -> guest.game.blockTime <= Game.TIMES[0]);
		assertEquals(0, host.game.changes);
		// switch: Bob, with no bonus of his own, sends his board back
		host.game.board.set(0, 0, 1);
		guest.game.board.set(0, 0, 2);
		host.game.switches = 1;
		host.key(KeyEvent.VK_W, 'w', 0);
		SpokenMain.await(() -> host.game.board.get(0, 0) == 2 && guest.game.board.get(0, 0) == 1);
		// flip on herself, with the smallest draw: every colour still changes
		host.key(KeyEvent.VK_1, '1', 0);
		host.waitFor("Alice selected");
		host.game.flips = 1;
		Random rand = Game.rand;
		Game.rand = new Random() {
			public int nextInt(int bound) {
				return 0;
			}
		};
		try {
			host.key(KeyEvent.VK_F, 'f', 0);
		} finally {
			Game.rand = rand;
		}
		assertEquals(3, host.game.board.get(0, 0));
	}
}
