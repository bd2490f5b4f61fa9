/*
 * Timer task that sends each beat to a Sequencer stamped 50 ms ahead on JSyn's tick clock, then
 * moves its tick time forward by one note and sleeps until then. The note length in ticks is held
 * in static fields shared by every task.
 */
package qr.synth;

import com.softsynth.jsyn.Synth;
import com.softsynth.jsyn.SynthException;

import java.util.TimerTask;

public class SequencerTask extends TimerTask{

	private Sequencer seq;
	public static int bpm = 24; /* Beats per minute. */
	private static int notesPerBeat = 4; /* Notes per beat. */
	/**
	 * E.g. a tick rate of 44100 at 24 bpm gives 110250 ticks per beat, divided by 4 gives 27562.
	 */
	public static int duration = (int) (Synth.getTickRate() * (60.0 / bpm))
		/ notesPerBeat; /* In ticks. */
	private int beatIndex;
	private int advance;
	private int now;

	public SequencerTask (Sequencer seq){
		
		System.out.println( "run() - begin Sequence = " + Thread.currentThread() );
		this.seq=seq;
		duration = (int) (Synth.getTickRate() * (60.0 / bpm))
		/ notesPerBeat; /* In ticks. */
		beatIndex = 0;
		advance = (int) (Synth.getTickRate() * 0.05); /* 50 msec in the future. */
		now = Synth.getTickCount();
	}
	
	public void run() {
		try
		{
			seq.beat(now + advance, duration, beatIndex);
			// The next time is built from the last planned tick, not the clock, so beats stay
			// duration apart.
			now += duration;
			beatIndex += 1;
			Synth.sleepUntilTick(now); /*
			 * Sleep until time for the next
			 * beat.
			 */
			
		}
		catch( SynthException e )
		{
			System.out.println( "run caught " + e);
		}
	}
	
	/**
	 * A perbeat of zero throws ArithmeticException in the integer division.
	 */
	public static void updateSequencer (int bpmrate, int perbeat){
		bpm = bpmrate;
		notesPerBeat = perbeat;
		duration = (int) (Synth.getTickRate() * (60.0 / bpm))
		/ notesPerBeat;
	}
}
