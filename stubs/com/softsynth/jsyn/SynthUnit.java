// Stand-in for the legacy JSyn library, written for this project (not the original JSyn).
package com.softsynth.jsyn;

import java.util.ArrayList;

/**
 * A unit computes one block of its outputs from its inputs. Started units are computed every block;
 * a stopped unit's outputs keep their last values.
 */
public abstract class SynthUnit {
	final ArrayList<SynthInput> inputs = new ArrayList<SynthInput>();
	boolean started;
	int startTick;
	int doneTick = -1;
	boolean busy;

	public void start() {
		start(Synth.getTickCount());
	}

	public void start(int tick) {
		synchronized (Synth.LOCK) {
			startTick = tick;
			if (!started) Synth.units.add(this);
			started = true;
		}
	}

	public void stop() {
		synchronized (Synth.LOCK) {
			if (started) Synth.units.remove(this);
			started = false;
		}
	}

	/** Computes this block once; a unit met again while busy (a cycle) is read as it was. */
	void compute(int tick) {
		if (!started || tick - startTick < 0 || busy || doneTick == tick) return;
		busy = true;
		try {
			for (int i = 0; i < inputs.size(); i++) inputs.get(i).pull(tick);
			generate();
			doneTick = tick;
		} finally {
			busy = false;
		}
	}

	abstract void generate();
}
