/*
 * Sends text to a URL and reads the reply, encoding both ways with the charset named "SJIS".
 * connect must run before post or get; post writes the body and then reads the reply through get.
 */
package qr;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.ConnectException;
import java.net.URL;
import java.net.URLConnection;

public class TextCGI {
	private URL address;
	private URLConnection cgi;

	/**
	 * @param address CGIのアドレス
	 */
	public TextCGI(URL address) {
		this.address = address;
	}

	public void connect() throws IOException {
		//動的接続の確立
		cgi = address.openConnection();

		// Responses are never served from a cache, and the body is declared as plain text.
		cgi.setUseCaches(false);
		cgi.setRequestProperty("Content-type","text/plain");
		cgi.setDoInput(true);
	}

	public String post(String input) throws IOException {
		BufferedWriter writer=null;

		//出力用にセット
		cgi.setDoOutput(true);

		//入力
		try{
			// Closing the writer ends the request body; on failure the writer is closed and the
			// exception thrown again.
			writer = new BufferedWriter(new OutputStreamWriter(cgi.getOutputStream(),"SJIS"));
			writer.write(input);
			writer.close();
		}catch(IOException e){
			try{
			if(writer!=null) writer.close();
			}catch(IOException e2){}
			throw e;
		}
		return get();
	}

	public String get() throws IOException { //CGIのレスポンスの取り出し
		BufferedReader reader=null;
		String output = "";
		try{
			reader =  new BufferedReader(new InputStreamReader(cgi.getInputStream(),"SJIS"));
			String line="";

			while((line = reader.readLine() )!=null){
				// Each line gets "\n" back, so the reply always ends in a newline unless it is
				// empty.
				output += line + "\n";
			}
			reader.close();

			return output;
		}catch(ConnectException ce){
			System.err.println(ce);
		}catch(IOException e){
			try{
				if(reader!=null) reader.close();
			}catch(IOException e2){}
			throw e;
		}
		return output;
	}
}
