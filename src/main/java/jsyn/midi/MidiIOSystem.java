package jsyn.midi;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Hashtable;
import java.util.Vector;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.Transmitter;
import javax.swing.JComboBox;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingUtilities;

/**
 * MIDI input. A Control Change on a controller number registered with setCCDestination moves
 * that slider across its range (0 = min, 127 = max); the slider's own listeners do the rest.
 */
public class MidiIOSystem implements ActionListener {
	// Static, because the synths register their sliders whether or not the system exists yet.
	static Hashtable ccDestination = new Hashtable();
	
	Vector inputInfo;
	MidiDevice device;
	Transmitter transmitter;
	MidiReceiver receiver;
	
	JPanel gui;
	JComboBox deviceBox;
	JLabel messageLabel;
	
	String name = "MIDI";
	
	public MidiIOSystem(){
		receiver = new MidiReceiver();
		
		// Devices that can transmit, without the JDK's sequencer and synthesizer.
		inputInfo = new Vector();
		MidiDevice.Info[] infos = MidiSystem.getMidiDeviceInfo();
		for(int i = 0;i<infos.length;i++){
			try{
				MidiDevice d = MidiSystem.getMidiDevice(infos[i]);
				if((d.getMaxTransmitters() != 0)&&!(d instanceof Sequencer)&&!(d instanceof Synthesizer)){
					inputInfo.add(infos[i]);
				}
			}catch(MidiUnavailableException e){
				e.printStackTrace();
			}
		}
		
		gui = new JPanel();
		gui.setLayout(new BorderLayout());
		gui.setPreferredSize(new Dimension(250,50));
		deviceBox = new JComboBox(inputInfo);
		messageLabel = new JLabel("no message");
		gui.add(deviceBox,BorderLayout.NORTH);
		gui.add(messageLabel,BorderLayout.SOUTH);
		
		if(inputInfo.size() > 0)openDevice((MidiDevice.Info)inputInfo.get(0));
		else messageLabel.setText("no MIDI input");
		deviceBox.addActionListener(this);
	}
	
	public static void setCCDestination(int controller,JSlider slider){
		ccDestination.put(controller, slider);
	}
	
	/**
	 * 0 gives the slider's minimum and 127 its maximum, rounded between.
	 */
	static int sliderValue(JSlider s,int value){
		return s.getMinimum()+(int)Math.round(value*(s.getMaximum()-s.getMinimum())/127.0);
	}
	
	void openDevice(MidiDevice.Info info){
		if(device != null){
			transmitter.close();
			device.close();
			device = null;
		}
		try{
			MidiDevice d = MidiSystem.getMidiDevice(info);
			d.open();
			transmitter = d.getTransmitter();
			transmitter.setReceiver(receiver);
			device = d;
		}catch(MidiUnavailableException e){
			messageLabel.setText("cannot open "+info.getName());
			e.printStackTrace();
		}
	}
	
	public void actionPerformed(ActionEvent e){
		if(e.getSource() == deviceBox){
			openDevice((MidiDevice.Info)deviceBox.getSelectedItem());
		}
	}
	
	public JInternalFrame getGUIInternalFrame(){
		JInternalFrame iframe = new JInternalFrame(name,false,true,false,true);
		iframe.getContentPane().add(gui);
		iframe.pack();
		iframe.setVisible(true);
		return iframe;
	}
	
	/**
	 * Called on the device's thread; the label and the slider change on the Swing thread.
	 */
	class MidiReceiver implements Receiver {
		public void send(MidiMessage message,long timeStamp){
			if(!(message instanceof ShortMessage))return;
			final ShortMessage sm = (ShortMessage)message;
			if(sm.getCommand() != ShortMessage.CONTROL_CHANGE)return;
			
			final JSlider slider = (JSlider)ccDestination.get(sm.getData1());
			SwingUtilities.invokeLater(new Runnable(){
				public void run(){
					messageLabel.setText("CC "+sm.getData1()+" : "+sm.getData2()+" (ch "+(sm.getChannel()+1)+")");
					if(slider != null)slider.setValue(sliderValue(slider,sm.getData2()));
				}
			});
		}
		
		public void close(){}
	}
}
