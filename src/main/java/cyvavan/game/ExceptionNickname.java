package cyvavan.game;

import java.io.IOException;

/**
 * Exception used to indicate there is another client with the same nickname on the server
 */
public class ExceptionNickname extends IOException {
}
