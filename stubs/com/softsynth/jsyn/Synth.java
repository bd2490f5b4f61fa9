// Stand-in for the legacy JSyn library, written for this project (not the original JSyn).
package com.softsynth.jsyn;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.locks.LockSupport;

/**
 * The engine. One daemon thread computes a block of FRAMES_PER_TICK frames per tick, paced by the
 * audio line when one opens, else by the clock. Every graph change and every block hold LOCK.
 */
public class Synth {
	public static final int FRAME_RATE = 44100;
	public static final int FRAMES_PER_TICK = 64;

	static final Object LOCK = new Object();
	/** The started units, computed once a block. */
	static final ArrayList<SynthUnit> units = new ArrayList<SynthUnit>();
	/** Stereo bus the started LineOuts add into during a block. */
	static final double[][] bus = new double[2][FRAMES_PER_TICK];
	static volatile int tickCount;
	private static Thread thread;
	private static final int BLOCKS_PER_WAKE = 4;

	public static void startEngine(int flags) {
		synchronized (LOCK) {
			if (thread != null) return;
			thread = new Thread(Synth::run, "JSyn engine");
			thread.setDaemon(true);
			thread.start();
		}
	}

	public static void stopEngine() {
		Thread t;
		synchronized (LOCK) {
			t = thread;
			thread = null;
			LOCK.notifyAll();
		}
		if (t == null || t == Thread.currentThread()) return;
		LockSupport.unpark(t);
		try {
			t.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public static void stop() {
		stopEngine();
	}

	public static double getTickRate() {
		return (double) FRAME_RATE / FRAMES_PER_TICK;
	}

	public static int getTickCount() {
		return tickCount;
	}

	/** Blocks until the tick is reached. Without an engine it waits as long as the ticks take, a second at most. */
	public static void sleepUntilTick(int tick) throws SynthException {
		try {
			long ms;
			synchronized (LOCK) {
				while (thread != null && tick - tickCount > 0) LOCK.wait();
				int left = tick - tickCount;
				if (left <= 0) return;
				ms = (long) (Math.min(left, getTickRate()) * 1000 / getTickRate());
			}
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new SynthException("sleepUntilTick interrupted");
		}
	}

	private static void run() {
		LineSink sink = new LineSink();
		long nanosPerTick = 1000000000L * FRAMES_PER_TICK / FRAME_RATE;
		long start = System.nanoTime();
		long blocks = 0;
		try {
			while (thread == Thread.currentThread()) {
				if (!sink.paces()) {
					long wait = start + blocks * nanosPerTick - System.nanoTime();
					if (wait > 0) {
						// wake for a few blocks at a time: fewer wake-ups, the same pace
						LockSupport.parkNanos(wait + (BLOCKS_PER_WAKE - 1) * nanosPerTick);
						continue;
					}
					// more than a second late (a stalled machine): take the clock from here
					if (wait < -1000000000L) {
						start = System.nanoTime();
						blocks = 0;
					}
				}
				synchronized (LOCK) {
					computeBlock();
				}
				blocks++;
				sink.write(bus);
			}
		} finally {
			sink.close();
		}
	}

	private static void computeBlock() {
		for (double[] b : bus) Arrays.fill(b, 0.0);
		int tick = tickCount;
		try {
			for (int i = 0; i < units.size(); i++) units.get(i).compute(tick);
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		tickCount = tick + 1;
		LOCK.notifyAll();
	}
}
