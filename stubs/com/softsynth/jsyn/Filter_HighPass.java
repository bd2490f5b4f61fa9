// Stand-in for the legacy JSyn library, written for this project (not the original JSyn).
package com.softsynth.jsyn;

public class Filter_HighPass extends TunableFilter {
	void design(double c, double alpha) {
		coefficients((1 + c) / 2, -(1 + c), (1 + c) / 2, 1 + alpha, -2 * c, 1 - alpha);
	}
}
