package qr.synth;

import java.io.File;

	/**
	 * This interface defines the methods a Sound Element has to provide.
	 */

	public interface SEInterface {
		/**
		 * Set the amplitude of the SoundElement 
		 * @param amp amplitude 0.0-1.0 recommended
		 */
		public void setAmp (double amp);
		
		/**
		 * load the file to sound generator
		 */
		public void reloadSample(File file);
	}
