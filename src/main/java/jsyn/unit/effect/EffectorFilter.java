/*
 * Gives each channel its own Filter and drives them all together from one type box and two
 * sliders. A control event lands in stateChanged or itemStateChanged, which calls the matching
 * update method, and that method writes the same setting into every channel's filter. The
 * constructor runs updateCutoff and updateResonance once, so the filters and text fields start at
 * the slider defaults. setEffectorInsert must come before the filters carry sound. getStorage and
 * restore save and reload the three control positions as Integers.
 */
package jsyn.unit.effect;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Hashtable;

import javax.swing.JComboBox;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jsyn.gui.unit.UtilClass;
import jsyn.unit.SoundUnit;
import jsyn.unit.circuit.Filter;

/**
 * A Filter per channel, joined into an EffectorInsert's SendReturns. Both sliders run 0..100 on
 * an exponential scale: cutoff 20..10000 Hz, resonance Q 0.5..20. The filters return through
 * the insert, so this unit has no outputs of its own.
 */
public class EffectorFilter extends SoundUnit implements ChangeListener,
														 ItemListener{
	Filter[] filter;
	
	JComboBox typeBox;
	JSlider cutoffSlider;
	JSlider resonanceSlider;
	JTextField cutoffField;
	JTextField resonanceField;
	
	public EffectorFilter(boolean stereo){
		name = "EffectorFilter";
		this.stereo = stereo;
		NUM_CHANNEL = stereo ? 2 : 1;
		filter = new Filter[NUM_CHANNEL];
		
		for(int i = 0;i<NUM_CHANNEL;i++){
			filter[i] = new Filter();
		}
		
		// The type names come from the first channel's filter and stand for every channel.
		typeBox = new JComboBox(filter[0].getFilterName());
		typeBox.addItemListener(this);
		
		cutoffSlider = new JSlider(0,100,50);
		cutoffSlider.addChangeListener(this);
		cutoffField = new JTextField(4);
		
		resonanceSlider = new JSlider(0,100,10);
		resonanceSlider.addChangeListener(this);
		resonanceField = new JTextField(4);
		
		updateCutoff();
		updateResonance();
	}
	
	/**
	 * Filter.setEffectInsert starts each channel with LowPass, the box's first entry.
	 */
	public void setEffectorInsert(EffectorInsert ei){
		// The insert needs at least NUM_CHANNEL SendReturns, or getSendReturn indexes past its
		// array.
		for(int i = 0;i<NUM_CHANNEL;i++){
			filter[i].setEffectInsert(ei.getSendReturn(i));
		}
	}
	
	private void updateCutoff(){
		// At the default 50 this is 20 * 500^0.5, about 447.2 Hz, shown as 447; 0 gives 20 and 100
		// gives 10000.
		double freq = 20.0*Math.pow(500.0,cutoffSlider.getValue()/100.0);
		cutoffField.setText(Integer.toString((int)Math.round(freq)));
		for(int i = 0;i<NUM_CHANNEL;i++){
			filter[i].freqLinear.input.set(freq);
		}
	}
	
	private void updateResonance(){
		// At the default 10 this is 0.5 * 40^0.1, about 0.72, shown rounded to one decimal as 0.7.
		double q = 0.5*Math.pow(40.0,resonanceSlider.getValue()/100.0);
		resonanceField.setText(Double.toString(Math.round(q*10.0)/10.0));
		for(int i = 0;i<NUM_CHANNEL;i++){
			filter[i].QLinear.input.set(q);
		}
	}
	
	/**
	 * Filter.updateFilter leaves the old filter running, so each channel is stopped first; the
	 * update starts the new filter and the lags again.
	 */
	private void updateType(){
		String name = (String)typeBox.getSelectedItem();
		for(int i = 0;i<NUM_CHANNEL;i++){
			filter[i].stop();
			filter[i].updateFilter(name);
		}
	}
	
	public JSlider getCutoffSlider(){
		return cutoffSlider;
	}
	
	public JSlider getResonanceSlider(){
		return resonanceSlider;
	}
	
	public Component[] getGUIComponents(){
		return new Component[]{
			UtilClass.createLabelComponent("type",typeBox),
			UtilClass.createLabelComponent("cut",UtilClass.createFieldPanel(cutoffSlider,cutoffField)),
			UtilClass.createLabelComponent("reso",UtilClass.createFieldPanel(resonanceSlider,resonanceField))
		};
	}
	
	public Hashtable getStorage(){
		Hashtable hash = new Hashtable();
		hash.put("type", new Integer(typeBox.getSelectedIndex()));
		hash.put("cutoff", new Integer(cutoffSlider.getValue()));
		hash.put("resonance", new Integer(resonanceSlider.getValue()));
		return hash;
	}
	
	public void restore(Hashtable hash){
		// A missing key leaves that control as it is. Setting a control to a new value fires its
		// listener, which pushes the value to the filters.
		if(hash.get("type") != null)typeBox.setSelectedIndex((Integer)hash.get("type"));
		if(hash.get("cutoff") != null)cutoffSlider.setValue((Integer)hash.get("cutoff"));
		if(hash.get("resonance") != null)resonanceSlider.setValue((Integer)hash.get("resonance"));
	}
	
	public void stateChanged(ChangeEvent e) {
		if(e.getSource() == cutoffSlider){
			updateCutoff();
		}else if(e.getSource() == resonanceSlider){
			updateResonance();
		}
	}
	
	public void itemStateChanged(ItemEvent e) {
		// Changing the selection also fires DESELECTED for the old item, so acting only on
		// SELECTED rebuilds the filters once.
		if(e.getStateChange() == ItemEvent.SELECTED){
			updateType();
		}
	}
}
