// Stand-in for the legacy JSyn library, written for this project (not the original JSyn).
package com.softsynth.jsyn;

/** Frames of {duration in seconds, value}. */
public class SynthEnvelope {
	final double[][] frames;
	int numFrames;

	public SynthEnvelope(int maxFrames) {
		frames = new double[maxFrames][2];
	}

	/** Copies numPairs pairs, from pair firstPair of the flat array pairs, into frames frame on. */
	public void write(int frame, double[] pairs, int firstPair, int numPairs) {
		synchronized (Synth.LOCK) {
			for (int k = 0; k < numPairs; k++) {
				frames[frame + k][0] = pairs[2 * (firstPair + k)];
				frames[frame + k][1] = pairs[2 * (firstPair + k) + 1];
			}
			numFrames = Math.max(numFrames, frame + numPairs);
		}
	}

	public int getNumFrames() {
		return numFrames;
	}
}
