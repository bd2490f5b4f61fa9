/*
 * Keeps a fixed tempo: a thread started by the constructor, after it starts the synth engine,
 * wakes once per beat and calls beat on every registered unit with a tick time 200 ms ahead.
 */
package jsyn;

import com.softsynth.jsyn.Synth;
import com.softsynth.jsyn.SynthException;

import java.util.Vector;

import jsyn.unit.SoundUnit;
import jsyn.unit.sequencer.SequencerInterface;

public class MasterSequencer implements Runnable{
	Thread thread;
	Vector sequencerUnit;
	boolean running;
	private int duration;
	float bpm = 480;
	
	public MasterSequencer(){
		thread = new Thread(this);
		sequencerUnit = new Vector();
		running = true;
		Synth.startEngine(0);
		// Ticks per beat, computed once: 480 bpm is 0.125 s, so at 1000 ticks/s this is 125;
		// changing bpm later has no effect on it.
		duration = (int)(Synth.getTickRate()*(60.0/bpm));
		thread.start();
	}
	
	 public void run( ){
         System.out.println( "run() - begin currentThread = " + Thread.currentThread() );
     	int beatIndex = 0;
     	try{
     		// Start scheduling at a time that will alow for latency.
     		int advance = (int) (Synth.getTickRate() * 0.200); // beat slave async time
     		int now = Synth.getTickCount();
     		while( running ) {
     			beat( now+advance,  duration, beatIndex );
     			// Advancing by exactly duration, not rereading the tick count, keeps beats from
     			// drifting when a wake-up runs late.
     			now += duration;
     			beatIndex++;
     			Synth.sleepUntilTick( now );
     		}
     	}catch(SynthException e){
     		System.out.println( "run caught " + e );
     	}

     	System.out.println( "run() - end currentThread = " + Thread.currentThread() );
	}
	
	public void beat(int now,int duration, int beatIndex) throws SynthException {
		for( int i=0; i<sequencerUnit.size(); i++ ) {
             // Units are stored as SoundUnit and cast here, so one that is not a
             // SequencerInterface throws ClassCastException, which run does not catch.
             SequencerInterface su = (SequencerInterface) sequencerUnit.elementAt(i);
             su.beat(now,duration,beatIndex);
		}
	}
	
	public void addSoundUnit(SoundUnit su){
		sequencerUnit.addElement(su);
	}
}
