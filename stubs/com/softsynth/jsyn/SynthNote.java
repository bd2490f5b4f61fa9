// Stand-in for the legacy JSyn library, written for this project (not the original JSyn).
package com.softsynth.jsyn;

import java.util.Vector;

/** A circuit of units: start and stop reach every unit added. */
public class SynthNote extends SynthUnit {
	public SynthOutput output;
	final Vector<SynthUnit> units = new Vector<SynthUnit>();
	final Vector<SynthPort> ports = new Vector<SynthPort>();

	public void add(SynthUnit unit) {
		units.addElement(unit);
	}

	public void addPort(SynthPort port) {
		ports.addElement(port);
	}

	public void start(int tick) {
		for (int i = 0; i < units.size(); i++) units.elementAt(i).start(tick);
	}

	public void stop() {
		for (int i = 0; i < units.size(); i++) units.elementAt(i).stop();
	}

	void generate() {
	}
}
