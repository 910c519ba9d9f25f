package cyvavan.accessibility;

import java.util.Properties;

/**
 * Wraps speech output through JAWS in the javajfwapi native library.
 */
public class JFW extends Speech
{
  static {System.loadLibrary("javajfwapi");}
  private static JFW obj = null;
  private JFW() {nativeInit();}
  @Override public void finalize() {nativeFree();}
  /** Get a reference to the speech synthesizer.
   *  The properties are ignored.
   */
  public static JFW getInstance(Properties p) {return getInstance();}
  /**
   * One shared instance is created on first use. The check and the creation are not synchronized.
   */
  public static JFW getInstance()
  {
    // create the shared JFW object if it does not exist
    if (obj == null) {obj = new JFW();}
    return obj;
  }
  private native void nativeInit();
  private native void nativeFree();
  /** Speak a string */
  public native boolean sayString(String s, boolean interrupt);
  /** Stop the current synthesizer
   */
  public native boolean stopSpeech();
  /** Run a script */
  public native boolean runScript(String script);
  /** Check if JAWS is active */
  public static native boolean isJawsActive();
  /**
   * Reports whether JAWS is running now, not just whether the library loaded.
   */
  public static boolean isAvailable() {return isJawsActive();}
  @Override public boolean isPausable() {return true;}
  public boolean setPaused(boolean value)
  {
    // JAWS has no resume here, so pausing stops the speech and unpausing does nothing.
    if(value) return stopSpeech();
    return true;
  }
  @Override public boolean isInterruptible() {return true;}
}
