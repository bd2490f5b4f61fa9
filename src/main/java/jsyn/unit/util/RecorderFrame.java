package jsyn.unit.util;

import com.softsynth.jsyn.SampleWriter_16F2;
import com.softsynth.jsyn.Synth;
import com.softsynth.jsyn.SynthMixer;
import com.softsynth.jsyn.SynthSample;
import com.softsynth.jsyn.util.WAVFileWriter;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.Timer;

/**
 * Records the mixer's outputs 0 and 1 (what the line out gets) and writes them as a 16-bit stereo
 * 44100 Hz wav file under ./export.
 */
public class RecorderFrame implements ActionListener {
	static final int MAX_SECONDS = 60;
	SynthMixer mixer;
	SampleWriter_16F2 writer;
	SynthSample sample;
	
	JPanel panel;
	JToggleButton recButton;
	JLabel fileLabel;
	Timer timer;
	
	String name = "Recorder";
	
	public RecorderFrame(SynthMixer mixer){
		this.mixer = mixer;
		panel = new JPanel();
		panel.setLayout(new FlowLayout());
		recButton = new JToggleButton("rec");
		// A fixed size keeps the row from rewrapping when the text turns to "stop".
		recButton.setPreferredSize(new Dimension(70,25));
		recButton.addActionListener(this);
		fileLabel = new JLabel("no file");
		fileLabel.setPreferredSize(new Dimension(80,20));
		panel.add(recButton);
		panel.add(new JLabel("max "+MAX_SECONDS+" s"));
		panel.add(fileLabel);
		// Polls the frames moved while recording, so the longest take ends by itself.
		timer = new Timer(50, this);
	}
	
	public JInternalFrame getGUIInternalFrame(){
		// Every call wraps the same panel, as MasterMixer does.
		JInternalFrame iframe = new JInternalFrame(name,false,true,false,true);
		iframe.getContentPane().add(panel);
		iframe.pack();
		iframe.setVisible(true);
		return iframe;
	}
	
	public void actionPerformed(ActionEvent e){
		if(e.getSource() == recButton){
			if(recButton.isSelected())startRecording();
			else stopRecording();
		}else if(e.getSource() == timer){
			if(writer.samplePort.getNumFramesMoved() >= sample.getNumFrames())stopRecording();
		}
	}
	
	void startRecording(){
		sample = new SynthSample(MAX_SECONDS*Synth.FRAME_RATE, 2);
		writer = new SampleWriter_16F2();
		mixer.connectOutput(0, writer.input, 0);
		mixer.connectOutput(1, writer.input, 1);
		writer.start(Synth.getTickCount()+1);
		writer.samplePort.queue(sample);
		recButton.setText("stop");
		timer.start();
	}
	
	/**
	 * Only the frames the writer has moved are written. The name takes the first letter whose
	 * file exists in no spelling: rec_A.wav existing leads to rec_B.wav.
	 */
	void stopRecording(){
		timer.stop();
		int frames = writer.samplePort.getNumFramesMoved();
		writer.stop();
		writer.input.disconnect();
		recButton.setSelected(false);
		recButton.setText("rec");
		
		short[] data = new short[frames*2];
		sample.read(0, data, 0, frames);
		sample = null;
		
		File dir = new File("./export/");
		if(!dir.exists()){
			dir.mkdir();
		}
		char c = 64;
		boolean exist = true;
		while(exist){
			c ++;
			exist = new File("./export/rec_"+c+".wav").exists()
			|new File("./export/rec_"+c+".wave").exists()
			|new File("./export/rec_"+c+".WAV").exists()
			|new File("./export/rec_"+c+".WAVE").exists();
		}
		File f = new File("./export/rec_"+c+".wav");
		try {
			RandomAccessFile outputStream = new RandomAccessFile(f,"rw");
			WAVFileWriter wavWriter = new WAVFileWriter(outputStream);
			wavWriter.write(data, 2, 44100);
			outputStream.close();
			fileLabel.setText(f.getName());
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
