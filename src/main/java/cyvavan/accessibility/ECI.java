package cyvavan.accessibility;

import com.sun.jna.Native;
import com.sun.jna.Pointer;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

/** This is a java wrapper class around the ECI lib.
 * The wrapped version might differ.
 */
public class ECI extends Speech
{

  //****** wrap the native library: The library name is eci in order to match a single dll on every platform
  static {Native.register("eci");}

  // Set the parameters
  /** Gender of the voice. The language and the speaker determine which gender values are permitted. Possible values are:
       0 = male
       1 = female */
  private final static int GENDER = 0;//eciGender;
  /** Size of the head. Larger heads have lower formants. Smaller heads have higher formants.
  Valid range is 25 to 400
   */
  private final static int HEADSIZE = 1;//eciHeadSize;
  /** Basic pitch of the voice, measured in hertz. Valid range is 40 to 422.  */
  private final static int PITCH = 2;//eciPitchBaseline;
  /** Pitch fluctuation. The higher the value, the more intonation you hear. Valid range is 0 to 100.  */
  private final static int PITCH_FLUCTUATION = 3;//eciPitchFluctuation;
  /** [OPTIONAL] Roughness sets the amount of random, glottal irregularity in the voice. Valid range is 0 to 100. Note: some languages do not support this option.    */
  private final static int ROUGHNESS = 4;//eciRoughness;
  /** [OPTIONAL] Breathiness sets the amount of noise in the glottal signal. Valid range is 0 to 100. Note: some languages do not support this option.   */
  private final static int BREATHINESS = 5;//eciBreathiness;
  /** The number of words per minute to be spoken. */
   private final static int SPEED = 6;//eciSpeed;
  /** The volume. */
  private final static int VOLUME = 7;//eciVolume;

  // General:
  /** Speak and otherwise process annotations. 1 = on, 0 = off */
  private final static int ANNOTATION_PROCESSING = 1;//eciProcessAnnotations;
  /** Spelling mode: whether the engine identifies capital letters when speaking text. */
  private final static int SPELLING_MODE = 2;//eciSpellingMode;
   /** spellingMode values */
  public final static int SPELLING_OFF = 0;
  public final static int SPELLING_LETTERS = 1;
  public final static int SPELLING_ALL = 2;
     // Specifies the language of a channel.
  private final static int LANGUAGE = 9;//eciLanguageDialect;

  /** Value of the GENDER parameter when the voice is male. Defines a male voice of average size and pitch. */
  public final static int GENDER_MALE = 0;
 /** Value of the GENDER parameter when the voice is female. Defines a female voice of average size and pitch. */
  public final static int GENDER_FEMALE = 1;

  //values of eciLanguageDialect i.e., language
  /** General American English. */
  public final static int eciGeneralAmericanEnglish = 65536;
  /** British English. */
  public final static int eciBritishEnglish = 65537;
  /** Castilian Spanish. */
  public final static int eciCastilianSpanish = 131072;
  /** Mexico’s Spanish. */
  public final static int eciMexicanSpanish = 131073;
  /** Standard French (from France). */
  public final static int eciStandardFrench = 196608;
  /** Canadian French. */
  public final static int eciCanadianFrench = 196609;
  /** Standard German. */
  public final static int eciStandardGerman = 262144;
  /** Standard Italian. */
  public final static int eciStandardItalian = 327680;
  /** Continental Mandarin Chinese. */
  public final static int eciMandarinChinese = 393216;
  /** Same as eciMandarinChinese. */
  public final static int eciMandarinChineseGB = 393216;
  /** Continental Mandarin with PinYin. */
  public final static int eciMandarinChinesePinYin = 393472;
  /** Continental Mandarin, UCS encoding. */
  public final static int eciMandarinChineseUCS = 395264;
  /** Taiwanese Mandarin */
  public final static int eciTaiwaneseMandarin = 393217;
  /** Same as eciTaiwaneseMandarin. */
  public final static int eciTaiwaneseMandarinBig5 = 393217;
  /** Taiwanese Mandarin with ZhuYin. */
  public final static int eciTaiwaneseMandarinZhuYin = 393473;
  /** Taiwanese Mandarin with PinYin. */
  public final static int eciTaiwaneseMandarinPinYin = 393729;
  /** Taiwanese Mandarin, UCS encoding. */
  public final static int eciTaiwaneseMandarinUCS = 395265;
  /** Brazilian Portuguese. */
  public final static int eciBrazilianPortuguese = 458752;
  /** Standard Japanese. */
  public final static int eciStandardJapanese = 524288;
  /** Same as eciStandardJapanese. */
  public final static int eciStandardJapaneseSJIS = 524288;
  /** Standard Japanese, UCS encoding. */
  public final static int eciStandardJapaneseUCS = 526336;
  /** Standard Finnish. */
  public final static int eciStandardFinnish = 589824;
  /** Standard (South) Korean. */
  public final static int eciStandardKorean = 655360;
  /** Same as eciStandardKorean. */
  public final static int eciStandardKoreanUHC = 655360;
  /** Standard (South) Korean, UCS encoding. */
  public final static int eciStandardKoreanUCS = 657408;
  /** Standard Cantonese. */
  public final static int eciStandardCantonese = 720896;
  /** Same as eciStandardCantonese. */
  public final static int eciStandardCantoneseGB = 720896;
  /** Standard Cantonese, UCS encoding. */
  public final static int eciStandardCantoneseUCS = 722944;
  /** Hong Kong Cantonese. */
  public final static int eciHongKongCantonese = 720897;
  /** Same as eciHongKongCantonese. */
  public final static int eciHongKongCantoneseBig5 = 720897;
  /** Hong Kong Cantonese, UCS encoding. */
  public final static int eciHongKongCantoneseUCS = 722945;
  /** Standard Dutch. */
  public final static int eciStandardDutch = 786432;
  /** Standard Norwegian. */
  public final static int eciStandardNorwegian = 851968;
  /** Standard Swedish. */
  public final static int eciStandardSwedish = 917504;
  /** Standard Danish. */
  public final static int eciStandardDanish = 983040;
  //************** wrap the language stuff

  // language codes mapped to ECI language values
  private static final Map<String, Integer> languages = new HashMap<String, Integer>();
  /**
   * Filled once when the class loads and only read afterwards. Codes are matched exactly, so
   * "en-GB" finds British English but "en-gb" or "en_GB" does not.
   */
  static
  {
    languages.put("en", eciGeneralAmericanEnglish);
    languages.put("en-GB", eciBritishEnglish);
    languages.put("es", eciCastilianSpanish);
    languages.put("es-MX", eciMexicanSpanish);
    languages.put("fr", eciStandardFrench);
    languages.put("fr-CA", eciCanadianFrench);
    languages.put("de", eciStandardGerman);
    languages.put("it", eciStandardItalian);
    languages.put("pt", eciBrazilianPortuguese);
    languages.put("ja", eciStandardJapanese);
    languages.put("fi", eciStandardFinnish);
    languages.put("no", eciStandardNorwegian);
    languages.put("sv", eciStandardSwedish);
  }
  /**
   * Returns -1 for a code with no entry, and -1 makes init fall back to the engine's default
   * language.
   */
  private static int getLanguage(String l)
  {
    if(languages.containsKey(l))
      return languages.get(l);
    //else no match
    return -1;
  }
  /**
   * Tries the language joined to the country first, then the language alone. For example, Canada
   * French gives "fr-CA" and British English, while Switzerland French finds no "fr-CH" and falls
   * back to "fr". Returns -1 when neither matches.
   */
  private static int getLanguage(Locale l)
  {
    final String lang = l.getLanguage(), country = l.getCountry();
    int result = -1;
    // The result test is always true at this point, so the combined code is always tried first.
    // With an empty country the key ends in "-" and matches nothing, so the plain language code is
    // used.
    if(lang != null && country != null && result == -1)
     result = getLanguage(lang + "-" + country);
    if(lang != null && result == -1)
     result = getLanguage(lang);
    //else no match
    return result;
  }


  private static native Pointer eciNew();
  private static native Pointer eciNewEx(int language);
  private static native Pointer eciDelete(Pointer ptrHandle);
  private static native int eciSetParam(Pointer ptrHandle, int /* Param */ param, int iValue);
  private static native int eciGetParam(Pointer ptrHandle, int /* Param */ param);
  private static native int eciSetVoiceParam(Pointer ptrHandle, int iVoice, /*eciParam*/int param, int iValue);
  private static native int eciGetVoiceParam(Pointer ptrHandle, int iVoice, /*eciParam*/int param);
  private static native boolean eciAddText(Pointer ptrHandle, String pText);
  private static native boolean eciSynthesize(Pointer ptrHandle);
  private static native boolean eciSetOutputFilename(Pointer ptrHandle, String filename);
  private static native boolean eciPause(Pointer ptrHandle, boolean value);
  private static native boolean eciStop(Pointer ptrHandle);
  private static native boolean eciSpeaking(Pointer ptrHandle);
  private static native boolean eciSynchronize(Pointer ptrHandle);


//***** Below are java methods
  /** Create a Speech instance. Properties can include: language=auto, or 0xlanguage, or a language code such as "en" or "en-GB", gender, rate, pitch, pitchFluctuation, headSize, breathiness, roughness
   * For instance {"language=auto", "gender=male", "rate=250", "pitch=205", "pitchFluctuation=80", "headSize=90", "breathiness=80", "roughness=20"}
   */
  public static Speech getInstance(Properties p) {
    // read all of the properties...
    String language = "auto";
    // A value of -1 means "not given". Each setting is applied only when it is zero or above, so a
    // negative value in the properties also leaves the engine default in place.
    int rate = -1;
    int gender = -1;
    int pitch = -1;
    int pitch_fluct = -1;
    int roughness = -1;
    int breathiness = -1;
    int head_size = -1;

    if (p != null) {
      language = p.getProperty("language", language);
      // A value that is not an integer throws NumberFormatException from here, before any engine
      // is created.
      rate = Integer.parseInt(p.getProperty("rate", "-1"));
      pitch = Integer.parseInt(p.getProperty("pitch", "-1"));
      pitch_fluct = Integer.parseInt(p.getProperty("pitchFluctuation", "-1"));
      head_size = Integer.parseInt(p.getProperty("headSize", "-1"));
      breathiness = Integer.parseInt(p.getProperty("breathiness", "-1"));
      roughness = Integer.parseInt(p.getProperty("roughness", "-1"));
      // get the gender name (empty if not found)
      String gname = p.getProperty("gender","").toLowerCase().trim();
      // The gender text is lowercased and trimmed, so " Male " matches. Any other text leaves
      // gender at -1 and the engine default is kept.
      if (gname.equals("male")) {
        gender = GENDER_MALE;
      } else if (gname.equals("female")) {
        gender = GENDER_FEMALE;
      }
    }


    ECI synth = null;
    // "auto" uses the default locale of the JVM. A value starting with "0x" is decoded as hex, so
    // "0x10000" gives 65536, which is General American English. Any other value is looked up as a
    // language code.
    if (language != null && language.equals("auto")) {
      Locale loc = Locale.getDefault();
      synth = new ECI(loc);
    } else if (language != null && language.startsWith("0x")) {
      // an explicit language code
      synth = new ECI(Integer.decode(language));
    } else if (language != null) {
      synth = new ECI(language);
    } else {
      synth = new ECI();
    }
    // Gender is applied before head size and pitch. The gender constants describe a voice of
    // average size and pitch, so setting gender after them could replace those values.
    if (gender >= 0) {
      synth.setVoiceGender(gender);
    }
    if (head_size >= 0) {
      synth.setHeadSize(head_size);
    }
    if (roughness >= 0) {
      synth.setRoughness(roughness);
    }
    if (breathiness >= 0) {
      synth.setBreathiness(breathiness);
    }
    if (pitch_fluct >= 0) {
      synth.setPitchFluctuation(pitch_fluct);
    }
    if (pitch >= 0) {
      synth.setPitch(pitch);
    }
    if (rate >= 0) {
      synth.setRate(rate);
    }
    return synth;
  }
  /**
   * Native handle returned by eciNew or eciNewEx. Every call below passes it to the library.
   */
  private Pointer ptr;
  /**
   * Create a [wrapped] ECI engine with the default language
   */
  public ECI() {
    init(-1);
  }
  /**
   * Create a [wrapped] ECI engine specifying any language listed in the ECI docs
   * @param language as specified in the ECI docs
   */
  public ECI(int language) {
    init(language);
  }
  /**
   * Create a [wrapped] ECI engine from a language code such as "en" or "en-GB"
   * @param language the language code; unknown codes use the default language
   */
  public ECI(String language) {
    init(getLanguage(language));
  }
  /**
   * Create a [wrapped] ECI engine for the language of the given locale
   * @param language the locale; unknown locales use the default language
   */
  public ECI(Locale language) {
    init(getLanguage(language));
  }

  /**
   * A negative language asks for the engine's default language through eciNew. Zero or above is
   * passed unchanged to eciNewEx.
   */
  private void init(int language) {
    if (language < 0) {
      ptr = eciNew();
    } else {
      ptr = eciNewEx(language);
    }
    // initial engine parameters
    eciSetParam(ptr, 0, 1);
    // Engine parameters 0 and 8 are set to 1 on every new channel, before any text is added.
    eciSetParam(ptr, 8, 1);
  }

  /** Releases the native channel. */
  @Override public void finalize() {
    eciDelete(ptr);
  }

  /** [PORTABLE]     Call to send text to a channel. */
  public boolean addText(String text) {
    return eciAddText(ptr, text);
  }
  /** [PORTABLE]     Use this method to synthesize the information passed to a channel by eciAddText.
   * Output goes to the specified output device or file
   */
  public boolean synthesize() {
    return eciSynthesize(ptr);
  }
  /** [PORTABLE]     Specifies a file for PCM output. Must be set before text is added.
   */
  public boolean setOutputFilename(String filename) {
    return eciSetOutputFilename(ptr, filename);
  }
  /**   [PORTABLE]     Causes a channel to start and stop audio output. If channel is      processing text or is stopped, nothing happens.      If channel is speaking pauseOn begins immediate pause.      If channel is paused pauseOn is ignored. pauseOff resumes the paused speech.      If channel is waiting between calls to eciSynthesize,      pauseOn is ignored. pauseOff sets flag that will immediately pause subsequent speech.
   * Note that pause() is different from cancel. Cancel stops TTS immediately and forgets about the text
   * that is buffered.
   */
  public boolean setPaused(boolean value) {
    return eciPause(ptr, value);
  }
  /** [PORTABLE]     Stops audio output on a channel and clears any buffered text and audio. Channel is then in a "waiting" state.
   * Note that pause() is different from cancel. Cancel stops TTS immediately and forgets about the text
   * that is buffered.
   */
  public boolean stopSpeech() {
    return eciStop(ptr);
  }
  /** [PORTABLE]     This method queries a channel to see if it is currently busy processing requests.
   */
  public boolean isSpeaking() {
    return eciSpeaking(ptr);
  }
  /** [PORTABLE]     This method waits for any text, synthesis, or playback to complete.
   * This method is blocking.
   */
  public boolean join() {
    return eciSynchronize(ptr);
  }




  /** Sets how capital letters are spoken, see SPELLING_OFF, SPELLING_LETTERS and SPELLING_ALL.
   * Returns true if the engine accepted the value.
  */
  public boolean setSpellingMode(int mode) {
    // The engine returns a value from the set call, and the setting counts as accepted only when
    // that value equals the one requested. All the setters below use the same test.
    return (mode == eciSetParam(ptr, SPELLING_MODE, mode));
  }

  /** Gets the spelling mode for this channel */
  public int  getSpellingMode() {
    return eciGetParam(ptr, SPELLING_MODE);
  }


  /** Turns processing of annotations embedded in the text on or off.
   */
  public void setAnnotationsProcessing(boolean process)
  {
    eciSetParam(ptr, ANNOTATION_PROCESSING, process ? 1 : 0);
  }
  /** Check whether annotation processing is turned on. */
  public boolean areAnnotationProcessed() {return eciGetParam(ptr, ANNOTATION_PROCESSING)>0;}

  /** Defines the language of text to synthesize, from the language of the given locale.
   * Returns false if the locale has no matching language or the engine rejected it.
*/
  public boolean setLanguage(Locale l)
  {
    int lang = getLanguage(l);
    if(lang >= 0)
      return lang == eciSetParam(ptr, LANGUAGE, lang);
    return false;
  }
   /** Defines the language of text to synthesize, from a language code such as "en" or "en-GB".
   * Returns false if the code is unknown or the engine rejected it.
*/
  public boolean setLanguage(String l)
  {
    int lang = getLanguage(l);
    if(lang >= 0)
      return lang == eciSetParam(ptr, LANGUAGE, lang);
    return false;
  }
  /** Defines the language of text to synthesize, as one of the eci language values.
   * Returns true if the engine accepted the value.
*/
  public boolean setLanguage(int lang)
  {
    return lang == eciSetParam(ptr, LANGUAGE, lang);
  }

  /** Sets an engine parameter. Returns true if the engine accepted the value.
  */
  public boolean setParam(int param, int value) {

    return (value == eciSetParam(ptr, param, value));

  }

  /** Gets an engine parameter */
  public int  getParam(int param ) {
    return eciGetParam(ptr, param);
  }

   /** Sets a parameter of the current voice. Returns true if the engine accepted the value.
  */
  public boolean setVoiceParam(int param, int value)
  {
    // Voice 0 is used for every voice parameter in this class.
    return (value == eciSetVoiceParam(ptr, 0, param, value));
  }
  /** Gets a parameter of the current voice */
  public int getVoiceParam(int param)
  {
    return eciGetVoiceParam(ptr, 0, param);
  }

  /** Sets the rate of speech in words per minute.
    */
  public boolean setRate(int rate)
  {
    return (rate == eciSetVoiceParam(ptr, 0, SPEED, rate));
  }

  /** Returns the speech rate in words per minute. */
  public int getRate()
  {
    return eciGetVoiceParam(ptr, 0, SPEED);
  }

  /** Sets the baseline pitch. Value is in Hertz. */
  public boolean setPitch(int newPitch)
  {
    return (newPitch == eciSetVoiceParam(ptr, 0, PITCH, newPitch));
  }

  /** Returns  the baseline pitch. Value is in Hertz. */
  public int getPitch()
  {
    return eciGetVoiceParam(ptr, 0, PITCH);
  }

  /** Sets pitch fluctuation. Range is 0-100. */
  public boolean setPitchFluctuation(int newPitchFluct)
  {
    return (newPitchFluct == eciSetVoiceParam(ptr, 0, PITCH_FLUCTUATION, newPitchFluct));
  }

  /** Returns pitch fluctuation. Range is 0-100. */
  public int getPitchFluctuation()
  {
    return eciGetVoiceParam(ptr, 0, PITCH_FLUCTUATION);
  }

  /** Sets the output volume.
   */
  public boolean setVolume(int newVolume)
  {
    return (newVolume == eciSetVoiceParam(ptr, 0, VOLUME, newVolume));
  }

  /** Returns the output volume. */
  public int getVolume()
  {
    return eciGetVoiceParam(ptr, 0, VOLUME);
  }


  /** Sets the breathiness of the current voice. Range of values are from 0 to 100. */
  public boolean setBreathiness(int newBreathiness)
  {
    return (newBreathiness == eciSetVoiceParam(ptr, 0, BREATHINESS, newBreathiness));
  }

  /** Returns a breathiness parameter. Range of values are from 0 to 100.  */
  public int getBreathiness()
  {
    return eciGetVoiceParam(ptr, 0, BREATHINESS);
  }

  /** Sets the roughness of the current voice. Range of values is from 0 to 100. */
  public boolean setRoughness(int newRoughness)
  {
    return (newRoughness == eciSetVoiceParam(ptr, 0, ROUGHNESS, newRoughness));
  }

  /** Returns the roughness parameter. Range of values is from 0 to 100. */
  public int getRoughness()
  {
    return eciGetVoiceParam(ptr, 0, ROUGHNESS);
  }

  /** The size of the head. The valid range of values is between 25% and 400%  */
  public boolean setHeadSize(int newHeadSize)
  {
    return (newHeadSize == eciSetVoiceParam(ptr, 0, HEADSIZE, newHeadSize));
  }

  /** The size of the head. The valid range of values is between 25% and 400%. */
  public int getHeadSize()
  {
    return eciGetVoiceParam(ptr, 0, HEADSIZE);
  }

  /** Gender of the voice, which can be male or female:
   * <p> GENDER_MALE (0) =&gt; male voice of average [head] size and pitch
    * <p> GENDER_FEMALE (1) =&gt; female voice of average [head] size and pitch
    */
  public boolean setVoiceGender(int newGender)
  {
    return (newGender == eciSetVoiceParam(ptr, 0, GENDER, newGender));
  }


  /** Returns the gender of the voice, which can be male or female: 0=male, 1=female. */
  public int getVoiceGender()
  {
    return eciGetVoiceParam(ptr, 0, GENDER);
  }

  //************ java properties
  public boolean isInterruptible() {return true;}
  public boolean isPausable() {return true;}
  public boolean isVolumeAdjustable() {return true;}
  public boolean isRateAdjustable() {return true;}
  /**
   * These limits describe this wrapper to callers of Speech. The setters do not check values
   * against them; the engine decides what it accepts.
   */
  public int getMinRate() {return 120;}
  public int getMaxRate() {return 380;}
  public int getMinVolume() {return 1;}
  public int getMaxVolume() {return 65535;}
  public int getMinPitch() {return 40;}
  public int getMaxPitch() {return 422;}
  public int getMinPitchFluctuation() {return 0;}
  public int getMaxPitchFluctuation() {return 100;}
  public int getMinBreathiness() {return 0;}
  public int getMaxBreathiness() {return 100;}
  public int getMinRoughness() {return 0;}
  public int getMaxRoughness() {return 100;}

  //*************
  public boolean sayString(String s, boolean interrupt)
  {
    // With interrupt set, buffered text and audio are cleared before the new text is queued. The
    // text is synthesized only when it was added to the channel.
    if(interrupt)
      eciStop(ptr);
    return eciAddText(ptr, s) && eciSynthesize(ptr);
  }
}
