/*
 * Checks that picking a file in the Sampler GUI loads it once, and that the trigger button makes
 * the output sound.
 */
package jsyn.unit.circuit;

import static org.junit.Assert.*;

import com.softsynth.jsyn.Synth;

import java.io.File;

import jsyn.Tap;

import org.junit.Test;

public class SamplerTest {
	
	@Test
	public void triggerPlaysTheSampleChosenInTheBox() throws Exception{
		Synth.startEngine(0);
		final int[] loads = new int[1];
		Sampler sampler = new Sampler(){
			public void replaceSample(File path){
				loads[0]++;
				super.replaceSample(path);
			}
		};
		final Sampler.SamplerGUI gui = (Sampler.SamplerGUI)sampler.getGUIPanel();
		// The first entry changes the directory, so sample names follow it.
		assertEquals("CHANGE DIR", gui.fileBox.getItemAt(0));
		gui.fileBox.setSelectedItem("Cloud.wav");
		assertEquals(1, loads[0]);
		// Clicks after 30 ticks while 0.6 s is recorded, so the first 2000 frames are silent.
		new Thread(){
			public void run(){
				Synth.sleepUntilTick(Synth.getTickCount()+30);
				gui.triggerButton.doClick();
			}
		}.start();
		short[] d = Tap.record(sampler.getOutput(), 0, sampler.getOutput(), 0, 0.6);
		assertEquals(0.0, Tap.rms(java.util.Arrays.copyOfRange(d, 0, 2000), 0), 1e-4);
		assertTrue(Tap.rms(d, 0) > 0.01);
		
		// a resource path that is not on the classpath is reported, not thrown
		new Sampler("/samplePath/none.wav");
	}
}
