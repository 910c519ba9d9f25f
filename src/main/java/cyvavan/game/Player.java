/*
 * Holds one participant's id, name and running score, clear count and time, plus a state meant to
 * hold one of the two STATE constants. The update methods add to the totals, and reset zeroes
 * them.
 */
package cyvavan.game;

public class Player {
	public static final int STATE_WAITING = 0;
	public static final int STATE_INGAME = 1;
	
	int id;
	String name;
	int score, clears, time;
	int state;
	
	/**
	 * Does the same as the other constructor with the arguments swapped. The state starts at 0,
	 * which is STATE_WAITING.
	 */
	public Player(String name, int id) {
		this(id, name);
	}

	public Player(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getClears() {
		return clears;
	}

	public int getTime() {
		return time;
	}

	public int getScore() {
		return score;
	}

	/**
	 * Leaves id, name and state unchanged.
	 */
	public void reset() {
		time = 0;
		clears = 0;
		score = 0;
	}

	public void updateScore(int addscore) {
		score += addscore;
	}
	
	public void updateTime(int addtime) {
		time += addtime;
	}
	
	public void updateClears(int addclears) {
		clears += addclears;
	}

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}
}
