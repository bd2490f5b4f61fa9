// Stand-in for the legacy JSyn library, written for this project (not the original JSyn).
package com.softsynth.jsyn;

import java.util.ArrayList;
import java.util.Arrays;

/** Output o = sum over i of gain[i][o] * input i. */
public class SynthMixer extends SynthUnit {
	final SynthInput input;
	final SynthOutput output;
	final double[][] gain;
	/** gains set for a later tick: {tick, i, o, gain} */
	final ArrayList<double[]> later = new ArrayList<double[]>();

	public SynthMixer(int ins, int outs) {
		input = new SynthInput(this, ins, 0.0);
		output = new SynthOutput(this, outs);
		gain = new double[ins][outs];
	}

	public void connectInput(int i, SynthOutput out, int part) {
		input.connect(i, out, part);
	}

	public void connectOutput(int o, SynthInput in, int part) {
		output.connect(o, in, part);
	}

	public void setGain(int i, int o, double g) {
		synchronized (Synth.LOCK) {
			gain[i][o] = g;
		}
	}

	/** Applies at that tick, or at once when it is not in the future. */
	public void setGain(int tick, int i, int o, double g) {
		synchronized (Synth.LOCK) {
			if (tick - Synth.tickCount <= 0) gain[i][o] = g;
			else later.add(new double[] {tick, i, o, g});
		}
	}

	void generate() {
		for (int k = 0; k < later.size(); k++) {
			double[] s = later.get(k);
			if ((int) s[0] - Synth.tickCount <= 0) {
				gain[(int) s[1]][(int) s[2]] = s[3];
				later.remove(k--);
			}
		}
		for (int o = 0; o < output.buf.length; o++) {
			double[] out = output.buf[o];
			Arrays.fill(out, 0.0);
			for (int i = 0; i < input.buf.length; i++) {
				double g = gain[i][o];
				if (g == 0) continue;
				double[] in = input.buf[i];
				for (int n = 0; n < Synth.FRAMES_PER_TICK; n++) out[n] += g * in[n];
			}
		}
	}
}
