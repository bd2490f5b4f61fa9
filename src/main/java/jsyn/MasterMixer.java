/*
 * Sums synth outputs into a stereo line output through one JSyn SynthMixer, keeping a gain and a
 * pan per input channel and a Swing panel of tracks whose sliders set them. Mixer outputs 0 and 1
 * feed the left and right line out, outputs 2 and 3 act as send buses, and the last numSendChannel
 * inputs are set aside for the returns of the two delays that setupDelay wires up. addSynth hands
 * out input channels in order through numSynth, and each gain change goes through setChannelGain
 * or setChannelPan, which store the value and then rewrite the mixer gains.
 */
package jsyn;

import com.softsynth.jsyn.LineOut;
import com.softsynth.jsyn.SynthMixer;
import com.softsynth.jsyn.SynthOutput;
import com.softsynth.jsyn.circuits.MultiTapDelay;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;

import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import jsyn.unit.SoundUnit;

public class MasterMixer extends SoundUnit {
	SynthMixer mixer;
	LineOut lineOut;

	// delay
	MultiTapDelay mtDelayL;
	MultiTapDelay mtDelayR;
	
	int numInput;
	int numOutput;
	/**
	 * The top numSendChannel mixer inputs are delay returns; channelGain, channelPan and the
	 * tracks cover only the inputs below them, 8 of 10 by default.
	 */
	int numSendChannel=2;
	/**
	 * Next free input channel; addSynth and addInput advance it with no bound, so the ninth
	 * channel by default throws ArrayIndexOutOfBoundsException in setChannelGain.
	 */
	int numSynth;
	double[] channelGain;
	double[] sendGain;
	double[] channelPan;
	double[] sendPan;
	MixerGUI gui;
	
	String name="Mixer";
	
	public MasterMixer(){
		this(10,4);
	}
	
	public MasterMixer(int in, int out){
		numSynth=0;
		numInput=in;
		numOutput=out;
		channelGain = new double[numInput-numSendChannel];
		channelPan = new double[numInput-numSendChannel];
		sendGain = new double[numSendChannel];
		sendPan = new double[numSendChannel];
		
		// **** mixer ****
		mixer = new SynthMixer(numInput,numOutput);
		mixer.start();
		// **** output ****
		lineOut = new LineOut();
		mixer.connectOutput(0, lineOut.input, 0);
		mixer.connectOutput(1, lineOut.input, 1);
		
		//initialize gain
		setDefaultParameter(0);
		
		lineOut.start();
		gui = new MixerGUI(this);
	}
	
	/**
	 * Both delays have taps at times 0.2, 0.4, 0.6 and 0.8 with gains halving from 0.8 to 0.1;
	 * output 2 feeds the left delay and output 3 the right, and their returns come back on inputs
	 * 8 and 9 by default at gain 1 to outputs 0 and 1, stamped at tick 20.
	 */
	void setupDelay(){
		// **** delay ****
		double[] ltimes = {  0.2, 0.4, 0.6, 0.8 };
		double[] lgains = {  0.8, 0.4, 0.2, 0.1 };
		double[] rtimes = {  0.2, 0.4, 0.6, 0.8 };
		double[] rgains = {  0.8, 0.4, 0.2, 0.1 };
		mtDelayL = new MultiTapDelay( ltimes, lgains );
		mtDelayR = new MultiTapDelay( rtimes, rgains );
		mtDelayL.start();
		mtDelayR.start();
		
		mixer.connectOutput(2, mtDelayL.input, 0);
		mixer.connectOutput(3, mtDelayR.input, 0);
		mixer.connectInput(numInput-numSendChannel, mtDelayL.output, 0);
		mixer.connectInput(numInput-numSendChannel+1, mtDelayR.output, 0);
		mixer.setGain(20, numInput-numSendChannel, 0, 1);
		mixer.setGain(20, numInput-numSendChannel+1, 1, 1);
	}
	
	private void setDefaultParameter(double d){
		for(int i = 0;i<channelGain.length;i++){
			channelGain[i] = d;
			channelPan[i] = 0.5;
			updateChannelGain(i);
		}
		for(int i = 0;i<sendGain.length;i++){
			sendGain[i] = 0.2;
			sendPan[i] = 0.5;
			updateSendGain(i);
		}
	}
	
	//channel : 0~numInput-numSend
	public void setChannelGain(int in,double value){
		channelGain[in] = value;
		updateChannelGain(in);
		
	}
	public void setChannelPan(int in,double value){
		channelPan[in] = value;
		updateChannelGain(in);
	}
	/**
	 * Linear pan: output 0 gets gain times (1 - pan), output 1 gain times pan, so gain 1 at pan
	 * 0.5 gives 0.5 each and pan 1.0 puts it all on output 1. The first setGain argument is the
	 * tick time, 0 here.
	 */
	private void updateChannelGain(int in){
		mixer.setGain( 0, in, 0, channelGain[in]*(1-channelPan[in]));
		mixer.setGain( 0, in, 1, channelGain[in]*channelPan[in]);
	}
	//send : 0~numSend
	public void setSendGain(int in,double value){
		sendGain[in] = value;
		updateSendGain(in);
	}
	public void setSendPan(int in,double value){
		sendPan[in] = value;
		updateSendGain(in);
	}
	/**
	 * Uses the send index as the mixer input and spreads its send level over outputs 2 and 3 the
	 * same way; the default 0.2 at pan 0.5 puts 0.1 on each.
	 */
	private void updateSendGain(int in){
		mixer.setGain( 0, in, 2, sendGain[in]*(1-sendPan[in]));
		mixer.setGain( 0, in, 3, sendGain[in]*sendPan[in]);
	}
	
	public void connectInput(int inputIndex,SynthOutput out,int partnum){
		mixer.connectInput(inputIndex, out,partnum);
	}
	
	public void addInput( SynthOutput out ){
		setChannelGain(numSynth, 1);
		setChannelPan(numSynth, 0.5);
		updateChannelGain(numSynth);
		connectInput(numSynth++, out,0);
	}
	
	public void addSynth( SynthOutput out ){
		System.out.println( "Mixer input port : " + out.getNumParts()+"\n");
		// One input channel per part of the output, each at gain 1 and center pan.
		for( int i=0; i<out.getNumParts(); i++ ) {
			setChannelGain(numSynth, 1);
			setChannelPan(numSynth, 0.5);
			updateChannelGain(numSynth);
			connectInput(numSynth++, out,i);
		}
	}
	public void addSynth(SoundUnit su){
		gui.setStereoSynth(su);
		// A stereo unit takes two channels and labels track numSynth/2 with the first one: from
		// numSynth 0 it fills channels 0 and 1 and track 0, but after one mono unit (numSynth 1)
		// it fills channels 1 and 2 and track 0 gets number 1. Its first output is panned fully to
		// mixer output 1, its second to output 0.
		if(su.isStereo()){
			gui.track[numSynth/2].setNumber(numSynth);
			gui.track[numSynth/2].setName(su.getName());
			setChannelGain(numSynth, 1.0);
			setChannelPan(numSynth, 1.0);
			updateChannelGain(numSynth);
			connectInput(numSynth++, su.getOutput()[0],0);
			setChannelGain(numSynth, 1.0);
			setChannelPan(numSynth, 0.0);
			updateChannelGain(numSynth);
			connectInput(numSynth++, su.getOutput()[1],0);
		}else{
			// A mono unit gets one channel at 0.7 and center pan, 0.35 per side, and no track.
			setChannelGain(numSynth, 0.7);
			setChannelPan(numSynth, 0.5);
			updateChannelGain(numSynth);
			connectInput(numSynth++, su.getOutput()[0],0);
		}
	}
	
	
	
	public JPanel getGUIPanel(){
		return gui;
	}
	
	public JInternalFrame getGUIInternalFrame(){
		// Each call wraps the one shared panel in a new closable, iconifiable frame; a Swing
		// component has one parent, so a later frame takes the panel from an earlier one.
		JInternalFrame iframe = new JInternalFrame(name,false,true,false,true);
		iframe.getContentPane().add(gui);
		iframe.pack();
		iframe.setVisible(true);
		return iframe;
	}
	
	public void beat(int now, int duration, int beatIndex){
	}
	
	static class MixerGUI extends JPanel{
		private static final long serialVersionUID = 1L;
		Track [] track;
		final MasterMixer master;
		
		MixerGUI(MasterMixer mixer){
			master = mixer;
			setLayout(new FlowLayout(10));
			
			int i;
			// One track per non-send input channel, though a stereo unit drives two channels from
			// one track.
			track = new Track[master.numInput-master.numSendChannel];
			for(i=0;i<track.length;i++){
				add(track[i] = new Track(this));
			}
		}
		
		void setSynth(SoundUnit su){}
		void setStereoSynth(SoundUnit su){}
		
		static class Track extends JPanel implements ChangeListener{
			private static final long serialVersionUID = 1L;
			String name; // synth name temp
			JLabel nameLabel;
			JSlider gainSlider,panSlider;
			JComboBox [] insertEffectBox;
			// -1 until a stereo synth is assigned to this track.
			int number = -1;
			final MixerGUI mixerGui;
			
			Track(MixerGUI gui){
				mixerGui = gui;
				name="none";
				setLayout(new BorderLayout());
				
				// center
				JPanel centerPanel= new JPanel();
				centerPanel.setPreferredSize(new Dimension(100,80));
				centerPanel.setLayout(new GridLayout(5,1));
				panSlider = new JSlider(0,100,50);
				panSlider.addChangeListener(this);
				insertEffectBox = new JComboBox[4];
				
				centerPanel.add(panSlider);
				for(int i=0;i<4;i++){
					insertEffectBox[i] = new JComboBox();
					insertEffectBox[i].setPreferredSize(new Dimension(60,20));
					centerPanel.add(insertEffectBox[i]);
				}
				
				// top
				nameLabel = new JLabel(name);
				nameLabel.setPreferredSize(new Dimension(100,20));
				
				//west
				gainSlider = new JSlider(JSlider.VERTICAL,0,100,50);
				gainSlider.setPreferredSize(new Dimension(20,100));
				gainSlider.addChangeListener(this);
				
				
				
				add(nameLabel,BorderLayout.NORTH);
				add(gainSlider,BorderLayout.WEST);
				add(centerPanel,BorderLayout.CENTER);
			}
			
			public void setNumber(int i){
				number = i;
				nameLabel.setText( name+Integer.toString(i));
			}
			
			public void setName(String name){
				this.name = name;
				nameLabel.setText(name+Integer.toString(number));
			}
			
			/**
			 * The gain slider's 0-100 becomes 0.0-10.0, so 50 gives 5.0; the pan slider's 0-100
			 * becomes 0.0-1.0. Both move channels number and number+1 together; a track with no
			 * synth moves none.
			 */
			public void stateChanged(ChangeEvent e){
				if(number < 0)return;
				if(e.getSource() == gainSlider){
					mixerGui.master.setChannelGain(number, gainSlider.getValue()*0.1);
					mixerGui.master.setChannelGain(number+1, gainSlider.getValue()*0.1);
				}else if(e.getSource() == panSlider){
					mixerGui.master.setChannelPan(number, panSlider.getValue()*0.01);
					mixerGui.master.setChannelPan(number+1, panSlider.getValue()*0.01);
				}
			}
		}
		
	}
}
