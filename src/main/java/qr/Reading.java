/*
 * Polls one log file through a TextCGI and turns newly appended entries into words on the Qr
 * screen. The constructor fetches the log once, records its length and starts a thread, so text
 * already present is skipped and only growth is handled. Each round reconnects and refetches the
 * log. When the text has grown, the new tail is split on commas and scanned for mobnum=, &swf= and
 * &word= fields, and each &word= field calls Qr.addSeq with the latest fields seen. Without growth
 * the thread sleeps 100 ms.
 */
package qr;

import java.io.IOException;
import java.util.StringTokenizer;

public class Reading implements Runnable{
	
	
	/**
	 * This is the length of log already consumed; only characters beyond it are parsed.
	 */
	int buffsize = 0;
	
	Qr qrApp;
	TextCGI textCGI;
	String getbuffer;
	StringTokenizer tk;
	Thread thread;
	boolean running;
	
	public Reading(Qr qr, TextCGI textCGI, int threadNo) {
		
		try{
			qrApp = qr;
			this.textCGI = textCGI;
			textCGI.connect();
			getbuffer = textCGI.get();
			buffsize = getbuffer.length();
			this.thread = new Thread(this);
			running = true;
			thread.start();
			
		}catch(IOException e){
			e.printStackTrace();
		}
			
	}
	
	/**
	 * Maps a one-digit code to a label used only in console output, and codes other than 0 to 3
	 * give an empty string.
	 */
	private String parseMobile(int mobnum){
		String mobile="";
		switch(mobnum){
			case 0: mobile="PC User"; break;
			case 1: mobile="Docomo User"; break;
			case 2: mobile="AU User"; break;
			case 3: mobile="SoftBank User"; break;
		}
		return mobile;
	}
	


	public void run(){

		try{

			while(running){
				textCGI.connect();
				try{
					getbuffer = textCGI.get();
				}catch(IOException e){
					// A failed poll reads as nothing new; the next one tries again.
					e.printStackTrace();
					getbuffer = "";
				}
				// A failed fetch gives length 0, which never exceeds buffsize, so it takes the
				// sleeping branch.
				if(buffsize < getbuffer.length()){

					int buflength = getbuffer.length();
					
					// Only the appended part is kept. With 120 characters seen before and 150 now,
					// characters 120 to 149 are parsed and buffsize becomes 150.
					getbuffer = getbuffer.substring(buffsize);//弾くようにする。

					buffsize = buflength;
					if(getbuffer.indexOf("mobnum=") != -1){
						tk = new StringTokenizer(getbuffer,",");
						int mobnum=0;
						int sendmob=0;

						String swf="";

						String word="";
						System.out.println("-----Mobile info-------------------------");

						while(tk.hasMoreTokens()){
							String buff = tk.nextToken();
							if(buff.startsWith("mobnum=")){
								System.out.println("Read From :" + tk);
								// Single characters are read right after "mobnum=" at index 7 and
								// at index 9, so each code is one digit, and a non-digit gives a
								// value outside 0 to 9.
								mobnum = buff.charAt(7)-'0';
								sendmob = buff.charAt(9)-'0';

								String receiver = parseMobile(mobnum);
								String sender = parseMobile(sendmob);

								System.out.println("User : " + receiver);
								System.out.println("Read From :" + sender);
							}else if(buff.startsWith("&swf=")){
								swf = buff.substring(5);
								System.out.println("(IP_QRtype) : (" + swf + ")");
							}else if(buff.startsWith("&word=")){
								word = buff.substring(6);
								
								System.out.println("ID : " + word);

								// This uses whatever swf, mobnum and sendmob were parsed earlier
								// in this chunk, so a word field that comes before its swf field
								// is sent with an empty swf.
								Qr.addSeq(swf,word,mobnum,sendmob);						
							}
							
						}
						System.out.println("-----------------------------------------");
						System.out.println("");	
					}
				}else{
					Thread.sleep(100);
				}

			}
		}catch(IOException e){
			e.printStackTrace();
		}catch (InterruptedException e){
			e.printStackTrace();
		}


	}
}
