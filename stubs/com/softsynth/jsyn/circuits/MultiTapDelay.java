// Stand-in for the legacy JSyn library, written for this project (not the original JSyn).
package com.softsynth.jsyn.circuits;

import com.softsynth.jsyn.AddUnit;
import com.softsynth.jsyn.DelayUnit;
import com.softsynth.jsyn.SynthInput;
import com.softsynth.jsyn.SynthMixer;
import com.softsynth.jsyn.SynthNote;

/** output = sum of gains[i] * input delayed by times[i] seconds. */
public class MultiTapDelay extends SynthNote {
	public SynthInput input;

	public MultiTapDelay(double[] times, double[] gains) {
		AddUnit in = new AddUnit();
		AddUnit out = new AddUnit();
		SynthMixer taps = new SynthMixer(times.length, 1);
		add(in);
		add(out);
		add(taps);
		for (int i = 0; i < times.length; i++) {
			DelayUnit d = new DelayUnit(times[i]);
			add(d);
			d.delay.set(times[i]);
			in.output.connect(d.input);
			taps.connectInput(i, d.output, 0);
			taps.setGain(i, 0, gains[i]);
		}
		taps.connectOutput(0, out.inputA, 0);
		addPort(input = in.inputA);
		addPort(output = out.output);
	}
}
