// Stand-in for the legacy JSyn library, written for this project (not the original JSyn).
package com.softsynth.jsyn;

/** Equal-power pan: pan -1 is left, 0 the centre (0.707 each side), +1 right. Output part 0 is left, 1 right. */
public class PanUnit extends SynthUnit {
	public SynthInput input = new SynthInput(this, 1, 0.0);
	public SynthInput pan = new SynthInput(this, 1, 0.0);
	public SynthOutput output = new SynthOutput(this, 2);
	double lastPan = Double.NaN, left, right;

	void generate() {
		double[] in = input.buf[0], p = pan.buf[0], l = output.buf[0], r = output.buf[1];
		for (int n = 0; n < Synth.FRAMES_PER_TICK; n++) {
			if (p[n] != lastPan) {
				lastPan = p[n];
				double angle = (Math.max(-1, Math.min(1, lastPan)) + 1) * Math.PI / 4;
				left = Math.cos(angle);
				right = Math.sin(angle);
			}
			l[n] = in[n] * left;
			r[n] = in[n] * right;
		}
	}
}
