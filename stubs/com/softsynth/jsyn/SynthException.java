// Stand-in for the legacy JSyn library, written for this project (not the original JSyn).
package com.softsynth.jsyn;

public class SynthException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	public SynthException(String message) {
		super(message);
	}
}
