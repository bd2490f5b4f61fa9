/*
 * Draws the title "qr: ver1.0" as a row of Word objects that starts at 70% of the width near the
 * bottom, and sets each letter's turn value in sequence. draw advances a frame counter that wraps
 * after 1000; reloadFront rebuilds the letters and pauses drawing for about 20 frames.
 */
package qr.object;

import java.util.ArrayList;

import qr.Qr;

public class FrontText{
	Qr qr;
	String title = "qr: ver1.0";

	float w=0;

	int cnt=0;
	/**
	 * Character i animates from frame turnStart[i] to turnEnd[i], 8 frames, each start 2 frames after
	 * the last; the value grows by 43 per frame up to 344.
	 */
	int[] turnStart = new int[]{300,302,304,306,308,310,312,314,316,318,320};
	int[] turnEnd = new int[]{308,310,312,314,316,318,320,322,324,326,328};
	int rot=0;
	private ArrayList letters = new ArrayList();
	private boolean reloading = false;

	public FrontText(Qr qr){
		this.qr = qr;
		qr.textFont(qr.getMiddleFont(),qr.getMiddleFontSize());
		for(int i = 0;i < title.length();i++){
			// x grows by each earlier character's width in the middle font set just above; y sits
			// 0.7 font sizes above the bottom.
			Word word = new Word(qr,w + qr.width * 0.7f,qr.height-qr.getMiddleFontSize() * 0.7f);
			word.setKey(title.charAt(i));
			letters.add(i,word);
			w += qr.textWidth(title.charAt(i));
		}
	}

	public void draw(){
		if(!reloading){
			for(int i=0;i<letters.size();i++){
				((Word)letters.get(i)).draw();
			}
			cnt++;
			for(int i=0;i<letters.size();i++){
				// For letter 0, cnt 301 gives 43, cnt 308 gives 344, and from cnt 309 it goes back
				// to 0; the 10 title letters fit the 11-entry tables.
				if(cnt > turnStart[i])	((Word)letters.get(i)).setTrad((cnt - turnStart[i]) * 43);
				if(cnt > turnEnd[i]) ((Word)letters.get(i)).setTrad(0);
			}
			if(cnt > 1000)cnt = 0;
		}else{
			// While reloading, only the counter moves; drawing resumes with cnt at 0.
			cnt++;
			if(cnt > 20){
				reloading = false;
				cnt = 0;
			}
		}
	}

	/**
	 * Positions restart from w 0 using the sketch's current width and height.
	 */
	public void reloadFront(){
		reloading = true;
		w=0;
		letters = new ArrayList();
		qr.textFont(qr.getMiddleFont(),qr.getMiddleFontSize());
		for(int i = 0;i < title.length();i++){
			Word word = new Word(qr,w + qr.width * 0.7f,qr.height-qr.getMiddleFontSize() * 0.7f);
			word.setKey(title.charAt(i));
			letters.add(i,word);
			w += qr.textWidth(title.charAt(i));
		}
	}
}
