package cyvavan.game;

import java.io.IOException;

/**
 * Exception used to indicate the server is full.
 */
public class ExceptionServerFull extends IOException {
}
