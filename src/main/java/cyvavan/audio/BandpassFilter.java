package cyvavan.audio;

/**
 * Second order bandpass filter.
 */
public class BandpassFilter extends AbstractDSPFilter{
	public BandpassFilter(AudioManager manager){super(manager);}
	protected void updateCoefficients(){
		double w0 = 2.0 * Math.PI * f;
		// a = 0.5*(1 - tan(w0/2q))/(1 + tan(w0/2q)); with w0/2q = 0 this gives a = 0.5, b = 0, so
		// the filter passes nothing.
		double a = 0.5*(1.0 - Math.tan(w0 / (2 * q)))/( (1.0 + Math.tan(w0 / (2 * q))));
		double b = 0.5*(0.5 - a);
		double c = (0.5 + a)*Math.cos(w0);

		b0 = (float)(2*b);
		b1 = 0;
		// b1 = 0 and b2 = -b0 give a zero at DC and at Nyquist, which is what makes the response a
		// bandpass.
		b2 = -b0;
		a1 = (float)(-2*c);
		a2 = (float)(2*a);
	}
	
	/**
	 * Sets the q factor defining the bandwidth/quality of the filter.
	 */
	public void setQuality(float q){super.setQuality(q);}
	/**
	 * @return Q factor.
	 */
	public float getQuality(){return q;}
}
