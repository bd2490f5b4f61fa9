// Stand-in for the legacy JSyn library, written for this project (not the original JSyn).
package com.softsynth.jsyn;

import java.util.ArrayList;

/** Plays queued samples once each, in turn, at their own rate (first channel), then silence. */
public class SampleReader_16V1 extends SynthUnit {
	public SynthInput amplitude = new SynthInput(this, 1, 1.0);
	public SynthOutput output = new SynthOutput(this, 1);
	public final SamplePort samplePort = new SamplePort();
	final ArrayList<Cue> queue = new ArrayList<Cue>();
	SynthSample sample;
	double pos;

	static class Cue {
		int tick;
		SynthSample sample;
	}

	public class SamplePort {
		/** Plays after anything queued before. */
		public void queueOn(SynthSample s) {
			queueOn(Synth.getTickCount(), s);
		}

		/** Plays from that tick, after anything queued before. */
		public void queueOn(int tick, SynthSample s) {
			Cue c = new Cue();
			c.tick = tick;
			c.sample = s;
			synchronized (Synth.LOCK) {
				queue.add(c);
			}
		}

		/** Stops the sample playing and empties the queue. */
		public void clear() {
			synchronized (Synth.LOCK) {
				queue.clear();
				sample = null;
			}
		}
	}

	void generate() {
		double[] a = amplitude.buf[0], out = output.buf[0];
		for (int n = 0; n < Synth.FRAMES_PER_TICK; n++) {
			if (sample != null && pos >= sample.frames) sample = null;
			if (sample == null && !queue.isEmpty() && queue.get(0).tick - Synth.tickCount <= 0) {
				sample = queue.remove(0).sample;
				pos = 0;
			}
			if (sample == null || pos >= sample.frames) {
				out[n] = 0;
				continue;
			}
			int i = (int) pos, c = sample.channels;
			double v = sample.data[i * c];
			if (i + 1 < sample.frames) v += (sample.data[(i + 1) * c] - v) * (pos - i);
			out[n] = v / 32768 * a[n];
			pos += sample.sampleRate / Synth.FRAME_RATE;
		}
	}
}
