package cyvavan.game;

import java.io.IOException;

/**
 * Exception used to indicate a version mismatch, or if the connection fail because the hostname is not a Magic Blocks server.
 */
public class ExceptionVersion extends IOException {
}
