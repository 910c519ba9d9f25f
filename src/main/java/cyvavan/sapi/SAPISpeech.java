/*
 * Binds the Speech interface to native code through JNI and exposes one lazily created shared
 * instance. Its constructor loads the native library and then calls sapiInit, throwing a
 * RuntimeException when that returns false. Speaking, pausing, rate and volume calls go straight
 * to native methods, while fixed methods report volume limits of 0 to 100 and rate limits of -10
 * to 10.
 */
package cyvavan.sapi;

import cyvavan.accessibility.Speech;

public class SAPISpeech extends Speech
{
    public static synchronized SAPISpeech getInstance()
    {
        // The synchronized method stops two threads from both seeing null, which would construct
        // two instances and initialize the native library twice.
        if(inst == null) inst = new SAPISpeech();
        return inst;
    }

    private static SAPISpeech inst = null;

    private SAPISpeech()
    {
        super();

        // The native methods below are implemented in this library
        System.loadLibrary("easysapi");

        if(!sapiInit())
            throw new RuntimeException("Couldn't initialize SAPI");
    }

    // Releases the native SAPI resources
    @SuppressWarnings("deprecation")
    public void finalize()
    {
        sapiFree();
    }

    private native boolean sapiInit();
    private native void sapiFree();
    public native boolean sayString(String txt, boolean interrupt);
    public native boolean sayStringXML(String txt, boolean interrupt);
    public native boolean isSpeaking();
    public native boolean setPaused(boolean pause);
    public native boolean isPaused();
    public native boolean setRate(int rate);
    public native int getRate();
    public native boolean setVolume(int vol);
    public native int getVolume();

    public boolean isPausable() { return true; }
    public boolean isInterruptible() { return true; }
    public boolean isVolumeAdjustable() { return true; }
    public boolean isRateAdjustable() { return true; }
    public int getMinVolume() { return 0; }
    public int getMaxVolume() { return 100; }
    public int getMinRate() { return -10; }
    public int getMaxRate() { return 10; }
}
