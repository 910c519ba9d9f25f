/*
 * Record of a server's name, address, port and registration time, all set once by the constructor
 * and only read afterwards; getOpenTime returns the registration time.
 */
package cyvavan.game;

public class RegisteredServer {

	private final String name;
	private final String ip;
	private final int port;
	private final int regtime;

	public RegisteredServer(String name, String addr, int port, int time) {
		this.name = name;
		this.ip = addr;
		this.port = port;
		this.regtime = time;
	}

	public int getOpenTime() {
		return regtime;
	}

	public int getPort() {
		return port;
	}

	public String getName() {
		return name;
	}

	public String getIp() {
		return ip;
	}

}
