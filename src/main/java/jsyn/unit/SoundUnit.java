package jsyn.unit;

import com.softsynth.jsyn.SynthOutput;

import java.awt.Component;

/**
 * Base of every sound unit: a name, mono or stereo, and one output per channel. The mixer reads
 * getOutput() and isStereo() to wire the unit in.
 */
public class SoundUnit {
	protected String name = "SoundUnit";
	protected boolean stereo = false;
	protected int NUM_CHANNEL = 1;
	protected SynthOutput[] output;
	
	public String getName(){
		return name;
	}
	
	public boolean isStereo(){
		return stereo;
	}
	
	public SynthOutput[] getOutput(){
		return output;
	}
	
	/**
	 * Prints the unit's name and its output channels.
	 */
	public void printLinearInputNames(){
		System.out.println("unit : "+getName()+"  channels : "+NUM_CHANNEL);
	}
	
	/**
	 * Controls the unit shows in a host panel; a unit without any returns none.
	 */
	public Component[] getGUIComponents(){
		return new Component[0];
	}
}
