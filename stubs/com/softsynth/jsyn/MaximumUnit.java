// Stand-in for the legacy JSyn library, written for this project (not the original JSyn).
package com.softsynth.jsyn;

public class MaximumUnit extends BinaryUnit {
	double op(double a, double b) {
		return Math.max(a, b);
	}
}
