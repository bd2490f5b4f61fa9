package jsyn.unit.sequencer;

/**
 * What MasterSequencer calls on every registered unit each beat: now is the tick the beat falls
 * on, duration the ticks per beat.
 */
public interface SequencerInterface {
	public void beat(int now, int duration, int beatIndex);
}
