// Stand-in for the legacy JSyn library, written for this project (not the original JSyn).
package com.softsynth.jsyn;

public class MinimumUnit extends BinaryUnit {
	double op(double a, double b) {
		return Math.min(a, b);
	}
}
