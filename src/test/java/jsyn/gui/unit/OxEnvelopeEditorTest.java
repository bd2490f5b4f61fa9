/*
 * Checks that OxEnvelopeEditor, given two points and a one-second world, moves only the value of
 * the point a press lands on, clamps it to 0..1, and reports each drag to its edit listener.
 */
package jsyn.gui.unit;

import static org.junit.Assert.*;

import com.softsynth.jsyn.EnvelopePoints;
import com.softsynth.jsyn.view11x.EditListener;

import java.awt.event.MouseEvent;

import org.junit.Test;

public class OxEnvelopeEditorTest {
	int edits;
	
	/**
	 * Builds a one-click event at editor coordinates x, y with time and modifiers zero.
	 */
	MouseEvent at(OxEnvelopeEditor ed, int id, int x, int y){
		return new MouseEvent(ed, id, 0, 0, x, y, 1, false);
	}
	
	@Test
	public void draggingAPointChangesOnlyItsValueWithinTheWorld(){
		final OxEnvelopeEditor ed = new OxEnvelopeEditor();
		ed.setSize(106, 86);
		final EnvelopePoints points = new EnvelopePoints();
		points.add(0.5, 1.0);
		points.add(0.5, 0.0);
		ed.setPoints(points);
		ed.setMaxWorldX(1.0);
		ed.addEditListener(new EditListener(){
			public void objectEdited(Object editor, Object p){
				assertSame(ed, editor);
				assertSame(points, p);
				edits++;
			}
		});
		// the second point sits at 1 s, value 0: the bottom right corner
		ed.mousePressed(at(ed, MouseEvent.MOUSE_PRESSED, 103, 83));
		ed.mouseDragged(at(ed, MouseEvent.MOUSE_DRAGGED, 103, 43));
		// y 43 sits about midway up the 86-pixel height, so the value lands near 0.5 within 0.02.
		assertEquals(0.5, points.getPoint(1)[1], 0.02);
		ed.mouseDragged(at(ed, MouseEvent.MOUSE_DRAGGED, 90, -50));
		// A drag above the top clamps the value to 1.0 and keeps the duration 0.5, even though x
		// moved.
		assertArrayEquals(new double[]{0.5, 1.0}, points.getPoint(1), 0.0);
		assertArrayEquals(new double[]{0.5, 1.0}, points.getPoint(0), 0.0);
		// One call per drag; the press itself fired none.
		assertEquals(2, edits);
		
		// a press away from every point drags nothing
		ed.mouseReleased(at(ed, MouseEvent.MOUSE_RELEASED, 90, -50));
		ed.mousePressed(at(ed, MouseEvent.MOUSE_PRESSED, 30, 40));
		ed.mouseDragged(at(ed, MouseEvent.MOUSE_DRAGGED, 30, 80));
		assertEquals(2, edits);
	}
}
