package jsyn;

import com.softsynth.jsyn.SampleWriter_16F2;
import com.softsynth.jsyn.Synth;
import com.softsynth.jsyn.SynthOutput;
import com.softsynth.jsyn.SynthSample;

import java.awt.Component;
import java.awt.Container;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;

/**
 * Test helper: records two outputs for a while through the engine's sample writer and measures
 * what came out.
 */
public class Tap {
	public static short[] record(SynthOutput left, int lp, SynthOutput right, int rp, double seconds){
		Synth.startEngine(0);
		int frames = (int)(44100*seconds);
		SampleWriter_16F2 w = new SampleWriter_16F2();
		left.connect(lp, w.input, 0);
		right.connect(rp, w.input, 1);
		SynthSample s = new SynthSample(frames, 2);
		w.samplePort.queue(s);
		w.start();
		while(w.samplePort.getNumFramesMoved() < frames)Synth.sleepUntilTick(Synth.getTickCount()+8);
		w.stop();
		short[] data = new short[frames*2];
		s.read(0, data, 0, frames);
		return data;
	}
	
	public static short[] record(SynthOutput[] out, double seconds){
		return record(out[0], 0, out[1], 0, seconds);
	}
	
	/** Root mean square of one channel of interleaved stereo, full scale 1. */
	public static double rms(short[] data, int ch){
		double sum = 0;
		for(int i = ch; i < data.length; i += 2)sum += (data[i]/32768.0)*(data[i]/32768.0);
		return Math.sqrt(sum/(data.length/2));
	}
	
	/** Amplitude of one frequency in one channel (Goertzel). */
	public static double tone(short[] data, int ch, double freq){
		double k = 2*Math.cos(2*Math.PI*freq/44100);
		double s1 = 0, s2 = 0;
		int n = data.length/2;
		for(int i = ch; i < data.length; i += 2){
			double s0 = data[i]/32768.0 + k*s1 - s2;
			s2 = s1;
			s1 = s0;
		}
		return 2*Math.sqrt(Math.max(0, s1*s1 + s2*s2 - k*s1*s2))/n;
	}
	
	/** Level of a channel's second differences against its level: higher for brighter sound. */
	public static double brightness(short[] data, int ch){
		double sum = 0;
		for(int i = ch+4; i < data.length; i += 2)sum += Math.pow((data[i]-2*data[i-2]+data[i-4])/32768.0, 2);
		return Math.sqrt(sum/(data.length/2))/rms(data, ch);
	}
	
	/** The first component of that type under c whose text (or first item) is text, or any when text is null. */
	public static <T extends Component> T find(Component c, Class<T> type, String text){
		if(type.isInstance(c)){
			String t = c instanceof AbstractButton ? ((AbstractButton)c).getText()
					: c instanceof JComboBox ? String.valueOf(((JComboBox)c).getItemAt(0)) : null;
			if(text == null || text.equals(t))return type.cast(c);
		}
		if(c instanceof Container){
			for(Component child : ((Container)c).getComponents()){
				T found = find(child, type, text);
				if(found != null)return found;
			}
		}
		return null;
	}
}
