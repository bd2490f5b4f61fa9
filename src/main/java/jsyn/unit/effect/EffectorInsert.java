package jsyn.unit.effect;

import com.softsynth.jsyn.SynthOutput;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jsyn.unit.circuit.SendReturn;

/**
 * An effect insert, one SendReturn per channel. The send slider (0..100) sets every channel's
 * send 0..1; at 0 the output is the dry input.
 */
public class EffectorInsert implements ChangeListener{
	SendReturn[] sendReturn;
	public SynthOutput[] output;
	
	JSlider sendSlider;
	
	int NUM_CHANNEL;
	
	public EffectorInsert(boolean stereo){
		NUM_CHANNEL = stereo ? 2 : 1;
		sendReturn = new SendReturn[NUM_CHANNEL];
		output = new SynthOutput[NUM_CHANNEL];
		
		for(int i = 0;i<NUM_CHANNEL;i++){
			sendReturn[i] = new SendReturn();
			sendReturn[i].start();
			output[i] = sendReturn[i].output;
		}
		
		sendSlider = new JSlider(0,100,0);
		sendSlider.addChangeListener(this);
		updateSend();
	}
	
	public void connectInput(SynthOutput[] out){
		for(int i = 0;i<NUM_CHANNEL;i++){
			out[i].connect(sendReturn[i].input);
		}
	}
	
	/**
	 * Puts the plucker between each channel's effectIn and effectOut.
	 */
	public void addEffector(EffectorPlucker e){
		SynthOutput[] eOut = e.getOutput();
		for(int i = 0;i<NUM_CHANNEL;i++){
			sendReturn[i].effectIn.connect(e.input[i]);
			eOut[i].connect(sendReturn[i].effectOut);
		}
	}
	
	public SendReturn getSendReturn(int ch){
		return sendReturn[ch];
	}
	
	public JSlider getSendSlider(){
		return sendSlider;
	}
	
	/**
	 * The name's label takes w x h; the send slider fills the rest.
	 */
	public JPanel getGUIPanel(String name,int w,int h){
		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		JLabel label = new JLabel(name);
		label.setPreferredSize(new Dimension(w,h));
		p.add(label,BorderLayout.WEST);
		p.add(sendSlider,BorderLayout.CENTER);
		return p;
	}
	
	private void updateSend(){
		double send = sendSlider.getValue()/100.0;
		for(int i = 0;i<NUM_CHANNEL;i++){
			sendReturn[i].send.set(send);
		}
	}
	
	public void stateChanged(ChangeEvent e) {
		if(e.getSource() == sendSlider){
			updateSend();
		}
	}
}
