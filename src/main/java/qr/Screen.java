/*
 * Keeps the window size, text area and three font sizes as static state derived from screenSize,
 * and pushes them to each registered ScreenChangeListener. initScreen builds a JFrame with
 * Qr.applet2 on top and Qr.applet below, each QR_HEIGHT tall, and then queues a rebuild on the
 * event thread through resizeScreen. fullScreen toggles between that frame and an undecorated
 * full-screen Frame, moving both applets between them. Qr.applet and Qr.applet2 must exist before
 * initScreen, and frame must exist before resizeScreen or fullScreenOn run.
 */
package qr;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.DisplayMode;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;

import processing.core.PApplet;
import processing.opengl.PGraphicsOpenGL;

/**
 *
 *         スクリーンをManageします
 *         フルスクリーンモードの操作をします。
 */
public class Screen{
	/**
	 * Full-screen window; fullScreenOn creates it and sets it back to null when no mode fits, and
	 * fullScreenOff disposes it and clears it.
	 */
	public static Frame fullFrame;
	public static JFrame frame;
	public static int textAreaWidth;
	/**
	 * Each listener gets the current values once in addScreenListener and again on every
	 * refreshParam.
	 */
	private static Vector screenListener = new Vector();

	public static boolean TITLE_IMAGE = true; //タイトルイメージを表示するか
	
	public static boolean FULL_SCREEN = false;

	public static final int DEFAULT_SCREEN_WIDTH = 1024;
	public static final int DEFAULT_SCREEN_HEIGHT = 768;

	/**
	 * Width and height; setScreenSize(id) swaps in a row of SCREEN_SIZE, while setScreenSize(x,y)
	 * writes into the current array in place.
	 */
	public static int[] screenSize = new int[]{DEFAULT_SCREEN_WIDTH,DEFAULT_SCREEN_HEIGHT};

	//QRが表示される画面の高さ
	public static int QR_HEIGHT = screenSize[1] / 2;

	/**
	 * Computed once from the default width 1024: 1024*0.045 = 46.08 truncates to 46, then 30 and
	 * 15.
	 */
	private static final int defaultLargeFontSize = (int)(screenSize[0] * 0.045);
	private static final int defaultMiddleFontSize = (int)(screenSize[0] * 0.03);
	private static final int defaultSmallFontSize = (int)(screenSize[0] * 0.015);

	public static int textDefaultX = 40,textDefaultY = 60;

	static Image qrImage;
	public static JLabel qrLabel;

	private static int largeFontSize = defaultLargeFontSize;
	/**
	 * A line margin is 1.2 times its font size, truncated, so 46 gives 55.
	 */
	private static int largeFontLineMargin =(int)( largeFontSize * 1.2);
	private static int middleFontSize = defaultMiddleFontSize;
	private static int middleFontLineMargin = (int)(middleFontSize * 1.2);
	private static int smallFontSize = defaultSmallFontSize;
	private static int smallFontLineMargin = (int)(smallFontSize * 1.2);

	/**
	 * The three setters keep each margin at 1.2 times its size, but listeners see the values only
	 * on the next refreshParam, and resetParam overwrites them from the width.
	 */
	public static void setLargeFontSize(int size){
		largeFontSize = size;
		largeFontLineMargin = (int)(largeFontSize * 1.2);
	}
	public static void setMiddleFontSize(int size){
		middleFontSize = size;
		middleFontLineMargin = (int)(middleFontSize * 1.2);
	}
	public static void setSmallFontSize(int size){
		smallFontSize = size;
		smallFontLineMargin = (int)(smallFontSize * 1.2);
	}

	/**
	 * The id indexes SCREEN_SIZE from 0 to 3; id 1 gives 800x600 and QR_HEIGHT 300.
	 */
	public static void setScreenSize(int id){
		screenSize = SCREEN_SIZE[id];
		QR_HEIGHT = screenSize[1] / 2;
	}

	/**
	 * Leaves QR_HEIGHT as it is.
	 */
	public static void setScreenSize(int x,int y){
		screenSize[0] = x;
		screenSize[1] = y;
	}

	public static int getWidth(){
		return screenSize[0];
	}

	public static int getHeight(){
		return screenSize[1];
	}

	//推奨画面サイズ
	public static int[][] SCREEN_SIZE = new int[][]{
		{640,480},
		{800,600},
		{1024,768},
		{1280,1024}
	};

	//フルスクリーンモード時の画面サイズデータ
	private static int[][] FULL_SCREEN_SIZE = new int[][]{
		{640,480},
		{800,600},
		{1024,768},
		{1280,1024},
		{1400,1050}
	};

	/**
	 * Makes Qr.gui visible.
	 */
	public static void showGUI(){
		Qr.gui.setVisible(true);
	}

	//Appletを削除
	public static void removeApplet(){
		// Takes Qr.applet off frame.
		frame.remove(Qr.applet);
	}

	//各パラメータを再セット
	private static void resetParam(){
		// For 800x600 this gives x 40, y 60, text width 720, fonts 36, 24 and 12, and margins 43,
		// 28 and 14.
		textDefaultX = (int)(screenSize[0] * 0.05);
		textDefaultY = (int)(screenSize[1] * 0.1);
		textAreaWidth = screenSize[0] - textDefaultX * 2;
		largeFontSize = (int)(screenSize[0] * 0.045);
		middleFontSize = (int)(screenSize[0] * 0.03);
		smallFontSize = (int)(screenSize[0] * 0.015);
		largeFontLineMargin = (int)(largeFontSize * 1.2);
		middleFontLineMargin = (int)(middleFontSize * 1.2);
		smallFontLineMargin = (int)(smallFontSize * 1.2);
		refreshParam();
	}

	//パラメータの変更を通知
	public static void refreshParam(){
		// Each listener gets four calls in this order; here the height passed is the full height,
		// while addScreenListener passes QR_HEIGHT.
		Enumeration e = screenListener.elements();
		while(e.hasMoreElements()){
			ScreenChangeListener scl = (ScreenChangeListener)e.nextElement();
			scl.screenSizeChanged(screenSize[0],screenSize[1]);
			scl.textAreaChanged(textDefaultX,textDefaultY,textAreaWidth);
			scl.fontSizeChanged(largeFontSize,middleFontSize,smallFontSize);
			scl.fontMarginChanged(
					largeFontLineMargin,middleFontLineMargin,smallFontLineMargin);
		}
	}

	/**
	 * Centers the frame on the default device, so a 1024-wide window on a 1920-wide display starts
	 * at x 448.
	 */
	public static void initScreen(){
		PApplet applet = Qr.applet;
		PApplet applet2 = Qr.applet2;

		resetParam();

		// Each applet gets half the height, so the two stacked applets together match screenSize.
		applet.setSize(screenSize[0],QR_HEIGHT);

		applet2.setSize(screenSize[0],QR_HEIGHT);
		frame = new JFrame("Qr ver1.0");
		frame.getContentPane().setLayout(new BorderLayout());
		GraphicsDevice gd = GraphicsEnvironment
		.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		DisplayMode mode = gd.getDisplayMode();
		int locationX = mode.getWidth() / 2 - screenSize[0] / 2;
		int locationY = mode.getHeight() / 2 - screenSize[1] / 2;
		ImageIcon icon = new ImageIcon("img/qricon.gif");

		frame.setIconImage(icon.getImage());
		frame.getContentPane().add(applet2,BorderLayout.NORTH);
		frame.getContentPane().add(applet,BorderLayout.CENTER);
		frame.getContentPane().setBackground(Color.WHITE);
		frame.setBounds(locationX,locationY, screenSize[0],screenSize[1]);
		frame.pack();
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		resizeScreen();
	}

	/**
	 * Returns before the rebuild has happened.
	 */
	public static void resizeScreen(){
		// Later on the event thread, so no sketch's GL canvas leaves the frame while it draws.
		EventQueue.invokeLater(new Runnable(){
			public void run(){
				resizeScreenNow();
			}
		});
	}

	/**
	 * Hides the frame, takes both applets out, resizes them, puts them back and shows the frame
	 * again.
	 */
	private static void resizeScreenNow(){
		resetParam();
		int width = screenSize[0];
		int height = QR_HEIGHT;
		frame.setVisible(false);
		frame.getContentPane().remove(Qr.applet);
		frame.getContentPane().remove(Qr.applet2);
		Qr.applet.setSize(width,height);
		Qr.applet.size(width,height,PApplet.OPENGL);
		Qr.applet2.setSize(width,height);
		Qr.applet2.size(width,height,PApplet.OPENGL);
		// pack reads the preferred sizes, which size() sets only later on the event thread.
		Qr.applet.setPreferredSize(new Dimension(width,height));
		Qr.applet2.setPreferredSize(new Dimension(width,height));
		frame.getContentPane().add(Qr.applet2,BorderLayout.NORTH);
		frame.getContentPane().add(Qr.applet,BorderLayout.CENTER);
		// Re-adding gives each sketch a new GL context, so Processing sets its surface up again.
		((PGraphicsOpenGL)Qr.applet.g).initialized = false;
		((PGraphicsOpenGL)Qr.applet2.g).initialized = false;
		frame.getContentPane().setBackground(Color.WHITE);
		GraphicsDevice gd = GraphicsEnvironment
		.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		DisplayMode mode = gd.getDisplayMode();
		int locationX = mode.getWidth() / 2 - width / 2;
		// Only half the height is subtracted because the frame stacks two applets of that height;
		// on a 768-high display with QR_HEIGHT 300 this gives 84.
		int locationY = mode.getHeight() / 2 - height;

		frame.setBounds(locationX, locationY, width, height+30);
		frame.pack();
		frame.setVisible(true);
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		// Both applets reload their fonts, but only Qr.applet calls reloadFront.
		Qr.applet.reloadFont();
		Qr.applet2.reloadFont();
		Qr.applet.reloadFront();

	}

	/**
	 * A failed fullScreenOn leaves fullFrame null, so FULL_SCREEN stays false.
	 */
	public static void fullScreen(){
		if(FULL_SCREEN){
			fullScreenOff();
		}else{
			fullScreenOn();
		}
		// Full screen is on only while its frame exists.
		FULL_SCREEN = fullFrame != null;
	}

	/**
	 * fullFrame is null if full screen never started; resizeScreen puts the applets back into
	 * frame. Leaving full screen gives the display its own mode back.
	 */
	public static void fullScreenOff(){
		if(fullFrame!=null){
			fullFrame.remove(Qr.applet);
			fullFrame.remove(Qr.applet2);
			GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().setFullScreenWindow(null);
			fullFrame.dispose();
			fullFrame = null;
		}
		// Runs even when fullFrame was null, so the windowed frame is always rebuilt.
		resizeScreen();
	}


	public static void fullScreenOn(){

		// With a null layout, the applets are placed only by setLocation.
		fullFrame = new Frame();
		fullFrame.setLayout(null);
		fullFrame.setUndecorated(true);
		fullFrame.setBackground(Color.BLACK);
		fullFrame.setAlwaysOnTop(true);
		PApplet applet = Qr.applet;
		PApplet applet2 = Qr.applet2;
		GraphicsDevice gd = GraphicsEnvironment
		.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		int fullScreenId = 0;
		int fullx = 0;
		int fully = 0;
		// Picks the first listed mode at least as wide as the screen and as tall as QR_HEIGHT; for
		// 1024x768 it skips 640x480 and 800x600 and stops at 1024x768. The last mode is tried too.
		do{
			// Past the last mode, fullFrame is cleared and the applets stay in frame.
			if(fullScreenId >= FULL_SCREEN_SIZE.length){
				//画面がでかすぎている場合、処理は行わない
				System.out.println("スクリーンサイズが大きすぎる");
				fullFrame = null;
				return;
			}
			fullx = FULL_SCREEN_SIZE[fullScreenId][0];
			fully = FULL_SCREEN_SIZE[fullScreenId][1];
			fullScreenId += 1;
		}while( (screenSize[0] > fullx)
				|| (QR_HEIGHT > fully));
		// The applets leave the window only once a mode fits.
		frame.getContentPane().remove(applet);
		frame.getContentPane().remove(applet2);
		// Centers the applet area in the chosen mode; every listed screen size matches a mode
		// exactly, so both offsets are then 0.
		int w = (fullx - screenSize[0]) / 2;
		int h = (fully - screenSize[1]) / 2;
		applet2.setLocation(w,h);
		applet.setLocation(w,h + QR_HEIGHT);
		// Without full-screen support the frame is still shown later through setVisible, at its
		// default size.
		if(gd.isFullScreenSupported()){
			gd.setFullScreenWindow(fullFrame);
		}

		if(gd.isDisplayChangeSupported()){
			try{
				// Asks for 32-bit color at the chosen resolution.
				gd.setDisplayMode(new DisplayMode(fullx,fully,32,DisplayMode.REFRESH_RATE_UNKNOWN));
			}catch(IllegalArgumentException e){
				// The device offers no such mode (Xvfb has only its own): the display stays as it is.
				System.out.println(e);
			}
		}
		JLabel label = new JLabel();
		label.setOpaque(true);
		label.setBackground(Color.BLACK);
		label.setLocation(0,0);
		fullFrame.add(applet2);
		fullFrame.add(applet);
		((PGraphicsOpenGL)applet.g).initialized = false;
		((PGraphicsOpenGL)applet2.g).initialized = false;

		// Fonts are reloaded before the frame is shown.
		Qr.applet.reloadFont();
		Qr.applet2.reloadFont();
		fullFrame.setVisible(true);
		// Gives Qr.applet the keyboard focus.
		applet.requestFocus();
	}

	/**
	 * A new listener gets the current values at once, with QR_HEIGHT as its height.
	 */
	public static void addScreenListener(ScreenChangeListener scl){
		screenListener.addElement(scl);
		scl.screenSizeChanged(screenSize[0],QR_HEIGHT);
		scl.textAreaChanged(textDefaultX,textDefaultY,textAreaWidth);
		scl.fontSizeChanged(largeFontSize,middleFontSize,smallFontSize);
		scl.fontMarginChanged(
				largeFontLineMargin,middleFontLineMargin,smallFontLineMargin);
	}
}
