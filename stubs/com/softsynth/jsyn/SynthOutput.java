// Stand-in for the legacy JSyn library, written for this project (not the original JSyn).
package com.softsynth.jsyn;

import java.util.ArrayList;

/** An output may feed many inputs; it keeps them so disconnect can reach them. */
public class SynthOutput extends SynthPort {
	final ArrayList<SynthInput> fed = new ArrayList<SynthInput>();

	SynthOutput(SynthUnit unit, int parts) {
		super(unit, parts);
	}

	public void connect(SynthInput in) {
		in.connect(this);
	}

	public void connect(int part, SynthInput in, int inPart) {
		in.connect(inPart, this, part);
	}

	/** Detaches every input this output feeds. */
	public void disconnect() {
		synchronized (Synth.LOCK) {
			for (SynthInput in : new ArrayList<SynthInput>(fed)) {
				for (int p = 0; p < in.source.length; p++) {
					if (in.source[p] == this) in.detach(p);
				}
			}
		}
	}
}
