// Stand-in for the legacy JSyn library, written for this project (not the original JSyn).
package com.softsynth.jsyn;

/**
 * Feedback comb: output[n] = input[n-d] + feedback * output[n-d], d = delay seconds in frames
 * (1 .. maxSeconds, interpolated), so it rings at 1/delay Hz.
 */
public class DelayUnit extends SynthUnit {
	public SynthInput input = new SynthInput(this, 1, 0.0);
	public SynthInput delay = new SynthInput(this, 1, 0.0);
	public SynthInput feedback = new SynthInput(this, 1, 0.0);
	public SynthOutput output = new SynthOutput(this, 1);
	/** input + feedback * output, one a frame, around a ring */
	final double[] line;
	int w;

	public DelayUnit(double maxSeconds) {
		line = new double[(int) (maxSeconds * Synth.FRAME_RATE) + 2];
	}

	void generate() {
		double[] in = input.buf[0], d = delay.buf[0], fb = feedback.buf[0], out = output.buf[0];
		int len = line.length;
		for (int n = 0; n < Synth.FRAMES_PER_TICK; n++) {
			double frames = Math.max(1, Math.min(len - 2, d[n] * Synth.FRAME_RATE));
			int i = (int) frames;
			int r = (w - i + len) % len, older = (r - 1 + len) % len;
			double y = line[r] + (line[older] - line[r]) * (frames - i);
			line[w] = in[n] + fb[n] * y;
			w = (w + 1) % len;
			out[n] = y;
		}
	}
}
