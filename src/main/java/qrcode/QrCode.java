/*
 * Processing sketch that loads eight QR images, builds a COLS by ROWS grid of Pixs cells for each,
 * and cycles which grid is shown. setup stores one grid per image in pixlist. draw paints the
 * selected grid and, after the first switch, the previous grid too. A switch comes either from the
 * arrow keys or from counter passing 720 while autoChanging is on. On a switch, each outgoing cell
 * gets mode FIN0+rand and each incoming cell gets mode rand. FINFIN and RUNFIN are cleared on each
 * switch, and counting only resumes once both are set again through setFINFIN and setRUNFIN.
 */
package qrcode;

import java.util.ArrayList;

import processing.core.PApplet;
import processing.core.PFont;
import processing.core.PImage;

import qr.Screen;

public class QrCode extends PApplet{

	public static PImage[] img;
	PFont font;
	
	Pixs[][] pixs;
	ArrayList pixlist = new ArrayList();

	public static final int[][] colors = new int[][]{{255,0,0},{255,128,0},{128, 128, 0},{0,255,0},{0,128,0},{0,0,255},{0,0,128},{128, 0, 128}};
	private int maxnum = 8, COLS ,ROWS, cellSize = 2;
	private static final int NOFIN = 10;
	// a pselected of NOFIN means there is no previous image to draw
	private static int selected=0, pselected=NOFIN;
	private final int defaultFrameRate = 24;
	private int counter = 0;
	private static boolean FINFIN = true;
	private static boolean RUNFIN = false;
	public static boolean autoChanging = true;

	private static final long serialVersionUID = 1L;

    public void setup() {
      	background(255);

      	frameRate(defaultFrameRate);

      	colorMode(RGB, 255, 255, 255,100);
		
		size(Screen.DEFAULT_SCREEN_WIDTH, Screen.QR_HEIGHT, OPENGL);

      	      	
        img = new PImage[maxnum];

      	font = loadFont("fonts/QRFont-48.vlw");

      	for(int i = 0;i < maxnum; i++){
      		img[i] = loadImage("img/qr" + i + ".gif");
        	
        	// COLS and ROWS are overwritten for each image, and draw indexes every grid with the
        	// last values, so all images need the same size; for example, 100 pixels at cellSize 2
        	// gives 50 cells.
        	COLS = img[i].width/cellSize;
        	ROWS = img[i].height/cellSize;

        	pixs = new Pixs[COLS][ROWS];

        	for(int j = 0;j < COLS; j++){
        		for(int k = 0; k < ROWS; k++){
        			pixs[j][k] =  new Pixs(this, i, j, k, cellSize);
        		}
        	}
            
            pixlist.add(pixs);
      }
    }

    public void draw() {
		background(255);

		for(int i = 0;i < COLS; i++){
			for(int j = 0;j < ROWS; j++){
				((Pixs[][])pixlist.get(selected))[i][j].draw();
				
				// pselected holds NOFIN until the first switch; after that, the previous grid is
				// drawn after the current one, so it lands on top.
				if(pselected != NOFIN) {
					((Pixs[][])pixlist.get(pselected))[i][j].draw();
				}
			}
		}

		if(FINFIN && RUNFIN){
			counter++;
		}
		
		// counter only grows while both flags are true, so at 24 frames per second the 720 counted
		// frames take at least 30 seconds.
		if(autoChanging && counter > 720){
			counter = 0;
		
    	FINFIN = false;
    	RUNFIN = false;

			int pselected_ = selected;
		int selected_ = selected + 1;

			// Wraps forward past the last image, so 7 goes to 0.
			if(selected_ > maxnum-1) {selected_  = 0;}

		
		// rand is 0 to 4; the outgoing grid gets mode FIN0+rand and the incoming grid gets mode
		// rand.
		int rand = (int)(Math.random() * 5);
		for(int i = 0;i < COLS; i ++){
			for(int j = 0;j < ROWS; j ++){
					((Pixs[][])pixlist.get(pselected_))[i][j].setMode(Pixs.FIN0+rand);
					((Pixs[][])pixlist.get(selected_))[i][j].setMode(rand);
			}
		}
		
			pselected = pselected_;
		selected = selected_;
		}
		drawText();
	}
 
 	private void drawText(){
 		pushMatrix();
        translate(width * 0.763f, 50 );
        noStroke();
        fill(0, 70.588234f);


        	// Scales the 48-point size by screen width; a screen half the default width gives 24.
        	textFont(font,(int)(48 * ((float)Screen.screenSize[0]/Screen.DEFAULT_SCREEN_WIDTH)));
			text("qr:" + selected, 0.0f, 0.0f);
		
        popMatrix();
 	}

    public void keyPressed(){
		if(keyCode == LEFT || keyCode == RIGHT){
			
			// LEFT steps forward through the images and RIGHT steps back, so RIGHT from 0 wraps to
			// 7.
			if(keyCode == LEFT) {
				counter = 0;
				
				FINFIN = false;
				RUNFIN = false;
				
				int pselected_ = selected;
				int selected_  = selected + 1;
			if(selected_ > maxnum-1) selected_  = 0;
			
			int rand = (int)(Math.random() * 5);
			for(int i = 0;i < COLS; i ++){
				for(int j = 0;j < ROWS; j ++){
						((Pixs[][])pixlist.get(pselected_))[i][j].setMode(Pixs.FIN0+rand);
						((Pixs[][])pixlist.get(selected_))[i][j].setMode(rand);
				}
			}
			
				pselected = pselected_;
				selected = selected_;
			 }
			else if(keyCode == RIGHT) {
				counter = 0;
				
				FINFIN = false;
				RUNFIN = false;

				int pselected_ = selected;
				int selected_  = selected - 1;
				if(selected_ < 0)  selected_  = maxnum-1;

				int rand = (int)(Math.random() * 5);

				for(int i = 0;i < COLS; i ++){
					for(int j = 0;j < ROWS; j ++){
						((Pixs[][])pixlist.get(pselected_))[i][j].setMode(Pixs.FIN0+rand);
						((Pixs[][])pixlist.get(selected_))[i][j].setMode(rand);
					}
				}
			
				pselected = pselected_;
				selected = selected_;
				
			}
				
		}

      // Any key from p to x opens the GUI.
      switch(key) {
         case 'p':
         case 'q':
         case 'r':
         case 's':
         case 't':
         case 'u':
         case 'v':
         case 'w':
         case 'x':
		Screen.showGUI();
		break;
      }
    }
    

    public void reloadFont(){
    	font = loadFont("fonts/QRFont-48.vlw"); 
    }
	
	public void setFINFIN(boolean fin){
		if(this.FINFIN!=fin) this.FINFIN = fin;
	}
	
	public void setRUNFIN(boolean run){
		if(this.RUNFIN!=run) this.RUNFIN = run;
	}
}
