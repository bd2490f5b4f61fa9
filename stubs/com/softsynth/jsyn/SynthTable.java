// Stand-in for the legacy JSyn library, written for this project (not the original JSyn).
package com.softsynth.jsyn;

/** A table of values for a WaveShaper; shorts are scaled to -1..1. */
public class SynthTable {
	double[] data = new double[0];

	public void allocate(int n) {
		synchronized (Synth.LOCK) {
			data = new double[n];
		}
	}

	public void write(short[] values) {
		synchronized (Synth.LOCK) {
			for (int i = 0; i < Math.min(values.length, data.length); i++) data[i] = values[i] / 32768.0;
		}
	}
}
