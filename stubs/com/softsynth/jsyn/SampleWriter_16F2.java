// Stand-in for the legacy JSyn library, written for this project (not the original JSyn).
package com.softsynth.jsyn;

import java.util.ArrayList;

/** Records its two parts, from its start tick, into the queued samples until each is full. */
public class SampleWriter_16F2 extends SynthUnit {
	public SynthInput input = new SynthInput(this, 2, 0.0);
	public final SamplePort samplePort = new SamplePort();
	final ArrayList<SynthSample> queue = new ArrayList<SynthSample>();
	int frame;
	int moved;

	public class SamplePort {
		public void queue(SynthSample s) {
			synchronized (Synth.LOCK) {
				if (s.frames > 0) queue.add(s);
			}
		}

		/** Frames written so far. */
		public int getNumFramesMoved() {
			synchronized (Synth.LOCK) {
				return moved;
			}
		}
	}

	void generate() {
		for (int n = 0; n < Synth.FRAMES_PER_TICK && !queue.isEmpty(); n++) {
			SynthSample s = queue.get(0);
			for (int c = 0; c < s.channels; c++) {
				double v = input.buf[Math.min(c, 1)][n] * 32768;
				s.data[frame * s.channels + c] = (short) Math.max(-32768, Math.min(32767, Math.round(v)));
			}
			moved++;
			if (++frame == s.frames) {
				queue.remove(0);
				frame = 0;
			}
		}
	}
}
