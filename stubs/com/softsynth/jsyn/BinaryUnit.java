// Stand-in for the legacy JSyn library, written for this project (not the original JSyn).
package com.softsynth.jsyn;

/** output = op(inputA, inputB), frame by frame. */
abstract class BinaryUnit extends SynthUnit {
	public SynthInput inputA = new SynthInput(this, 1, 0.0);
	public SynthInput inputB = new SynthInput(this, 1, 0.0);
	public SynthOutput output = new SynthOutput(this, 1);

	abstract double op(double a, double b);

	void generate() {
		double[] a = inputA.buf[0], b = inputB.buf[0], out = output.buf[0];
		for (int n = 0; n < Synth.FRAMES_PER_TICK; n++) out[n] = op(a[n], b[n]);
	}
}
