// Stand-in for the legacy JSyn library, written for this project (not the original JSyn).
package com.softsynth.jsyn.view11x;

/** Told when an editor has changed the points it shows. */
public interface EditListener {
	void objectEdited(Object editor, Object points);
}
