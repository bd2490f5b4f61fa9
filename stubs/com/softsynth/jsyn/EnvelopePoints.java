// Stand-in for the legacy JSyn library, written for this project (not the original JSyn).
package com.softsynth.jsyn;

import java.util.Vector;

/** Envelope points, each a double[] {duration, value}. */
public class EnvelopePoints extends Vector<double[]> {
	private static final long serialVersionUID = 1L;

	public void add(double dur, double val) {
		addElement(new double[] {dur, val});
	}

	public double[] getPoint(int k) {
		return elementAt(k);
	}
}
