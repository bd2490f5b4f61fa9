// Stand-in for the legacy JSyn library, written for this project (not the original JSyn).
package com.softsynth.jsyn;

/** Glides linearly to each new input value over time seconds; 0 jumps. */
public class LinearLag extends SynthUnit {
	public SynthInput input = new SynthInput(this, 1, 0.0);
	public SynthInput time = new SynthInput(this, 1, 0.0);
	public SynthOutput output = new SynthOutput(this, 1);
	double current, target, delta;
	int left;

	void generate() {
		double[] in = input.buf[0], t = time.buf[0], out = output.buf[0];
		for (int n = 0; n < Synth.FRAMES_PER_TICK; n++) {
			if (in[n] != target) {
				target = in[n];
				left = (int) (t[n] * Synth.FRAME_RATE);
				if (left > 0) delta = (target - current) / left;
				else current = target;
			}
			if (left > 0) current = --left == 0 ? target : current + delta;
			out[n] = current;
		}
	}
}
