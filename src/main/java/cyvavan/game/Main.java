package cyvavan.game;

import java.awt.AWTKeyStroke;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.Set;

import cyvavan.accessibility.Speech;
import cyvavan.audio.AudioManager;
import cyvavan.audio.Channel;
import cyvavan.audio.ChannelGroup;
import cyvavan.audio.Sample;
import cyvavan.audio.Sound;
import cyvavan.audio.Stream;
import cyvavan.mbmenu.AbstractMenuItem;
import cyvavan.mbmenu.InputMenuItem;
import cyvavan.mbmenu.Menu;
import cyvavan.mbmenu.MenuItem;
import cyvavan.mbmenu.MenuListener;
import cyvavan.mbmenu.ToggleMenuItem;

/**
 * Main class used as the entry point of the program.
 */
public class Main extends WindowAdapter implements KeyListener, MenuListener {
	/**
	 * The instance of the audio manager used to create audio groups and samples.
	 */
	static AudioManager mgr = null;
	/**
	 * The speech instance used to play speech.
	 */
	static Speech speech = null;
	/**
	 * Used to store the current IP address of the computer, once calculated.
	 */
	static String currentIp = null;
	/**
	 * Path where information like configuration and score may be saved.
	 */
	static File appdir = null;
	
	/**
	 * Application entry point.
	 * @param args command line parameters
	 * @throws Exception when error
	 */
	public static void main(String[] args) throws Exception {
		new Main();
	}
	
	/**
	 * Gets the path where information like configuration files and scores may be saved.
	 * Used to be able to find the files after the application is moved (the working directory may not be the correct one).
	 * @return the path where configuration files may be loaded/saved
	 */
	public File getApplicationRootPath() {
		// The code-source path is URL-decoded (for example %20 becomes a space). Cutting after the
		// last '/' drops the jar file name: "/home/u/mb/game.jar" gives "/home/u/mb/".
		String path = URLDecoder.decode(getClass().getProtectionDomain().getCodeSource().getLocation().getFile());
		String folder = path.substring(0, 1 + path.lastIndexOf('/'));
		if(System.getProperty("os.name").toLowerCase().trim().contains("windows")) {
			// On Windows this turns "/C:/mb/" into "C:\mb\".
			folder = folder.substring(1).replace('/','\\');
		}
		return new File(folder);
	}

	/**
	 * Main window of the program.
	 */
	Frame win;
	/**
	 * Used to get language strings.
	 */
	ResourceBundle rb;
	/**
	 * Used to get language strings used to build the menu.
	 */
	ResourceBundle rb2;
	/**
	 * The music group used to control the volume or pause all music.
	 */
	ChannelGroup music;
	/**
	 * The sound effect group used to control the volume or pause all the sound effects.
	 */
	ChannelGroup fx;
	/**
	 * The channel of the background music, if one is playing. This is null if there is no music.
	 */
	Channel musicChan;
	/**
	 * The root menu.
	 */
	Menu menu;
	/**
	 * The menu used to create a multiplayer game.
	 */
	Menu createNet;
	/**
	 * The menu used to connect to a game.
	 */
	Menu joinNet;
	/**
	 * The menu used to create a solo game.
	 */
	Menu newGame;
	/**
	 * The menu used to enter an adress and port and connect to a server.
	 */
	Menu enterIp;
	/**
	 * The menu used to choose a server from a list.
	 */
	Menu selectList;
	/**
	 * The menu item used to go back in a sub-menu.
	 */
	MenuItem back;
	/**
	 * The IP field of the connect menu.
	 */
	InputMenuItem ip1;
	/**
	 * The port field of the connect menu.
	 */
	InputMenuItem port1;
	/**
	 * The nickname field in the connect menu.
	 */
	InputMenuItem pseudo1;
	/**
	 * The ip field in the server creation menu.
	 */
	InputMenuItem ip2;
	/**
	 * The port field in the server creation menu.
	 */
	InputMenuItem port2;
	/**
	 * The nickname field in the server creation menu.
	 */
	InputMenuItem pseudo2;
	/**
	 * The nickname field in the solo menu.
	 */
	InputMenuItem pseudo3;
	/**
	 * The field used to indicate if the server is public or private.
	 */
	ToggleMenuItem privateServer;
	/**
	 * The item used to toggle if messages and low-priority sound effects should be heard in the client menu.
	 */
	ToggleMenuItem listen1;
	/**
	 * The item used to toggle if messages and low-priority sound effects should be heard in the server menu.
	 */
	ToggleMenuItem listen2;
	/**
	 * The instance of the game.
	 */
	Game game = null;
	/**
	 * Used to cache sound samples so that they don't have to reload them.
	 */
	Map<String, Sample> samples = new HashMap<String, Sample>();
	/**
	 * The instance of the OGG stream used to load the background music.
	 */
	Stream musicSmp;
	/**
	 * The nickname of the player.
	 */
	String nick;
	/**
	 * The port used for the last connection or server creation.
	 */
	int port;
	
	// Options
	/**
	 * The audio buffer size, in milliseconds.
	 */
	int bufsize = 64;
	/**
	 * The audio sampling frequency.
	 */
	int sampleRate = 44100;
	/**
	 * The language string used to select a translation from lang_XX.properties file and menuinterf_XX.properties file.
	 */
	String language = "auto";
	
	/**
	 * Create and execute the main window, and load audio and speech.
	 * @throws Exception
	 */
	public Main() throws Exception {
		// Find the application directory
		appdir = getApplicationRootPath();
		// Redirect stdout and stderr to a file
		PrintStream ps = new PrintStream(new FileOutputStream(new File(appdir, "stdout.txt")));
		// From here on, every println and printStackTrace goes to stdout.txt in appdir, not the
		// console.
		System.setOut(ps);
		System.setErr(ps);
		// Load config file
		String ip = "127.0.0.1";
		int soundVolume = 100; // 0 to 100
		int musicVolume = 75; // 0 to 100
		int speechVolume = -1; // negative means maximum volume
		int speechRate = 2;
		boolean musicOn = true;
		boolean privateServ = false;
		boolean listen = true;
		try {
			// Read file
			Properties p = new Properties();
			BufferedReader fs = new BufferedReader(new FileReader(new File(appdir, "config.ini")));
			p.load(fs);
			fs.close();
			// Copy values
			nick = p.getProperty("nick", nick);
			// The port defaults to 11088 when the key is missing. With no readable file it stays
			// 0, and the check below replaces it.
			port = Integer.parseInt(p.getProperty("port", "11088"));
			ip = p.getProperty("server", ip);
			bufsize = Integer.parseInt(p.getProperty("audioBufferMs", String.valueOf(bufsize)));
			sampleRate = Integer.parseInt(p.getProperty("audioSampleRate", String.valueOf(sampleRate)));
			soundVolume = Integer.parseInt(p.getProperty("soundVolume", String.valueOf(soundVolume)));
			musicVolume = Integer.parseInt(p.getProperty("musicVolume", String.valueOf(musicVolume)));
			musicOn = p.getProperty("musicOn", "true").equalsIgnoreCase("true");
			listen = p.getProperty("hearOtherPlayers", "true").equalsIgnoreCase("true");
			privateServ = p.getProperty("privateServer", "false").equalsIgnoreCase("true");
			speechVolume = Integer.parseInt(p.getProperty("voiceVolume", String.valueOf(speechVolume)));
			speechRate = Integer.parseInt(p.getProperty("voiceRate", String.valueOf(speechRate)));
			language = p.getProperty("language", language);
			Game.bestScore = Integer.parseInt(p.getProperty("personalRecord", String.valueOf(Game.bestScore)));
		} catch(IOException e) {
			// No readable config file: keep the defaults
		}
		// Set default locale
		if (!language.equalsIgnoreCase("auto")) Locale.setDefault(new Locale(language));
		// Read properties
		rb = ResourceBundle.getBundle("lang");
		// Both bundles use the default locale set just above, so the language must be applied
		// before these lookups.
		rb2 = ResourceBundle.getBundle("menuinterf");
		// Register Speech systems
		File ttsFile = new File(appdir, "ttscfg.properties");
		Properties tts = null;
		if(ttsFile.exists()) {
			try {
				BufferedReader fs = new BufferedReader(new FileReader(ttsFile));
				tts = new Properties();
				tts.load(fs);
				fs.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		speech = Speech.getInstance(tts);
		// Adjust voice volume
		if(speechVolume < 0) speechVolume = speech.getMaxVolume();
		// A negative configured volume was replaced by the maximum just above.
		speech.setVolume(speechVolume);
		// A rate of -100 or less resets to 0.
		if(speechRate <= -100) speechRate = 0;
		speech.setRate(speechRate);
		// Get the audio manager
		mgr = new AudioManager(sampleRate, bufsize/1000f);
		mgr.start();
		// Create two groups
		music = mgr.createGroup();
		fx = mgr.createGroup();
		// Set volume
		fx.setVolume(soundVolume / 100f);
		music.setVolume(musicVolume / 100f);
		// Build menu
		Menu.setStrings(rb2);
		menu = createMenu("mainmenu");
		newGame = createMenu("newGame");
		createNet = createMenu("createNet");
		joinNet = createMenu("joinNet");
		enterIp = createMenu("joinGameDirectEnterIp");
		selectList = createMenu("joinGameSelectInList");
		ip1 = createInputMenuItem("ipaddr", "joinGame");
		port1 = createInputMenuItem("port", "joinGame");
		pseudo1 = createInputMenuItem("pseudo", "joinGame");
		ip2 = createInputMenuItem("ipaddr2", "createGame");
		port2 = createInputMenuItem("port", "createGame");
		pseudo2 = createInputMenuItem("pseudo", "createGame");
		pseudo3 = createInputMenuItem("pseudo", "newGame");
		back = createMenuItem("goBack", "goBack");
		privateServer = createToggleMenuItem("togglePrivateServer", "createGame", privateServ);
		// A checked toggle means do not hear other players, the inverse of listen. It is saved
		// inverted as well.
		listen1 = createToggleMenuItem("toggleHearPlayers", "", !listen);
		listen2 = createToggleMenuItem("toggleHearPlayers", "createGame", !listen);
		// Configure menu
		createNet.add(ip2);
		createNet.add(port2);
		createNet.add(pseudo2);
		createNet.add(privateServer);
		createNet.add(listen2);
		createNet.add(createMenuItem("createnow", "createGame"));
		// The same back item is added to several menus; selectList also gets it when rebuilt.
		createNet.add(back);
		enterIp.add(ip1);
		enterIp.add(port1);
		joinNet.add(pseudo1);
		joinNet.add(listen1);
		enterIp.add(createMenuItem("joinnow", "joinGame"));
		enterIp.add(back);
		joinNet.add(selectList);
		joinNet.add(enterIp);
		joinNet.add(back);
		newGame.add(pseudo3);
		newGame.add(createMenuItem("newGame", "newGame"));
		newGame.add(back);
		menu.add(newGame);
		menu.add(joinNet);
		menu.add(createNet);
		menu.add(createMenuItem("exit", "exit"));
		menu.setExpanded(true);
		// Set default nickname
		if(nick == null) nick = rb.getString("defNick");
		// Ports below 1024, including the 0 left when no config was read, fall back to 11088.
		if(port < 1024) port = 11088;
		ip1.setValue(ip);
		ip2.setValue(ip);
		pseudo1.setValue(nick);
		pseudo2.setValue(nick);
		pseudo3.setValue(nick);
		port1.setValue(String.valueOf(port));
		port2.setValue(String.valueOf(port));
		// Load sound effects
		for(int i = 1;i <= 9;i++) getSample(String.valueOf(i));
		getSample("drop");
		getSample("dropend");
		getSample("switch");
		getSample("addline");
		getSample("move");
		getSample("explode");
		getSample("bonus");
		getSample("gameOver");
		getSample("change");
		// Play music
		if(musicOn) startMusic();
		// Create window
		win = new Frame("Alex Martin Magic Blocks v1.1");
		win.addWindowListener(this);
		win.addKeyListener(this);
		// With empty traversal sets, Tab and Shift+Tab reach keyPressed instead of moving focus.
		Set<AWTKeyStroke> set = Collections.emptySet();
		win.setFocusTraversalKeys( KeyboardFocusManager.FORWARD_TRAVERSAL_KEYS, set);
		win.setFocusTraversalKeys( KeyboardFocusManager.BACKWARD_TRAVERSAL_KEYS, set);
		// Show window
		win.pack();
		win.setVisible(true);
		// Say welcome string
		sayString(rb.getString("welcome"));
	}
	
	/**
	 * Utility method used to create a {@link InputMenuItem}.
	 * @param key The key of the language string to use for the default text
	 * @param action The value to use as {@link MenuItem#getActionCommand()}
	 * @return The instance of {@link InputMenuItem} created
	 */
	private InputMenuItem createInputMenuItem(String key, String action) {
		InputMenuItem inputMenuItem = new InputMenuItem(rb.getString(key), action, null);
		inputMenuItem.addMenuListener(this);
		return inputMenuItem;
	}
	
	/**
	 * Utility method used to create a {@link ToggleMenuItem}.
	 * @param key The key of the language string to use for the default text
	 * @param action The value to use as {@link MenuItem#getActionCommand()}
	 * @param initial true to enable the toggle initially, false if the toggle is initially disabled
	 * @return The instance of {@link ToggleMenuItem} created
	 */
	private ToggleMenuItem createToggleMenuItem(String key, String action, boolean initial) {
		ToggleMenuItem toggleMenuItem = new ToggleMenuItem(rb.getString(key), action, initial);
		toggleMenuItem.addMenuListener(this);
		return toggleMenuItem;
	}
	
	/**
	 * Utility method used to create a {@link MenuItem}.
	 * @param keyText The key of the language string to use for the default text
	 * @param action The value to use as {@link MenuItem#getActionCommand()}
	 * @return The instance of {@link MenuItem} created
	 */
	private MenuItem createMenuItem(String keyText, String action) {
		MenuItem menuItem = new MenuItem(rb.getString(keyText), action);
		menuItem.addMenuListener(this);
		return menuItem;
	}
	
	/**
	 * Utility method used to create a {@link Menu}.
	 * @param key The key of the language string to use for the default text
	 * @return The instance of {@link Menu} created
	 */
	private Menu createMenu(String key) {
		Menu menu = new Menu(rb.getString(key));
		menu.addMenuListener(this);
		return menu;
	}

	/**
	 * Called when the window is closing.
	 */
	public void windowClosing(WindowEvent e) {
		System.out.println("Closing game");
		// The game is closed before the settings are written.
		if(game != null) game.close();
		// save on the disk
		try {
			Properties p = new Properties();
			p.setProperty("personalRecord", String.valueOf(Game.bestScore));
			p.setProperty("hearOtherPlayers", listen1.getState() ? "false" : "true");
			p.setProperty("privateServer", privateServer.getState() ? "true" : "false");
			p.setProperty("language", language);
			p.setProperty("server", ip1.getValue());
			// This saves the port last used to join or create, not the current field text.
			p.setProperty("port", String.valueOf(port));
			p.setProperty("nick", nick);
			p.setProperty("audioBufferMs", String.valueOf(bufsize));
			// The volume is rounded back to a percentage, so a gain of 0.6999 is saved as 70.
			p.setProperty("soundVolume", String.valueOf(Math.round(fx.getVolume() * 100f)));
			p.setProperty("musicVolume", String.valueOf(Math.round(music.getVolume() * 100f)));
			// musicOn records whether music was playing at exit.
			p.setProperty("musicOn", musicChan != null ? "true" : "false");
			p.setProperty("voiceVolume", String.valueOf(speech.getVolume()));
			p.setProperty("voiceRate", String.valueOf(speech.getRate()));
			p.setProperty("audioSampleRate", String.valueOf(sampleRate));
			BufferedWriter os = new BufferedWriter(new FileWriter(new File(appdir, "config.ini")));
			p.store(os, "Settings");
			os.flush();
			os.close();
		} catch(IOException e1) {
			e1.printStackTrace();
		}
		System.exit(0);
	}
	
	/**
	 * Start the background music.
	 */
	public void startMusic() {
		try {
			musicSmp = mgr.loadStream(getClass().getResource("/music.ogg"));
			musicChan = music.loop(musicSmp);
		} catch(Exception e1) {
			e1.printStackTrace();
		}
	}
	
	/**
	 * Called when a key is pressed.
	 * Forwards the event to the game when the game is running.
	 * This also handle some special keys.
	 */
	public void keyPressed(KeyEvent e) {
		// The menu or the game sees each key first. A consumed event skips all the global keys
		// below.
		if(game == null) menu.keyPressed(e);
		else game.keyPressed(e);
		if(e.isConsumed()) return;
		int key = e.getKeyCode();
		// The checks compare modifiers exactly, so Shift combined with any other modifier matches
		// neither branch.
		int mods = e.getModifiers();
		if(game == null && key == KeyEvent.VK_F2) menuClicked("newGame");
		else if(key == KeyEvent.VK_F5) { // Decrease sound volume
			fx.setVolume(Math.max(0f, fx.getVolume() - 0.05f));
			playSound("move");
		} else if(key == KeyEvent.VK_F6) { // Increase sound volume
			fx.setVolume(Math.min(1f, fx.getVolume() + 0.05f));
			playSound("move");
		} else if(key == KeyEvent.VK_F7) { // Decrease music pitch (shift) or volume
			// The pitch is kept between 0.5 and 2.
			if(mods == KeyEvent.SHIFT_MASK && musicChan != null) musicChan.setPitch(Math.max(0.5f, musicChan.getPitch() - 0.05f));
			else music.setVolume(Math.max(0f, music.getVolume() - 0.05f)); // Decrease music volume
		} else if(key == KeyEvent.VK_F8) { // Increase music pitch (shift) or volume
			if(mods == KeyEvent.SHIFT_MASK && musicChan != null) musicChan.setPitch(Math.min(2f, musicChan.getPitch() + 0.05f));
			else music.setVolume(Math.min(1f, music.getVolume() + 0.05f)); // Increase music volume
		} else if(key == KeyEvent.VK_F9) { // Activate/deactivate music
			playSound("move");
			// A null musicChan means no music is playing, so F9 starts or stops it.
			if(musicChan == null) startMusic();
			else {
				musicChan.stop();
				musicChan = null;
			}
		} else if(key == KeyEvent.VK_F12) { // Increase speech volume/rate
			// Increase rate
			if(mods == KeyEvent.SHIFT_MASK && speech.isRateAdjustable()) {
				// The step is a twentieth of the range, at least 1: a range of 0 to 100 gives 5,
				// and 0 to 10 gives 1. The result is clamped and then spoken as a percentage of
				// the range, so 55 of 0 to 100 is "55%".
				int d = Math.max(1, (speech.getMaxRate() - speech.getMinRate()) / 20);
				speech.setRate(Math.max(speech.getMinRate(), Math.min(speech.getMaxRate(), speech.getRate() + d)));
				int p = (int)Math.round(100.0 * (speech.getRate() - speech.getMinRate()) / (speech.getMaxRate() - speech.getMinRate()));
				sayString(p + "%");
			}
			// Increase volume
			else if(mods == 0 && speech.isVolumeAdjustable()) {
				int d = Math.max(1, (speech.getMaxVolume() - speech.getMinVolume()) / 20);
				speech.setVolume(Math.min(speech.getMaxVolume(), Math.max(speech.getMinVolume(), speech.getVolume() + d)));
				int p = (int)Math.round(100.0 * (speech.getVolume() - speech.getMinVolume()) / (speech.getMaxVolume() - speech.getMinVolume()));
				sayString(p + "%");
			}
		} else if(key == KeyEvent.VK_F11) { // Decrease speech volume/rate
			// Decrease rate
			if(mods == KeyEvent.SHIFT_MASK && speech.isRateAdjustable()) {
				int d = Math.max(1, (speech.getMaxRate() - speech.getMinRate()) / 20);
				speech.setRate(Math.max(speech.getMinRate(), Math.min(speech.getMaxRate(), speech.getRate() - d)));
				int p = (int)Math.round(100.0 * (speech.getRate() - speech.getMinRate()) / (speech.getMaxRate() - speech.getMinRate()));
				sayString(p + "%");
			}
			// Decrease volume
			else if(mods == 0 && speech.isVolumeAdjustable()) {
				int d = Math.max(1, (speech.getMaxVolume() - speech.getMinVolume()) / 20);
				speech.setVolume(Math.min(speech.getMaxVolume(), Math.max(speech.getMinVolume(), speech.getVolume() - d)));
				int p = (int)Math.round(100.0 * (speech.getVolume() - speech.getMinVolume()) / (speech.getMaxVolume() - speech.getMinVolume()));
				sayString(p + "%");
			}
		}
	}

	/**
	 * Called when a key is released.
	 * Forwards the event to the game when the game is running.
	 */
	public void keyReleased(KeyEvent e) {
		if(game == null) menu.keyReleased(e);
		else game.keyReleased(e);
	}
	
	/**
	 * Called when a key is typed.
	 * Forwards the event to the game when the game is running.
	 */
	public void keyTyped(KeyEvent e) {
		if(game == null) menu.keyTyped(e);
		else game.keyTyped(e);
	}

	/**
	 * Called when a menu is clicked.
	 * @param sender the {@link AbstractMenuItem} that send the event.
	 */
	public void menuClicked(AbstractMenuItem sender) {
		menuClicked(sender.getActionCommand());
	}

	/**
	 * Called when a menu is clicked.
	 * @param cmd the action associated with the item
	 */
	public void menuClicked(String cmd) {
		playSound("move");
		if(cmd.equals("exit")) {
			// This saves the settings and exits; the event argument is not used.
			windowClosing(null); 
		} else if(cmd.equals("newGame")) {
			nick = pseudo3.getValue();
			pseudo2.setValue(nick);
			pseudo1.setValue(nick);
			game = Game.createSolo(this, nick);
		} else if(cmd.startsWith("joinDef")) { // Join a server chosen in the list
			// The command is "joinDef ip port" as built in menuSelectionChanged; split on spaces,
			// s[1] is the address and s[2] the port.
			String[] s = cmd.split(" ");
			ip1.setValue(s[1]);
			port1.setValue(s[2]);
			menuClicked("joinGame");
		} else if(cmd.equals("joinGame")) {
			// Join server with the specified parameters
			try {
				port = Integer.parseInt(port1.getValue());
				nick = pseudo1.getValue();
				game = Game.createClient(this, ip1.getValue(), port, nick, !listen1.getState());
				listen2.setState(listen1.getState());
				pseudo2.setValue(nick); // Copy the nickname
				pseudo3.setValue(nick);
				port2.setValue(String.valueOf(port));
			} catch(ExceptionVersion e) {
				// These IOException subclasses must be caught before IOException itself; Java
				// rejects the reverse order.
				sayString(rb.getString("errorVersion"));
			} catch(ExceptionNickname e) {
				sayString(rb.getString("errorNickname"));
			} catch(ExceptionServerFull e) {
				sayString(rb.getString("errorServerFull"));
			} catch(IOException e) {
				sayString(rb.getString("errorConnection"));
			}
		} else if(cmd.equals("createGame")) {
			// Create server
			try {
				port = Integer.parseInt(port2.getValue());
				nick = pseudo2.getValue();
				game = Game.createServer(this, port, nick, privateServer.getState(), !listen2.getState());
				listen1.setState(listen2.getState());
				pseudo1.setValue(nick); // Copy the nickname
				pseudo3.setValue(nick);
				port1.setValue(String.valueOf(port));
			} catch(IOException e) {
				e.printStackTrace();
				sayString(rb.getString("errorCreatingServer"));
			}
		} else if(cmd.equals("goBack")) {
			// Going back closes the innermost expanded submenu first.
			if(enterIp.isExpanded()) enterIp.setExpanded(false);
			else if(selectList.isExpanded()) selectList.setExpanded(false);
			else {
				joinNet.setExpanded(false);
				createNet.setExpanded(false);
			}
			menuSelectionChanged(menu, -1);
		} else if(cmd.equals("chat") && game != null) {
			game.chatSend();
		}
	}
	
	/**
	 * Play a sound once using the specified volume.
	 * @param name the name of the ogg file, excluding the .ogg and the directory
	 * @param volume the volume of the sound
	 */
	public void playSound(String name, float volume) {
		Sample smp = getSample(name);
		// The volume is set on the channel returned once playback has started.
		if(smp != null) fx.play(smp).setVolume(volume);
	}
	
	/**
	 * Play a sound once.
	 * @param name the name of the ogg file, excluding the .ogg and the directory
	 */
	public void playSound(String name) {
		Sample smp = getSample(name);
		if(smp != null) fx.play(smp);
	}
	
	/**
	 * Load a sample from the JAR resources and cache it if it don't exists.
	 * @param name the name of the ogg file, excluding the .ogg and the directory
	 * @return The instance of the {@link Sample} loaded
	 */
	public Sample getSample(String name) {
		// Only samples that loaded are cached; missing or unreadable names are looked up and
		// logged again on every call.
		if(samples.containsKey(name)) return samples.get(name);
		try {
			System.out.printf("Loading %s.ogg... ", name);
			URL url = getClass().getResource("/" + name + ".ogg");
			if(url == null) {
				System.out.println("failed (not found)");
				return null;
			}
			Sample smp = mgr.loadSample(url);
			if(smp != null) {
				samples.put(name, smp);
				System.out.println("OK");
			} else System.out.println("failed (format)");
			return smp;
		} catch(Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Say a string using speech.
	 * @param msg The message/string to say
	 * @param interrupt True if the string must interrupt current speech, false indicate to wait until all previous string are finished to speak
	 */
	public void sayString(String msg, boolean interrupt) {
		// Speech is created on demand if this runs before the constructor sets it up.
		if(speech == null) speech = Speech.getInstance();
		speech.sayString(msg, interrupt);
	}
	
	/**
	 * Say a string using speech.
	 * The text will interrupt previous speech.
	 * @param msg The message/string to say
	 */
	public void sayString(String msg) {
		sayString(msg, true);
	}

	public void menuChanged(AbstractMenuItem item) {
		sayString(item.getShortString());
	}

	public void menuSelectionChanged(AbstractMenuItem item,int mode) {
		// Each time selectList opens, it is rebuilt from the current server list. The method then
		// returns without the usual speech and sound.
		if(item == selectList && mode == 1) {
			selectList.clear();
			Collection<RegisteredServer> sl = Game.getServerList();
			for(RegisteredServer srv: sl) {
				// getOpenTime is divided by 60 and truncated, so 150 gives 2.
				int min = srv.getOpenTime() / 60;
				MenuItem mi = new MenuItem(rb.getString("serveritem").replace("%1", srv.getName()).replace("%2", String.valueOf(min)), "joinDef " + srv.getIp() + " " + srv.getPort());
				mi.addMenuListener(this);
				selectList.add(mi);
			}
			selectList.add(back);
			sayString(rb.getString("servercount").replace("%d", String.valueOf(sl.size())));
			return;
		} else if(((Menu)item).getSelectedItem() == ip2) {
			// Selecting the ip2 field fills it with the external address.
			ip2.setValue(getCurrentIP());
		}
		sayString(item.getLongString());
		playSound("move");
	}

	public void menuUpdated(AbstractMenuItem item) {
		sayString(item.getLastUpdateString());
	}

	public void menuHelp(AbstractMenuItem item) {
		sayString(item.getHelpString());
	}

	public void menuError(AbstractMenuItem item,int code) {
	}
	
	public String getCurrentIP() {
		if(currentIp != null) return currentIp;
		InputStream is = null;
		try {
			URL url = new URL("http://www.whatismyip.com/automation/n09230945.asp");
			is = url.openStream();
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String ip = reader.readLine();
			if (ip == null) throw new IOException("Empty answer");
			ip = ip.trim();
			currentIp = ip;
			return ip;
		} catch (IOException e) {
			e.printStackTrace();
			return "127.0.0.1";
		} finally {
			try {
				if (is != null) is.close();
			} catch (IOException e) {
			}
		}
	}
}
