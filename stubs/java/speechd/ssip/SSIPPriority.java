// Stand-in: part of a Java client of Speech Dispatcher (speechd.ssip), which no registry serves.
package speechd.ssip;

/**
 * The priorities of SSIP messages.
 */
public enum SSIPPriority {
	IMPORTANT, MESSAGE, TEXT, NOTIFICATION, PROGRESS
}
