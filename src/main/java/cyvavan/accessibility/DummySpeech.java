/*
 * Accepts every speech and stop request and reports success without doing anything.
 */
package cyvavan.accessibility;

public class DummySpeech extends Speech {

    @Override
    public boolean sayString(String text, boolean interrupt) {
        return true;
    }

    public boolean stopSpeech() {
        return true;
    }

    
}
