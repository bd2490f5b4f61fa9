// Stand-in for the legacy JSyn library, written for this project (not the original JSyn).
package com.softsynth.jsyn;

/** Boosts (gain above 1) or cuts (below 1) the band around frequency; gain is the linear amplitude there. */
public class Filter_PeakingEQ extends TunableFilter {
	public SynthInput gain = new SynthInput(this, 1, 2.0);

	void design(double c, double alpha) {
		double a = Math.sqrt(Math.max(1e-4, gain.buf[0][0]));
		coefficients(1 + alpha * a, -2 * c, 1 - alpha * a, 1 + alpha / a, -2 * c, 1 - alpha / a);
	}
}
