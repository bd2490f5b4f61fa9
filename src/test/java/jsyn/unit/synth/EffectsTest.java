/*
 * Checks how SendReturn splits a 1000 Hz sine between dry output and effect send. It also checks
 * that E_SHAPE's plucker and filter, reached through their send sliders, change a played sample's
 * tone, and that their settings survive an Alt-click storage slot. Tap.tone measures one
 * frequency's amplitude, and Tap.brightness compares takes.
 */
package jsyn.unit.synth;

import static org.junit.Assert.*;

import com.softsynth.jsyn.SineOscillator;
import com.softsynth.jsyn.Synth;

import java.awt.Component;
import java.awt.event.InputEvent;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import jsyn.Tap;
import jsyn.unit.circuit.SendReturn;

import org.junit.Test;

public class EffectsTest {
	
	@Test
	public void sendReturnMixesDryAndReturn(){
		SineOscillator sine = new SineOscillator();
		sine.frequency.set(1000);
		sine.amplitude.set(0.5);
		sine.start();
		SendReturn sr = new SendReturn();
		sr.start();
		sine.output.connect(sr.input);
		sr.send.set(0.3);
		short[] d = Tap.record(sr.output, 0, sr.effectIn, 0, 0.2);
		// Send 0.3 leaves 0.7 × 0.5 = 0.35 dry and sends 0.3 × 0.5 = 0.15 to effectIn.
		assertEquals(0.5*0.7, Tap.tone(d, 0, 1000), 0.01);
		assertEquals(0.5*0.3, Tap.tone(d, 1, 1000), 0.01);
		// what comes back is added to the dry part
		sr.effectIn.connect(sr.effectOut);
		assertEquals(0.5, Tap.tone(Tap.record(sr.output, 0, sr.output, 0, 0.2), 0, 1000), 0.01);
	}
	
	/**
	 * Puts the filter's GUI components in a panel and looks up the filter-type combo box through
	 * Tap.find with the key LowPass.
	 */
	static JComboBox typeBox(E_SHAPE es){
		JPanel p = new JPanel();
		for(Component c : es.eFilter.getGUIComponents())p.add(c);
		return Tap.find(p, JComboBox.class, "LowPass");
	}
	
	/**
	 * Runs Gen, then records 0.6 s of the voice.
	 */
	short[] play(E_SHAPE es){
		E_SHAPETest.click(es.gui.rbutton, 0);
		return Tap.record(es.getOutput(), 0.6);
	}
	
	@Test
	public void pluckerRingsAndFilterDulls(){
		Synth.startEngine(0);
		E_SHAPE es = new E_SHAPE(0);
		// Index 3 is the FORWARD sweep, as in E_SHAPETest.
		es.gui.envTypeBox.setSelectedIndex(3);
		short[] dry = play(es);
		
		es.ePlucker.getFreqSlider().setValue(700);
		es.srPlucker.getSendSlider().setValue(100);
		short[] plucked = play(es);
		// a comb tuned to 700 Hz lifts 700 Hz over 1050 Hz, between its peaks
		double ring = Tap.tone(plucked, 0, 700)/Tap.tone(plucked, 0, 1050);
		assertTrue(ring > 4*Tap.tone(dry, 0, 700)/Tap.tone(dry, 0, 1050));
		// The plucker send goes back to 0 so that only the filter shapes the next takes.
		es.srPlucker.getSendSlider().setValue(0);
		
		es.srFilter.getSendSlider().setValue(100);
		es.eFilter.getCutoffSlider().setValue(20);
		short[] low = play(es);
		// Cutoff 20 must at least halve the brightness; HighPass must then more than double that
		// of the low-pass take.
		assertTrue(Tap.brightness(low, 0) < 0.5*Tap.brightness(dry, 0));
		typeBox(es).setSelectedItem("HighPass");
		short[] high = play(es);
		assertTrue(Tap.brightness(high, 0) > 2*Tap.brightness(low, 0));
	}
	
	@Test
	public void effectSettingsSurviveAStorageSlot(){
		E_SHAPE es = new E_SHAPE(0);
		E_SHAPE.StorageButton slot = es.gui.storageButtons[2];
		es.srPlucker.getSendSlider().setValue(40);
		es.ePlucker.getFreqSlider().setValue(330);
		es.ePlucker.getFeedbackSlider().setValue(50);
		es.srFilter.getSendSlider().setValue(60);
		es.eFilter.getCutoffSlider().setValue(30);
		es.eFilter.getResonanceSlider().setValue(70);
		typeBox(es).setSelectedIndex(2);
		// Alt-click saves the effect settings; after they are changed, the plain click restores
		// each one, and the slot's state reads 2.
		E_SHAPETest.click(slot, InputEvent.ALT_DOWN_MASK);
		es.srPlucker.getSendSlider().setValue(0);
		es.ePlucker.getFreqSlider().setValue(100);
		es.ePlucker.getFeedbackSlider().setValue(0);
		es.srFilter.getSendSlider().setValue(0);
		es.eFilter.getCutoffSlider().setValue(0);
		es.eFilter.getResonanceSlider().setValue(0);
		typeBox(es).setSelectedIndex(0);
		E_SHAPETest.click(slot, 0);
		assertEquals(2, slot.state);
		assertEquals(40, es.srPlucker.getSendSlider().getValue());
		assertEquals(330, es.ePlucker.getFreqSlider().getValue());
		assertEquals(50, es.ePlucker.getFeedbackSlider().getValue());
		assertEquals(60, es.srFilter.getSendSlider().getValue());
		assertEquals(30, es.eFilter.getCutoffSlider().getValue());
		assertEquals(70, es.eFilter.getResonanceSlider().getValue());
		assertEquals(2, typeBox(es).getSelectedIndex());
	}
}
