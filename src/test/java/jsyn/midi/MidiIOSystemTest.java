/*
 * Sends control-change messages to MidiIOSystem's receiver and checks that they move the sliders
 * held in ccDestination and scale 0..127 onto each slider's range. Controllers with no destination
 * only show in messageLabel.
 */
package jsyn.midi;

import static org.junit.Assert.*;

import javax.sound.midi.ShortMessage;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

import jsyn.unit.synth.E_SHAPE;

import org.junit.Test;

public class MidiIOSystemTest {
	
	/**
	 * Sends on channel 0 with timestamp -1, then runs an empty task on the Swing thread so that
	 * any slider update queued there has run before the caller asserts.
	 */
	void cc(MidiIOSystem midi, int controller, int value) throws Exception{
		midi.receiver.send(new ShortMessage(ShortMessage.CONTROL_CHANGE, 0, controller, value), -1);
		SwingUtilities.invokeAndWait(new Runnable(){public void run(){}});
	}
	
	@Test
	public void controlChangeMovesTheMappedSynthSlider() throws Exception{
		// Voices 0 and 1 are built before the lookups of controllers 1, 9 and 14 in ccDestination.
		new E_SHAPE(0);
		new E_SHAPE(1);
		MidiIOSystem midi = new MidiIOSystem();
		// the stand-in device is the only input listed; the JDK's sequencer and synthesizer are not
		assertEquals(1, midi.deviceBox.getItemCount());
		
		JSlider midiIn1 = (JSlider)MidiIOSystem.ccDestination.get(9);
		JSlider filterSend1 = (JSlider)MidiIOSystem.ccDestination.get(14);
		JSlider midiIn0 = (JSlider)MidiIOSystem.ccDestination.get(1);
		cc(midi, 9, 127);
		cc(midi, 14, 127);
		assertEquals(midiIn1.getMaximum(), midiIn1.getValue());
		assertEquals(filterSend1.getMaximum(), filterSend1.getValue());
		assertEquals(midiIn0.getMinimum(), midiIn0.getValue());
		cc(midi, 9, 0);
		assertEquals(midiIn1.getMinimum(), midiIn1.getValue());
		cc(midi, 1, 64);
		assertEquals(65, midiIn0.getValue());
		
		cc(midi, 30, 127);
		// Controller 30 has no slider, so midiIn1 stays put and the label shows channel 0 as "ch
		// 1".
		assertEquals(midiIn1.getMinimum(), midiIn1.getValue());
		assertEquals("CC 30 : 127 (ch 1)", midi.messageLabel.getText());
	}
	
	@Test
	public void valuesSpanTheSliderRange(){
		JSlider s = new JSlider(-50, 50, 0);
		// 0 maps to the minimum and 127 to the maximum; 64 on -50..50 gives -50 + 64 × 100 / 127 ≈
		// 0.39, which lands on 0.
		assertEquals(-50, MidiIOSystem.sliderValue(s, 0));
		assertEquals(50, MidiIOSystem.sliderValue(s, 127));
		assertEquals(0, MidiIOSystem.sliderValue(s, 64));
	}
}
