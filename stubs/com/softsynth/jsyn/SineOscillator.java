// Stand-in for the legacy JSyn library, written for this project (not the original JSyn).
package com.softsynth.jsyn;

public class SineOscillator extends SynthUnit {
	public SynthInput frequency = new SynthInput(this, 1, 440.0);
	public SynthInput amplitude = new SynthInput(this, 1, 1.0);
	public SynthOutput output = new SynthOutput(this, 1);
	double phase;

	void generate() {
		double[] f = frequency.buf[0], a = amplitude.buf[0], out = output.buf[0];
		for (int n = 0; n < Synth.FRAMES_PER_TICK; n++) {
			out[n] = a[n] * Math.sin(2 * Math.PI * phase);
			phase += f[n] / Synth.FRAME_RATE;
			phase -= Math.floor(phase);
		}
	}
}
