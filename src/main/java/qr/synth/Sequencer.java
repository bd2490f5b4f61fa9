/*
 * Lists Quantized objects and drives them from a java.util.Timer that runs a SequencerTask at a
 * fixed rate, using SequencerTask.duration as the period. Each run calls beat, which passes the
 * same time, duration and index to every listed object in order.
 */
package qr.synth;

import com.softsynth.jsyn.SynthException;

import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
 * This is a timer manager for scheduling SoundElements
 */

public class Sequencer {

	 /**
	  * Static, so the static remove works on the list of the latest constructed Sequencer.
	  */
	 private static Vector instruments;
	
	  public Sequencer () {
	    instruments = new Vector();
		start();
	  }

	  public void start() {
		
		java.util.Timer timer = new java.util.Timer();
		// E.g. 12345678 ms rounds down to 12345000, plus 2000 gives 12347000.
		Date starttime = new Date( ( System.currentTimeMillis()/1000 )*1000+2000);
		timer.scheduleAtFixedRate( new SequencerTask(this),starttime,SequencerTask.duration);	
		/* Start on exact second. */
	  }
	
	  public void beat (int now, int duration, int beatIndex)
		  throws SynthException
		  {
		    Enumeration e = instruments.elements();
		    while( e.hasMoreElements() ) {
		      ( (Quantized) e.nextElement() ).beat( now, duration, beatIndex );
		    }
		  }
		  
		public void add( Quantized q) {
		    instruments.add( q );
		  }
		public static void remove( Quantized q) {
		    instruments.remove( q );
		  }
		  
		public static void updateSequencer(int bpmrate, int notePerBeat){
			SequencerTask.updateSequencer(bpmrate,notePerBeat);
		}	      
}
