// Stand-in for the legacy JSyn library, written for this project (not the original JSyn).
package com.softsynth.jsyn;

import java.util.Arrays;

/** Looks the input up in the table: 0..1 spans the whole table, interpolated, times amplitude. */
public class WaveShaper extends SynthUnit {
	public SynthInput input = new SynthInput(this, 1, 0.0);
	public SynthInput amplitude = new SynthInput(this, 1, 1.0);
	public SynthOutput output = new SynthOutput(this, 1);
	public final TablePort tablePort = new TablePort();
	SynthTable table;

	public class TablePort {
		public void setTable(SynthTable t) {
			synchronized (Synth.LOCK) {
				table = t;
			}
		}
	}

	void generate() {
		double[] in = input.buf[0], a = amplitude.buf[0], out = output.buf[0];
		if (table == null || table.data.length == 0) {
			Arrays.fill(out, 0.0);
			return;
		}
		double[] d = table.data;
		for (int n = 0; n < Synth.FRAMES_PER_TICK; n++) {
			double x = Math.max(0, Math.min(1, in[n])) * (d.length - 1);
			int i = (int) x;
			double v = i + 1 < d.length ? d[i] + (d[i + 1] - d[i]) * (x - i) : d[i];
			out[n] = v * a[n];
		}
	}
}
