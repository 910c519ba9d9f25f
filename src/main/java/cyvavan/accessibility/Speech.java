package cyvavan.accessibility;

import java.lang.reflect.Method;
import java.util.Properties;

/**
 * Speech module.
 * 
 * This class provides a common interface for different speech libraries.
 * Besides the interface can provide detection, if support for individual functions are present.
 * An application that uses this API can use the capabilities detection functions to adjust some inputs (for example in a dialog where the user can select an option allowed by a given speech library).
 * 
 * The default implementation in this file creates a dummy object that only does nothing.
 * The getInstance functions analyse the properties object and creates instance of a derived class instead (commonly creating a static Speech member variable and doing nothing other then calling this getInstance function on startup will be sufficient for most speech libraries to work).
 */
public class Speech{
	/**
	 * The current implementation provides funcions for increasing the speech rate.
	 * @return false.
	 */
	public boolean isRateAdjustable(){return false;}
	
	/**
	 * Sets the speech rate of the voice.
	 * @param rate value from getMinRate to getMaxRate (for some implementations).
	 * @return false.
	 */
	public boolean setRate(int rate){return false;}
	
	/**
	 * Gets the current speech rate of this voice.
	 * @return -1.
	 */
	public int getRate(){return -1;}
	
	/**
	 * The current implementation provides funcion to change volume of speech.
	 * @see isRateAdjustable
	 * @return false.
	 */
	public boolean isVolumeAdjustable(){return false;}
	
	/**
 	 * Sets the volume.
	 * @param volume Value from getMinVolume to getMaxVolume (for some implementations).
	 * @return false.
	 */
	public boolean setVolume(int volume){return false;}
	
	/**
	 * Get the current volume.
	 * @return -1.
	 */
	public int getVolume(){return -1;}
	
	/**
	 * Get the minimum volume value allowed for the setVolume function.
	 * @return 0.
	 */
	public int getMinVolume(){return 0;}
	
	/**
	 * Get the maximum volume value allowed for the setVolume function.
	 * @return 100.
	 */
	public int getMaxVolume(){return 100;}
	
	/**
	 * Get the mimimum possible rate value.
	 * @return 0.
	 */
	public int getMinRate(){return 0;}
	
	/**
	 * Get the maximum rate value.
	 * @return 100.
	 */
	public int getMaxRate(){return 100;}
	
	/**
	 * @return false.
	 */
	public boolean isInterruptible(){return false;}
	
	public boolean isPausable(){return false;}
	
	/**
	 * Set the paused status of the voice.
	 * @return false.
	 */
	public boolean setPaused(boolean paused){return false;}
	
	/**
	 * Say a string.
	 * @param str string to say.
	 * @return always returns false.
	 */
	public boolean sayString(String str, boolean interrupt){
		return false;
	}
	
	/**
	 * Say a string, allowing interruption of the old speech output.
	 * @param str String to say.
	 * @return Always returns false.
	 */
	public boolean sayString(String str){return sayString(str, true);}
	
	/**
	 * @return speech instance with default properties.
	 */
	static public Speech getInstance(){
		return getInstance(null);
	}
	
	/**
	 * Get a instance of an speech library, specified by the given properties.
	 * If properties is invalid, return a dummy object that does nothing.
	 * 
	 * Values of properties is case sensitive, need to be given exactly as described in this documentation.
	 * Most settings passed here are specific for the speech library in use and the info can't be used without the
	 * implementation of the speech library. Because of this the documentation here is limited and information is only general.<br>
	 * - class: Can be used to overwrite the speech object to use. This value will be passed to Class.forName() and MUST be a class
	 * which extends cyvavan.accessibility.Speech. No sanity checking is done for this property. Only classes implemented and tested
	 * by the author should be entered. Following classes are tested:
	 * 	cyvavan.accessibility.SpeechDispatcher
	 * 	cyvavan.sapi.SAPISpeech
	 * 
	 * The default speech object is created, when the given class can't be used. Default selection logic is as following:
	 * 	On windows try creating instance of cyvavan.sapi.SAPISpeech object. If this fails, continue with next.
	 * 	Try creating instance of cyvavan.accessibility.SpeechDispatcher object. If this fails, continue with next.
	 * 	Try creating instance of cyvavan.accessibility.JavaSpeechAPI object. If this fails, continue with next.
	 * 	Create cyvavan.accessibility.Speech object (lowest level implementation, does nothing)
	 * This property is valid for all speech libraries implemented in this library.
	 * @param properties A properties object which contains speech properties (specific to a speech implementation).
	 * @return A instance of accessibility.Speech, or a extending class.
	 */
	static public Speech getInstance(Properties properties){
		// A null properties object skips the class lookup and goes straight to the default chain;
		// an empty or missing "class" value does the same.
		if (properties != null){
			String str = properties.getProperty("class", "");
			if ( ! str.equals("")){
				try{
					// Any failure to load or build the named class is printed and ignored, so a
					// mistyped class name silently falls back to the default chain instead of
					// failing.
					Speech tmpObj = createSpeech(str, properties);
					if (tmpObj != null)
						return tmpObj;
				}catch(Exception e){e.printStackTrace();}
			}
		}
		return getDefaultSpeech();
	}
	
	/**
	 * Order matters: the first implementation that constructs without throwing wins, and the plain
	 * Speech object is only reached when every attempt throws.
	 */
	private static Speech getDefaultSpeech(){
		// On windows do use SAPI object as default if possible
		if (System.getProperty("os.name").toLowerCase().trim().contains("windows")){
			try{
				// Null properties here means the chosen class gets no configuration and is built
				// through its no-argument getInstance or constructor.
				return createSpeech("cyvavan.sapi.SAPISpeech", null);
			}catch(Exception e){e.printStackTrace();}
		}
		try{
			// Try speech dispatcher implementation
			return createSpeech("cyvavan.accessibility.SpeechDispatcher", null);
		}catch(Exception e){	}
		// Try the Java API implementation
		try{
			return createSpeech("cyvavan.accessibility.JavaSpeechAPI", null);
		}catch(Exception e){}
		return new Speech();
	}
	
	/**
	 * Lookup order is getInstance(Properties), then getInstance(), both declared by the class
	 * itself (not the ones it inherits from Speech), then a Properties constructor,
	 * then the no-argument constructor; the Properties variants are tried only when props is
	 * non-null. The cast throws ClassCastException when the class does not extend Speech, which
	 * getInstance catches and turns into the default chain.
	 */
	private static Speech createSpeech(String classname, Properties props) throws Exception{
		Class tmpClass = Class.forName(classname);
		if (props != null){
			try{
				Method m = tmpClass.getDeclaredMethod("getInstance", Properties.class);
				return (Speech) m.invoke(null, props);
			}catch(NoSuchMethodException e){
			}
		}
		try{
			Method m = tmpClass.getDeclaredMethod("getInstance");
			return (Speech) m.invoke(null);
		}catch(NoSuchMethodException e){
			if (props != null){
				try{
					java.lang.reflect.Constructor c =  tmpClass.getConstructor(Properties.class);
					return (Speech) c.newInstance(props);
				}catch(NoSuchMethodException e1){	}
			}
			// Reached only when neither getInstance variant exists and, with props, no Properties
			// constructor exists either.
			return (Speech) tmpClass.newInstance();
		}
	}
}
