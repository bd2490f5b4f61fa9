/*
 * Sets up one Qr sketch drawing into a Java2D buffer, with a Mixer and a Sequencer. The tests
 * check that records appended to a log become Words in Qr.soundObj, and that past MAX_NUM the
 * oldest word leaves and frees its mixer ports. A word leaves after LIFE_NUM notes, the GUI
 * applies only positive limits, and keys typed in Qr reach QrCode. State in Qr is static and
 * shared, so several tests put MAX_NUM back to 20 and LIFE_NUM back to 5.
 */
package qr;

import static org.junit.Assert.*;

import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import javax.swing.JDialog;

import processing.core.PGraphicsJava2D;

import qr.object.FrontText;
import qr.object.Word;
import qr.synth.Mixer;
import qr.synth.Sequencer;

import qrcode.QrCode;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Qr's own classes as Qr joins them, without OpenGL: the sketch draws into Java2D here.
 */
public class QrTest {
	
	@BeforeClass
	public static void setUpQr(){
		Qr.applet = new Qr();
		Qr.applet.width = 1024;
		Qr.applet.height = 384;
		PGraphicsJava2D g = new PGraphicsJava2D();
		g.setParent(Qr.applet);
		g.setSize(1024, 384);
		g.beginDraw();
		Qr.applet.g = g;
		Qr.applet.reloadFont();
		Qr.mixer = new Mixer();
		Qr.sequencer = new Sequencer();
	}
	
	/**
	 * Opens in append mode and closes after each record, so the record is flushed before the test
	 * waits.
	 */
	static void append(File log, String record) throws Exception{
		FileWriter w = new FileWriter(log, true);
		w.write(record+"\n");
		w.close();
	}
	
	/**
	 * Polls up to 100 × 20 ms until the last word differs from last, then requires exactly one
	 * word in the list.
	 */
	static Word waitForWord(Word last) throws InterruptedException{
		for(int i = 0; i < 100 && (Qr.soundObj.isEmpty() || Qr.soundObj.lastElement() == last); i++)Thread.sleep(20);
		assertEquals(1, Qr.soundObj.size());
		return (Word)Qr.soundObj.lastElement();
	}
	
	@Test
	public void appendedRecordsBringWordsUpToMaxNum() throws Exception{
		Qr.soundObj.clear();
		File log = File.createTempFile("log", ".dat");
		log.deleteOnExit();
		append(log, "mobnum=0_0,&swf=0_0,&word=old,");
		// Reading polls the log through TextCGI at the file's URL.
		new Reading(Qr.applet, new TextCGI(log.toURI().toURL()), 0);
		
		// only what is appended after the start counts
		append(log, "mobnum=1_2,&swf=0_3,&word=hello,");
		Word hello = waitForWord(null);
		// hello takes mixer port 0 and gets a two-part line out.
		assertEquals(0, hello.getUseMixerPort());
		assertEquals(2, hello.getLineout().getNumParts());
		
		// past MAX_NUM the oldest word goes and frees its mixer ports
		Qr.applet.setMAX_NUM(1);
		append(log, "mobnum=0_1,&swf=0_5,&word=world,");
		// With MAX_NUM 1, world evicts hello, whose line out becomes null, and takes port 2.
		Word world = waitForWord(hello);
		assertNull(hello.getLineout());
		assertEquals(2, world.getUseMixerPort());
		Qr.addSeq("1_7", "again", 0, 0);
		// Once hello's ports are freed, the word added through addSeq gets port 0.
		assertEquals(0, ((Word)Qr.soundObj.lastElement()).getUseMixerPort());
		
		// a log that is out of reach for a while is polled again once it is back
		Word again = (Word)Qr.soundObj.lastElement();
		File away = new File(log.getPath()+".away");
		// The log is out of reach for 300 ms; afterwards the appended "back" must still arrive as
		// a new word.
		assertTrue(log.renameTo(away));
		Thread.sleep(300);
		assertTrue(away.renameTo(log));
		append(log, "mobnum=0_1,&swf=0_6,&word=back,");
		assertNotSame(again, waitForWord(again));
		Qr.applet.setMAX_NUM(20);
	}
	
	@Test
	public void aWordFadesAfterLifeNumNotesAndLeaves(){
		Qr.soundObj.clear();
		Qr.applet.setLIFE_NUM(2);
		Qr.addSeq("0_4", "bye", 1, 1);
		Word w = (Word)Qr.soundObj.lastElement();
		// Taken out of the Sequencer so that only the test's beat calls advance it.
		Sequencer.remove(w);
		// one note every 32 steps, the first on step 8
		for(int step = 0; step < 41; step++){
			// Steps lie 430 ticks apart; step 40 is the second note (8 + 32), which reaches
			// LIFE_NUM 2.
			w.beat(step*430, 430, step);
			w.draw();
		}
		for(int i = 0; i < 178; i++)w.draw();
		// The extra draws don't remove w; only Qr.draw below does.
		assertTrue(Qr.soundObj.contains(w));
		// the word after it is still drawn in the frame where it leaves
		final int[] drawn = {0};
		// A Word subclass after w counts its draw calls.
		Qr.soundObj.add(new Word(Qr.applet, 0, 0){ public void draw(){ drawn[0]++; } });
		Qr.frontText = new FrontText(Qr.applet);
		// In one frame, Qr.draw removes w and still draws the following word once.
		Qr.applet.draw();
		assertFalse(Qr.soundObj.contains(w));
		assertEquals(1, drawn[0]);
		assertNull(w.getLineout());
		Qr.applet.setLIFE_NUM(5);
	}
	
	@Test
	public void updateObjectsAppliesPositiveValuesOnly() throws Exception{
		final GUI gui = new GUI(Qr.applet);
		gui.maxSpinner.setValue(3);
		gui.lifeSpinner.setValue(2);
		gui.updateButton.doClick();
		assertEquals(3, Qr.applet.getMAX_NUM());
		assertEquals(2, Qr.applet.getLIFE_NUM());
		
		gui.maxSpinner.setValue(0);
		gui.lifeSpinner.setValue(7);
		// The click runs on its own thread while this one polls every 50 ms, for up to 5 s, for a
		// showing JDialog titled Input Error.
		Thread click = new Thread(){
			public void run(){
				gui.updateButton.doClick();
			}
		};
		click.start();
		JDialog error = null;
		for(int i = 0; i < 100 && error == null; i++){
			Thread.sleep(50);
			for(Window w : Window.getWindows())
				if(w instanceof JDialog && w.isShowing() && "Input Error".equals(((JDialog)w).getTitle()))error = (JDialog)w;
		}
		assertNotNull(error);
		error.dispose();
		click.join(5000);
		// MAX 0 is rejected, and LIFE 7 isn't applied either, so both keep 3 and 2.
		assertEquals(3, Qr.applet.getMAX_NUM());
		assertEquals(2, Qr.applet.getLIFE_NUM());
		Qr.applet.setMAX_NUM(20);
		Qr.applet.setLIFE_NUM(5);
		gui.dispose();
	}
	
	@Test
	public void keysTypedInTheWordSketchReachTheQrSketch(){
		Qr.gui = new GUI(Qr.applet);
		Qr.applet2 = new QrCode();
		Qr.applet.key = 'p';
		// After Qr.gui and applet2 are set, pressing 'p' in Qr passes the key to QrCode and shows
		// the GUI.
		Qr.applet.keyPressed();
		assertEquals('p', Qr.applet2.key);
		assertTrue(Qr.gui.isVisible());
		Qr.gui.dispose();
	}
}
