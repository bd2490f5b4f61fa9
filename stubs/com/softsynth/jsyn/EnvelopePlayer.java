// Stand-in for the legacy JSyn library, written for this project (not the original JSyn).
package com.softsynth.jsyn;

import java.util.ArrayList;

/**
 * Plays queued envelopes in turn: each frame ramps the value linearly to its value over its
 * duration. output = value * amplitude; the value holds when the queue runs empty.
 */
public class EnvelopePlayer extends SynthUnit {
	public SynthInput amplitude = new SynthInput(this, 1, 1.0);
	public SynthOutput output = new SynthOutput(this, 1);
	public final EnvelopePort envelopePort = new EnvelopePort();
	final ArrayList<Item> queue = new ArrayList<Item>();
	Item item;
	int frame;
	double value, target, delta;
	int left;

	static class Item {
		SynthEnvelope env;
		int first, count, tick;
		boolean loop;
	}

	public class EnvelopePort {
		public void queue(int tick, SynthEnvelope env) {
			queue(tick, env, 0, env.getNumFrames());
		}

		public void queue(int tick, SynthEnvelope env, int first, int n) {
			add(tick, env, first, n, false);
		}

		public void queueLoop(int tick, SynthEnvelope env) {
			queueLoop(tick, env, 0, env.getNumFrames());
		}

		/** Repeats until clear(). */
		public void queueLoop(int tick, SynthEnvelope env, int first, int n) {
			add(tick, env, first, n, true);
		}

		/** Empties the queue and holds the current value. */
		public void clear() {
			synchronized (Synth.LOCK) {
				queue.clear();
				item = null;
				left = 0;
			}
		}
	}

	void add(int tick, SynthEnvelope env, int first, int n, boolean loop) {
		Item it = new Item();
		it.tick = tick;
		it.env = env;
		it.first = first;
		it.count = n;
		it.loop = loop;
		synchronized (Synth.LOCK) {
			queue.add(it);
		}
	}

	void generate() {
		double[] a = amplitude.buf[0], out = output.buf[0];
		for (int n = 0; n < Synth.FRAMES_PER_TICK; n++) {
			if (left == 0) next();
			if (left > 0) value = --left == 0 ? target : value + delta;
			out[n] = value * a[n];
		}
	}

	/** Moves on to the next frame that takes time, jumping through frames that take none. */
	void next() {
		boolean wrapped = false;
		while (true) {
			if (item == null) {
				if (queue.isEmpty() || queue.get(0).tick - Synth.tickCount > 0) return;
				item = queue.remove(0);
				frame = item.first;
			}
			if (frame >= Math.min(item.first + item.count, item.env.getNumFrames())) {
				// a loop of frames that all take no time is played once
				if (item.loop && !wrapped) {
					frame = item.first;
					wrapped = true;
				} else {
					item = null;
				}
				continue;
			}
			double[] f = item.env.frames[frame++];
			int steps = (int) Math.round(f[0] * Synth.FRAME_RATE);
			if (steps <= 0) {
				value = f[1];
				continue;
			}
			target = f[1];
			delta = (target - value) / steps;
			left = steps;
			return;
		}
	}
}
