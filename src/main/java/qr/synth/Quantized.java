package qr.synth;

/**
 * Interface for objects that want to be scheduled in synchronized beats.
 */

public interface Quantized
{

	/**
	 * Called by the sequencer on every beat.
	 */
	public void beat (int now, int duration, int beatIndex);
}
