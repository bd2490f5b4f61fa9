/*
 * Drives an E_SHAPE voice through its GUI with the engine running. Synthetic clicks go to its
 * buttons, spinners and the step editor oxp, and the test then reads back the position and
 * amplitude envelopes, the shapers in ws, the storage slots and the exported WAV takes. setUp
 * gives every test a fresh voice 0 and writes a repeating ramp into tableData slots 20 to 79.
 * EffectsTest reuses click.
 */
package jsyn.unit.synth;

import static org.junit.Assert.*;

import com.softsynth.jsyn.EnvelopePoints;
import com.softsynth.jsyn.Synth;
import com.softsynth.jsyn.util.WAVFileWriter;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.util.Hashtable;

import javax.sound.sampled.AudioSystem;

import jsyn.Tap;
import jsyn.unit.circuit.WaveShape;

import org.junit.Before;
import org.junit.Test;

public class E_SHAPETest {
	E_SHAPE es;
	E_SHAPE.E_SHAPE_GUI gui;
	
	@Before
	public void setUp(){
		Synth.startEngine(0);
		es = new E_SHAPE(0);
		gui = es.gui;
		// i % 7 / 7 cycles through 0, 1/7 … 6/7; for example, i = 20 gives 6/7.
		for(int i = 20; i < 80; i++)gui.tableData[i] = (i % 7)/7.0;
	}
	
	/**
	 * Calls mouseClicked on each listener directly rather than posting to the event queue, so the
	 * handlers have finished when click returns.
	 */
	static void click(Component c, int modifiers){
		MouseEvent e = new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, modifiers, 5, 5, 1, false);
		for(java.awt.event.MouseListener l : c.getMouseListeners())l.mouseClicked(e);
	}
	
	/**
	 * Sums the point durations, which is the envelope's total time in seconds.
	 */
	static double length(EnvelopePoints p){
		double sum = 0;
		for(int k = 0; k < p.size(); k++)sum += p.getPoint(k)[0];
		return sum;
	}
	
	@Test
	public void genBuildsEachEnvTypeAtItsLength(){
		// ORIGINAL, SCALED and MOUNTAIN fill one loop: 60 / tempo 100 * 4 beats = 2.4 s.
		for(int type = 0; type < 3; type++){
			gui.envTypeBox.setSelectedIndex(type);
			// Gen rebuilds the envelopes of both channels with the selected type.
			click(gui.rbutton, 0);
			for(int i = 0; i < 2; i++){
				assertEquals("type "+type, 2.4, length(es.points[i]), 1e-3);
				// The amplitude envelope must span exactly the time of the position envelope.
				assertEquals("type "+type, length(es.points[i]), length(es.ampPoints[i]), 1e-9);
			}
		}
		// FORWARD and REVERSE sweep the table once at the sample's own rate, an octave down at base -12.
		double seconds = es.ws[0].getSampleLength()/44100.0;
		gui.envTypeBox.setSelectedIndex(3);
		click(gui.rbutton, 0);
		assertEquals(seconds, length(es.points[0]), 1e-3);
		// FORWARD's last point has value 1.0; REVERSE's, checked below, has 0.0.
		assertEquals(1.0, es.points[0].getPoint(es.points[0].size()-1)[1], 0.0);
		gui.baseToneSpinner.setValue(-12);
		gui.envTypeBox.setSelectedIndex(4);
		click(gui.rbutton, 0);
		assertEquals(seconds*2, length(es.points[0]), 1e-3);
		assertEquals(0.0, es.points[0].getPoint(es.points[0].size()-1)[1], 0.0);
	}
	
	@Test
	public void genPlaysTheWaveShapedSample(){
		// Before any Gen, 0.3 s of output stays silent.
		assertTrue(Tap.rms(Tap.record(es.getOutput(), 0.3), 0) < 1e-3);
		gui.envTypeBox.setSelectedIndex(3);
		click(gui.rbutton, 0);
		short[] played = Tap.record(es.getOutput(), 0.5);
		assertTrue(Tap.rms(played, 0) > 0.01);
		// Channels 0 and 1 both carry sound.
		assertTrue(Tap.rms(played, 1) > 0.01);
	}
	
	@Test
	public void toggles(){
		click(gui.loopButton, 0);
		assertTrue(es.looping);
		click(gui.loopUpdateButton, 0);
		// A start time of 0 and an empty envelope make the effects of the next beat visible.
		es.startTime = 0;
		es.points[0].clear();
		// A beat past the loop's end re-queues it and, with L-U on, regenerates the envelope.
		int now = Synth.getTickCount();
		es.beat(now + es.loopDuration, 100, 0);
		assertTrue(es.startTime >= now);
		assertTrue(es.points[0].size() > 0);
		int start = es.startTime;
		// A beat 10 ticks after the new start is inside the loop, so startTime stays.
		es.beat(es.startTime + 10, 100, 1);
		assertEquals(start, es.startTime);
		click(gui.loopButton, 0);
		assertFalse(es.looping);
		
		// Anti-G gives each step five amplitude frames instead of two; no pulse steps here.
		gui.shapeOdds[0].setValue(0);
		click(gui.rbutton, 0);
		// 32 is 16 steps × 2 frames and 80 is 16 × 5, each allowed ±1.
		assertEquals(32, es.ampPoints[0].size(), 1);
		click(gui.antiGlitchButton, 0);
		click(gui.rbutton, 0);
		assertEquals(80, es.ampPoints[0].size(), 1);
		
		// Amp follows each step's own position frames, also when the steps differ in length.
		click(gui.antiGlitchButton, 0);
		click(gui.ampLinkButton, 0);
		// A Ctrl-click at x 1, the editor's left edge, makes the steps unequal before Gen.
		gui.oxp.mouseClicked(new MouseEvent(gui.oxp, MouseEvent.MOUSE_CLICKED, 0, InputEvent.CTRL_DOWN_MASK, 1, 5, 1, false));
		click(gui.rbutton, 0);
		// With the amplitude link on, the first 34 amplitude points equal the position points
		// exactly.
		for(int k = 0; k < 34; k++)assertArrayEquals(es.points[0].getPoint(k), es.ampPoints[0].getPoint(k), 1e-9);
		// A new last step left as it was, with no frames from the Gen before, is generated afresh.
		gui.oxp.mouseClicked(new MouseEvent(gui.oxp, MouseEvent.MOUSE_CLICKED, 0, InputEvent.CTRL_DOWN_MASK, 449, 5, 1, false));
		gui.oxp.mousePressed(new MouseEvent(gui.oxp, MouseEvent.MOUSE_PRESSED, 0, 0, 449, 5, 1, false));
		// The drag goes 1000 pixels below the press at x 449, far past the editor; after Gen, 36
		// points must match.
		gui.oxp.mouseDragged(new MouseEvent(gui.oxp, MouseEvent.MOUSE_DRAGGED, 0, 0, 449, 1005, 1, false));
		click(gui.rbutton, 0);
		for(int k = 0; k < 36; k++)assertArrayEquals(es.points[0].getPoint(k), es.ampPoints[0].getPoint(k), 1e-9);
	}
	
	@Test
	public void ctrlClickOnLoopRecordsTwoLoops() throws Exception{
		gui.tempo.setValue(200);
		gui.beat.setValue(1);
		gui.envTypeBox.setSelectedIndex(3);
		click(gui.rbutton, 0);
		File take = new File("./export/Cloud_A.wav");
		File dir = new File("./export/Cloud");
		// Removes takes left by an earlier run, and again in finally, so that waitFor sees only
		// this run's files.
		deleteTakes(take, dir);
		try{
			// Ctrl-click on the loop button records a take and leaves looping off.
			click(gui.loopButton, InputEvent.CTRL_DOWN_MASK);
			waitFor(take);
			// 2 loops of 60 / 200 * 1 beat = 0.3 s
			assertEquals(2*(int)(44100*0.3), AudioSystem.getAudioFileFormat(take).getFrameLength());
			assertFalse(es.looping);
			
			// Ctrl+Shift writes one file per step into export/Cloud.
			click(gui.loopButton, InputEvent.CTRL_DOWN_MASK|InputEvent.SHIFT_DOWN_MASK);
			// one file a step: 1 beat of 4 notes
			File last = new File(dir, "Cloud_A_4.wav");
			waitFor(last);
			// Each step file is a quarter of the two-loop take: 26460 × 0.25 = 6615 frames.
			assertEquals((int)(2*(int)(44100*0.3)*0.25), AudioSystem.getAudioFileFormat(last).getFrameLength());
			assertFalse(new File(dir, "Cloud_A_5.wav").exists());
		}finally{
			deleteTakes(take, dir);
		}
	}
	
	/**
	 * Polls up to 100 × 50 ms for the file, then waits a fixed 200 ms more before asserting that
	 * it exists.
	 */
	static void waitFor(File f) throws InterruptedException{
		for(int i = 0; i < 100 && !f.exists(); i++)Thread.sleep(50);
		Thread.sleep(200);
		assertTrue(f.getPath(), f.exists());
	}
	
	/**
	 * Deletes the take, each file in the directory and then the directory; listFiles returns null
	 * when the directory is absent, and the check skips that case.
	 */
	static void deleteTakes(File take, File dir){
		take.delete();
		File[] files = dir.listFiles();
		if(files != null)for(File f : files)f.delete();
		dir.delete();
	}
	
	@Test
	public void sampleBoxLoadsTheChosenFileIntoBothShapers() throws Exception{
		// Writes a 1000-frame mono sine at 44100 Hz into a temp directory, then points the GUI's
		// path there and selects the file.
		File dir = new File(System.getProperty("java.io.tmpdir"), "eshape-samples");
		dir.mkdirs();
		short[] data = new short[1000];
		for(int i = 0; i < data.length; i++)data[i] = (short)(10000*Math.sin(i*0.1));
		RandomAccessFile raf = new RandomAccessFile(new File(dir, "short.wav"), "rw");
		// setLength(0) cuts off a longer file left by an earlier run before the new header and
		// data are written.
		raf.setLength(0);
		new WAVFileWriter(raf).write(data, 1, 44100);
		raf.close();
		gui.path = dir;
		gui.fileBox.addItem("short.wav");
		gui.fileBox.setSelectedItem("short.wav");
		assertEquals(1000, es.ws[0].getSampleLength());
		assertEquals(1000, es.ws[1].getSampleLength());
		assertEquals("short.wav", es.ws[0].getSampleName());
		// a first file of another type is reported, not thrown
		FileWriter notes = new FileWriter(new File(dir, "notes.txt"));
		notes.write("no sound\n");
		notes.close();
		// A text file given to WaveShape yields a sample length of 0 instead of an exception.
		assertEquals(0, new WaveShape(new File(dir, "notes.txt")).getSampleLength());
	}
	
	@Test
	public void partitionAndSequenceNumbers(){
		// 3 beats × 2 notes per beat = 6 steps.
		gui.beat.setValue(3);
		gui.notePerBeat.setValue(2);
		assertEquals(6, gui.oxp.getNumStep());
		// a drag merges the steps it crosses, and past the right edge it merges nothing more
		gui.oxp.mousePressed(new MouseEvent(gui.oxp, MouseEvent.MOUSE_PRESSED, 0, 0, 10, 5, 1, false));
		// A drag from x 10 to 160 merges the steps it crosses: 6 steps become 4.
		gui.oxp.mouseDragged(new MouseEvent(gui.oxp, MouseEvent.MOUSE_DRAGGED, 0, 0, 160, 5, 1, false));
		assertEquals(4, gui.oxp.getNumStep());
		gui.oxp.mouseDragged(new MouseEvent(gui.oxp, MouseEvent.MOUSE_DRAGGED, 0, 0, 460, 5, 1, false));
		assertEquals(4, gui.oxp.getNumStep());
		
		// The action event parses the field, drops tokens that are not integers such as "-x" along
		// with extra spaces, and rewrites the text.
		gui.seqNumberField.setText("3  -x 5 -2 ");
		gui.seqNumberField.postActionEvent();
		assertEquals("3 5 -2", gui.seqNumberField.getText());
		assertArrayEquals(new int[]{3, 5, -2}, gui.seqNumbers);
		gui.seqNumberField.setText("abc");
		gui.seqNumberField.postActionEvent();
		// Text with no number leaves a single 0.
		assertArrayEquals(new int[]{0}, gui.seqNumbers);
	}
	
	@Test
	public void storageSlotsAndExportRoundTrip() throws Exception{
		E_SHAPE.StorageButton slot = gui.storageButtons[0];
		gui.tempo.setValue(150);
		click(gui.rbutton, 0);
		double len = length(es.points[0]);
		// Shift-click saves into slot 0; the plain click below restores tempo 150 and the envelope
		// length from before the clear.
		click(slot, InputEvent.SHIFT_DOWN_MASK);
		gui.tempo.setValue(60);
		es.points[0].clear();
		click(slot, 0);
		assertEquals(150, gui.tempo.getValue());
		assertEquals(len, length(es.points[0]), 1e-9);
		
		click(gui.storageButtons[1], InputEvent.CTRL_DOWN_MASK);
		gui.slopeSlider.setValue(40);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The whole storage goes through Java serialization and back, so every stored value must
		// be Serializable.
		new ObjectOutputStream(bytes).writeObject(es.getAllStorage());
		
		E_SHAPE other = new E_SHAPE(1);
		other.restoreAllStorage((Hashtable)new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject());
		// the slot saved with Ctrl loads last, so its slider value wins
		assertEquals(0, other.gui.slopeSlider.getValue());
		assertEquals(150, other.gui.tempo.getValue());
		assertEquals(3, other.gui.storageButtons[1].state);
		// Table data travels with the storage; slot 30 holds 30 % 7 / 7 = 2/7.
		assertEquals(gui.tableData[30], other.gui.tableData[30], 0.0);
	}
}
