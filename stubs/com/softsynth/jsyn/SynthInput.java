// Stand-in for the legacy JSyn library, written for this project (not the original JSyn).
package com.softsynth.jsyn;

import java.util.Arrays;

/** Each part reads one output part when connected, else its set value. */
public class SynthInput extends SynthPort {
	final double[] value;
	final SynthOutput[] source;
	final int[] sourcePart;

	SynthInput(SynthUnit unit, int parts, double initial) {
		super(unit, parts);
		value = new double[parts];
		Arrays.fill(value, initial);
		source = new SynthOutput[parts];
		sourcePart = new int[parts];
		unit.inputs.add(this);
	}

	public void set(double v) {
		synchronized (Synth.LOCK) {
			value[0] = v;
		}
	}

	/** The set value, or the last value read through the connection. */
	public double getCurrent() {
		synchronized (Synth.LOCK) {
			return source[0] == null ? value[0] : buf[0][Synth.FRAMES_PER_TICK - 1];
		}
	}

	/** Connects the parts both ports have, part to part. */
	public void connect(SynthOutput out) {
		synchronized (Synth.LOCK) {
			for (int p = 0; p < Math.min(getNumParts(), out.getNumParts()); p++) connect(p, out, p);
		}
	}

	/** Replaces whatever fed this part before. */
	public void connect(int part, SynthOutput out, int outPart) {
		synchronized (Synth.LOCK) {
			detach(part);
			source[part] = out;
			sourcePart[part] = outPart;
			if (!out.fed.contains(this)) out.fed.add(this);
		}
	}

	public void disconnect() {
		synchronized (Synth.LOCK) {
			for (int p = 0; p < source.length; p++) detach(p);
		}
	}

	void detach(int part) {
		SynthOutput old = source[part];
		source[part] = null;
		if (old != null && !Arrays.asList(source).contains(old)) old.fed.remove(this);
	}

	/** Fills this block's values, computing the units that feed them first. */
	void pull(int tick) {
		for (int p = 0; p < source.length; p++) {
			SynthOutput s = source[p];
			if (s == null) {
				Arrays.fill(buf[p], value[p]);
			} else {
				s.unit.compute(tick);
				System.arraycopy(s.buf[sourcePart[p]], 0, buf[p], 0, Synth.FRAMES_PER_TICK);
			}
		}
	}
}
