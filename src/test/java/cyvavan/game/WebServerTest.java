/*
 * Runs the game against an in-memory GameWebServer that is reached through the http.proxyHost and
 * http.proxyPort properties, so the game's fixed web addresses are answered locally. One test
 * plays two solo games and checks the spoken top 30 ranking. The other starts a public host and a
 * private host, then checks that a guest lists and joins only the public one, and sees it vanish
 * from the list once that game is closed.
 */
package cyvavan.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.event.KeyEvent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import cyvavan.mbmenu.MenuItem;
import webstub.GameWebServer;

/**
 * The game's web pages, answered by the stand-in through the JVM's HTTP proxy setting.
 */
public class WebServerTest {
	private static GameWebServer web;

	@BeforeClass
	public static void startTheStandIn() throws Exception {
		SpokenMain.forgetSettings();
		// Port 0 lets the system pick a free port, which getPort reads back for the proxy
		// properties.
		web = new GameWebServer(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(web.getPort()));
	}

	@AfterClass
	public static void stop() {
		web.stop();
	}

	private static String play(SpokenMain m, int score) throws Exception {
		m.clearSaid();
		m.key(KeyEvent.VK_F2);
		m.key(KeyEvent.VK_F2);
		Game g = m.game;
		// Waits for a running game with a block ready, so that the score set next and the filled
		// column take effect on the next drop.
		SpokenMain.await(() -> g.ingame && g.blockDrop == 0);
		g.me.updateScore(score);
		// With column 0 full, Space ends the game, which sends the score and makes the game speak
		// the ranking.
		for (int y = 0; y < Game.BOARD_HEIGHT; y++) g.board.set(0, y, 1 + y % 2);
		m.key(KeyEvent.VK_SPACE);
		String top = m.waitFor("Top 30");
		m.key(KeyEvent.VK_ESCAPE);
		return top;
	}

	@Test
	public void aSoloGameIsRankedOnline() throws Exception {
		SpokenMain m = new SpokenMain();
		String first = play(m, 500);
		assertTrue(first, first.startsWith("You are number 1 in the top 30.\r\nTop 30.\r\n1. Player : 500.\r\n"));
		String second = play(m, 100);
		assertTrue(second, second.startsWith("You are number 2 in the top 30."));
		// The 100 ranks second because the server inserts a new score after every score greater
		// than or equal to it.
		assertTrue(second, second.contains("1. Player : 500.\r\n2. Player : 100.\r\n3."));
	}

	@Test
	public void aPublicServerIsListedAndJoinedFromTheList() throws Exception {
		SpokenMain host = new SpokenMain();
		host.createNet.setExpanded(true);
		host.menuSelectionChanged(host.createNet, 1);
		assertEquals("127.0.0.1", Main.currentIp);
		assertEquals("127.0.0.1", host.ip2.getValue());
		host.port2.setValue(String.valueOf(NetworkTest.freePort()));
		host.pseudo2.setValue("Alice");
		host.menuClicked("createGame");
		SpokenMain hidden = new SpokenMain();
		hidden.port2.setValue(String.valueOf(NetworkTest.freePort()));
		// The private flag keeps this host out of the public list, so the guest expects exactly
		// one server.
		hidden.privateServer.setState(true);
		hidden.menuClicked("createGame");
		SpokenMain guest = new SpokenMain();
		guest.pseudo1.setValue("Bob");
		guest.menuSelectionChanged(guest.selectList, 1);
		guest.waitFor("1 servers found");
		guest.selectList.setExpanded(true);
		MenuItem item = (MenuItem) guest.selectList.getSelectedItem();
		assertEquals("Alice, open for 0 minutes", item.getShortString());
		guest.selectList.keyPressed(new KeyEvent(guest.win, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_DOWN, KeyEvent.CHAR_UNDEFINED));
		guest.menuClicked(item);
		guest.waitFor("Alice joined the game");
		host.waitFor("Bob joined the game");
		host.game.close();
		guest.menuSelectionChanged(guest.selectList, 1);
		guest.waitFor("0 servers found");
		// the selection was on the second item, now past the end of the list
		assertEquals("Go back", guest.selectList.getSelectedItem().getShortString());
		hidden.game.close();
	}
}
