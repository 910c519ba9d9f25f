/*
 * Adapts the Speech API to an SSIPClient connection to a speech dispatcher server. getInstance
 * keeps one shared instance, whose constructor reads Properties, sets the host and port system
 * properties, creates the client and then applies module, voice, language, pitch, rate, volume and
 * priority. The rate and volume setters forward to the client and cache the value only when the
 * call succeeds, so the getters report the last accepted value without asking the server. Runtime
 * calls turn SSIPException into a false return; the constructor and close rethrow it as
 * RuntimeException.
 */
package cyvavan.accessibility;

import java.util.Locale;
import java.util.Properties;

import speechd.ssip.SSIPClient;
import speechd.ssip.SSIPException;
import speechd.ssip.SSIPPriority;

/**
 * Java wrapper for speech dispatcher.
 * 
 * It provides a interface to the cyvavan.accessibility API.
 */
public class SpeechDispatcher extends Speech{
	private static SpeechDispatcher obj=null;

	/**
	 * return object, reuse old, if exist.
	 */
	static public Speech getInstance(){
		return getInstance(null);
	}

	/**
	 * return object, reuse old, if exist.
	 */
	static public Speech getInstance(Properties configProps){
		// Once obj exists, configProps of later calls is ignored and the first configuration stays
		// in use.
		if (obj == null)
			obj = new SpeechDispatcher(configProps);
		return obj;
	}
	
	private SSIPClient client=null;
	private SSIPPriority priority=SSIPPriority.MESSAGE;//valid priority for speaking text.
	private int volume=100;
	private int rate = 0;
	
	public SpeechDispatcher(Properties props){
		boolean ready = false;
		try{
			String host=null;
			String voice=null;
			String synthvoice=null;
			String language=null;
			String application="demoApp";
			String component=null;
			String user=null;
			String outputModule = null;
			String prio = null;
			// MIN_VALUE and the -10000 property defaults both fall outside -100..100, so unset
			// values are never sent to the client.
			int volume=Integer.MIN_VALUE, rate=Integer.MIN_VALUE, pitch=Integer.MIN_VALUE;
			int port = -1;
			if (props != null){
				application = props.getProperty("application", "demoApp");
				component = props.getProperty("component", null);
				user = props.getProperty("user", null);
				host = props.getProperty("host", null);
				// A non-numeric port throws NumberFormatException before the client exists, so
				// there is nothing to close.
				port = Integer.parseInt(props.getProperty("port", "-1"));
				outputModule = props.getProperty("outputModule", null);
				language = props.getProperty("language", null);
				voice = props.getProperty("voice", null);
				synthvoice = props.getProperty("synthesisVoice", null);
				prio = props.getProperty("priority", null);
				pitch = Integer.parseInt(props.getProperty("pitch", "-10000"));
				rate = Integer.parseInt(props.getProperty("rate", "-10000"));
				volume = Integer.parseInt(props.getProperty("volume", "-10000"));
			}
			// These are JVM-wide system properties and stay set after this object is gone.
			if (host != null)
				System.setProperty("speechd.host", host);
			
			if (port > 0)
				System.setProperty("speechd.port", String.valueOf(port));

			// For example, "auto" under an English default locale becomes "en".
			if ("auto".equals(language)){
				language = Locale.getDefault().getLanguage();
			}
			this.client = new SSIPClient(application, component, user);
			if (outputModule != null)
				this.client.setOutputModule(outputModule);
			if (voice != null)
				this.client.setVoice(voice);
			if (synthvoice != null)
				this.client.setSynthesisVoice(synthvoice);
			if (language != null)
				this.client.setLanguage(language);
			if (pitch >= -100 && pitch <= 100)
				this.client.setPitch(pitch);
			// The assignment inside the call keeps the rate field in step with the client, so
			// getRate reports the configured value.
			if (rate >= -100 && rate <= 100)
				this.client.setRate(this.rate=rate);
			if (volume >= -100 && volume <= 100)
				this.client.setVolume(this.volume=volume);
			if (prio != null){
				// An unknown name makes valueOf throw IllegalArgumentException, which escapes the
				// constructor while the finally block still closes the client; input such as "
				// message " becomes MESSAGE.
				SSIPPriority tPrio = SSIPPriority.valueOf(prio.trim().toUpperCase());
				if (tPrio != null){
					priority = tPrio;
				}
			}
			ready = true;
		}catch(SSIPException e){
			throw new RuntimeException(e);
		}finally{
			// A setup that fails after the client was opened closes it again.
			if (!ready && this.client != null)
				close();
		}
	}

	public void close(){
		try{
			client.close();
		}catch(SSIPException e){
			throw new RuntimeException(e);
		}
	}

	public void finalize(){
		close();
	}

	public boolean isRateAdjustable(){return true;}
	
	public boolean setRate(int rate){
	       try {
        	        client.setRate(rate);
			this.rate = rate;
               	return true;
        	}catch(SSIPException e){
               	  return false;
	       }
	}

	public int getRate(){return rate;}

	public boolean isVolumeAdjustable(){return true;}

	/**
	 * No range check is done here; the cached value changes only if the client accepts it.
	 */
	public boolean setVolume(int volume){
		try {
			client.setVolume(volume);
			this.volume = volume;
			return true;
		}catch(SSIPException e){
			return false;
		}
	}

	public int getVolume(){ 
		return volume;
	}

	public int getMinVolume(){return -100;}
	
	public int getMaxVolume(){return 100;}
	
	public int getMinRate(){return -100;}
	
	public int getMaxRate(){return 100;}
	
	public boolean isInterruptible(){
		return true;
	}
	
	public boolean isPausable(){return true;}

	public boolean setPaused(boolean paused){
		try{
			if (paused)
				client.pause();
			else
				client.resume();
			return true;
		}catch(SSIPException e){
			return false;
		}
	}
	
	/**
	* Stops current speech.
	*/
	public boolean stopSpeech(){
		try{
			// cancel runs before stop; if cancel throws, stop is skipped and false is returned.
			client.cancel(); 
			client.stop(); 
			return true;
		}catch(SSIPException e){
			return false;
		}
	}

	public boolean sayString(String text, boolean interrupt){ 
		try{
			// With interrupt, current output is cancelled before the new text is queued at the
			// configured priority.
			if (interrupt) client.cancel(); 
			client.say(priority, text); 
			return true;
		}catch(SSIPException e){
			return false;
		}
	}
}
