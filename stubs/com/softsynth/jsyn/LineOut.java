// Stand-in for the legacy JSyn library, written for this project (not the original JSyn).
package com.softsynth.jsyn;

/** Adds its two parts (left, right) into the engine's line out. */
public class LineOut extends SynthUnit {
	public SynthInput input = new SynthInput(this, 2, 0.0);

	void generate() {
		for (int c = 0; c < 2; c++) {
			for (int n = 0; n < Synth.FRAMES_PER_TICK; n++) Synth.bus[c][n] += input.buf[c][n];
		}
	}
}
