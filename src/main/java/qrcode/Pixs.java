/*
 * Animates one square cell of a source image as a grid of small cubes drawn into the sketch qc.
 * init samples the cell's pixels once into box and picks a random depth, then the sketch calls
 * draw every frame. draw dispatches on MODE to one of five entry animations (RUN0–RUN4) or five
 * exit animations (FIN0–FIN4), all driven by the shared counter. An entry animation reports
 * completion through qc.setRUNFIN(true) and re-arms firstf, so the next FIN mode reinitialises
 * counter on its first frame. An exit animation reports completion through qc.setFINFIN(true) and
 * switches to IDLE.
 */
package qrcode;

import processing.core.PApplet;

import qr.Screen;

/********************************************************************/
public class Pixs {

	QrCode qc;
	int state;
	/**
	 * Column and row of this cell in the source image, in units of cellSize pixels; with i and j
	 * they give the sampled pixel and the cube's on-screen offset.
	 */
	int COL;
	int ROW;
	int cellSize;
	/**
	 * box[i][j] is true where the sampled pixel is dark; only those positions get a cube.
	 */
	private boolean [][] box;

	/**
	 * Entry modes; draw runs draw0..draw4 for them, FIN0..FIN4 run findraw0..findraw4, and IDLE
	 * has no case, so draw paints nothing in that mode.
	 */
	static final int RUN0 = 0;
	static final int RUN1 = 1;
	static final int RUN2 = 2;
	static final int RUN3 = 3;
	static final int RUN4 = 4;
	static final int FIN0 = 10;
	static final int FIN1 = 11;
	static final int FIN2 = 12;
	static final int FIN3 = 13;
	static final int FIN4 = 14;
	static final int IDLE = 100;

	/**
	 * Screen pixels per image pixel, recomputed from qc.width by setQrRatio and checked every
	 * frame by changeRatioListener.
	 */
	private int qrratio;

	/**
	 * Depth scale for the zoom animations; init sets it to a value from height/3 up to just below
	 * height*4/3 (height 600 gives 200..799).
	 */
	int distant;
	/**
	 * Frame progress shared by all modes; each mode advances it by its own step and tests its own
	 * end value.
	 */
	int counter = 0;

	int imgno;

	private int MODE = RUN0;
	/**
	 * True when the next FIN frame must reset counter and clear run; entry animations set it back
	 * to true when they finish.
	 */
	private boolean firstf = true;
	/**
	 * Set once an entry animation reaches its end; from then on cubes are drawn as flat unstroked
	 * squares.
	 */
	boolean run = false;


	/**
	 * Expects qc.img[imgno] to be loaded and the cell to lie inside that image, because init reads
	 * its pixels immediately.
	 */
	public Pixs(QrCode qc , int imgno ,int COL, int ROW, int cellSize) {
		this.qc = qc;
		this.COL = COL;
		this.ROW = ROW;
		this.cellSize = cellSize;
		this.imgno = imgno;

		init();
	}

	public void init() {
		// With qc.width equal to the default screen width this gives 12; half that width gives 6.
		qrratio = (int)(qc.width / (float)Screen.DEFAULT_SCREEN_WIDTH * 12);

		box = new boolean[cellSize][cellSize];
		//pixels化されたimgを調べてbox化
		for (int i = 0; i < cellSize; i++) {
			for (int j = 0; j < cellSize; j++) {
				int x = COL * cellSize + i;
				int y = ROW * cellSize + j;
				// Pixel grid indices run over this cell only: x from COL*cellSize to
				// COL*cellSize+cellSize-1.
				int pixel = qc.img[imgno].get(x,y);
				// The low byte of a Processing ARGB int is the blue channel; a pixel counts as
				// dark only when it is exactly 0.
				int gray = pixel & 0xFF;
				if (gray == 0) {
					box[i][j] = true;
				}else {
					box[i][j] = false;
				}
			}
		}
		distant = qc.height/3 + (int)(Math.random() * qc.height);

	}

	public void draw() {
		// Keeps qrratio in step with a resized window before any mode uses it.
		changeRatioListener(qrratio);
		switch (MODE) {
		case RUN0:
			draw0();
			break;
		case RUN1:
			draw1();
			break;
		case RUN2:
			draw2();
			break;
		case RUN3:
			draw3();
			break;
		case RUN4:
			draw4();
			break;
		case FIN0:
			// On the first FIN0 frame counter jumps to the end of the zoom range so the animation
			// plays back from its finished state.
			if (firstf) {
				counter =  qc.width * 5;
				firstf = false;
				run = false;
			}
			findraw0();
			break;
		case FIN1:
			if (firstf) {
				// FIN1 starts where RUN1 ends, at 180, and counts up to 270.
				counter =  0 + 180;
				firstf = false;
				run = false;
			}
			findraw1();
			break;
		case FIN2:
			if (firstf) {
				counter =  qc.width * 5;
				firstf = false;
				run = false;
			}
			findraw2();
			break;
		case FIN3:
			if (firstf) {
				// FIN3 and FIN4 count from -180 up to -90, so counter + 180 runs 0..90.
				counter =  -180;
				firstf = false;
				run = false;
			}
			findraw3();
			break;
		case FIN4:
			if (firstf) {
				counter =  -180;
				firstf = false;
				run = false;
			}
			findraw4();
			break;
		}
	}

/*********** ☆Run0　直進zoomOut ***** (functionno:0)**************/
	private void draw0() {
		// Opacity rises 0..100 as counter goes from 0 to width*5; with width 800 that takes 81
		// frames at 50 per frame.
		int alpha = (int)((counter /((float) qc.width * 5)) * 100);

		// Depth starts at 2.5*distant (counter 0) and reaches 0 at counter width*5, so cubes fly
		// from the front plane into place.
		float z = (qc.width * 5 - counter) / (qc.width * 2.0f) * distant;

		for (int i = 0; i < cellSize; i++) {
				for (int j = 0; j < cellSize; j++) {
					if (box[i][j]) {
						qc.pushMatrix();
						// px.cordsの位置
						int x = (COL * cellSize  + i) * qrratio;
						int y = (ROW * cellSize + j ) * qrratio;

						qc.translate(qc.width * 0.5f - qc.img[imgno].width * qrratio *0.5f +  x,
								qc.height * 0.5f - qc.img[imgno].height * qrratio * 0.5f + y, z);

						qc.fill(qc.colors[imgno][0], qc.colors[imgno][1], qc.colors[imgno][2], alpha);
						qc.rectMode(PApplet.CENTER);

						if(!run) {
							qc.stroke(qc.colors[imgno][0], qc.colors[imgno][1], qc.colors[imgno][2]);
							// When counter equals width*5 both z and the divisor are 0, and 0/0 in
							// float gives NaN, so a flat square is drawn instead.
							if ((qc.width * 5 - counter) != 0) {
								// z divided by (width*5 - counter) cancels the counter term, so
								// the depth stays 3*qrratio*distant/width on every frame.
								qc.box(qrratio, qrratio, qrratio * 6 * z /(qc.width * 5 - counter));
							}else {
								qc.rect(0, 0, qrratio, qrratio);
							}
						}else {
							qc.noStroke();
							qc.rect(0, 0, qrratio, qrratio);
						}
						qc.popMatrix();
					}
				}
		}
		counter += 50;

		// After clamping, later frames keep redrawing the finished picture; setRUNFIN fires only
		// once because run guards it.
		if (counter > qc.width * 5) {
			counter = qc.width * 5;
			if (!run) {
				run = true;
				firstf = true;
				qc.setRUNFIN(true);
		    }
		}
	}

/*********** ☆Run1　回転zoomIn ***** (functionno:1)**************/
	private void draw1() {
		for (int i = 0; i < cellSize; i++) {
			for (int j = 0; j < cellSize; j++) {
				// Nothing is visible while counter is 0..90; the fill alpha counter-80 then runs
				// about 14..100.
				if (counter > 90) {
					if(box[i][j]) {
						qc.pushMatrix();

						qc.translate(qc.width * 0.5f, qc.height * 0.5f);

						// Rotating 180 degrees about both X and Y equals a 180-degree turn about
						// Z, which negates x and y.
						qc.rotateX(PApplet.radians(counter));
						qc.rotateY(PApplet.radians(counter));

						int x = (COL * cellSize  + i) * qrratio;
						int y = (ROW * cellSize + j ) * qrratio;

						// The offset is mirrored (half size minus x) so that at counter 180 the
						// double rotation flips each cube back to its normal reading position.
						qc.translate(qc.img[imgno].width * qrratio * 0.5f - x, qc.img[imgno].height * qrratio * 0.5f - y);

						qc.fill(qc.colors[imgno][0], qc.colors[imgno][1], qc.colors[imgno][2], counter - 80);
						if(!run) {
							qc.stroke(qc.colors[imgno][0], qc.colors[imgno][1], qc.colors[imgno][2]);
							if (counter != 0 ) {
								qc.box(qrratio, qrratio, qrratio * 2 * counter /180.0f);
							}else {
								qc.rect(0, 0, qrratio, qrratio);
							}
						}else {
							qc.noStroke();
							qc.rect(0, 0, qrratio, qrratio);
						}
						qc.popMatrix();
					}
				}
			}
		}

		counter += 4;

		if (counter > 180) {
			counter = 180;
			if (!run) {
				run = true;
				firstf = true;
				qc.setRUNFIN(true);
		    }
		}
	}

/*********** ☆Run2　直進zoomOut×ランダム飛散 ***** (functionno:2)**************/
	private void draw2() {
		int alpha = (int)((counter /((float) qc.width * 5)) * 100);

		float z = (qc.width * 5 - counter) / (qc.width * 2.0f) * distant;

		for (int i = 0; i < cellSize; i++) {
				for (int j = 0; j < cellSize; j++) {
					if (box[i][j]) {
						qc.pushMatrix();
						// px.cordsの位置
						int x = (COL * cellSize  + i) * qrratio;
						int y = (ROW * cellSize + j ) * qrratio;

						// COL%2*2-1 is -1 for even columns and +1 for odd ones, so neighbouring
						// cells fly in from opposite sides by z pixels, horizontally by column and
						// vertically by row.
						qc.translate(qc.width * 0.5f - qc.img[imgno].width * qrratio *0.5f +  x + z  * (COL%2*2-1),
								qc.height * 0.5f - qc.img[imgno].height * qrratio * 0.5f + y + z * (ROW%2*2-1));

						qc.fill(0,alpha);
						qc.fill(qc.colors[imgno][0], qc.colors[imgno][1], qc.colors[imgno][2], alpha);
						qc.rectMode(PApplet.CENTER);

						if(!run) {
							qc.stroke(qc.colors[imgno][0], qc.colors[imgno][1], qc.colors[imgno][2]);
							if ((qc.width * 5 - counter) != 0) {
								// As in draw0 the counter cancels out, leaving a fixed depth of
								// qrratio*distant/(2*width).
								qc.box(qrratio, qrratio, qrratio * z /(qc.width * 5 -counter));
							}else {
								qc.rect(0, 0, qrratio, qrratio);
							}
						}else {
							qc.noStroke();
							qc.rect(0, 0, qrratio, qrratio);
						}
						qc.popMatrix();
					}
				}
		}

		counter += 50;

		if (counter > qc.width * 5) {
			counter = qc.width * 5;
			if (!run) {
				run = true;
				firstf = true;
				qc.setRUNFIN(true);
		    }
		}
	}

	/*********** ☆Run3　直進zoomIn×回転×色変化 ***** (functionno:3)**************/
		private void draw3() {
			for (int i = 0; i < cellSize; i++) {
				for (int j = 0; j < cellSize; j++) {
					if(box[i][j]) {
						// Hidden until counter passes 90; from there z falls from about 311 to 0
						// while the cubes spin.
						if (counter > 90) {
							qc.pushMatrix();

							int x = (COL * cellSize  + i) * qrratio;
							int y = (ROW * cellSize + j ) * qrratio;

							qc.translate(qc.width * 0.5f - qc.img[imgno].width * qrratio *0.5f + x,
									qc.height * 0.5f - qc.img[imgno].height * qrratio * 0.5f + y,
									(180 - counter) * 3.5f);

							// Two degrees per counter step, so at counter 180 each cube has turned
							// a full 360 degrees and lies flat.
							qc.rotateX(PApplet.radians(counter * 2 ));
							qc.rotateY(PApplet.radians(counter * 2 ));

							qc.fill(qc.colors[imgno][0], qc.colors[imgno][1], qc.colors[imgno][2], counter - 90 +10);
							if(!run) {
								qc.stroke(qc.colors[imgno][0], qc.colors[imgno][1], qc.colors[imgno][2]);
								if ((180 - counter) != 0) {
									// Depth shrinks from 2*qrratio to 0 over the visible half; at
									// exactly 180 the flat square is drawn.
									qc.box(qrratio, qrratio, qrratio * 2 * (180 - counter) /90.0f);
								}else {
									qc.rect(0, 0, qrratio, qrratio);
								}
							}else {
								qc.noStroke();
								qc.rect(0, 0, qrratio, qrratio);
							}
							qc.popMatrix();
						}
					}
				}
			}
			counter += 2;

			if (counter > 180) {
				counter = 180;
				if (!run) {
					run = true;
					firstf = true;
					qc.setRUNFIN(true);
			    }
			}
		}

/*********** ☆Run4　直進zoomIn×色変化 ***** (functionno:4)**************/
	private void draw4() {
		for (int i = 0; i < cellSize; i++) {
			for (int j = 0; j < cellSize; j++) {
				if(box[i][j]) {
					if (counter > 90) {
						qc.pushMatrix();

						int x = (COL * cellSize  + i) * qrratio;
						int y = (ROW * cellSize + j ) * qrratio;

						qc.translate(qc.width * 0.5f - qc.img[imgno].width * qrratio *0.5f + x,
								qc.height * 0.5f - qc.img[imgno].height * qrratio * 0.5f + y);

						qc.fill(qc.colors[imgno][0], qc.colors[imgno][1], qc.colors[imgno][2], counter - 90 +10);
						if(!run) {
							qc.stroke(qc.colors[imgno][0], qc.colors[imgno][1], qc.colors[imgno][2]);
							if ((180 -counter) != 0) {
								// Depth is qrratio*(180-counter), about 88*qrratio when the cells
								// first appear and 0 at the end.
								qc.box(qrratio, qrratio, qrratio * 2 * (180 - counter) /2.0f);
							}else {
								qc.rect(0, 0, qrratio, qrratio);
							}
						}else {
							qc.noStroke();
							qc.rect(0, 0, qrratio, qrratio);
						}
						qc.popMatrix();
					}
				}
			}
		}
		counter += 2;

		if (counter > 180) {
			counter = 180;
			if (!run) {
				run = true;
				firstf = true;
				qc.setRUNFIN(true);
		    }
		}

	}

	/*********** ☆Fin0　直進zoomOut ***** (functionno:10)**************/
		private void findraw0() {
			// Counter now falls by 50, so opacity drops to 0 and z grows back toward 2.5*distant,
			// reversing draw0.
			int alpha = (int)((counter /((float) qc.width * 5)) * 100);

			float z = (qc.width * 5 - counter) / (qc.width * 2.0f) * distant;

			for (int i = 0; i < cellSize; i++) {
					for (int j = 0; j < cellSize; j++) {
						if (box[i][j]) {
							qc.pushMatrix();
							// imgの位置
							int x = (COL * cellSize  + i) * qrratio;
							int y = (ROW * cellSize + j ) * qrratio;

							qc.translate(qc.width * 0.5f - qc.img[imgno].width * qrratio *0.5f +  x,
									qc.height * 0.5f - qc.img[imgno].height * qrratio * 0.5f + y, z);

							qc.fill(qc.colors[imgno][0], qc.colors[imgno][1], qc.colors[imgno][2], alpha);
							qc.rectMode(PApplet.CENTER);

							if(!run) {
								qc.stroke(qc.colors[imgno][0], qc.colors[imgno][1], qc.colors[imgno][2]);
								if ((qc.width * 5 - counter) != 0) {
									qc.box(qrratio, qrratio, qrratio * 6 * z /(qc.width * 5 - counter));
								}else {
									qc.rect(0, 0, qrratio, qrratio);
								}
							}else {
								qc.noStroke();
								qc.rect(0, 0, qrratio, qrratio);
							}
							qc.popMatrix();
						}
					}
			}
			counter -= 50;

			// Clamping to 0 leaves counter ready for a later entry animation that counts from 0.
			if (counter < 0) {
				counter = 0;
				setMode(IDLE);
				qc.setFINFIN(true);
		    }
		}

	/*********** ☆Fin1　回転zoomOut ***** (functionno:11)**************/
	private void findraw1() {
		for (int i = 0; i < cellSize; i++) {
			for (int j = 0; j < cellSize; j++) {
				if(box[i][j]) {
					qc.pushMatrix();

					qc.translate(qc.width * 0.5f, qc.height * 0.5f);

					// Rotation runs 0..90 degrees as counter goes 180..270, so cubes tip edge-on
					// while fading.
					qc.rotateX(PApplet.radians(counter - 180));
					qc.rotateY(PApplet.radians(counter -180));

					int x = (COL * cellSize  + i) * qrratio;
					int y = (ROW * cellSize + j ) * qrratio;

					// Unmirrored offset, because at 0 degrees the cubes start in reading position.
					qc.translate(- (qc.img[imgno].width * qrratio * 0.5f) + x, - (qc.img[imgno].height * qrratio * 0.5f) + y);

					// Alpha 280-counter falls from 100 at the start to about 10 at 270.
					qc.fill(qc.colors[imgno][0], qc.colors[imgno][1], qc.colors[imgno][2], 280 - counter);
					if(!run) {
						qc.stroke(qc.colors[imgno][0], qc.colors[imgno][1], qc.colors[imgno][2]);
						if (counter -180 != 0 ) {
							qc.box(qrratio, qrratio, qrratio * 2 * (counter -180) /180.0f);
						}else {
							qc.rect(0, 0, qrratio, qrratio);
						}
					}else {
						qc.noStroke();
						qc.rect(0, 0, qrratio, qrratio);
					}
					qc.popMatrix();
				}
			}
		}
		counter += 4;

		// 270 is passed after 23 frames (180+4*23=272); counter is then reset to 0.
		if (counter > 270) {
			counter = 0;
			setMode(IDLE);
			qc.setFINFIN(true);
	    }
	}

	/*********** ☆Fin2　直進zoomOut×加算散在 ***** (functionno:12)**************/
	private void findraw2() {
		int alpha = (int)((counter /((float) qc.width * 5)) * 100);

		float z = (qc.width * 5 - counter) / (qc.width * 2.0f) *distant;

		for (int i = 0; i < cellSize; i++) {
				for (int j = 0; j < cellSize; j++) {
					if (box[i][j]) {
						qc.pushMatrix();
						// imgの位置
						int x = (COL * cellSize  + i) * qrratio;
						int y = (ROW * cellSize + j ) * qrratio;

						// Parity factors are swapped relative to draw2: row parity now moves cubes
						// horizontally and column parity vertically.
						qc.translate(qc.width * 0.5f - qc.img[imgno].width * qrratio *0.5f + x + z * (ROW%2*2-1),
								qc.height * 0.5f - qc.img[imgno].height * qrratio * 0.5f + y + z * (COL%2*2-1));

						qc.fill(qc.colors[imgno][0], qc.colors[imgno][1], qc.colors[imgno][2], alpha);
						qc.rectMode(PApplet.CENTER);

						if(!run) {
							qc.stroke(qc.colors[imgno][0], qc.colors[imgno][1], qc.colors[imgno][2]);
							if ((qc.width * 5 - counter) != 0) {
								qc.box(qrratio, qrratio, qrratio * z /(qc.width * 5 -counter));
							}else {
								qc.rect(0, 0, qrratio, qrratio);
							}
						}else {
							qc.noStroke();
							qc.rect(0, 0, qrratio, qrratio);
						}
						qc.popMatrix();
					}
				}
		}

		counter -= 50;

		if (counter < 0) {
			counter = 0;
			setMode(IDLE);
			qc.setFINFIN(true);
	    }
	}

	/*********** ☆Fin3　直進zoomIn×回転 ***** (functionno:13)**************/
	private void findraw3() {
		for (int i = 0; i < cellSize; i++) {
			for (int j = 0; j < cellSize; j++) {
				if(box[i][j]) {
					qc.pushMatrix();

					int x = (COL * cellSize  + i) * qrratio;
					int y = (ROW * cellSize + j ) * qrratio;

					// z grows from 0 at counter -180 to 315 at -90, pushing the cubes toward the
					// viewer.
					qc.translate(qc.width * 0.5f - qc.img[imgno].width * qrratio *0.5f + x,
							qc.height * 0.5f - qc.img[imgno].height * qrratio * 0.5f + y,
							(counter + 180) * 3.5f);

					qc.rotateX(PApplet.radians((counter + 180) * 2 ));
					qc.rotateY(PApplet.radians((counter + 180) * 2 ));

					// Alpha -counter-80 falls from 100 to 10 over the animation.
					qc.fill(qc.colors[imgno][0], qc.colors[imgno][1], qc.colors[imgno][2], 0 -counter -80 );

					if(!run) {
						qc.stroke(qc.colors[imgno][0], qc.colors[imgno][1], qc.colors[imgno][2]);
						// Only true on the first frame (counter -180), where depth would be 0.
						if ((counter + 180) != 0) {
							qc.box(qrratio, qrratio, qrratio * 2 * (counter + 180) /90.0f);
						}else {
							qc.rect(0, 0, qrratio, qrratio);
						}
					}else {
						qc.noStroke();
						qc.rect(0, 0, qrratio, qrratio);
					}
					qc.popMatrix();
				}
			}
		}
		counter += 2;

		// Frames render counter -180, -178 .. -90 (46 frames); at -88 the test passes.
		if (counter > -90) {
			counter = 0;
			setMode(IDLE);
			qc.setFINFIN(true);
	    }

	}

	/*********** ☆Fin4　直進zoomIn ***** (functionno:14)**************/
	private void findraw4() {
		for (int i = 0; i < cellSize; i++) {
			for (int j = 0; j < cellSize; j++) {
				if(box[i][j]) {
					qc.pushMatrix();

					int x = (COL * cellSize  + i) * qrratio;
					int y = (ROW * cellSize + j ) * qrratio;

					qc.translate(qc.width * 0.5f - qc.img[imgno].width * qrratio *0.5f + x,
							qc.height * 0.5f - qc.img[imgno].height * qrratio * 0.5f + y);

					qc.fill(qc.colors[imgno][0], qc.colors[imgno][1], qc.colors[imgno][2], 0 -counter -80 );

					if(!run) {
						qc.stroke(qc.colors[imgno][0], qc.colors[imgno][1], qc.colors[imgno][2]);
						if ((counter + 180) != 0) {
							// Depth grows as qrratio*(counter+180), from 0 to 90*qrratio.
							qc.box(qrratio, qrratio, qrratio * 2 * (counter + 180) /2.0f);
						}else {
							qc.rect(0, 0, qrratio, qrratio);
						}
					}else {
						qc.noStroke();
						qc.rect(0, 0, qrratio, qrratio);
					}
					qc.popMatrix();
				}
			}
		}
		counter += 2;

		if (counter > -90) {
			counter = 0;
			setMode(IDLE);
			qc.setFINFIN(true);
	    }
	}

	/** Picks a new random depth distance. */
	public void setDistant() {
		// Unlike init, no height/3 offset is added, so the depth scale ranges from 0 to just below
		// height.
		distant = (int)(Math.random() * qc.height);
	}

	/**
	 * Switching to a FIN mode uses firstf to decide whether counter is reset on the next draw.
	 */
	public void setMode(int MODE) {
		this.MODE = MODE;
	}

	public void changeRatioListener(int qrratio) {
 		// Compares against the argument, which draw passes as the current field, so a width change
 		// triggers a recompute.
 		if (qrratio != (int) (qc.width / (float)Screen.DEFAULT_SCREEN_WIDTH * 12)) {
			setQrRatio();
 		}
	}

	public void setQrRatio() {
		qrratio = (int)(qc.width / (float)Screen.DEFAULT_SCREEN_WIDTH * 12);
	}

	public void fin() {
	}

}
