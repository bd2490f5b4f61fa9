/*
 * Runs the main Processing sketch. setup sizes an OpenGL canvas from Screen, opens the GUI
 * settings frame, creates the shared mixer, sequencer and front text, and starts one Reading
 * poller per numbered log file. Pollers call the static addSeq, which builds a Word, registers it
 * with the sequencer and mixer, and appends it to soundObj, evicting the oldest when the list
 * exceeds MAX_NUM. draw holds the same Qr.class lock as addSeq, so additions never interleave with
 * drawing. main starts this sketch, then a QrCode sketch that receives this one's key presses,
 * then Screen.
 */
package qr;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.media.opengl.GL;
import javax.media.opengl.GLAutoDrawable;
import javax.swing.ImageIcon;

import processing.core.PApplet;
import processing.core.PFont;

import qr.object.FrontText;
import qr.object.Word;
import qr.synth.Mixer;
import qr.synth.Sequencer;

import qrcode.QrCode;

public class Qr extends PApplet{
	
	
	private static final long serialVersionUID = 1L;
	static GUI gui;
	
	private int	defaultFrameRate = 24;

	/**
	 * These are static so that addSeq, called from Reading threads without an instance, can reach
	 * them. They stay null until setup runs.
	 */
	static Mixer mixer;
	static Sequencer sequencer; 
	static FrontText frontText;
	

	/**
	 * These static limits are read by addSeq and changed from the GUI through the instance
	 * setters.
	 */
	private static int MAX_NUM = 20;
	private static int LIFE_NUM = 5;
	
	Reading[] reading;
	PFont font;
	
	GL gl;
	
	/**
	 * One Reading thread is started per log file, named log0.dat up to log7.dat.
	 */
	private int maxnum = 8;
	
	/**
	 * This raw Vector of Word is shared by the polling threads and the drawing thread, and addSeq
	 * changes it only under the Qr.class lock.
	 */
	static Vector soundObj = new Vector();
	
	/**
	 * addSeq uses this handle as the parent sketch of each new Word, and only main sets it.
	 */
	public static Qr applet;
	public static QrCode applet2;

	public void init(GLAutoDrawable drawable){
        // Sets an orthographic projection centred on the origin, so x runs from -width/2 to
        // width/2 and depth is clipped to -10..10.
        gl.getGL2().glOrtho(-width/2, width/2, -height/2, height/2, -10, 10);
	}
	public void setup() {

		try{
			
			background(255);
			// The canvas height comes from Screen.QR_HEIGHT, not from the height of the selected
			// size row.
			size(Screen.screenSize[0], Screen.QR_HEIGHT,
			      OPENGL);
					perspective();
					// This is the eye distance at which a 60 degree view angle spans three
					// quarters of the width. For width 800 it gives 300 / tan(30°) ≈ 519.6, a near
					// plane ≈ 52 and a far plane ≈ 5196.
					float cameraZ = ((float)width*3 / 8) / (float)Math.tan(PApplet.PI/6);
					perspective(PApplet.PI/3, (float) width/height,
					            cameraZ/10.0f, cameraZ*10.0f);
			
			font = loadFont("fonts/QRFont-48.vlw");

			gui = new GUI(this);
			gui.setBounds(0,0,GUI.WIDTH,GUI.HEIGHT);
			gui.setVisible(true);
			gui.setIconImage(new ImageIcon("img/qricon.gif").getImage());
			
			mixer = new Mixer();
			sequencer = new Sequencer();
			frontText = new FrontText(this);
			
			reading = new Reading[maxnum];
			for(int i=0; i<maxnum; i++){
				// The base location comes from the qr.logs system property, with a default
				// otherwise, and index i names the file, so i = 3 reads log3.dat.
				URL url =new URL(System.getProperty("qr.logs", "http://www.qrlog.example/Qr/") + "log" + i + ".dat");
				TextCGI textCGI = new TextCGI(url);
				// Each Reading fetches its log once and starts its own polling thread in the
				// constructor, so pollers are running before frameRate is set.
				reading[i] = new Reading(this,textCGI, i);
			}
		
			frameRate(defaultFrameRate);
			
		}catch(MalformedURLException e){
			// A malformed URL leaves the loop, so readings after the failing index are never
			// created and frameRate is not applied.
			e.printStackTrace();
		}
	}

	public void draw(){
		background(0);
		//draw the fonts
		frontText.draw();
		
		//draw the objects; addSeq waits meanwhile, so the list keeps its size
		synchronized(Qr.class){
			for(int i=0;i<soundObj.size();i++){
				Word s = (Word) soundObj.elementAt(i);
				s.draw();
				// a word that has left moves the next one to i
				if(!soundObj.contains(s)) i--;
			}
		}

	}
	
	public void addWord(String swf){
				
	}

	/**
	 * With MAX_NUM 20, the 21st word added destroys the first and removes it from the list.
	 */
	public synchronized static void  addSeq(String swf, String word, int mobnum, int sendmob){

		Word newWord = new Word(applet, swf, word, mobnum, sendmob);
		sequencer.add(newWord);

		// The port number handed back by the mixer is kept on the word.
		int usePort = mixer.connectOutputToMixer(newWord.getLineout());
		newWord.setUseMixerPort(usePort);
		
		soundObj.add(newWord);
		
		if(soundObj.size() > MAX_NUM){
			((Word)soundObj.elementAt(0)).destroy();
			deleteWord(0);
		}
	}
	public static void deleteWord(Word w){
		soundObj.removeElement(w);
		System.out.println("delete complete :" + w);
	}
	/**
	 * This index form is the one eviction uses, and it throws if i is out of range.
	 */
	public static void deleteWord(int i){
		Word w = (Word)soundObj.get(i);
		soundObj.removeElementAt(i);
		System.out.println("delete complete :" + w);
	}
		
	public void reloadFont(){
		font = loadFont("fonts/QRFont-48.vlw");
	}
	public void reloadFront(){
		if(frontText!=null)
		frontText.reloadFront();
	}
	
	public void setMiddleFont(){
		// Scales the 48-point base by current screen width over the default width, so at half the
		// default width the text is 24 points, with the cast truncating fractions.
		int fontsize = (int) (48 * ((float)Screen.screenSize[0] / Screen.DEFAULT_SCREEN_WIDTH));
		textFont(font, fontsize);
	}
	public PFont getMiddleFont(){
		return font;
	}
	public int getMiddleFontSize(){
		return (int) (48 * ((float)Screen.screenSize[0] / Screen.DEFAULT_SCREEN_WIDTH));
	}
	
	public void keyPressed() {

		// Copies the key state into QrCode before calling its handler, so keys typed in this
		// window drive both sketches. applet2 must be set by main first.
		applet2.key = key;
		applet2.keyCode = keyCode;
		applet2.keyPressed();
	}

	public void setMAX_NUM(int MAX_NUM){
		Qr.MAX_NUM = MAX_NUM;
	}
	public void setLIFE_NUM(int LIFE_NUM){
		Qr.LIFE_NUM = LIFE_NUM;
	}
	public int getMAX_NUM(){
		return MAX_NUM;
	}
	public int getLIFE_NUM(){
		return LIFE_NUM;
	}
	
	
	public static void main(String args[]){


		applet = new Qr();
		applet.init();
		applet.start();
		

		applet2 = new QrCode();
		applet2.init();
		applet2.start();
		
		
		
		// Screen starts only after both sketches were initialised and started.
		Screen.initScreen();
		
	}
	
	
}
