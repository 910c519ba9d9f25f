/*
 * Wraps a Java Speech API synthesizer as a Speech. The constructor reads voice gender, age, name,
 * style, engine, pitch, pitch range, rate and volume from camelCase property names. It picks a
 * synthesizer for the default locale, or else for US English, then allocates and resumes it and
 * keeps it together with its properties object. getInstance hands out one shared instance built
 * from the first properties it sees. Speaking, cancelling and pausing go straight to the
 * synthesizer, while rate and volume go through the stored properties object.
 */
package cyvavan.accessibility;

import java.beans.PropertyVetoException;
import java.util.Locale;
import java.util.Properties;

import javax.speech.AudioException;
import javax.speech.Central;
import javax.speech.EngineException;
import javax.speech.synthesis.Synthesizer;
import javax.speech.synthesis.SynthesizerModeDesc;
import javax.speech.synthesis.SynthesizerProperties;
import javax.speech.synthesis.Voice;

public class JavaSpeechAPI extends Speech
{
  private Synthesizer synth = null;
  private SynthesizerProperties sp = null;
  /**
   * Set only when a construction succeeds, so a failed getInstance leaves it null and the next
   * call tries again; properties passed after the first success are ignored.
   */
  private static JavaSpeechAPI obj = null;
  public static Speech getInstance()
  {
    return getInstance(new Properties());
  }
  public static Speech getInstance(Properties p)
  {
    if(obj != null)
      return obj;
    try
    {
      obj = new JavaSpeechAPI(p);
    }
    catch(Exception e)
    {
      // Wraps the checked engine, audio and veto exceptions, so callers of getInstance need not
      // declare them.
      throw new RuntimeException(e);
    }
    return obj;
  }
  public JavaSpeechAPI(Properties p) throws java.lang.IllegalArgumentException, AudioException, EngineException, PropertyVetoException
  {
    int gender = Voice.GENDER_DONT_CARE;
    // Matching is case-insensitive, so "Male" works; an absent value becomes "null", which matches
    // no case, so the gender stays "don't care".
    String gname = p.getProperty("voiceGender","null").toLowerCase();
    if (gname.equals("male"))
    {
      gender = Voice.GENDER_MALE;
    }
    else if (gname.equals("female"))
    {
      gender = Voice.GENDER_FEMALE;
    }
    else if (gname.equals("neutral"))
    {
      gender = Voice.GENDER_NEUTRAL;
    }

    int age = Voice.AGE_DONT_CARE;
    gname = p.getProperty("voiceAge","null").toLowerCase();
    if (gname.equals("child"))
    {
      age = Voice.AGE_CHILD;
    }
    else if (gname.equals("teenager"))
    {
      age = Voice.AGE_TEENAGER;
    }
    else if (gname.equals("younger adult"))
    {
      age = Voice.AGE_YOUNGER_ADULT;
    }
    else if (gname.equals("adult") || gname.equals("middle adult"))
    {
      age = Voice.AGE_MIDDLE_ADULT;
    }
    else if (gname.equals("older adult"))
    {
      age = Voice.AGE_OLDER_ADULT;
    }
    else if (gname.equals("neutral"))
    {
      age = Voice.AGE_NEUTRAL;
    }


    String voicename = p.getProperty("voiceName",null);
    // An empty value or the literal text "null" counts as unset, so the Voice leaves the name open
    // for the engine to choose.
    if (voicename != null && (voicename.equals("") || voicename.equals("null")))
      voicename = null;
    String voicestyle = p.getProperty("voiceStyle",null);
    if (voicestyle != null && (voicestyle.equals("") || voicestyle.equals("null")))
      voicestyle = null;

    String engineid = p.getProperty("engine",null);
    if (engineid != null && (engineid.equals("") || engineid.equals("null")))
      engineid = null;

    // A null engine id leaves the choice of engine open among "general" mode synthesizers.
    SynthesizerModeDesc anyDesc = new SynthesizerModeDesc(engineid,"general",Locale.getDefault(), null, null);
    SynthesizerModeDesc anyUSDesc = new SynthesizerModeDesc(engineid,"general",Locale.US, null, null);
    Voice any = new Voice(voicename,gender,age,voicestyle);

    // fall back to US English if the default locale has no synthesizer
    Synthesizer synth = Central.createSynthesizer( anyDesc ) ;
    if (synth == null)
      synth = Central.createSynthesizer( anyUSDesc ) ;
    if (synth == null)
      throw new RuntimeException("Could not find synthesizer");

    synth.allocate() ;
    try
    {
      // default the voice to the synth
      SynthesizerProperties sp = synth.getSynthesizerProperties();
      sp.setVoice(any);

      // now we can set the pitch, rate, etc from the java "properties"
      float pitch = (float)Double.parseDouble(p.getProperty("pitch", "-1"));
      float pitchrange = (float)Double.parseDouble(p.getProperty("pitchRange", "-1"));
      float rate = (float)Double.parseDouble(p.getProperty("rate", "-1"));
      float volume = (float)Double.parseDouble(p.getProperty("volume", "-1"));
      if (pitch > 0) { sp.setPitch(pitch); }
      if (pitchrange > 0) { sp.setPitchRange(pitchrange); }
      if (rate > 0) { sp.setSpeakingRate(rate); }
      if (volume > 0) { sp.setVolume(volume); }

      // might get an illegal state exception...
      synth.resume() ;
      // If this does not have an exception assign it to this object
      this.synth = synth;
      this.sp = sp;
    }
    finally
    {
      // A setup that fails after the allocation releases the engine again.
      if (this.synth == null)
        synth.deallocate();
    }
  }
  public boolean stopSpeech()
  {
    // Drops the current and queued text but leaves the paused or resumed state unchanged.
    synth.cancelAll();
    return true;
  }
  public boolean isInterruptible() {return true;}
  public boolean isPausable() {return true;}
  public boolean setPaused(boolean value)
  {
    try
    {
      if(value) synth.pause();
      else synth.resume();
    }
    catch(AudioException e)
    {
      return false;
    }
    return true;
  }
  public boolean sayString(String s, boolean interrupt)
  {
    if (interrupt)
      stopSpeech();

    synth.speakPlainText(s,null);

    return true;
  }
  @Override public boolean isRateAdjustable() {return true;}
  /**
   * Caches the rate; -1 means not yet read, so the first getRate truncates the engine's float
   * rate, and setRate updates the cache only when the change is not vetoed.
   */
  private int curRate = -1;
  public int getRate()
  {
    if(curRate < 0)
      curRate = (int)(sp.getSpeakingRate());
    return curRate;
  }
  public boolean setRate(int rate)
  {
    try
    {
      sp.setSpeakingRate(rate);
      curRate = rate;
    }
    catch(PropertyVetoException e)
    {
      return false;
    }
    return true;
  }
  @Override public boolean isVolumeAdjustable() {return true;}
  /**
   * The engine keeps volume as a float from 0.0 to 1.0; 0.75 reads as 75, and setVolume(75) stores
   * 0.75f, with 100.0f avoiding integer division.
   */
  @Override public int getVolume() {return (int)(100*sp.getVolume());}
  @Override public boolean setVolume(int percent)
  {
    try
    {
      sp.setVolume(percent/100.0f);
    } catch (PropertyVetoException e) {return false;}
    return true;
  }
  @Override public int getMinVolume() {return 0;}
  @Override public int getMaxVolume() {return 100;}
  @Override public int getMinRate() {return 100;}
  @Override public int getMaxRate() {return 270;}

  @Override public void finalize() throws Exception
  {
    stopSpeech();
    synth.deallocate();
  }

}
