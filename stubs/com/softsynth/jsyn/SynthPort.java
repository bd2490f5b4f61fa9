// Stand-in for the legacy JSyn library, written for this project (not the original JSyn).
package com.softsynth.jsyn;

/** A port of a unit: one block of values per part. */
public abstract class SynthPort {
	final SynthUnit unit;
	final double[][] buf;

	SynthPort(SynthUnit unit, int parts) {
		this.unit = unit;
		buf = new double[parts][Synth.FRAMES_PER_TICK];
	}

	public int getNumParts() {
		return buf.length;
	}
}
