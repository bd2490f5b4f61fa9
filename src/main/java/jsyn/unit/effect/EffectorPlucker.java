/*
 * Builds, per channel, a MultiplyUnit that scales the input into a DelayUnit whose output is the
 * channel output. input[] exposes the multipliers' first inputs, so EffectorInsert.addEffector can
 * wire effectIn to them. All units start in the constructor, which then runs both update methods
 * so the delay, the feedback and the fields match the slider defaults. Slider changes reach
 * stateChanged and set the same value on every channel. getStorage and restore keep the two slider
 * positions.
 */
package jsyn.unit.effect;

import com.softsynth.jsyn.DelayUnit;
import com.softsynth.jsyn.MultiplyUnit;
import com.softsynth.jsyn.SynthInput;
import com.softsynth.jsyn.SynthOutput;

import java.awt.Component;
import java.util.Hashtable;

import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jsyn.gui.unit.UtilClass;
import jsyn.unit.SoundUnit;

/**
 * A plucked-string resonator per channel: a feedback delay of 1/freq seconds that rings at freq
 * and its harmonics. The feedback slider (0..99 -> 0..0.99) sets how long the ring lasts.
 */
public class EffectorPlucker extends SoundUnit implements ChangeListener{
	DelayUnit[] delay;
	MultiplyUnit[] inputGain;
	SynthInput[] input;
	
	JSlider freqSlider;
	JSlider feedbackSlider;
	JTextField freqField;
	JTextField feedbackField;
	
	/**
	 * Delay buffer length in seconds; the slowest setting, 20 Hz, needs 0.05 s of it.
	 */
	static double MAX_DELAY = 0.1;
	
	public EffectorPlucker(boolean stereo){
		name = "EffectorPlucker";
		this.stereo = stereo;
		NUM_CHANNEL = stereo ? 2 : 1;
		input = new SynthInput[NUM_CHANNEL];
		output = new SynthOutput[NUM_CHANNEL];
		delay = new DelayUnit[NUM_CHANNEL];
		inputGain = new MultiplyUnit[NUM_CHANNEL];
		
		for(int i = 0;i<NUM_CHANNEL;i++){
			delay[i] = new DelayUnit(MAX_DELAY);
			inputGain[i] = new MultiplyUnit();
			inputGain[i].output.connect(delay[i].input);
			input[i] = inputGain[i].inputA;
			output[i] = delay[i].output;
			inputGain[i].start();
			delay[i].start();
		}
		
		freqSlider = new JSlider(20,1000,220);
		freqSlider.addChangeListener(this);
		freqField = new JTextField(4);
		
		feedbackSlider = new JSlider(0,99,90);
		feedbackSlider.addChangeListener(this);
		feedbackField = new JTextField(4);
		
		updateFreq();
		updateFeedback();
	}
	
	private void updateFreq(){
		int v = freqSlider.getValue();
		freqField.setText(Integer.toString(v));
		for(int i = 0;i<NUM_CHANNEL;i++){
			// At the default 220 the delay is 1/220, about 4.5 ms.
			delay[i].delay.set(1.0/v);
		}
	}
	
	/**
	 * The input is scaled by sqrt(1 - feedback^2), so a broadband input keeps its level; the loop
	 * alone would gain 1/(1 - feedback^2) in power.
	 */
	private void updateFeedback(){
		int v = feedbackSlider.getValue();
		feedbackField.setText(Integer.toString(v));
		// The slider stops at 99, so the feedback stays below 1 and the ring dies out.
		double fb = v/100.0;
		for(int i = 0;i<NUM_CHANNEL;i++){
			delay[i].feedback.set(fb);
			// At the default 90 the feedback is 0.9 and the input gain sqrt(0.19), about 0.44; at
			// 99 the gain falls to about 0.14.
			inputGain[i].inputB.set(Math.sqrt(1.0-fb*fb));
		}
	}
	
	public JSlider getFreqSlider(){
		return freqSlider;
	}
	
	public JSlider getFeedbackSlider(){
		return feedbackSlider;
	}
	
	public Component[] getGUIComponents(){
		return new Component[]{
			UtilClass.createLabelComponent("freq",UtilClass.createFieldPanel(freqSlider,freqField)),
			UtilClass.createLabelComponent("fdbk",UtilClass.createFieldPanel(feedbackSlider,feedbackField))
		};
	}
	
	public Hashtable getStorage(){
		Hashtable hash = new Hashtable();
		hash.put("freq", new Integer(freqSlider.getValue()));
		hash.put("feedback", new Integer(feedbackSlider.getValue()));
		return hash;
	}
	
	public void restore(Hashtable hash){
		// A missing key leaves that slider as it is; a new value fires stateChanged, which
		// reapplies it.
		if(hash.get("freq") != null)freqSlider.setValue((Integer)hash.get("freq"));
		if(hash.get("feedback") != null)feedbackSlider.setValue((Integer)hash.get("feedback"));
	}
	
	public void stateChanged(ChangeEvent e) {
		if(e.getSource() == freqSlider){
			updateFreq();
		}else if(e.getSource() == feedbackSlider){
			updateFeedback();
		}
	}
}
