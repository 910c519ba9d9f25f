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

/** This has the same API as JavaSpeechAPI, with lowercase property names.
 */
public class JSAPI extends Speech
{
  private Synthesizer synth = null;
  public JSAPI(Properties p) throws java.lang.IllegalArgumentException, AudioException, EngineException, PropertyVetoException
  {
    int gender = Voice.GENDER_DONT_CARE;
    // The property names are lowercase here, unlike in JavaSpeechAPI. An absent value becomes
    // "null", which matches no case, so gender and age stay "don't care".
    String gname = p.getProperty("voicegender","null").toLowerCase();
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
    gname = p.getProperty("voiceage","null").toLowerCase();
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


    // An empty value or the text "null" is treated the same as an absent property, so it does not
    // constrain the voice or engine lookup.
    String voicename = p.getProperty("voicename",null);
    if (voicename != null && (voicename.equals("") || voicename.equals("null")))
      voicename = null;
    String voicestyle = p.getProperty("voicestyle",null);
    if (voicestyle != null && (voicestyle.equals("") || voicestyle.equals("null")))
      voicestyle = null;

    String engineid = p.getProperty("engine",null);
    if (engineid != null && (engineid.equals("") || engineid.equals("null")))
      engineid = null;

    SynthesizerModeDesc anyDesc = new SynthesizerModeDesc(engineid,"general",Locale.getDefault(), null, null);
    SynthesizerModeDesc anyUSDesc = new SynthesizerModeDesc(engineid,"general",Locale.US, null, null);
    Voice any = new Voice(voicename,gender,age,voicestyle);

    // fall back to US English if the default locale has no synthesizer
    Synthesizer synth = Central.createSynthesizer( anyDesc ) ;
    // A RuntimeException is thrown when neither the default locale nor US English has a
    // synthesizer.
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
      float pitchrange = (float)Double.parseDouble(p.getProperty("pitchrange", "-1"));
      float rate = (float)Double.parseDouble(p.getProperty("rate", "-1"));
      float volume = (float)Double.parseDouble(p.getProperty("volume", "-1"));
      // Only positive values are applied, so zero or a negative value keeps the synthesizer's own
      // setting.
      if (pitch > 0) { sp.setPitch(pitch); }
      if (pitchrange > 0) { sp.setPitchRange(pitchrange); }
      if (rate > 0) { sp.setSpeakingRate(rate); }
      if (volume > 0) { sp.setVolume(volume); }

      // might get an illegal state exception...
      synth.resume() ;
      // If this does not have an exception assign it to this object
      this.synth = synth;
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
    try
    {
      // Pauses around cancelAll so that queued speech is dropped without output in between, then
      // resumes. An AudioException is ignored and the result is still true.
      synth.pause();
      synth.cancelAll();
      synth.resume();
    } catch (AudioException e) { }
    return true;
  }
  public boolean sayString(String s, boolean interrupt)
  {
    if (interrupt)
      stopSpeech();

    // Queues the text and returns at once, without waiting for it to be spoken.
    synth.speakPlainText(s,null);

    return true;
  }
  public void finalize() throws Exception
  {
    stopSpeech();
    synth.deallocate();
  }

}
