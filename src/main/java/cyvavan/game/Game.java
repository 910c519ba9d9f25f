package cyvavan.game;

import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;

import cyvavan.audio.Channel;
import cyvavan.audio.Sample;
import cyvavan.mbmenu.InputMenuItem;

public class Game implements Runnable {
	
	/** Best Personal Score */
	protected static int bestScore = 0;
	
	/** Ordre des bonus */
	public static final String LETTERS = " ABCRWDFQ";
	
	/** Clé partagée entre le script PHP et le client */
	public static final String hfKey = "YOUR_HIGHSCORE_KEY";
	
	/** Chemin vers le script PHP qui gère les meilleurs scores */
	public static final String hfUrl =
		"http://games-host.example/jeux/magicblocks/highscore.php?key=" +
		hfKey +
		"&name=%1&score=%2";
	
	/** Chemin vers le script PHP pour inscrire les serveurs */
	public static final String hfServerRegisterUrl =
		"http://games-host.example/jeux/magicblocks/servers.php?key=" +
		hfKey +
		"&action=%1&name=%2&port=%3";
	
	/** Chemin vers le script PHP pour retrouver la liste des serveurs */
	public static final String hfServerListUrl =
		"http://games-host.example/jeux/magicblocks/servers.php";
	
	/** Largeur */
	public static final int BOARD_WIDTH = 5;
	
	/** Hauteur */
	public static final int BOARD_HEIGHT = 5;
	
	/** Table des scores par nombre de blocs éliminés */
	public static final int SCORES[] = { 1, 0, 0, 20, 35, 60, 100, 180, 300, 500, 800, 1500, 3000, 5000, 10000 };
	
	/** Nombre de couleurs en fonction du niveau */
	public static final int COLORS[] = { 3, 4, 5, 5, 6, 6, 7, 7, 8 };
	
	/** Délai de chute */
	public static final int TIMES[] = { 300,250,200,175,150, 140,130,120,110,100, 90,80,70,65,60, 55,50,45,40,38, 36,34,32,30,28,
	                                    26,25,24,23,22, 21,20,19,18,17, 16,15,14,13,12, 11,10,9,8,7, 6,5,4,3,2, 1
	                                  };                   
	
	/** Probabilités d'avoir un bonus */
	public static final int EXTRAPROBAS[] = { 6, 4, 9, 6, 3, 2, 4, 4 };
	
	/** Nombre total de bonus qui représente 100% */
	static final int EXTRAPROBASUM;
	
	/** Générateur de nombres aléatoires */
	static Random rand = new Random();
	
	//////////////////////////
	// Les membres d'instance
	//////////////////////////
	
	/** La classe principale */
	Main main;
	
	/** Le thread dans lequel joue Game */
	Thread thread;
	
	/** Son (les effets sonores) */
	Channel chan;
	
	/** Les samples son actuellement joués */
	LinkedList<Sample> sampleList = new LinkedList<Sample>();
	
	/** Le serveur le cas échéant (s'il n'y en a pas ça sera null) */
	Server server;
	
	/** La socket utilisée pour communiquer avec le serveur */
	Socket sock;
	
	/** Le flux pour écrire sur le réseau */
	BufferedWriter bw;
	
	/** Le flux pour lire depuis le réseau */
	BufferedReader br;
	
	/** L'historique des messages chat */
	List<String> history = new ArrayList<String>();   
	
	/** Le port dans le cas d'un serveur */
	int gport = -1;
	
	/** La position actuelle dans l'historique */
	int historyPtr = -1;
	
	/** Mon id */
	int id = 0;
	
	/** Le pseudo du joueur (pour le réseau) */
	String nick;
	
	/** Est-ce le client qui crée la partie et qui peut démarrer le jeu ? */
	boolean admin;
	
	/** Privé ou public (le serveur est-il enregistré sur la liste ?) */
	boolean privateServer;
	
	/** Bruitages des autres joueurs ? */
	boolean hearPlayers;
	
	/** Mes informations */
	Player me;
	
	/** Les joueurs (moi compris) */
	Map<Integer, Player> players = new TreeMap<Integer, Player>();
	
	/** Le message à envoyer sur le chat en cours de saisie */
	InputMenuItem chat;
	
	/** La planche de jeu */
	Board board = new Board(BOARD_WIDTH, BOARD_HEIGHT);
	
	/** Si une partie est en cours */
	boolean ingame = false;
	
	/** L'heure de démarrage du jeu (en ms) */
	long startTime;
	
	/** Position du curseur de navigation */
	int navX = 3, navY = 5;
	
	/** Position horizontale du curseur de déplacement de blocs */
	int blockX = 0;
	
	/** Position verticale du bloc en chute, ou du curseur de déplacement de blocs */
	int blockY = 4;
	
	/** Couleur du bloc en chute */
	int blockColor = 1;
	
	/** Numéro du joueur sélectionné */
	int playerSel = 1;
	
	/** Niveau du joueur */
	int level = 0;
	
	/** Temps restant pour chuter le bloc */
	int blockTime;
	
	/** Nombre de tours avant que le bloc soit posé */
	int blockDrop;
	
	/** Réserve de bonus de changement de bloc */
	int changes;
	
	/** Réserve de bonus d'échange */
	int switches;
	
	/** Réserve de bonus d'ajout de lignes */
	int adders;
	
	/** Réserve de bonus d'enlèvement de lignes */
	int removers;
	
	/** Réserve de bonus de bombe */
	int bombs;
	
	/** Réserve de bonus d'anéantissement du champ de jeu */
	int nukes;
	
	/** Compteur de bonus, remis à zéro en début de partie */
	int extras;
	
	/** Réserve de bonus de tremblements de terre */
	int quakes;
	
	/** Réserve de bonus de modification de couleurs */
	int flips;
	
	/** Si le prochain bloc posé est une bombe */
	boolean bomb = false;
	
	static {
		// Total weight of all bonuses, used as the bound of the draw in addBonus.
		int sum = 0;
		for (int i = 0; i < EXTRAPROBAS.length; i++)
			sum += EXTRAPROBAS[i];
		EXTRAPROBASUM = sum;
	}
	
	/**
	 * Crée un jeu et démarre son thread
	 */
	private Game(Main main) {
		this.main = main;
		this.chat = new InputMenuItem(this.main.rb.getString("chatinput"), "chat", null, null, null);
		this.chat.addMenuListener(this.main);
		this.thread = new Thread(this);
		this.thread.start();
	}
	
	/**
	 * Crée un jeu solo où on n'a personne à afficher
	 * @param main le main
	 * @param name le pseudonyme du joueur
	 */
	public static Game createSolo(Main main, String name) {
		Game game = new Game(main);
		game.admin = true;
		// Stored under key 0 in players. In solo, sock stays null, so haveAllPlayersFinished is
		// always true and stats are local.
		game.me = new Player(1, name);
		game.players.put(0, game.me);
		game.main.sayString(game.main.rb.getString("pressF2"));
		return game;
	}
	
	/**
	 * Crée un jeu serveur où on commence à écouter le réseau
	 * @param main le main
	 * @param nick le pseudonyme
	 */
	public static Game createServer(Main main, int gport, String nick, boolean privateServer, boolean hearPlayers)
		throws IOException
	{
		Game game = new Game(main);
		game.gport = gport;
		game.hearPlayers = hearPlayers;
		game.privateServer = privateServer;
		game.nick = nick;
		game.admin = true;
		game.server = new Server(gport);
		if (!privateServer)
			game.registerServer();
		// The hosting player also plays as a normal client of its own server, over loopback.
		game.connect("127.0.0.1", gport);
		game.main.sayString(game.main.rb.getString("pressF2"));
		return game;
	}
	
	/**
	 * Crée un jeu client où on se connecte sur le réseau
	 * @param main le main
	 * @param host l'hôte
	 * @param port le port
	 * @param nick le pseudonyme
	 */
	public static Game createClient(Main main, String host, int port, String nick, boolean hearPlayers)
		throws IOException
	{
		Game game = new Game(main);
		game.hearPlayers = hearPlayers;
		game.nick = nick;
		try {
			game.connect(host, port);
		} catch (IOException e) {
			// connexion refusée : arrêter le thread et fermer la socket
			game.thread = null;
			if (game.sock != null)
				game.sock.close();
			throw e;
		}
		return game;
	}
	
	/**
	 * Le thread qui fait le compte à rebours avant que le bloc ne chute
	 */
	public void run() {
		// Runs every 100 ms tick. blockTime counts down ticks until the block is dropped
		// automatically, and blockDrop counts down the fall. A fall set to 7 + blockY places the
		// block when it reaches 6, that is after blockY + 1 ticks. When it reaches 0 the next
		// block is drawn. A countdown that starts below 6 skips the placement and only draws a new
		// block.
		while (thread != null) {
			if (me != null && me.getState() == Player.STATE_INGAME) {
				blockTime--;
				if (blockDrop > 0) {
					blockDrop--;
					if (blockDrop == 6) {
						dropBlock();
					} else if (blockDrop == 0) {
						nextBlock();
					}
	 			} else if (blockTime <= 0 && blockDrop <= 0) {
	 				predropBlock();
	 			}
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				break;
			}
		}
	}
	
	/**
	 * Ferme la connexion
	 */
	public void close() {
		try {
			// The thread field doubles as the "open" flag. Later calls return at once, since close
			// can be reached from the reader thread, from a failed send and from Escape.
			if (thread == null)
				return;
			thread = null;
			main.game = null;
			main.sayString(main.rb.getString("connectionLost"));
			System.out.println("Closing socket");
			if (sock != null)
				sock.close();
			System.out.println("Closing input stream");
			if (br != null)
				br.close();
			System.out.println("Closing output stream");
			if (bw != null)
				bw.close();
			System.out.println("Closing server");
			if (server != null) {
				// A private server was never registered, so there is nothing to unregister.
				if (!privateServer)
					unregisterServer();
				server.close();
			}
			server = null;
			sock = null;
			br = null;
			bw = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Gère la communication dans un thread spécial
	 */
	public void handleConnection() {
		try {
			while (true) {
				String line = br.readLine();
				if (line == null) {
					System.out.println("The server has closed the connection");
					break;
				}
				try {
					// Server lines are "adduser <id> <nick>", "deluser <id>" or "<id> <data>".
					// Malformed numbers or missing tokens are logged and the line is skipped.
					if (line.startsWith("adduser")) {
						String[] tokens = line.split(" ");
						playerJoin(Integer.parseInt(tokens[1]), tokens[2]);
					} else if (line.startsWith("deluser")) {
						playerPart(Integer.parseInt(line.substring(8).trim()));
					} else {
						// données d'un joueur, sous la forme "id données"
						int spacePos = line.indexOf(' ');
						if (spacePos < 0)
							continue;
						String idStr = line.substring(0, spacePos).trim();
						if (!idStr.matches("^\\d+$"))
							continue;
						playerData(Integer.parseInt(idStr), line.substring(spacePos+1));
					}
				} catch (NumberFormatException e) {
					System.out.println("Invalid data: " + line);
				} catch (IndexOutOfBoundsException e) {
					System.out.println("Invalid data: " + line);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on end of stream and on read errors alike, so losing the server always tears
			// down the game.
			close();
		}
	}
	
	/**
	 * Connecte proprement en envoyant les procédures de bienvenue et obtenant l'id du client
	 */
	protected void connect(String host, int port) throws IOException {
		sock = new Socket(host, port);
		System.out.println("Connection established");
		br = new BufferedReader(new InputStreamReader(sock.getInputStream()));
		bw = new BufferedWriter(new OutputStreamWriter(sock.getOutputStream()));
		// Handshake: version, name, hello. The server answers "id <n>" or one of the "error …"
		// lines, which are turned into the matching exceptions.
		bw.write("version 1.0\r\n");
		bw.write("name " + nick + "\r\n");
		bw.write("hello\r\n");
		bw.flush();
		String response = br.readLine();
		if (response.equals("error version"))
			throw new ExceptionVersion();
		else if (response.equals("error name"))
			throw new ExceptionNickname();
		else if (response.equals("error full"))
			throw new ExceptionServerFull();
		else if (!response.matches("^id \\d+$"))
			throw new IOException("Invalid data");
		id = Integer.parseInt(response.substring(3).trim());
		me = new Player(nick, id);
		players.put(id, me);
		// The reader thread starts only after the handshake, so it never competes for the id
		// reply.
		new Thread(new Runnable() {
			public void run() {
				handleConnection();
			}
		}).start();
	}
	
	/**
	 * Réception de données depuis le réseau
	 * @param from l'identifiant du joueur qui envoie les données
	 * @param data les données concernées
	 */
	public void playerData(int from, String data) {
		// Messages come from other players through the server. Each substring offset is the
		// command length plus its space; for example "addline " is 8 characters. Effects aimed at
		// our id are applied, and the others only play a sound.
		if (data.equals("ingame")) {
			main.sayString(main.rb.getString("welcomeIngame"));
		} else if (data.equals("waiting")) {
			main.sayString(main.rb.getString("welcomeWaiting"));
		} else if (data.equals("start")) {
			startGame();
		} else if (data.equals("drop")) {
			if (hearPlayers)
				main.playSound("drop", 0.2f);
		} else if (data.equals("dropend")) {
			if (hearPlayers)
				main.playSound("dropend", 0.2f);
		} else if (data.equals("explode")) {
			if (hearPlayers)
				main.playSound("explode", 0.2f);
		} else if (data.startsWith("addline")) {
			int playerSel = Integer.parseInt(data.substring(8));
			if (me.getId() == playerSel)
				doAddLine();
			else if (hearPlayers)
				main.playSound("addline", 0.2f);
		} else if (data.startsWith("remline")) {
			int playerSel = Integer.parseInt(data.substring(8));
			if (me.getId() == playerSel)
				doRemoveLine();
			else if (hearPlayers)
				main.playSound("addline", 0.2f);
		} else if (data.startsWith("nukefield")) {
			int playerSel = Integer.parseInt(data.substring(10));
			if (me.getId() == playerSel)
				doNukeField();
			else if (hearPlayers)
				main.playSound("explode", 0.2f);
		} else if (data.startsWith("quake")) {
			int playerSel = Integer.parseInt(data.substring(6));
			if (me.getId() == playerSel)
				doQuake();
			else if (hearPlayers)
				main.playSound("explode", 0.2f);
		} else if (data.startsWith("flip")) {
			int playerSel = Integer.parseInt(data.substring(5));
			if (me.getId() == playerSel)
				doFlip();
			else if (hearPlayers)
				main.playSound("change", 0.2f);
		} else if (data.startsWith("bomb")) {
			int playerSel = Integer.parseInt(data.substring(5));
			if (me.getId() == playerSel)
				doBomb();
			else if (hearPlayers)
				main.playSound("change", 0.2f);
		} else if (data.startsWith("change")) {
			int playerSel = Integer.parseInt(data.substring(7));
			if (me.getId() == playerSel)
				changeBlock();
			else if (hearPlayers)
				main.playSound("change", 0.2f);
		} else if (data.startsWith("switch")) {
			String[] tok = data.split(" ");
			int playerSel = Integer.parseInt(tok[1]);
			if (me.getId() == playerSel)
				doSwitch(from, tok);
			else if (hearPlayers)
				main.playSound("switch", 0.2f);
		} else if (data.startsWith("finish")) {
			// un joueur a fini (perdu) sa partie
			String[] tok = data.split(" ");
			int score = Integer.parseInt(tok[1]);
			int clears = Integer.parseInt(tok[2]);
			int time = Integer.parseInt(tok[3]);
			Player np = players.get(from);
			if (np != null) {
				np.updateScore(score);
				np.updateClears(clears);
				np.updateTime(time);
				np.setState(Player.STATE_WAITING);
				if (from == playerSel) // si j'ai sélectionné le joueur qui vient de perdre, revenir à soi
					playerSel = me.getId();
			}
			if (hearPlayers)
				main.playSound("gameOver", 0.2f);
			// The round ends only once every player, including us, is waiting.
			if (haveAllPlayersFinished()) {
				ingame = false;
				sayStats();
			}
		} else if (data.equals("stats")) {
			ingame = false;
			sayStats();
		} else if (data.startsWith("say ")) {
			chatRecv(from, data.substring(4));
		}
	}
	
	/**
	 * Réception de demande de connexion du réseau
	 * @param number le numéro
	 * @param nick le pseudonyme
	 */
	public void playerJoin(int number, String nick) {
		Player np = new Player(number, nick);
		players.put(number, np);
		main.sayString(main.rb.getString("playerJoin").replace("%s", np.getName()), false);
		if (server != null && admin) {
			Server.Connection c = server.getConnection(number);
			if (c != null) {
				// On lui dit s'il est en train de jouer ou pas
				c.send("0 " + (ingame ? "ingame" : "waiting"));
			}
		}
	}
	
	/**
	 * Réception de demande de déconnexion du réseau
	 * @param number le numéro
	 */
	public void playerPart(int number) {
		Player p = players.remove(number);
		if (p == null)
			return;
		String pname = p.getName();
		main.sayString(main.rb.getString("playerPart").replace("%s", pname), false);
	}
	
	/**
	 * Envoi le message du chat édité
	 */
	public void chatSend() {
		if (sock == null)
			return;
		this.chatSend(chat.getValue());
		chat.setValue("");
		chat.setPosition(0);
	}
	
	/**
	 * Envoi un message via le chat
	 * @param message le message
	 */
	public void chatSend(String message) {
		// Echoes our own message locally, since the message goes to the server only through send.
		chatRecv(id, message);
		historyPtr = -1;
		send("say " + message);
	}
	
	/**
	 * Envoie des données sur le réseau
	 * @param data les données à envoyer
	 */
	public void send(String data) {
		// A no-op without a connection, so in solo the send calls in the bonus and game-over paths
		// do nothing. A write failure closes the whole game.
		if (bw == null || sock == null)
			return;
		try {
			bw.write(data + "\r\n");
			bw.flush();
		} catch (IOException e) {
			e.printStackTrace();
			this.close();
		}
	}
	
	/**
	 * Réception d'un message de chat à répercuter sur un joueur
	 * @param from l'identifiant du joueur
	 * @param message le message
	 */
	public void chatRecv(int from, String message) {
		String name = players.get(from).getName();
		String msg = main.rb.getString("say1").replace("%1", name).replace("%2", message);
		main.sayString(msg, false);
		history.add(msg);
	}
	
	/**
	 * Démarrage du jeu !
	 */
	public void startGame() {
		startTime = System.currentTimeMillis();
		// réinitialiser pour moi
		level = 0;
		me.reset();
		// réinitialiser pour les autres
		for (Player p : players.values())
			p.reset();
		// réinitialiser la planche de jeu
		board.clear();
		// tout le monde est maintenant en train de jouer
		me.setState(Player.STATE_INGAME);
		for (Player p : players.values())
			p.setState(Player.STATE_INGAME);
		flips = quakes = removers = adders = nukes = bombs = switches = changes = extras = 0;
		main.sayString(main.rb.getString("gamestarted"));
		main.sayString(main.rb.getString("level").replace("%d", String.valueOf(level + 1)), false);
		ingame = true;
		// faire descendre le premier bloc
		blockX = navX = 0;
		blockY = navY = BOARD_HEIGHT - 1;
		blockTime = -1;
		// Starting at 4 never passes through 6, so no block is placed. After 4 ticks nextBlock
		// draws the first color and sets blockTime.
		blockDrop = 4;
		bomb = false;
	}
	
	/**
	 * Obtient le joueur n°n (entre 0 et 9)
	 * @param n le numéro sur la liste
	 * @return le Player n°n
	 */
	public Player getNthPlayer(int n) {
		// players is a TreeMap, so n is the rank by ascending id. Out-of-range n returns null.
		if (n >= players.size())
			return null;
		Player p = null;
		Iterator<Player> it = players.values().iterator();
		for (int i = 0; i <= n; i++)
			p = it.next();
		return p;
	}
	
	/**
	 * Indique le n-ème joueur.
	 * @param n le numéro sur la liste
	 * @see #getNthPlayer(int)
	 */
	public void sayPlayer(int n) {
		Player p = getNthPlayer(n);
		if (p == null) {
			main.sayString(main.rb.getString("noplayerthere"));
		} else {
			main.sayString(main.rb.getString("state"+p.getState()).replace("%s", p.getName()));
		}
	}
	
	/**
	 * Sélectionne le n-ème joueur s'il est en train de jouer.
	 * @param n le numéro sur la liste
	 */
	public void selectPlayer(int n) {
		Player p = getNthPlayer(n);
		if (p == null || p.getState() != Player.STATE_INGAME)
			return;
		playerSel = p.getId();
		main.sayString(main.rb.getString("playerselected").replace("%s", p.getName()));
	}
	/**
	 * Annonce la case courante où pointe le curseur, avec le son,
	 */
	public void sayCurCell() {
		int n = board.get(navX, navY) & 0xFF;
		// Columns are lettered from A, and rows are numbered from the bottom. For example, navX =
		// 0 and navY = 4 gives "A1".
		String name = String.format("%c%d",
			(char) (navX + 'A'),
			BOARD_HEIGHT - navY);
		main.sayString(name);
		if (n > 0)
			main.playSound(String.valueOf(n));
	}
	
	/**
	 * Envoie la demande d'ajout de ligne
	 */
	public void sendAddLine() {
		if (adders <= 0)
			return;
		adders--;
		if (playerSel == me.getId())
			doAddLine();
		send("addline " + playerSel);
	}
	
	/**
	 * Envoie la demande d'enlèvement de ligne
	 */
	public void sendRemoveLine() {
		if (removers <= 0)
			return;
		removers--;
		if (playerSel == me.getId())
			doRemoveLine();
		send("remline " + playerSel);
	}
	
	/**
	 * Envoie la demande d'anéantissement du champ de jeu
	 */
	public void sendNukeField() {
		if (nukes <= 0)
			return;
		nukes--;
		if (playerSel == me.getId())
			doNukeField();
		send("nukefield " + playerSel);
	}
	
	/**
	 * Envoie la demande de tremblement de terre
	 */
	public void sendQuake() {
		if (quakes <= 0)
			return;
		quakes--;
		if (playerSel == me.getId())
			doQuake();
		send("quake " + playerSel);
	}
	
	/**
	 * Envoie la demande de retournement de champ
	 */
	public void sendFlip() {
		if (flips <= 0)
			return;
		flips--;
		if (playerSel == me.getId())
			doFlip();
		send("flip " + playerSel);
	}
	
	/**
	 * Envoie la demande de bombe
	 */
	public void sendBomb() {
		if (bombs <= 0)
			return;
		bombs--;
		if (playerSel == me.getId())
			doBomb();
		send("bomb " + playerSel);
	}
	
	/**
	 * Envoie un échange de plateau
	 * @param playerSel l'id du joueur auquel il envoie
	 * @param request s'il faut aussi lui demander son plateau en retour
	 */
	public void sendSwitch(int playerSel, boolean request) {
		// seule la demande consomme un bonus, pas la réponse
		if (request && switches <= 0)
			return;
		if (request)
			switches--;
		StringBuilder sb = new StringBuilder();
		// Wire format: "switch <target> <true|false> c0 … c24", with cells in row-major order
		// (index = y * BOARD_WIDTH + x). doSwitch reads the cells from token 3 onward.
		sb.append("switch ").append(playerSel).append(" ").append(request ? "true" : "false").append(" ");
		for (int i = 0; i < BOARD_WIDTH * BOARD_HEIGHT; i++) {
			int x = i % BOARD_WIDTH;
			int y = i / BOARD_WIDTH;
			sb.append(board.get(x, y)).append(" ");
		}
		send(sb.toString());
	}
	
	/**
	 * Effectue un échange de plateau
	 * @param from l'identifiant du joueur qui émet la demande
	 * @param tok les token de demandes (split by " ")
	 */
	public void doSwitch(int from, String[] tok) {
		int size = BOARD_WIDTH * BOARD_HEIGHT;
		// Messages too short to hold every cell are ignored.
		if (tok.length < 3 + size)
			return;
		int[] cells = new int[size];
		for (int i = 0; i < size; i++)
			cells[i] = Integer.parseInt(tok[3 + i]);
		// The reply is sent before the board is overwritten, so the requester receives our
		// previous board rather than its own.
		if (tok[2].equals("true")) {
			// cela signifie qu'on doit lui retourner notre plateau
			sendSwitch(from, false);
		}
		for (int i = 0; i < size; i++) {
			int x = i % BOARD_WIDTH;
			int y = i / BOARD_WIDTH;
			board.set(x, y, cells[i]);
		}
		main.playSound("switch");
	}
	
	/**
	 * Effectue un ajout de ligne par le bas, monte le jeu d'un niveau.
	 */
	public void doAddLine() {
		main.playSound("addline");
		// On commence par tout remonter d'une ligne
		for (int x = 0; x < BOARD_WIDTH; x++) {
			for (int y = 0; y < BOARD_HEIGHT - 1; y++) {
				// Shifting up with anything still in the top row means the column overflows, which
				// ends the game.
				if (y == 0 && board.get(x, y) != 0) {
					// Partie finie
					gameOver();
					return;
				} else {
					board.set(x, y, board.get(x, y + 1));
				}
			}
		}
		// On va ensuite tirer au sort les couleurs
		List<Integer> prevColors = new ArrayList<Integer>(8);
		List<Integer> colors = new ArrayList<Integer>(8);
		int numColors = COLORS[Math.min(COLORS.length - 1, level)];
		for (int i = 1; i <= numColors; i++)
			colors.add(i);
		for (int x = 0; x < BOARD_WIDTH; x++) {
			// faire une liste de couleurs sans les adjacentes ni en haut.
			prevColors.clear();
			prevColors.addAll(colors);
			if (x > 0)
				prevColors.remove((Integer)(0xFF & board.get(x-1, BOARD_HEIGHT-1)));
			prevColors.remove((Integer)(0xFF & board.get(x, BOARD_HEIGHT-2)));
			int b = prevColors.get(rand.nextInt(prevColors.size()));
			board.set(x, BOARD_HEIGHT-1, b);
		}
	}
	
	/**
	 * Effectue un enlèvement de ligne par le bas
	 */
	public void doRemoveLine() {
		for (int x = 0; x < BOARD_WIDTH; x++) {
			for (int y = BOARD_HEIGHT - 1; y > 0; y--) {
				board.set(x, y, board.get(x, y - 1));
			}
			board.set(x, 0, 0);
		}
		main.playSound("addline");
	}
	
	/**
	 * Fait du prochain bloc posé une bombe
	 */
	public void doBomb() {
		main.playSound("change");
		bomb  = true;
	}
	
	/**
	 * Effectue un anéantissement du champ de jeu
	 */
	public void doNukeField() {
		main.playSound("explode");
		board.clear();
	}
	
	/**
	 * Effectue une modification aléatoire du champ de jeu
	 */
	public void doFlip() {
		main.playSound("change");
		int numColors = COLORS[Math.min(level, COLORS.length-1)];
		// delta is between 1 and numColors - 1, so every colored cell changes color while staying
		// in 1..numColors. For example, with 3 colors and delta 1, color 3 becomes 1. Empty cells
		// stay empty.
		int delta = 1 + rand.nextInt(numColors - 1);
		for (int x = 0; x < BOARD_WIDTH; x++) {
			for (int y = 0; y < BOARD_HEIGHT; y++) {
				int c = board.get(x, y);
				if (c == 0)
					continue;
				c = 1 + (c - 1 + delta) % numColors;
				board.set(x, y, c);
			}
		}
	}
	
	/**
	 * Effectue un séisme
	 */
	public void doQuake() {
		main.playSound("explode");
		for (int y = 0; y < BOARD_HEIGHT; y++) {
			// Each row is rotated left by its own delta from 0 to BOARD_WIDTH - 2. A delta of 0
			// leaves that row unchanged.
			int delta = rand.nextInt(BOARD_WIDTH - 1);
			int[] t = new int[BOARD_WIDTH];
			for (int x = 0; x < BOARD_WIDTH; x++)
				t[x] = board.get(x, y);
			for (int x = 0; x < BOARD_WIDTH; x++)
				board.set(x, y, t[(x + delta) % BOARD_WIDTH]);
		}
	}
	
	/**
	 * Changer le bloc en chute
	 */
	public void sendChangeBlock() {
		if (changes <= 0)
			return;
		changes--;
		if (playerSel == me.getId())
			changeBlock();
		send("change " + playerSel);
	}
	
	/**
	 * Change le bloc en chute
	 */
	public void changeBlock() {
		main.playSound("change");
		blockTime = -1;
		// 2 is below the placement value 6, so the falling block is discarded and a new one is
		// drawn 2 ticks later.
		blockDrop = 2;
	}
	
	/**
	 * Mettre à jour blockY en consultant le tableau de jeu
	 */
	public void updateCurBlock() {
		this.blockY = board.getTopMostFreeRow(this.blockX);
	}
	
	/**
	 * Envoie au son le bruitage de la couleur du bloc
	 */
	public void sayCurBlock() {
		main.playSound(String.valueOf(blockColor & 0xFF));
	}
	
	/**
	 * Prévenir tout le monde qu'on va poser un bloc
	 */
	public void predropBlock() {
		if (blockDrop > 0)
			return; // déjà en train de préparer à déposer un bloc
		updateCurBlock();
		// A negative row means the column is full, so the game ends instead of dropping.
		if (blockY < 0) {
			gameOver();
			return;
		}
		// Deeper rows take longer to fall. For example, blockY = 4 gives 11 ticks: 5 ticks until
		// the block lands, then 6 more ticks before the next block.
		blockDrop = 7 + blockY;
		main.playSound("drop");
		send("drop");
	}
	
	/**
	 * Poser le bloc sur le plateau, détecter les lignes qui tombent.
	 */
	public void dropBlock() {
		if (bomb) {
			// la bombe efface les cases autour du bloc
			bomb = false;
			// The bomb is not placed. It empties the 3×3 square around the target cell, clipped to
			// the board edges.
			for (int x = blockX - 1; x <= blockX + 1; x++) {
				if (x < 0 || x >= BOARD_WIDTH)
					continue;
				for (int y = blockY - 1; y <= blockY + 1; y++) {
					if (y < 0 || y >= BOARD_HEIGHT)
						continue;
					board.set(x, y, 0);
				}
			}
			main.playSound("explode");
			send("explode");
		} else {
			board.set(blockX, blockY, blockColor);
			int n = 0;
			int cleared = 0;
			// Vérifier s'il y a des lignes
			while ((n = board.check()) > 0)
				cleared += n & 0xFF;
			if (cleared > 0) {
				me.updateClears(cleared);
				// The count of removed blocks indexes SCORES, capped at the last entry. For
				// example, 4 blocks at level 0 give 35 * (0 + 2) = 70.
				me.updateScore(SCORES[Math.min(cleared, SCORES.length - 1)] * (level + 2));
				// One level per 15 cleared blocks. The level only ever rises here.
				int newLevel = me.getClears() / 15;
				if (this.level < newLevel) {
					this.level = newLevel;
					main.sayString(main.rb.getString("level").replace("%d", String.valueOf(level + 1)));
				}
				addBonus();
				main.playSound("explode");
				send("explode");
			} else {
				// Quick drops earn a multiplier. At level 0, blockTime starts at 300 ticks, so
				// dropping within the first 10 seconds gives 1 * 2 * 3 = 6 points. Below 200 ticks
				// the multiplier floors at 1.
				me.updateScore(SCORES[0] * (level + 2) * Math.max(1, blockTime / 100));
				main.playSound("dropend");
				send("dropend");
			}
		}
	}
	
	/**
	 * Ajouter potentiellement un bonus
	 */
	public void addBonus() {
		if (sock == null)
			return;
		// One chance in three of getting a bonus. addBonus returns without a bonus when there is
		// no socket, so solo games never get one.
		if (rand.nextInt(3) != 1)
			return;
		int n = rand.nextInt(EXTRAPROBASUM);
		// On doit identifier dans quelle partie de la roue on se trouve
		int i = 0;
		// Weighted draw over EXTRAPROBAS, whose entries sum to 38. For example, n = 12 goes 12 - 6
		// = 6, then 6 - 4 = 2, then stops at index 2.
		while (n >= EXTRAPROBAS[i])
			n -= EXTRAPROBAS[i++];
		// Shifts to 1-based so the index matches both LETTERS (index 0 is a space) and the cases
		// of addSingleBonus. The example above gives 3, which is 'C', a block change.
		i++;
		addSingleBonus(i);
		main.sayString("" + LETTERS.charAt(i));
		main.playSound("bonus", 0.6f);
	}
	
	/**
	 * Ajoute un bonus donné
	 * @param n le bonus
	 */
	public void addSingleBonus(int n) {
		// The numbering must stay aligned with LETTERS " ABCRWDFQ": A adders, B bombs, C changes,
		// R removers, W switches, D nukes, F flips, Q quakes. Any other value adds nothing.
		switch (n) {
		case 1: adders++; break;
		case 2: bombs++; break;
		case 3: changes++; break;
		case 4: removers++; break;
		case 5: switches++; break;
		case 6: nukes++; break;
		case 7: flips++; break;
		case 8: quakes++; break;
	    }
	}
	
	/**
	 * Préparer le bloc suivant
	 */
	public void nextBlock() {
		int numColors = COLORS[Math.min(level, COLORS.length-1)];
		this.blockColor = 1 + rand.nextInt(numColors);
		this.blockTime = TIMES[Math.min(level, TIMES.length-1)];
		updateCurBlock();
		sayCurBlock();
	}
	
	/**
	 * On annonce que j'ai perdu et que j'ai maintenant fini
	 * Potentiellement, je vais envoyer au serveur la fin de ma partie
	 */
	public void gameOver() {
		if (me != null) {
			// Elapsed game time in whole seconds. The stats show it as minutes and seconds.
			int time = (int) ((System.currentTimeMillis() - startTime)/1000);
			me.updateTime(time);
			me.setState(Player.STATE_WAITING);
			send("finished " + me.getScore() + " " + me.getClears() + " " + me.getTime());
		}
		main.playSound("gameOver");
		main.sayString(main.rb.getString("gameOver"));
		// On n'arrête pas la partie tant que tout le monde n'a pas fini
		if (haveAllPlayersFinished()) {
			ingame = false;
			sayStats();
			send("stats");
		} else {
			main.sayString(main.rb.getString("waitingForFinish"), false);
		}
	}
	
	/**
	 * Indiquer si tout le monde a fini ou pas.
	 */
	public boolean haveAllPlayersFinished() {
		if (sock == null)
			return true;
		boolean ok = true;
		for (Player p : players.values()) {
			// A single player still in game makes the result false.
			ok = ok && p.getState() == Player.STATE_WAITING;
			if (!ok)
				break;
		}
		return ok;		
	}
	
	/**
	 * Annonce les stats de chacun en réseau, ou les miennes seulement en solo
	 * (suivies du classement en ligne)
	 */
	public void sayStats() {
		StringBuilder sub = new StringBuilder();
		sub.append(main.rb.getString("statH")).append("\r\n");
		if (sock == null) {
			// ***** Partie solo
			sub.append(String.format(main.rb.getString("stat2"),
					me.getScore(),
					me.getClears(),
					me.getTime() / 60,
					me.getTime() % 60)).append("\r\n");
			int score = me.getScore();
			// Gérer le Best Personal Score
			if (score > bestScore) {
				sub.append(main.rb.getString("beatPersonalScore")
					.replace("%1", String.valueOf(score))
					.replace("%2", String.valueOf(bestScore))).append("\r\n");
				bestScore = score;
			} else {
				sub.append(main.rb.getString("yourPersonalScore")
					.replace("%2", String.valueOf(bestScore)))
					.append("\r\n");
			}
		} else {
			// ***** Partie réseau
			for (Player p : players.values()) {
				sub.append(String.format(main.rb.getString("stat1"),
						p.getName(),
						p.getScore(),
						p.getClears(),
						p.getTime() / 60,
						p.getTime() % 60)).append("\r\n");
			}
		}
		String msg = sub.toString();
		this.history.add(msg);
		this.historyPtr = -1;
		main.sayString(msg, false);
		// recevoir le classement online
		if (sock == null) {
			BufferedReader br = null;
			try {
				sub.setLength(0);
				// The name is URL-encoded as ISO-8859-1. The reply is expected to be our rank on
				// the first line, then 30 "name:score" lines.
				String urls = hfUrl.replace("%1", URLEncoder.encode(me.getName(), "iso-8859-1")).replace("%2", String.valueOf(me.getScore()));
				URL url = new URL(urls);
				br= new BufferedReader(new InputStreamReader(
					url.openStream()
				));
				int pos = Integer.parseInt(br.readLine());
				// Only ranks 1 to 30 are announced as a top-30 placement.
				if (pos >= 1 && pos <= 30)
					sub.append(main.rb.getString("winTop30").replace("%d", String.valueOf(pos))).append(".\r\n");
				sub.append(main.rb.getString("top30")).append(".\r\n");
				for (int i = 0; i < 30; i++) {
					String line = br.readLine();
					String[] a = line.split(":");
					sub.append(i + 1).append(". ").append(a[0]).append(" : ").append(a[1]).append(".\r\n");
				}
				msg = sub.toString();
				history.add(msg);
				historyPtr = -1;
				main.sayString(msg, false);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				try {
					if (br != null)
						br.close();
				} catch (IOException e) {
				}
			}
		}
	}
	
	/**
	 * Vérifie si on appuie sur une touche
	 * @param event la touche appuyée
	 */
	public void keyTyped(KeyEvent event) {
		if (me.getState() == Player.STATE_WAITING)
			chat.keyTyped(event);
	}
	
	/**
	 * Vérifie si on relâche une touche
	 * @param event la touche relâchée
	 */
	public void keyReleased(KeyEvent event) {
		if (me.getState() == Player.STATE_WAITING)
			chat.keyReleased(event);
	}
	
	/**
	 * Vérifie si une touche a été pressée
	 * @param event la touche pressée
	 */
	public void keyPressed(KeyEvent event) {
		int kc = event.getKeyCode();
		if (kc == KeyEvent.VK_PAGE_UP) {
			// historyPtr is -1 when no entry is selected. Page Up then starts from the newest
			// entry and wraps back to it past the oldest.
			historyPtr--;
			if (historyPtr < 0)
				historyPtr = history.size() - 1;
			if (historyPtr >= 0)
				main.sayString(history.get(historyPtr));
			return;
		} else if (kc == KeyEvent.VK_PAGE_DOWN) {
			if (historyPtr < 0)
				historyPtr = history.size() - 1;
			// Page Down stops at the newest entry instead of wrapping.
			historyPtr++;
			if (historyPtr >= history.size())
				historyPtr = history.size() - 1;
			if (historyPtr >= 0)
				main.sayString(history.get(historyPtr));
			return;
		} else if (kc == KeyEvent.VK_ESCAPE) {
			close();
			main.game = null;
			// et revenir au menu principal
			main.createNet.setExpanded(false);
			main.joinNet.setExpanded(false);
			main.newGame.setExpanded(false);
		} else if (event.getModifiers() == KeyEvent.CTRL_MASK && kc >= KeyEvent.VK_0 && kc <= KeyEvent.VK_9) {
			// Maps the digit keys so '1' becomes 0, '9' becomes 8 and '0' becomes 9.
			sayPlayer((kc - KeyEvent.VK_1 + 10) % 10);
			return;
		}
		if (me.getState() == Player.STATE_WAITING) {
			// F2 : l'administrateur démarre la partie
			if (admin && !ingame && kc == KeyEvent.VK_F2) {
				// Others start when they receive "start". The admin starts locally because its own
				// message is not handled here.
				send("start");
				startGame();
			}
			if (!event.isConsumed())
				chat.keyPressed(event);
		} else {
			// touches de jeu
			switch(kc) {
			case KeyEvent.VK_L:
			case KeyEvent.VK_NUMPAD6:
			case KeyEvent.VK_RIGHT:
				navX = blockX = Math.min(blockX + 1, BOARD_WIDTH - 1);
				updateCurBlock();
				sayCurCell();
				break;
			case KeyEvent.VK_K:
			case KeyEvent.VK_NUMPAD2:
			case KeyEvent.VK_DOWN:
				navY = Math.min(navY + 1, BOARD_HEIGHT - 1);
				sayCurCell();
				break;
			case KeyEvent.VK_J:
			case KeyEvent.VK_NUMPAD4:
			case KeyEvent.VK_LEFT:
				navX = blockX = Math.max(blockX - 1, 0);
				updateCurBlock();
				sayCurCell();
				break;
			case KeyEvent.VK_I:
			case KeyEvent.VK_NUMPAD8:
			case KeyEvent.VK_UP:
				navY = Math.max(navY - 1, 0);
				sayCurCell();
				break;
			case KeyEvent.VK_SPACE:
			case KeyEvent.VK_NUMPAD0:
			case KeyEvent.VK_ENTER:
				predropBlock();
				break;
			case KeyEvent.VK_U:
			case KeyEvent.VK_NUMPAD7:
			case KeyEvent.VK_TAB:
			case KeyEvent.VK_BACK_SPACE:
				// Indiquer où se trouvera le bloc à sa position actuelle
				updateCurBlock();
				sayCurBlock();
				break;
			case KeyEvent.VK_NUMPAD5:
			case KeyEvent.VK_O:
				sayCurCell();
				break;
			case KeyEvent.VK_S:
				main.sayString(String.valueOf(me.getScore()));
				break;
			case KeyEvent.VK_Z:
				main.sayString(String.valueOf(me.getClears()));
				break;
			case KeyEvent.VK_A:
				if (event.getModifiers() == KeyEvent.CTRL_MASK)
					main.sayString(String.valueOf(adders));
				else
					sendAddLine();
				break;
			case KeyEvent.VK_R:
				if (event.getModifiers() == KeyEvent.CTRL_MASK)
					main.sayString(String.valueOf(removers));
				else
					sendRemoveLine();
				break;
			case KeyEvent.VK_Q:
				if (event.getModifiers() == KeyEvent.CTRL_MASK)
					main.sayString(String.valueOf(quakes));
				else
					sendQuake();
				break;
			case KeyEvent.VK_W:
				if (event.getModifiers() == KeyEvent.CTRL_MASK)
					main.sayString(String.valueOf(switches));
				else
					sendSwitch(playerSel, true);
				break;
			case KeyEvent.VK_D:
				if (event.getModifiers() == KeyEvent.CTRL_MASK)
					main.sayString(String.valueOf(nukes));
				else
					sendNukeField();
				break;
			case KeyEvent.VK_C:
				if (event.getModifiers() == KeyEvent.CTRL_MASK)
					main.sayString(String.valueOf(changes));
				else
					sendChangeBlock();
				break;
			case KeyEvent.VK_F:
				if (event.getModifiers() == KeyEvent.CTRL_MASK)
					main.sayString(String.valueOf(flips));
				else
					sendFlip();
				break;
			case KeyEvent.VK_B:
				if (event.getModifiers() == KeyEvent.CTRL_MASK)
					main.sayString(String.valueOf(bombs));
				else
					sendBomb();
				break;
			case KeyEvent.VK_E:
				// niveau
				main.sayString(String.valueOf(level+1));
				break;
			}
			if (kc >= KeyEvent.VK_0 && kc <= KeyEvent.VK_9) {
				int n = (kc - KeyEvent.VK_1 + 10) % 10;
				if (event.getModifiers() == KeyEvent.CTRL_MASK)
					sayPlayer(n);
			    else
			    	selectPlayer(n);
			}
		}
	}
	
	/**
	 * Indiquer à la base de données que l'on a créé un serveur.
	 */
	private void registerServer() {
		try {
			String urls = hfServerRegisterUrl
				.replace("%1", "register")
				.replace("%2", URLEncoder.encode(this.nick, "iso-8859-1"))
				.replace("%3", String.valueOf(this.gport));
			URL url = new URL(urls);
			url.openStream().close();
		} catch (IOException e) {
			// ignored
		}
	}
	
	/**
	 * Indiquer à la base de données que le serveur a cessé.
	 */
	private void unregisterServer() {
		try {
			String urls = hfServerRegisterUrl
				.replace("%1", "unregister")
				.replace("%2", URLEncoder.encode(this.nick, "iso-8859-1"))
				.replace("%3", String.valueOf(this.gport));
			URL url = new URL(urls);
			url.openStream().close();
		} catch (IOException e) {
			// ignored
		}
	}
	
	/**
	 * Indiquer les hosts et les ports des serveurs ouverts (et non privés)
	 */
	public static Collection<RegisteredServer> getServerList() {
		List<RegisteredServer> list = new LinkedList<RegisteredServer>();
		BufferedReader br = null;
		try {
			URL url = new URL(hfServerListUrl);
			br = new BufferedReader(new InputStreamReader(url.openStream(), "iso-8859-1"));
			// The list starts with a count line, then one "host,nick,port,time" line per server.
			// If reading fails, the servers read so far are returned, possibly none.
			int count = Integer.parseInt(br.readLine().trim());
			for (int i = 0; i < count; i++) {
				String line = br.readLine().trim();
				String[] token = line.split(",");
				String host = token[0];
				String nick = token[1];
				int port = Integer.parseInt(token[2]);
				int time = Integer.parseInt(token[3]);
				list.add(new RegisteredServer(nick, host, port, time));
			}
		} catch (IOException e) {
			// On a été incapable de récupérer la liste
		} finally {
			try {
				if (br != null)
					br.close();
			} catch (IOException e) {
			}
		}
		return list;
	}
	
}
