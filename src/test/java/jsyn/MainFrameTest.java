/*
 * Drives a whole MainFrame through its Swing controls and checks the sound by recording it with
 * the recorder frame and measuring the wav files it writes. Each test gets a fresh MainFrame. The
 * export folder is listed before each test, so tearDown deletes only the takes that test adds. The
 * tests check the opening desktop frames and engine ticks, the effect of mixer gain and pan on
 * measured tones, and the frames and sound added from the menus.
 */
package jsyn;

import static org.junit.Assert.*;

import com.softsynth.jsyn.Synth;

import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class MainFrameTest {
	MainFrame main;
	Set<File> before;
	
	@Before
	public void setUp(){
		before = new HashSet<File>(Arrays.asList(takes()));
		main = new MainFrame();
	}
	
	@After
	public void tearDown(){
		for(File f : takes())if(!before.contains(f))f.delete();
	}
	
	static File[] takes(){
		File[] f = new File("./export").listFiles();
		// listFiles gives null when the folder does not exist yet, as before the first take.
		return f == null ? new File[0] : f;
	}
	
	/** Presses the recorder's toggle, waits, presses it again and reads the new take. */
	short[] take(double seconds) throws Exception{
		JToggleButton rec = Tap.find(main.desktop, JToggleButton.class, "rec");
		Set<File> old = new HashSet<File>(Arrays.asList(takes()));
		rec.doClick();
		// Waits on engine ticks, so the take spans the given seconds of engine time.
		Synth.sleepUntilTick(Synth.getTickCount()+(int)(seconds*Synth.getTickRate()));
		rec.doClick();
		// Returns the first file not listed before the take; the recorder writes one file per
		// stop.
		for(File f : takes()){
			if(old.contains(f))continue;
			AudioInputStream in = AudioSystem.getAudioInputStream(f);
			assertEquals(2, in.getFormat().getChannels());
			byte[] b = in.readAllBytes();
			short[] d = new short[b.length/2];
			// Little-endian 16-bit: the low byte is masked to 0..255 and the high byte keeps its
			// sign, so bytes 0x00, 0xFF give -256.
			for(int i = 0; i < d.length; i++)d[i] = (short)((b[2*i] & 0xFF)|(b[2*i+1] << 8));
			return d;
		}
		fail("no take written");
		return null;
	}
	
	@Test
	public void startOpensTheDeskAndBeats() throws Exception{
		Set<String> titles = new HashSet<String>();
		for(JInternalFrame f : main.desktop.getAllFrames())titles.add(f.getTitle());
		assertEquals(new HashSet<String>(Arrays.asList("E_SHAPE(0)", "E_SHAPE(1)", "MIDI", "Mixer", "Recorder")), titles);
		assertTrue(main.ms.thread.isAlive());
		int tick = Synth.getTickCount();
		Thread.sleep(200);
		// More than 60 ticks in 200 ms means the engine runs above 300 ticks a second.
		assertTrue(Synth.getTickCount() > tick + 60);
	}
	
	@Test
	public void testSinesMixerTracksAndRecorder() throws Exception{
		main.getJMenuBar().getMenu(0).getItem(1).doClick();
		// track 3 holds no synth, so its slider changes no channel
		main.mm.gui.track[3].gainSlider.setValue(0);
		short[] d = take(0.5);
		for(int f = 480; f <= 1440; f += 480)assertEquals(0.2, Tap.tone(d, 0, f), 0.02);
		assertEquals(0.0, Tap.rms(d, 1), 1e-3);
		
		// track 0 holds channels 0 and 1, track 1 channels 2 and 3
		main.mm.gui.track[0].gainSlider.setValue(0);
		main.mm.gui.track[1].panSlider.setValue(100);
		d = take(0.5);
		assertEquals(0.0, Tap.tone(d, 0, 480), 0.005);
		assertEquals(0.0, Tap.tone(d, 0, 960), 0.005);
		assertEquals(0.2, Tap.tone(d, 1, 960), 0.02);
	}
	
	@Test
	public void menusAddTheRecorderAndAThirdSynth() throws Exception{
		main.getJMenuBar().getMenu(1).getItem(1).doClick();
		assertEquals(6, main.desktop.getAllFrames().length);
		((JMenu)main.getJMenuBar().getMenu(2).getItem(0)).getItem(0).doClick();
		assertEquals(7, main.desktop.getAllFrames().length);
		assertEquals(6, main.mm.numSynth);
		
		// the new synth's frame is not moved from the corner
		JInternalFrame es = null;
		for(JInternalFrame f : main.desktop.getAllFrames())if(f.getTitle().startsWith("E_SHAPE") && f.getY() == 0 && f.getX() == 0)es = f;
		Tap.find(es, JComboBox.class, "ORIGINAL").setSelectedIndex(3);
		JButton gen = Tap.find(es, JButton.class, "Gen");
		// A raw MOUSE_CLICKED event reaches the button's mouse listeners, which doClick does not
		// call.
		gen.dispatchEvent(new MouseEvent(gen, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
		short[] d = take(0.5);
		assertTrue(Tap.rms(d, 0) > 0.01);
		assertTrue(Tap.rms(d, 1) > 0.01);
	}
}
