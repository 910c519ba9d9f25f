// Stand-in: part of a Java client of Speech Dispatcher (speechd.ssip), which no registry serves.
package speechd.ssip;

/**
 * A failure reply from the server, or an I/O error talking to it.
 */
public class SSIPException extends Exception {
	public SSIPException(String message) {
		super(message);
	}

	public SSIPException(Throwable cause) {
		super(cause);
	}
}
