// Stand-in for the legacy JSyn library, written for this project (not the original JSyn).
package com.softsynth.jsyn;

public abstract class SynthFilter extends SynthUnit {
	public SynthInput input = new SynthInput(this, 1, 0.0);
	public SynthOutput output = new SynthOutput(this, 1);
}
