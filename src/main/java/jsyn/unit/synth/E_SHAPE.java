/*
 * Plays a loaded sample in stereo by driving two WaveShape units with breakpoint envelopes. Per
 * channel, one list sets the read value, which MidiInputCircuit rescales into a window set by two
 * lagged MIDI values, and a second list sets amplitude. The nested GUI builds those lists from
 * tempo, beat, the step partition, the shape odds and a weight table. updateEnvelope then copies
 * them into SynthEnvelopes, queueEnvelope or loopEnvelope schedules them on the players, and
 * beat() re-queues them while looping. Audio runs through plucker and filter inserts into
 * PanCircuit; settings snapshot to nested Hashtables, and SimpleRecord writes the output to WAV
 * files.
 */
package jsyn.unit.synth;

import com.softsynth.jsyn.AddUnit;
import com.softsynth.jsyn.EnvelopePlayer;
import com.softsynth.jsyn.EnvelopePoints;
import com.softsynth.jsyn.LinearLag;
import com.softsynth.jsyn.MaximumUnit;
import com.softsynth.jsyn.MinimumUnit;
import com.softsynth.jsyn.MultiplyUnit;
import com.softsynth.jsyn.SampleWriter_16F2;
import com.softsynth.jsyn.Synth;
import com.softsynth.jsyn.SynthEnvelope;
import com.softsynth.jsyn.SynthInput;
import com.softsynth.jsyn.SynthNote;
import com.softsynth.jsyn.SynthOutput;
import com.softsynth.jsyn.SynthSample;
import com.softsynth.jsyn.util.WAVFileWriter;
import com.softsynth.jsyn.view11x.EditListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Random;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileFilter;

import jsyn.gui.unit.OxEnvelopeEditor;
import jsyn.gui.unit.OxPartition;
import jsyn.gui.unit.UtilClass;
import jsyn.midi.MidiIOSystem;
import jsyn.unit.SoundUnit;
import jsyn.unit.UnitTerminal;
import jsyn.unit.circuit.WaveShape;
import jsyn.unit.effect.EffectorFilter;
import jsyn.unit.effect.EffectorInsert;
import jsyn.unit.effect.EffectorPlucker;
import jsyn.unit.sequencer.SequencerInterface;

public class E_SHAPE extends SoundUnit implements EditListener,
												  SequencerInterface{
	/**
	 * One WaveShape per channel. Each takes its input from the matching MidiInputCircuit and its
	 * amplitude from the matching amplitude player, and its output feeds the plucker insert.
	 */
	WaveShape[]ws;
	/**
	 * Per channel, maps the 0..1 position envelope into the window set by mL and mR before it
	 * reaches ws.
	 */
	MidiInputCircuit[] midiInputCircuit;
	/**
	 * Rebuilt as new objects by every updateEnvelope call, so an envelope already queued on a
	 * player keeps the frames it had when it was queued.
	 */
	SynthEnvelope[] envelope;
	SynthEnvelope[] ampEnvelope;
	
	/**
	 * Position players, index 0 for left and 1 for right. player[0] also becomes the pan source
	 * while panLink is on.
	 */
	EnvelopePlayer[] player;
	EnvelopePlayer[] ampPlayer;
	
	EnvelopePoints[] points;//波形の形
	EnvelopePoints[] _points;
	/**
	 * Amplitude breakpoint lists of (duration, value) frames, one per channel. A step may add two
	 * or five frames here, so indices do not line up with points.
	 */
	EnvelopePoints[] ampPoints;
	
	/**
	 * Relative path loaded into every WaveShape by the constructor.
	 */
	String defaultSample = "samplePath/Cloud.wav";
	/**
	 * Frame capacity of each SynthEnvelope and the maximum point count given to the envelope
	 * editor.
	 */
	static int MAX_FRAMES = 300;
	
	OxEnvelopeEditor envEditor;
	boolean standby = false;
	/**
	 * While true, beat() re-queues the envelopes once per bar. It is cleared by stopEnvelope() and
	 * when a recording finishes.
	 */
	boolean looping = false;
	/**
	 * Makes calcAmpPoints copy each step's position values into the amplitude list instead of the
	 * fixed level 0.7.
	 */
	boolean ampLink = false;
	boolean panLink = false;
	
	/**
	 * When set, each looped pass regenerates the lists right after re-queueing, so the new frames
	 * are heard on the following pass.
	 */
	boolean loopUpdate = false;
	/**
	 * Makes calcAmpPoints wrap every step in a short fade in and fade out.
	 */
	boolean antiGlitch = false;
	
	/**
	 * Length of one bar in synth ticks, set by updateEnvelope from the tempo and beat spinners.
	 */
	int loopDuration;
	/**
	 * Tick at which the envelopes were last queued; beat() measures the elapsed loop from it.
	 */
	int startTime;
	/**
	 * Instance number. It appears in the internal frame title and selects this instance's block of
	 * eight MIDI controller numbers.
	 */
	int id;
	
	JPanel centerPanel;
	
	E_SHAPE_GUI gui;
	
	EffectorInsert srPlucker;
	EffectorInsert srFilter;
	
	EffectorPlucker ePlucker;
	EffectorFilter  eFilter;
	
	PanCircuit panCircuit;
	
	/**
	 * Editor size in pixels; the GUI also uses it to size the wave table editor, the partition
	 * strip and the top rows.
	 */
	int EDITOR_WIDTH = 450;
	int EDITOR_HEIGHT = 80;
	/*midi */
	LinearLag mL;
	/**
	 * mL and mR are shared lags whose outputs reach the max and min units of every
	 * MidiInputCircuit. The MIDI sliders set their targets and the time field sets how fast they
	 * glide.
	 */
	LinearLag mR;
	
	/*constructor*/
	public E_SHAPE() {
		// Defaults to instance number 1.
		this(1);
	}
	
	/**
	 * Builds the synth graph first, then the editor, effects and pan stage, and only then the GUI,
	 * because the GUI constructor reads srPlucker, ePlucker and envEditor.
	 */
	public E_SHAPE(int id) {
		this.id = id;
		name = "E_SHAPE";
		stereo = true;
		NUM_CHANNEL = 2;
		output = new SynthOutput[NUM_CHANNEL];
		
		player = new EnvelopePlayer[NUM_CHANNEL];
		ampPlayer = new EnvelopePlayer[NUM_CHANNEL];
		midiInputCircuit = new MidiInputCircuit[NUM_CHANNEL];
		envelope = new SynthEnvelope[NUM_CHANNEL];
		ampEnvelope = new SynthEnvelope[NUM_CHANNEL];
		
		points = new EnvelopePoints[NUM_CHANNEL];
		_points = new EnvelopePoints[NUM_CHANNEL];
		ampPoints = new EnvelopePoints[NUM_CHANNEL];
		
		ws = new WaveShape[NUM_CHANNEL];
		
		mL = new LinearLag();
		mR = new LinearLag();
		
		for(int i = 0 ;i< NUM_CHANNEL;i++){
			player[i] = new EnvelopePlayer();
			// Amplitude 1.0 passes envelope values through unscaled. The players are started here
			// so that later queued envelopes play at once.
			player[i].amplitude.set(1.0);
			player[i].start();
			
			ampPlayer[i] = new EnvelopePlayer();
			ampPlayer[i].amplitude.set(1.0);
			ampPlayer[i].start();
			
			midiInputCircuit[i] = new MidiInputCircuit(this);
			midiInputCircuit[i].start();
			
			// Both channels take the same two lags, so the MIDI window is shared by left and
			// right.
			mL.output.connect(midiInputCircuit[i].maxUnit.inputA);
			mL.output.connect(midiInputCircuit[i].minUnit.inputA);
			mR.output.connect(midiInputCircuit[i].maxUnit.inputB);
			mR.output.connect(midiInputCircuit[i].minUnit.inputB);
			
			// The position envelope enters the circuit as the multiplicand that is scaled by max
			// minus min.
			player[i].output.connect(midiInputCircuit[i].input);
			
			// Placeholder envelopes; updateEnvelope at the end of the constructor replaces them.
			envelope[i] = new SynthEnvelope(MAX_FRAMES);
			ampEnvelope[i] = new SynthEnvelope(MAX_FRAMES);
			
			points[i] = new EnvelopePoints();
			_points[i] = new EnvelopePoints();
			ampPoints[i] = new EnvelopePoints();
			
			ws[i] = new WaveShape(defaultSample);
			
			midiInputCircuit[i].output.connect(ws[i].input);
			// The amplitude player drives the WaveShape amplitude port directly, bypassing the
			// MIDI window.
			ampPlayer[i].output.connect(ws[i].amplitude);
			
			ws[i].start();
			
		}
		
		/*midi stuff*/
		mL.start();
		mR.start();
		// A 0.2 glide time, with targets 0 and 1, is set before any slider moves; the time field
		// starts with the same 0.2.
		mL.time.set(0.2);
		mR.time.set(0.2);
		mL.input.set(0.0);
		mR.input.set(1.0);
		
		
		envEditor = new OxEnvelopeEditor();
		envEditor.setSize(EDITOR_WIDTH,EDITOR_HEIGHT);
		envEditor.setPreferredSize(new Dimension(EDITOR_WIDTH,EDITOR_HEIGHT));
		envEditor.setEnabled(true);
		envEditor.addEditListener(this);
		envEditor.setBackground(Color.LIGHT_GRAY);
		
		// The editor displays and edits only the right channel's list.
		envEditor.setPoints(points[1]);
		
		envEditor.setMaxPoints(MAX_FRAMES);
		
		
		ePlucker = new EffectorPlucker(true);
		eFilter = new EffectorFilter(true);
		
		srPlucker = new EffectorInsert(true);
		srPlucker.addEffector(ePlucker);
		
		
		
		srFilter = new EffectorInsert(true);
		// The filter is attached by handing it its insert, while the plucker was added to its
		// insert; both inserts are then chained below.
		eFilter.setEffectorInsert(srFilter);
		
		panCircuit = new PanCircuit(this);
		panCircuit.start();
		
		// Signal order is WaveShape outputs, plucker insert, filter insert, then PanCircuit.
		SynthOutput[] wso = new SynthOutput[NUM_CHANNEL];
		for(int i = 0;i<NUM_CHANNEL;i++){
			wso[i] = ws[i].output;
		}
		srPlucker.connectInput(wso);
		
		srFilter.connectInput(srPlucker.output);
		panCircuit.connectInput(srFilter.output);

		// Replaces the array allocated at the top. getOutput() and SimpleRecord tap the pan
		// outputs from here on.
		output = panCircuit.getOutput();
		
		UnitTerminal.addSoundUnit("E_SHAPE", this);
		
		// updateEnvelope must come after the GUI exists because it reads the tempo and beat
		// spinners.
		gui = new E_SHAPE_GUI(this,this);
		updateEnvelope();
	}
	
	/*EditListener*/
	public void objectEdited(Object editor,Object points){}

 /**
  * Counts re-queued loop passes for the console message.
  */
 int loopCounter = 0;
	/*SequencerInterface*/
	public void beat(int now, int duration, int beatIndex) {
		if(looping&(startTime+loopDuration+duration * 0.5 < now)){
			System.out.println("loop one more : "+loopCounter++);
			queueEnvelope();
			
			if(loopUpdate)gui.createEnvelope();
			
		}
		
	}
	
	/**
	 * Recomputes the bar length in ticks and rebuilds both SynthEnvelope pairs from the breakpoint
	 * lists. Example: tempo 100 and beat 4 give 60/100*4 = 2.4 seconds, times the synth tick rate,
	 * truncated to int.
	 */
	public void updateEnvelope(){
		loopDuration = (int)(Synth.getTickRate()*(60.0/getSpinnerInt(gui.tempo)*getSpinnerInt(gui.beat)));
		
		for(int i = 0 ;i< NUM_CHANNEL;i++){
			// A new object each time, so a rebuild never alters frames already queued on a player.
			envelope[i] = new SynthEnvelope(MAX_FRAMES);
			int numFrames = points[i].size();
			for(int k = 0;k<numFrames;k++){
				// Writes a single frame at index k, taken from the (duration, value) pair of the
				// point.
				envelope[i].write(k,points[i].getPoint(k),0,1);
			}
			
			ampEnvelope[i] = new SynthEnvelope(MAX_FRAMES);
			numFrames = ampPoints[i].size();
			for(int k = 0;k<numFrames;k++){
				ampEnvelope[i].write(k,ampPoints[i].getPoint(k),0,1);
			}
			
		}
	}
	
	/**
	 * Lays out a component with its value field on the right.
	 */
	public Component createFieldPanel(Component c,JTextField f) {
		JPanel p = new JPanel();
		p.setLayout(new BorderLayout());
		p.add(c,BorderLayout.CENTER);
		p.add(f,BorderLayout.EAST);
		return p;
	}
	
	/**
	 * Plays both envelopes of both channels once, 10 ticks after now. Sharing one start tick keeps
	 * position and amplitude aligned.
	 */
	public void queueEnvelope(){
		startTime = Synth.getTickCount();
		for(int i = 0;i<NUM_CHANNEL;i++){
			player[i].envelopePort.queue(startTime+10,envelope[i]);
			ampPlayer[i].envelopePort.queue(startTime+10,ampEnvelope[i]);
		}	
	}
	
	/**
	 * Drops every queued frame on all four players and ends beat()-driven looping.
	 */
	public void stopEnvelope(){
		looping = false;
		for(int i = 0;i<NUM_CHANNEL;i++){
			player[i].envelopePort.clear();
			ampPlayer[i].envelopePort.clear();
		}	
	}
	
	/**
	 * Loops the whole of each envelope through the player's own queueLoop, starting 10 ticks from
	 * now.
	 */
	public void loopEnvelope(){
		startTime = Synth.getTickCount();
		for(int i = 0;i<NUM_CHANNEL;i++){
			player[i].envelopePort.queueLoop(startTime+10,envelope[i]);
			ampPlayer[i].envelopePort.queueLoop(startTime+10,ampEnvelope[i]);
		}	
	}
	
	/**
	 * Loops at a given tick, passing the list size as the frame count so only the filled frames
	 * repeat, not the full MAX_FRAMES capacity.
	 */
	public void loopEnvelope(int time){

		for(int i = 0;i<NUM_CHANNEL;i++){
			player[i].envelopePort.queueLoop(time,envelope[i],0,points[i].size());
			ampPlayer[i].envelopePort.queueLoop(time,ampEnvelope[i],0,ampPoints[i].size());
		}	
	}
	
	/**
	 * Queues just the first frame of each envelope at the given tick.
	 */
	public void stopEnvelope(int time){
		for(int i = 0;i<NUM_CHANNEL;i++){
			player[i].envelopePort.queue(time,envelope[i],0,1);
			ampPlayer[i].envelopePort.queueLoop(time,ampEnvelope[i],0,1);
		}
	}
	
	public EnvelopePlayer[] getEnvelopePlayer() {
		return player;
	}
	
	/**
	 * Swing moves the single gui panel into the new frame, so it leaves any container it was in
	 * before.
	 */
	public void showGUIFrame() {
		JFrame f = new JFrame(name);
		f.getContentPane().add(gui);
		f.pack();
		f.setVisible(true);
	}
	
	public JPanel getGUIPanel() {
		return gui;
	}
	
	public JInternalFrame getGUIInternalFrame() {
		// Title is name(id); the flags make the frame non-resizable, closable, non-maximizable and
		// iconifiable.
		JInternalFrame iframe = new JInternalFrame(name+"("+id+")",false,true,false,true);
		iframe.getContentPane().add(gui);
		iframe.pack();
		iframe.setVisible(true);
		return iframe;
	}
	
	public SynthOutput[] getOutput() {
		return output;
	}
	
	public void stopAll() {
		
	}
	
	/**
	 * Collects every storage button's table under "storage0", "storage1" and so on, with the count
	 * under "storageSize".
	 */
	public Hashtable getAllStorage() {
		Hashtable hash = new Hashtable();
		
		hash.put("storageSize", new Integer(gui.NUM_STORAGE));
		
		for(int i = 0;i<gui.NUM_STORAGE;i++){
			hash.put("storage"+i, gui.storageButtons[i].getHash());
		}
		
		return hash;
	}
	
	/**
	 * Restores each stored button table and applies it through load(), which pushes it into the
	 * unit.
	 */
	public void restoreAllStorage(Hashtable hash) {
		if(hash.containsKey("storageSize")){
			int size = (Integer)hash.get("storageSize");
			for(int i =0; i<size;i++){
				if(hash.containsKey("storage"+i)){
					gui.storageButtons[i].setHash((Hashtable)hash.get("storage"+i));
					gui.storageButtons[i].load();
					
					gui.storageButtons[i].repaint();
				}
			}
		}
	}
	
	/**
	 * Full snapshot split into three sub-tables, so restore() and the storage buttons can handle
	 * any subset.
	 */
	public Hashtable getStorage() {
		Hashtable hash = new Hashtable();
		hash.put("envelope", getEnvelopeStorage());
		hash.put("effector", getEffectorStorage());
		hash.put("others", getOthersStorage());
		return hash;
	}
	
	/**
	 * A missing sub-table is skipped, so partial snapshots leave the other settings untouched.
	 */
	public void restore(Hashtable hash){
	if(hash.get("envelope")!= null)	restoreEnvelopeStorage((Hashtable)hash.get("envelope"));
	if(hash.get("effector")!= null)	restoreEffectorStorage((Hashtable)hash.get("effector"));
	if(hash.get("others") != null)restoreOthersStorage((Hashtable)hash.get("others"));
	}
	
	/**
	 * Stores the tempo, beat and notes-per-beat values, the partition, and each list flattened to
	 * keys. For example, frame 3 of the right channel becomes "points1dur3" and "points1val3",
	 * with the count under "points1length".
	 */
	public Hashtable getEnvelopeStorage() {
		Hashtable hash = new Hashtable();
		
		hash.put("tempo", new Integer(getSpinnerInt(gui.tempo)));
		hash.put("bu",new Integer(getSpinnerInt(gui.beat)));
		hash.put("battuta",new Integer(getSpinnerInt(gui.notePerBeat)));
		hash.put("oxp", gui.oxp.getStorage());
		
		for(int i = 0;i<NUM_CHANNEL;i++){
			int numFrames = points[i].size();
			hash.put("points"+i+"length",new Integer(numFrames));
			
			for(int k = 0;k<numFrames;k++){
				hash.put("points"+i+"dur"+k,new Double(points[i].getPoint(k)[0]));
				hash.put("points"+i+"val"+k,new Double(points[i].getPoint(k)[1]));
			}
			
			numFrames = ampPoints[i].size();
			hash.put("ampPoints"+i+"length",new Integer(numFrames));
			
			for(int k = 0;k<numFrames;k++){
				hash.put("ampPoints"+i+"dur"+k,new Double(ampPoints[i].getPoint(k)[0]));
				hash.put("ampPoints"+i+"val"+k,new Double(ampPoints[i].getPoint(k)[1]));
			}
		}
		
		
		return hash;
	}
	
	/**
	 * Rebuilds the lists frame by frame from the flattened keys. A channel whose length key is
	 * absent keeps its current list.
	 */
	public void restoreEnvelopeStorage(Hashtable hash) {
		if(hash.get("tempo") != null)gui.tempo.setValue((Integer)hash.get("tempo"));
		if(hash.get("bu") != null)gui.beat.setValue((Integer)hash.get("bu"));
		if(hash.get("battuta") != null)gui.notePerBeat.setValue((Integer)hash.get("battuta"));
		if(hash.get("oxp") != null)gui.oxp.restore((Hashtable)hash.get("oxp"));
		
		for(int i = 0;i<NUM_CHANNEL;i++){
			if(hash.get("points"+i+"length") != null){
				
				points[i].clear();
				int numFrames = (Integer)hash.get("points"+i+"length");
				
				for(int k = 0;k<numFrames;k++){
					double dur = (Double)hash.get("points"+i+"dur"+k);
					double val = (Double)hash.get("points"+i+"val"+k);
					points[i].add(dur,val);
				}
			}
				if(hash.get("ampPoints"+i+"length") != null){
				
				ampPoints[i].clear();
				int numFrames = (Integer)hash.get("ampPoints"+i+"length");
				
				for(int k = 0;k<numFrames;k++){
					double dur = (Double)hash.get("ampPoints"+i+"dur"+k);
					double val = (Double)hash.get("ampPoints"+i+"val"+k);
					ampPoints[i].add(dur,val);
				}
			}
		}
		// Sets the editor's X range to the duration of the last left-channel frame when that is
		// nonzero.
		if((points[0].size() != 0)&&(points[0].getPoint(points[0].size()-1)[0] != 0.0))envEditor.setMaxWorldX(points[0].getPoint(points[0].size()-1)[0]);
		// The restored frames are heard only when the envelopes are next queued.
		updateEnvelope();
		envEditor.repaint();
	}
	
	public Hashtable getEffectorStorage() {
		Hashtable hash = new Hashtable();
		
		// Send levels are stored as the insert sliders' integer positions.
		hash.put("pluckerSend", new Integer(srPlucker.getSendSlider().getValue()));
		hash.put("plucker", ePlucker.getStorage());
		
		hash.put("filterSend", new Integer(srFilter.getSendSlider().getValue()));
		hash.put("filter", eFilter.getStorage());
		return hash;
	}
	
	public void restoreEffectorStorage(Hashtable hash) {
		if(hash.get("pluckerSend") != null)srPlucker.getSendSlider().setValue((Integer)hash.get("pluckerSend"));
		if(hash.get("plucker") != null)ePlucker.restore((Hashtable)hash.get("plucker"));
		
		if(hash.get("filterSend") != null)srFilter.getSendSlider().setValue((Integer)hash.get("filterSend"));
		if(hash.get("filter") != null)eFilter.restore((Hashtable)hash.get("filter"));
	}
	
	/**
	 * Stores the odds sliders and their fields, the generator controls, the sequence text, the
	 * weight table (count under "tableSize") and the MIDI window controls.
	 */
	public Hashtable getOthersStorage() {
		Hashtable hash = new Hashtable();
		for(int i = 0;i<gui.shapeOdds.length;i++){
			hash.put("shapeOdds"+i, new Integer(gui.shapeOdds[i].getValue()));
			hash.put("shapeOddsField"+i, gui.shapeOddsField[i].getText());
		}
		
		hash.put("slopeSlider", new Integer(gui.slopeSlider.getValue()));
		hash.put("detuneSlider", new Integer(gui.detuneSlider.getValue()));
		hash.put("antiGlitchSlider", new Integer(gui.antiGlitchSlider.getValue()));
		
		hash.put("envTypeBox", new Integer(gui.envTypeBox.getSelectedIndex()));
		hash.put("baseToneSpinner", new Integer(getSpinnerInt(gui.baseToneSpinner)));
		hash.put("octaveRangeSpinner", new Integer(getSpinnerInt(gui.octaveRangeSpinner)));
		hash.put("scaleBox", new Integer(gui.scaleBox.getSelectedIndex()));
		hash.put("seqBox", new Integer(gui.seqBox.getSelectedIndex()));
		hash.put("seqNumberField", gui.seqNumberField.getText());
		
		int tableSize = gui.tableData.length;
		hash.put("tableSize", new Integer(tableSize));
		for(int i = 0;i<tableSize;i++){
			hash.put("tableData"+i, new Double(gui.tableData[i]));
		}
		
		hash.put("midiInputASlider", new Integer(gui.midiInputASlider.getValue()));
		hash.put("midiInputBSlider", new Integer(gui.midiInputBSlider.getValue()));
		hash.put("midiInputTimeField", gui.midiInputTimeField.getText());
		
		return hash;
	}
	
	public void restoreOthersStorage(Hashtable hash) {
		
		for(int i = 0;i<gui.shapeOdds.length;i++){
			if(hash.get("shapeOdds"+i) !=null){
				gui.shapeOdds[i].setValue((Integer)hash.get("shapeOdds"+i));
				gui.shapeOddsField[i].setText((String)hash.get("shapeOddsField"+i));
			}
		}
		
		if(hash.get("slopeSlider") != null)gui.slopeSlider.setValue((Integer)hash.get("slopeSlider"));
		if(hash.get("detuneSlider") != null)gui.detuneSlider.setValue((Integer)hash.get("detuneSlider"));
		if(hash.get("antiGlitchSlider") != null)gui.antiGlitchSlider.setValue((Integer)hash.get("antiGlitchSlider"));
		
		if(hash.get("envTypeBox") != null)gui.envTypeBox.setSelectedIndex((Integer)hash.get("envTypeBox"));
		if(hash.get("baseToneSpinner") != null)gui.baseToneSpinner.setValue((Integer)hash.get("baseToneSpinner"));
		if(hash.get("octaveRangeSpinner") != null)gui.octaveRangeSpinner.setValue((Integer)hash.get("octaveRangeSpinner"));
		if(hash.get("scaleBox") != null)gui.scaleBox.setSelectedIndex((Integer)hash.get("scaleBox"));
		if(hash.get("seqBox") != null)gui.seqBox.setSelectedIndex((Integer)hash.get("seqBox"));
		// Re-parsing keeps seqNumbers in step with the restored text.
		if(hash.get("seqNumberField") != null){
			gui.seqNumberField.setText((String)hash.get("seqNumberField"));
			gui.updateSeqNumbers();
		}
		// Table cells are overwritten only when the stored size fits the current table. A shorter
		// stored table leaves the remaining cells as they were.
		int tableSize = gui.tableData.length;
		int size=0;
		if(hash.get("tableSize") != null){
			size = (Integer)hash.get("tableSize");
		}
		for(int i = 0;(i<size)&(size<=tableSize);i++){
			gui.tableData[i] = (Double)hash.get("tableData"+i);
		}
		gui.wte.repaint();
		if(hash.get("midiInputASlider")!=null)gui.midiInputASlider.setValue((Integer)hash.get("midiInputASlider"));
		if(hash.get("midiInputBSlider")!=null)gui.midiInputBSlider.setValue((Integer)hash.get("midiInputBSlider"));
		if(hash.get("midiInputTimeField")!=null){
			gui.midiInputTimeField.setText((String)hash.get("midiInputTimeField"));
			// The restored glide time applies to both lags at once.
			mL.time.set(Double.parseDouble(gui.midiInputTimeField.getText()));
			mR.time.set(Double.parseDouble(gui.midiInputTimeField.getText()));
		}
	}
	
	/**
	 * Only id 1 triggers a one-shot play of the current envelopes.
	 */
	public void bang(int id) {
		if(id == 1)queueEnvelope();
	}
	
	/**
	 * Requires a JSpinner with a SpinnerNumberModel; the value is truncated to int.
	 */
	private int getSpinnerInt(JSpinner s) {
		return ((SpinnerNumberModel)s.getModel()).getNumber().intValue();
	}
	
	/**
	 * Control panel for one E_SHAPE. It generates the breakpoint lists, maps buttons to playback,
	 * looping, linking and recording, and holds the weight table and the sequence settings.
	 */
	public static class E_SHAPE_GUI extends JPanel implements ChangeListener,
	 														  ItemListener,
	 														  ActionListener,
	 														  MouseListener{
		JSlider slopeSlider;
		JSlider detuneSlider;
		JSlider antiGlitchSlider;
		
		JSlider midiInputASlider;
		JSlider midiInputBSlider;
		
		JSlider midiInputTimeSlider;
		
		JTextField slopeField;
		JTextField detuneField;
		JTextField antiGlitchField;
		JTextField seqNumberField;
		JTextField midiInputAField;
		JTextField midiInputBField;
		JTextField midiInputTimeField;
		
		JButton rbutton;
		JButton ampLinkButton;
		JButton panLinkButton;
		JButton changeDirButton;
		JButton loopUpdateButton;
		JButton loopButton;
		JButton antiGlitchButton;
		
		JButton importButton;
		JButton exportButton;
		
		JSpinner tempo;
		JSpinner beat;
		JSpinner notePerBeat;
		JSpinner baseToneSpinner;
		JSpinner octaveRangeSpinner;
		
		JComboBox fileBox;
		JComboBox envTypeBox;
		JComboBox scaleBox;
		JComboBox seqBox;
		
		File path = new File("./samplePath");
		/**
		 * Labels for the shape odds sliders. Only the first NUM_SHAPE are used, and their order
		 * matches the indices 0..2 that selectEnvShape returns.
		 */
		String[] rmode = new String[]{"pulse","f-saw","r-saw","per-step"};
		/**
		 * Index order matches the cases of createEnvelope and checkEnvTypeBox.
		 */
		String[] envType = new String[]{"ORIGINAL","SCALED","MOUNTAIN","FORWARD","REVERSE"};
		String[] scaleType = new String[]{"Major","Minor","Major Penta Tonic","Minor Penta Tonic","Blues","Hole Tone"};
		/**
		 * calcNote handles indices 0 to 2; any other index yields note 0.
		 */
		String[] seqType = new String[]{"random","forward","select","Random from Strage","Forward from Storage","Select from Strage"};
		int NUM_STORAGE = 8;
		/**
		 * Parsed from seqNumberField by updateSeqNumbers; read by calcNote in forward and select
		 * modes.
		 */
		int[] seqNumbers;
		/**
		 * Semitone offsets above the base tone per scale, in scaleBox order; calcNote draws one
		 * entry uniformly.
		 */
		int[][] scaleNote = new int[][]{
			{0,2,4,5,7,9,11},		//Major
			{0,2,3,5,7,9,11},		//Minor	
			{0,2,4,7,9},			//Major Penta Tonic
			{0,3,5,7,10},			//Minor Penta Tonic
			{0,3,5,6,7,10},			//Blues
			{0,2,4,6,8,10}			//Hole Tone
		};
		
		JSlider[]shapeOdds;
		JTextField[]shapeOddsField;
		StorageButton[]storageButtons;
		/**
		 * Number of step shapes: flat, f-saw and r-saw.
		 */
		int NUM_SHAPE = 3;
		
		Random rand = new Random();
		
		OxPartition oxp; 
		E_SHAPE es;
		WaveTableEditor wte;
		/**
		 * Cell count of the weight table. Positions picked from it are index/length, so 100 cells
		 * give a resolution of 0.01.
		 */
		int NUM_TABLE_DATA = 100;
		double[] tableData;
		
		/**
		 * Chooses calcOriginalPoints over calcScaledPoints for regenerated steps.
		 */
		boolean original = true;
		
		/**
		 * Running position in mountain mode: each rising or falling step moves it by playL. It
		 * also pads the list tails.
		 */
		double lastPositionValue;
		
		/**
		 * When false (SCALED), each step starts at a freshly picked table position instead of
		 * continuing from the last one.
		 */
		boolean mountain = true;
		/**
		 * Alternates sign on every generated step so the channels' frame lengths are offset in
		 * opposite directions. It is kept between generations.
		 */
		double detune = 0.0;
		
		/**
		 * True for steps generated flat; calcAmpPoints keeps those steps silent.
		 */
		boolean[] pulseCheck;
		
		/**
		 * Read index into seqNumbers for forward mode; reset at each generation.
		 */
		int NoteForwardPointer = 0;
		/**
		 * lv is the last picked value, which the table pickers avoid repeating; lrv and lfv are
		 * the previous values used by the r-saw and f-saw shapes.
		 */
		double lv;
		double lrv;
		double lfv;
		/**
		 * Blocks a second directory dialog while the file box is being refilled.
		 */
		boolean CHANGING = false;
		
		private static final long serialVersionUID = 1L;
		final E_SHAPE owner;
		
		/**
		 * The unit's own constructor passes itself for both parameters, so owner and es refer to
		 * the same unit there.
		 */
		public E_SHAPE_GUI(E_SHAPE shape,E_SHAPE es){
			
			owner = shape;
			this.es = es;
			this.setLayout(new BorderLayout());
			
			JPanel northUpPanel = new JPanel();
			northUpPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
			northUpPanel.setPreferredSize(new Dimension(owner.EDITOR_WIDTH+180,20));
			
			int buttonWidth = 60;
			int buttonHeight = 18;
			rbutton = new JButton("Gen");
			rbutton.addMouseListener(this);
			rbutton.setPreferredSize(new Dimension(buttonWidth,20));
			
			loopButton = new JButton("Loop");
			loopButton.addMouseListener(this);
			loopButton.setPreferredSize(new Dimension(buttonWidth,20));
			
			ampLinkButton = new JButton("Amp");
			ampLinkButton.addMouseListener(this);
			ampLinkButton.setPreferredSize(new Dimension(buttonWidth,20));
			
			panLinkButton = new JButton("Pan");
			panLinkButton.addMouseListener(this);
			panLinkButton.setPreferredSize(new Dimension(buttonWidth,20));
			
			loopUpdateButton = new JButton("L-U");
			loopUpdateButton.addMouseListener(this);
			loopUpdateButton.setPreferredSize(new Dimension(buttonWidth,20));
			
			antiGlitchButton = new JButton("Anti-G");
			antiGlitchButton.addMouseListener(this);
			antiGlitchButton.setPreferredSize(new Dimension(buttonWidth,20));
			
			fileBox = new JComboBox();
			entryFileNames();
			fileBox.addItemListener(this);
			fileBox.setPreferredSize(new Dimension(buttonWidth*3,20));
			
			changeDirButton = new JButton("> cd");
			changeDirButton.addMouseListener(this);
			changeDirButton.setPreferredSize(new Dimension(buttonWidth-5,20));
			
			
			// Tempo 10 to 200 in steps of 10, default 100.
			SpinnerNumberModel tempoModel = new SpinnerNumberModel(100,10,200,10);
			tempo = new JSpinner(tempoModel);
			tempo.addChangeListener(this);
			
			// Beats per bar, 1 to 8; the step count is beat times notes per beat, so the defaults
			// 4 and 4 give 16 steps.
			SpinnerNumberModel beatModel = new SpinnerNumberModel(4,1,8,1);
			beat = new JSpinner(beatModel);
			beat.addChangeListener(this);
			
			SpinnerNumberModel notePerBeatModel = new SpinnerNumberModel(4,1,8,1);
			notePerBeat = new JSpinner(notePerBeatModel);
			notePerBeat.addChangeListener(this);
			
			northUpPanel.add(rbutton);
			northUpPanel.add(loopButton);
			northUpPanel.add(ampLinkButton);
			northUpPanel.add(panLinkButton);
			northUpPanel.add(loopUpdateButton);
			northUpPanel.add(antiGlitchButton);
			northUpPanel.add(fileBox);
			northUpPanel.add(changeDirButton);
			
			northUpPanel.add(createLabelComponent("  tempo",tempo));
			northUpPanel.add(createLabelComponent("  beat",beat));
			northUpPanel.add(createLabelComponent("  n/b",notePerBeat));
			
			
			JPanel northDownPanel = new JPanel();
			northDownPanel.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));
			northDownPanel.setPreferredSize(new Dimension(owner.EDITOR_WIDTH+180,20));
			
			JLabel seqLabel = new JLabel("sequence");
			seqLabel.setPreferredSize(new Dimension(60,20));
			
			seqBox = new JComboBox(seqType);
			seqBox.addItemListener(this);
			seqBox.setPreferredSize(new Dimension(120,20));
			
			// Parsed right away, so seqNumbers exists before the first generation.
			seqNumberField = new JTextField("0 8 6 2",25);
			seqNumberField.setEnabled(false);
			seqNumberField.addActionListener(this);
			updateSeqNumbers();
			
			JLabel storageLabel = new JLabel("    storage");
			storageLabel.setPreferredSize(new Dimension(55,20));
			
			storageButtons = new StorageButton[NUM_STORAGE];
			for(int i = 0;i<NUM_STORAGE;i++){
				storageButtons[i] = new StorageButton(shape,20,20);
				storageButtons[i].setPreferredSize(new Dimension(20,20));
			}
			
			importButton = new JButton("\u2190IMPORT");
			importButton.addMouseListener(this);
			importButton.setPreferredSize(new Dimension(90,buttonHeight));
			exportButton = new JButton("EXPORT\u2192");
			exportButton.addMouseListener(this);
			exportButton.setPreferredSize(new Dimension(90,buttonHeight));
			

			
			northDownPanel.add(seqLabel);
			northDownPanel.add(seqBox);
			northDownPanel.add(seqNumberField);
			northDownPanel.add(storageLabel);
			for(int i = 0;i<NUM_STORAGE;i++){
				northDownPanel.add(storageButtons[i]);
			}
			northDownPanel.add(importButton);
			northDownPanel.add(exportButton);
			
			JPanel northPanel = new JPanel();
			northPanel.setLayout(new GridLayout(2,1));
			northPanel.add(northUpPanel);
			northPanel.add(northDownPanel);

			JPanel westPanel = new JPanel();
			westPanel.setLayout(new GridLayout(10,1));
			westPanel.setPreferredSize(new  Dimension(180,0));
			
			shapeOdds = new JSlider[NUM_SHAPE];
			shapeOddsField = new JTextField[NUM_SHAPE];
			
			for(int i = 0;i<NUM_SHAPE;i++){
				// Each odds slider runs 0 to 100 and starts at 30, so all three shapes start
				// equally likely.
				westPanel.add(createFieldPanel(rmode[i],shapeOdds[i]=new JSlider(0,100,30),shapeOddsField[i]=new JTextField(3)));
				shapeOdds[i].setPreferredSize(new Dimension(65,20));
				shapeOdds[i].addChangeListener(this);
				shapeOddsField[i].setText(Integer.toString(shapeOdds[i].getValue()));
			}
			
			slopeSlider = new JSlider(0,100,0);
			slopeSlider.addChangeListener(this);
			
			slopeField = new JTextField(3);
			slopeField.setText(Integer.toString(slopeSlider.getValue()));
			
			westPanel.add(createFieldPanel("slope",slopeSlider,slopeField));
			
			detuneSlider = new JSlider(0,100,0);
			detuneSlider.addChangeListener(this);
			
			detuneField = new JTextField(3);
			detuneField.setText(Integer.toString(detuneSlider.getValue()));
			
			westPanel.add(createFieldPanel("detune",detuneSlider,detuneField));
			
			antiGlitchSlider = new JSlider(0,100,0);
			antiGlitchSlider.addChangeListener(this);
			
			antiGlitchField = new JTextField(3);
			antiGlitchField.setText(Integer.toString(antiGlitchSlider.getValue()));
			
			westPanel.add(createFieldPanel("anti glitch",antiGlitchSlider,antiGlitchField));
			
			envTypeBox = new JComboBox(envType);
			envTypeBox.addItemListener(this);
			westPanel.add(createLabelComponent("Env",envTypeBox,45,20));
			
			// Base tone in semitones, -48 to 48; octave range 1 to 8 adds random whole octaves in
			// calcNote.
			SpinnerNumberModel baseToneModel = new SpinnerNumberModel(0,-48,48,1);
			baseToneSpinner = new JSpinner(baseToneModel);
			baseToneSpinner.addChangeListener(this);
			SpinnerNumberModel octaveRangeModel = new SpinnerNumberModel(1,1,8,1);
			octaveRangeSpinner = new JSpinner(octaveRangeModel);
			octaveRangeSpinner.addChangeListener(this);
			scaleBox = new JComboBox(scaleType);
			
			westPanel.add(createLabelComponent("Base",baseToneSpinner,45,20));
			westPanel.add(createLabelComponent("Octave",octaveRangeSpinner,45,20));
			westPanel.add(createLabelComponent("Scale",scaleBox,45,20));
			
			JPanel eastPanel = new JPanel();
			eastPanel.setPreferredSize(new Dimension(220,100));
			eastPanel.setLayout(new GridLayout(10,1));
			
			
			
			JPanel midiInputPanel = new JPanel();
			midiInputPanel.setLayout(new GridLayout(1,3));
			
			// MIDI window ends 1 to 128, starting at the full range; stateChanged scales each
			// value before it reaches mL or mR.
			midiInputASlider = new JSlider(1,128,1);
			midiInputBSlider = new JSlider(1,128,128);
			
			midiInputAField = new JTextField(3);
			midiInputBField = new JTextField(3);
			
			midiInputTimeField = new JTextField("0.2");
			midiInputTimeField.addActionListener(this);
			
			midiInputASlider.addChangeListener(this);
			midiInputBSlider.addChangeListener(this);
			
			midiInputPanel.add(createLabelComponent("midi  in",midiInputAField));
			midiInputPanel.add(createLabelComponent("     out",midiInputBField));
			midiInputPanel.add(createLabelComponent("    time",midiInputTimeField));
			
			eastPanel.add(midiInputPanel);

			setEffectorGUI(eastPanel,shape.srPlucker,shape.ePlucker,"PLUCKER");
			setEffectorGUI(eastPanel,shape.srFilter,shape.eFilter,"FILTER");
			
			// Each instance owns eight consecutive controller numbers starting at 1+8*id. With id
			// 1 that is 9 to 16, 9 and 10 being the window ends.
			MidiIOSystem.setCCDestination((1+8*shape.id), midiInputASlider);
			MidiIOSystem.setCCDestination((2+8*shape.id), midiInputBSlider);
			
			MidiIOSystem.setCCDestination((3+8*shape.id), shape.srPlucker.getSendSlider());
			MidiIOSystem.setCCDestination((4+8*shape.id), shape.ePlucker.getFreqSlider());
			MidiIOSystem.setCCDestination((5+8*shape.id), shape.ePlucker.getFeedbackSlider());
			
			MidiIOSystem.setCCDestination((6+8*shape.id), shape.srFilter.getSendSlider());
			MidiIOSystem.setCCDestination((7+8*shape.id), shape.eFilter.getCutoffSlider());
			MidiIOSystem.setCCDestination((8+8*shape.id), shape.eFilter.getResonanceSlider());

			
			JPanel tablePanel = new JPanel();
			tablePanel.setLayout(new GridLayout(1,0));
			
			// The same array is handed to the WaveTableEditor, so drawing in it changes the
			// weights used by getStartPosition and getTableValue directly.
			tableData = new double[NUM_TABLE_DATA];
			tablePanel.add(wte = new WaveTableEditor(shape,owner.EDITOR_WIDTH,owner.EDITOR_HEIGHT,tableData));
			
			es.envEditor.setBackground(Color.LIGHT_GRAY);
			
			oxp = new OxPartition(owner.EDITOR_WIDTH,20,16);
			oxp.setPreferredSize(new Dimension(owner.EDITOR_WIDTH,20));
			
			
			
			JPanel centerPanel = new JPanel();
			centerPanel.setLayout(new BorderLayout());
			centerPanel.add(es.envEditor,BorderLayout.NORTH);
			centerPanel.add(oxp,BorderLayout.CENTER);
			centerPanel.add(tablePanel,BorderLayout.SOUTH);
			
			this.add(northPanel,BorderLayout.NORTH);
			this.add(westPanel,BorderLayout.WEST);
			this.add(centerPanel,BorderLayout.CENTER);
			this.add(eastPanel,BorderLayout.EAST);
			
			// Matches ORIGINAL, the envTypeBox default, for which no pitch control applies.
			setEnvComsEnable(false,false,false);
		}
		
		/**
		 * Adds the insert's panel and then each of the effector's own components as rows of the
		 * given panel.
		 */
		private void setEffectorGUI(JPanel p,EffectorInsert ei,SoundUnit e,String name){
			p.add(ei.getGUIPanel(name, 100, 25));
			Component[] com = e.getGUIComponents();
			for(int i = 0;i<com.length;i++)p.add(com[i]);
		}
		
		/**
		 * Refills the file box with every entry of the current directory.
		 */
		private void entryFileNames(){
			fileBox.removeAllItems();
			
			File[] files = path.listFiles();
			for(int i = 0;i < files.length;i++){
				fileBox.addItem(files[i].getName());
				System.out.println(files[i].getName());
			}
		}
		
		/**
		 * Sets the mode flags for ORIGINAL, SCALED or MOUNTAIN and runs calcEnvelope. FORWARD and
		 * REVERSE build a single sweep instead and return early.
		 */
		public void createEnvelope(){
			switch(envTypeBox.getSelectedIndex()){
				case 0:
					original = true;
					break;
				case 1:
					mountain = false;
					original = false;
					break;
				case 2:
					mountain = true;
					original = false;
					break;
				case 3:
					calcForwardEnvelope(true);
					return;	
				case 4:
					calcForwardEnvelope(false);		
					return;
			}
			calcEnvelope();
		}
		
		/**
		 * Regenerates both channels step by step over the partition. Each step is either
		 * regenerated or kept from the previous lists, and each gets amplitude frames. Every list
		 * is then padded so that each channel's position and amplitude envelopes have equal total
		 * length.
		 */
		public void calcEnvelope(){
			// One bar in seconds: tempo 100 and beat 4 give 2.4.
			es.envEditor.setMaxWorldX((60.0f/owner.getSpinnerInt(tempo))*owner.getSpinnerInt(beat));
			
			// Snapshots the previous frames before the lists are cleared, because the reuse branch
			// reads them.
			int pLsize = owner.points[0].size();
			int pRsize = owner.points[1].size();
			
			double[][] _pL = new double[pLsize][2];
			double[][] _pR = new double[pRsize][2];
			
			// Sized to the step count and reset on every generation, so no flat marks carry over.
			pulseCheck = new boolean[oxp.getNumStep()];
			
			for(int k = 0;k<pLsize;k++){
				double[] d = owner.points[0].getPoint(k);
				_pL[k][0] = d[0];
				_pL[k][1] = d[1];
			}
			
			for(int k = 0;k<pRsize;k++){
				double[] d = owner.points[1].getPoint(k);
				_pR[k][0] = d[0];
				_pR[k][1] = d[1];
			}
			
			for(int i = 0 ;i < owner.NUM_CHANNEL;i++){
				es.points[i].clear();
				es.ampPoints[i].clear();
			}
			
			lrv =0.0;
			lfv = 0.0;
			lv = 0.0;
			// The first step starts from a weighted random table position.
			lastPositionValue = (double)getStartPosition()/tableData.length;
			NoteForwardPointer = 0;
			owner.envEditor.rebuildSequenceNumbers(oxp.getNumStep());
			
			for(int i =0;i<oxp.getNumStep();i++){
				double length = oxp.getStepLength(i);
				// Regenerates step i with probability oxp.getValue(i); a value of 0.3 regenerates
				// about three steps in ten.
				double rand = Math.random();
				// A step with no pair of frames left from the last run is generated, whatever the
				// draw.
				if(rand < oxp.getValue(i) || i >= _pL.length/2 || i >= _pR.length/2){
					if(original)calcOriginalPoints(i,length);
					else calcScaledPoints(i,length);
				}else {
					// A step that is not regenerated reuses its previous pair of frames 2i and
					// 2i+1. The second duration is stretched to the full step with no slope.
					if(i<(_pL.length/2)){
						es.points[0].add(_pL[i*2][0],_pL[(i*2)][1]);
						es.points[0].add((60.0f/owner.getSpinnerInt(tempo))*owner.getSpinnerInt(beat)*length,_pL[(i*2)+1][1]);
					}
					if(i<(_pR.length/2)){
						es.points[1].add(_pR[i*2][0],_pR[(i*2)][1]);
						es.points[1].add((60.0f/owner.getSpinnerInt(tempo))*owner.getSpinnerInt(beat)*length,_pR[(i*2)+1][1]);
					}
				}
				// Runs for every step, so it reads frames 2i and 2i+1 from whichever branch filled
				// them.
				calcAmpPoints(i,length);
			}
			
			// An odd number of generated steps leaves detune negative; a zero-length left frame
			// and a frame of the absolute detune on the right are then appended.
			if(detune < 0.0){
				detune = detune*-1.0;
				es.points[0].add(0.0,lastPositionValue);
				es.points[1].add(detune,lastPositionValue);
			}
			
			
			// Pads the shorter of each channel's two envelopes with one frame at
			// lastPositionValue. Example: position total 2.4 and amplitude total 2.35 add a 0.05
			// frame to the amplitude list.
			for(int i = 0;i<owner.NUM_CHANNEL;i++){
				int numPoint = owner.points[i].size();
				int numPointA = owner.ampPoints[i].size();
				
				double length = 0.0;
				double lengthA = 0.0;

				for(int k = 0;k<numPoint;k++){
					length += owner.points[i].getPoint(k)[0];
				}
				for(int k = 0;k<numPointA;k++){
					lengthA += owner.ampPoints[i].getPoint(k)[0];
				}
				
				System.out.println("env length "+i+" = "+length);
				System.out.println("amp length "+i+" = "+lengthA);
				
				if(length>lengthA){
					double d = length-lengthA;
					es.ampPoints[i].add(d,lastPositionValue);
				}else{
					double d = lengthA-length;
					es.points[i].add(d,lastPositionValue);
				}
			}
			es.updateEnvelope();
			// The editor receives the partition lengths to mark step boundaries.
			es.envEditor.setPartitionLengths(oxp.getPartitionLengths());
			es.envEditor.repaint();
		}
		
		/**
		 * Appends amplitude frames spanning exactly one step. Envelope frames ramp to their value
		 * over their duration, so each shape below is a sequence of ramps.
		 */
		private void calcAmpPoints(int num, double l) {
			double blockL = (60.0f/owner.getSpinnerInt(tempo))*owner.getSpinnerInt(beat)*l;
			// Fade time is one thousandth of the step per slider unit. Example: tempo 100, beat 4
			// and a quarter-bar step give 0.6 s; slider 10 gives 0.006 s.
			double antiL = (blockL*0.001)*antiGlitchSlider.getValue();
			double amp = 0.7;
			
			for(int i = 0;i<owner.NUM_CHANNEL;i++){
				// Flat steps get only zero-level frames totalling the step, which mutes them.
				if(pulseCheck[num]){
					es.ampPoints[i].add(antiL,0.0);
					es.ampPoints[i].add(blockL-antiL,0.0);
					continue;
				}
				
				// Fade in and hold, then fade to zero: antiL+antiL+(blockL-4antiL)+antiL+antiL
				// sums to blockL.
				if((owner.ampLink)&(owner.antiGlitch))	{
					es.ampPoints[i].add(antiL,0.0);
					es.ampPoints[i].add(antiL,es.points[i].getPoint(num*2)[1]);
					es.ampPoints[i].add(blockL-(antiL*4.0),es.points[i].getPoint((num*2)+1)[1]);
					es.ampPoints[i].add(antiL,0.0);
					es.ampPoints[i].add(antiL,0.0);
				}
				else if((owner.ampLink)&(!owner.antiGlitch))	{
					// Copies the step's two position frames, durations and values, so the
					// amplitude follows the position.
					es.ampPoints[i].add(es.points[i].getPoint(num*2)[0],es.points[i].getPoint(num*2)[1]);
					es.ampPoints[i].add(es.points[i].getPoint((num*2)+1)[0],es.points[i].getPoint((num*2)+1)[1]);	
				}
				else if((!owner.ampLink)&(owner.antiGlitch))	{
					es.ampPoints[i].add(antiL,0.0);
					es.ampPoints[i].add(antiL,amp);
					es.ampPoints[i].add(blockL-(antiL*4.0),amp);
					es.ampPoints[i].add(antiL,0.0);
					es.ampPoints[i].add(antiL,0.0);
					
				}
				else if((!owner.ampLink)&(!owner.antiGlitch))	{
					// Ramps to 0.7 within antiL and holds it; at slider 0 the ramp has zero
					// length.
					es.ampPoints[i].add(antiL,amp);
					es.ampPoints[i].add(blockL-antiL,amp);	
				}
			}
		}

		/**
		 * Picks a semitone offset. Example: Minor Penta Tonic draws index 2, giving 5, and base
		 * -12 makes -7; octave range 2 then adds 0 or 12, giving -7 or 5.
		 */
		private int calcNote() {
			int n = 0;
			int base = owner.getSpinnerInt(baseToneSpinner);
			int octave = owner.getSpinnerInt(octaveRangeSpinner);
			switch(seqBox.getSelectedIndex()){
				case 0:
					int type = scaleBox.getSelectedIndex();
					int scaleLength = scaleNote[type].length;
					n = scaleNote[type][rand.nextInt(scaleLength)];
					n+= base;
					if(octave>1)n+=rand.nextInt(octave)*12;
					break;
				case 1:
					// Forward mode walks seqNumbers in order and wraps to the start after the last
					// entry.
					n = seqNumbers[NoteForwardPointer++];
					n+= base;
					if(octave>1)n+=rand.nextInt(octave)*12;
					if(NoteForwardPointer>=seqNumbers.length)NoteForwardPointer = 0;
					break;
				case 2:
					int point = rand.nextInt(seqNumbers.length);
					n = seqNumbers[point];
					n+= base;
					if(octave>1)n+=rand.nextInt(octave)*12;
					break;
				default:
					break; 
			}
			return n;
		}
		
		/**
		 * Builds a single sweep across the whole 0..1 range over the sample's play time, pitched
		 * by the base tone. Left sweeps in full; right is offset by the detune.
		 */
		private void calcForwardEnvelope(boolean direction){
			for(int i = 0 ;i < owner.NUM_CHANNEL;i++){
				es.points[i].clear();
				es.ampPoints[i].clear();
			}
			
			int sl = owner.ws[0].getSampleLength();
			int base = owner.getSpinnerInt(baseToneSpinner);
			base = base*-1;
			// A negated base stretches the time: base 12 halves playL and base -12 doubles it.
			double playL = sl*0.000022675736961*Math.pow(2.0, base/12.0);
			es.envEditor.setMaxWorldX(playL);
			System.out.println(playL);
			// Right-channel offset: half a thousandth of playL per detune unit.
			double det = (detuneSlider.getValue()*0.0005)*playL;
			if(direction){
				// A zero-duration first frame jumps straight to 0; the second ramps to 1 over
				// playL.
				es.points[0].add(0.0,0.0);
				es.points[0].add(playL,1.0);
				
				es.points[1].add(det,0.0);
				es.points[1].add(playL-det,1.0);
			}
			else{
				es.points[0].add(0.0,1.0);	
				es.points[0].add(playL,0.0);
				
				// Reverse right holds 1 for det before ramping down over playL-det, so both
				// channels total playL.
				es.points[1].add(0.0,1.0);
				es.points[1].add(det,1.0);
				es.points[1].add(playL-det,0.0);
			}
			
			// Amplitude stays at 1 for the full sweep.
			for(int i = 0;i<owner.NUM_CHANNEL;i++){
				es.ampPoints[i].add(0.0,1.0);
				es.ampPoints[i].add(playL,1.0);
			}
			es.updateEnvelope();
			es.envEditor.repaint();
		}
		
		/**
		 * Generates one pitched step. The position moves by playL, the distance that plays the
		 * sample at the chosen note within the step. A leading slope frame glides from the
		 * previous value to the step's start.
		 */
		private void calcScaledPoints(int num,double l){
			int note = calcNote();
			int sl = owner.ws[0].getSampleLength();
			
			double blockL = (60.0f/owner.getSpinnerInt(tempo))*owner.getSpinnerInt(beat)*l;
			// The slope takes 0.5% of the step per slider unit; anything under 0.001 s is dropped.
			double slope = (slopeSlider.getValue()*0.005)*blockL;
			if(slope < 0.001)slope = 0.0;
			double det = (detuneSlider.getValue()*0.0002)*blockL;
			
			if(detune < 0.0){
				detune = det;

			}else{
				detune = det*-1.0;
			}
			double block = blockL-slope;
			// Fraction of the position range covered in block seconds. Example: block 0.6, a
			// sample length of 88200 and note 0 give 0.3; note 12 doubles it to 0.6.
			double playL = block*44100.0/sl*Math.pow(2.0, note/12.0);
			int startPosition = 0;
			int s;
			// Steps switched off in the partition are always flat.
			if(oxp.isOn(num))s = selectEnvShape();
			else s = 0;
			
			// A rise that would pass 1 turns into a fall, and a fall below 0 into a rise; the step
			// goes flat when neither fits. Example: lastPositionValue 0.8 and playL 0.3 turn a
			// rise into a fall to 0.5.
			if(mountain){
				
				switch(s){
					case 1:
						if(lastPositionValue+playL > 1.0){
							if(lastPositionValue-playL < 0.0){
							  s = 0;
							}else{
								s = 2;
							}
						}
						break;
					case 2:
						if(lastPositionValue-playL < 0.0){
							if(lastPositionValue+playL > 1.0){
							  s = 0;
							}else{
								s = 1;
							}
						}
						break;
				}
				
				switch(s){
					case 0:
						// Marks the step for muting in calcAmpPoints.
						pulseCheck[num] = true;
						es.points[0].add(slope,lastPositionValue);
						es.points[0].add(block-detune,lastPositionValue);
						
						es.points[1].add(slope,lastPositionValue);
						es.points[1].add(block+detune,lastPositionValue);
						break;
					case 1:
						
						es.points[0].add(slope,lastPositionValue);
						es.points[0].add(block-detune,lastPositionValue+playL);
						
						es.points[1].add(slope,lastPositionValue);
						es.points[1].add(block+detune,lastPositionValue+playL);
						
						lastPositionValue = lastPositionValue+playL;
						break;
					case 2:
						es.points[0].add(slope,lastPositionValue);
						es.points[0].add(block-detune,lastPositionValue-playL);
						
						es.points[1].add(slope,lastPositionValue);
						es.points[1].add(block+detune,lastPositionValue-playL);
						
						lastPositionValue = lastPositionValue-playL;
						break;
				}
			}else{
				// SCALED mode picks a new start for each step from the weight table.
				startPosition = getStartPosition();
				double startPositionValue = (double)startPosition/tableData.length;
				switch(s){
					case 0:
						pulseCheck[num] = true;
						es.points[0].add(slope,startPositionValue);
						es.points[0].add(block-detune,startPositionValue);
						
						es.points[1].add(slope,startPositionValue);
						es.points[1].add(block+detune,startPositionValue);
						lv = startPositionValue;
						break;
					case 1:
						
						// Moves the start down one cell at a time until the rise fits below 1.
						// Passing below cell 0 stops the search and sets playL to 1.0.
						while(startPositionValue+playL>1.0){
							startPosition--;
							startPositionValue = (double)startPosition/tableData.length;
							if(startPosition<0){
								startPosition = 0;
								playL = 1.0;
								break;
							}
						}
						
						es.points[0].add(slope,startPositionValue);
						es.points[0].add(block-detune,startPositionValue+playL);
						
						es.points[1].add(slope,startPositionValue);
						es.points[1].add(block+detune,startPositionValue+playL);
						
						// lastPositionValue still accumulates here, while lv records the step's
						// end value for the next repeat check.
						lastPositionValue = lastPositionValue+playL;
						
						lv = startPositionValue+playL;
						break;
					case 2:
						// Moves the start up until the fall stays at or above 0; passing the last
						// cell stops the search and sets playL to 1.0.
						while(startPositionValue-playL < 0.0){
							startPosition++;
							startPositionValue = (double)startPosition/tableData.length;
							if(startPosition>=tableData.length){
								startPosition = tableData.length-1;
								playL = 1.0;
								break;
							}
						}
						
						es.points[0].add(slope,startPositionValue);
						es.points[0].add(block-detune,startPositionValue-playL);
						
						es.points[1].add(slope,startPositionValue);
						es.points[1].add(block+detune,startPositionValue-playL);
						
						lastPositionValue = lastPositionValue-playL;
						
						lv = startPositionValue-playL;
						break;
				}
			}
			// The editor labels flat steps with 0 and others with their note.
			if(pulseCheck[num])owner.envEditor.setSequenceNumbers(num, 0);
			else owner.envEditor.setSequenceNumbers(num, note);
		}
		
		/**
		 * Draws a cell index with probability proportional to its weight. Example: weights 0.5 at
		 * cell 10 and 1.0 at cell 40 give a sum of 1.5; a draw of 0.4 scales it to 0.6, which
		 * passes cell 40. All-zero weights return 0.
		 */
		private int getStartPosition(){
			boolean flag = true;
			double v = 0.0;
			int position = 0;
			double sum = 0.0;
			double arrow = 0.0;
			int counter; 
			do{
				sum = 0.0;
				arrow = 0.0;
				counter = 0;
				
				for(int i = 0 ;i < tableData.length;i++){
					if(tableData[i] != 0.0){
						sum += tableData[i];
						counter ++;
					}
				}
				
				// With at most one nonzero cell, a repeat is accepted so the loop ends.
				if(counter <= 1)flag = false;
				sum *= Math.random();
				for(int i = 0 ;i < tableData.length;i++){
					arrow += tableData[i];
					if(sum < arrow){
						v = (double)i/tableData.length;
						position = i;
						break;
					}
				}
				
				// Redraws while the pick equals the last value lv.
				if(v != lv)flag = false;
			}while(flag);
			return(position);
		}
		
		/**
		 * Weighted choice among the three odds sliders. Example: odds 30, 30 and 40 give a sum of
		 * 100; a scaled draw of 65 lands on index 2. A total of 0 returns 0.
		 */
		private int selectEnvShape(){
			int sum = 0;
			double arrow = 0.0;
			for(int i = 0 ;i < NUM_SHAPE;i++)sum += shapeOdds[i].getValue();
			sum = (int)(sum*Math.random());
			for(int i = 0;i < NUM_SHAPE;i++){
				arrow += shapeOdds[i].getValue();
				if(sum < arrow)return(i);
			}
			return(0);
		}
		
		/**
		 * ORIGINAL mode: a table value becomes the level and selectShape decides how the step
		 * moves.
		 */
		private void calcOriginalPoints(int num, double l) {
			double value = getTableValue();
			owner.envEditor.setSequenceNumbers(num, 0);
			selectShape(num,value,l);
		}

		/**
		 * Same weighted draw as getStartPosition, but it returns index/length; an all-zero table
		 * returns 0.0.
		 */
		private double getTableValue() {
			boolean flag = true;
			double v = 0.0;
			double sum = 0.0;
			double arrow = 0.0;
			int counter; 
			
			do{
				sum = 0.0;
				arrow = 0.0;
				counter = 0;
				
				for(int i = 0 ;i < tableData.length;i++){
					if(tableData[i] != 0.0){
						sum += tableData[i];
						counter ++;
					}
				}
				if(counter <= 1)flag = false;
				sum *= Math.random();
				for(int i = 0 ;i < tableData.length;i++){
					arrow += tableData[i];
					if(sum < arrow){
						v = (double)i/tableData.length;
						es.envEditor.setMaxWorldY(1.0);
						break;
					}
				}
				
				if(v != lv)flag = false;

			}while(flag);
			return(v);
		}

		/**
		 * Weighted choice as in selectEnvShape; the chosen index is passed to addPoints.
		 */
		private void selectShape(int num,double v,double l) {
			int sum = 0;
			double arrow = 0.0;
			for(int i = 0 ;i < NUM_SHAPE;i++)sum += shapeOdds[i].getValue();
			sum = (int)(sum*Math.random());
			for(int i = 0;i < NUM_SHAPE;i++){
				arrow += shapeOdds[i].getValue();
				if(sum < arrow){
					addPoints(num,i,v,l);
					break;
				}
			}
		}

		/**
		 * Appends the step's two frames per channel, with the slope glide and detune computed as
		 * in calcScaledPoints. Flat holds v; f-saw goes from v to the previous f-saw value; r-saw
		 * goes from the previous r-saw value to v.
		 */
		private void addPoints(int num, int i, double v, double l) {
			double blockL = (60.0f/owner.getSpinnerInt(tempo))*owner.getSpinnerInt(beat)*l;
			double slope = (slopeSlider.getValue()*0.005)*blockL;
			double block = blockL-slope;
			double det = (detuneSlider.getValue()*0.0002)*blockL;

			if(detune < 0.0){
				detune = det;

			}else{
				detune = det*-1.0;
			}

			
			
			// Partition steps that are off are forced flat.
			if(!oxp.isOn(num))i =0;
			
			switch(i){
			case 0:
				pulseCheck[num] = true;
				es.points[0].add(slope,v);
				es.points[0].add(block-detune,v);
				
				es.points[1].add(slope,v);
				es.points[1].add(block+detune,v);
				break;
			case 1:
				es.points[0].add(slope,v);
				es.points[0].add(block-detune,lfv);
				
				es.points[1].add(slope,v);
				es.points[1].add(block+detune,lfv);
				
				lfv = v;
				break;
			case 2:
				es.points[0].add(slope,lrv);
				es.points[0].add(block-detune,v);
				
				es.points[1].add(slope,lrv);
				es.points[1].add(block+detune,v);
				
				lrv = v;
				break;
			}
			
			lv = v;
		}
		
		/**
		 * Step count is beats times notes per beat, e.g. 4 x 4 = 16.
		 */
		public void updatePartition(){
			int numSteps = owner.getSpinnerInt(beat)*owner.getSpinnerInt(notePerBeat);
			oxp.resetPartition(numSteps);
		}
		
		/**
		 * Cleans the text and parses it into seqNumbers. Only digits, spaces and a '-' followed by
		 * a digit are kept, runs of spaces are collapsed and a trailing space is dropped. Example:
		 * "3  -x5 -2 " becomes "3 5 -2", giving {3, 5, -2}.
		 */
		private void updateSeqNumbers(){
			String seqText = seqNumberField.getText();
			String seqText2= "";
			for(int i = 0;i<seqText.length();i++){
				char c = seqText.charAt(i);
				if((c==' ')|Character.isDigit(c))seqText2 += c;
				else if(c=='-'){
					if((i < seqText.length()-1)&&Character.isDigit(seqText.charAt(i+1))){
						seqText2 += c;
					}
				}
			}
			if(seqText2.length()==0)seqText2 = "0";
			String seqText3 = "";
			// A space is kept only when the next character is not also a space.
			for(int i = 0;i < (seqText2.length()-1); i++){
				if((seqText2.charAt(i) != ' ')|(seqText2.charAt(i+1) != ' '))seqText3 += seqText2.charAt(i);
			}
			if(seqText2.length()==0)seqText2 = "0";
			if(seqText2.charAt(seqText2.length()-1) != ' ')seqText3 += seqText2.charAt(seqText2.length()-1);
			if(seqText3.length()==0)seqText3 = "0";
			seqNumberField.setText(seqText3);
			int seqLength = 0;
			
			// Entry count is spaces plus one.
			for(int i = 0;i<seqText3.length();i++)if(seqText3.charAt(i)==' ')seqLength++;
			if(seqText3.length()!=0)seqLength++;
			seqNumbers = new int[seqLength];
			int counter =0;
			String buffer = "";
			for(int i = 0;i<seqText3.length();i++){
				if(seqText3.charAt(i)==' '){
					seqNumbers[counter]= Integer.parseInt(buffer);
					counter ++;
					buffer  = "";
				}else{
					buffer += seqText3.charAt(i);
				}
			}
			seqNumbers[counter] = Integer.parseInt(buffer);
			System.out.print("sequencer : ");
			for(int i = 0; i<seqNumbers.length;i++)System.out.print(seqNumbers[i]+" ");
			System.out.println();
		}
		
		/*GUI*/
		void setButtonColor(JButton button,boolean b){
			if(b)button.setForeground(new Color(0,164,131));
			else button.setForeground(new Color(14,59,74));
		}
		
		public void itemStateChanged(ItemEvent e) {
			// Only SELECTED events act, since a combo box change also fires a DESELECTED event. A
			// new file reloads both WaveShapes and redraws the wave behind the table.
			if((e.getSource() == fileBox)&(e.getStateChange() == ItemEvent.SELECTED)){
				for(int i = 0 ;i < owner.NUM_CHANNEL;i++){
					es.ws[i].replaceSample(path,(String)fileBox.getSelectedItem());
					wte.setWaveData(owner.ws[i].getShortData());
				}
			}else if((e.getSource()==envTypeBox)&(e.getStateChange()==ItemEvent.SELECTED)){
				checkEnvTypeBox();
			}else if((e.getSource()==seqBox)&(e.getStateChange()==ItemEvent.SELECTED)){
				checkSeqTypeBox(); 
			}
			
			
		}
		
		/**
		 * The sequence field is editable for every mode except random (0) and index 3; the env box
		 * stays enabled either way.
		 */
		private void checkSeqTypeBox() {
			switch(seqBox.getSelectedIndex()){
			case 0:
			case 3:
				seqNumberField.setEnabled(false);
				envTypeBox.setEnabled(true);
				checkEnvTypeBox();
				break;
			default:
				seqNumberField.setEnabled(true);
				envTypeBox.setEnabled(true);
				checkEnvTypeBox();
			}
		}
		
		/**
		 * Base, octave range and scale are enabled for SCALED and MOUNTAIN; only base is enabled
		 * for FORWARD and REVERSE; none for ORIGINAL.
		 */
		private void checkEnvTypeBox(){
			switch(envTypeBox.getSelectedIndex()){
			case 0:
				setEnvComsEnable(false,false,false);
				break;
			case 1:
				setEnvComsEnable(true,true,true);
				break;
			case 2:
				setEnvComsEnable(true,true,true);
				break;
			case 3:
				setEnvComsEnable(true,false,false);
				break;	
			case 4:
				setEnvComsEnable(true,false,false);
				break;
			}
		}
		
		private void setEnvComsEnable(boolean base,boolean range,boolean scale){
			baseToneSpinner.setEnabled(base);
			octaveRangeSpinner.setEnabled(range);
			scaleBox.setEnabled(scale);
		}
		
		public Component createFieldPanel(Component c,JTextField f) {
			JPanel p = new JPanel();
			p.setLayout(new BorderLayout());
			p.add(c,BorderLayout.CENTER);
			p.add(f,BorderLayout.EAST);
			
			return p;
		}
		
		public Component createFieldPanel(String s,Component c,JTextField f) {
			JPanel p = new JPanel();
			p.setLayout(new BorderLayout());
			p.add(c,BorderLayout.CENTER);
			p.add(f,BorderLayout.EAST);
			
			JLabel label = new JLabel(s);
			label.setPreferredSize(new Dimension(45,30));
			p.add(label,BorderLayout.WEST);
			return p;
		}
		
		public JPanel createLabelComponent(String s,Component c){
			JPanel p = new JPanel();
			p.setLayout(new BorderLayout());
			p.add(new JLabel(s),BorderLayout.WEST);
			p.add(c,BorderLayout.CENTER);
			
			return p;
		}
		
		public JPanel createLabelComponent(String s,Component c,int x,int y){
			JPanel p = new JPanel();
			p.setLayout(new BorderLayout());
			JLabel label = new JLabel(s);
			label.setPreferredSize(new Dimension(x,y)); 
			p.add(label,BorderLayout.WEST);
			p.add(c,BorderLayout.CENTER);
			
			return p;
		}
		
		public void createBorder(JPanel p,String s) {
			p.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createTitledBorder(s),BorderFactory.createEmptyBorder(2,2,2,2)));
		}
		
		public void stateChanged(ChangeEvent e) {
			// Tempo changes only take effect on the next generation or bar calculation; beat and
			// notes per beat rebuild the partition at once.
			if(e.getSource() != tempo){
				if(e.getSource() == beat){
					updatePartition();
				}else if(e.getSource() == notePerBeat){
					updatePartition();
				}else if(e.getSource() == slopeSlider){
					slopeField.setText(Integer.toString(slopeSlider.getValue()));
				}else if(e.getSource() == detuneSlider){
					detuneField.setText(Integer.toString(detuneSlider.getValue()));
				}else if(e.getSource() == antiGlitchSlider){
					antiGlitchField.setText(Integer.toString(antiGlitchSlider.getValue()));
				}else if(e.getSource() == midiInputASlider){
					int v = midiInputASlider.getValue();
					midiInputAField.setText(Integer.toString(v));
					for(int i = 0 ;i < owner.NUM_CHANNEL;i++){
						// Scales the slider value: 128 gives about 1.008 and 1 gives about 0.0079.
						owner.mL.input.set(v*0.007874);
					}
				}else if(e.getSource() == midiInputBSlider){
					int v = midiInputBSlider.getValue();
					midiInputBField.setText(Integer.toString(v));
					for(int i = 0 ;i < owner.NUM_CHANNEL;i++){
						owner.mR.input.set(v*0.007874);
					}
				}
			}
			for(int i = 0;i < NUM_SHAPE;i++){
				if(e.getSource() == shapeOdds[i]){
					shapeOddsField[i].setText(Integer.toString(shapeOdds[i].getValue()));
				}
			}
		}

		public void actionPerformed(ActionEvent e) {
			if(e.getSource() == seqNumberField){
				updateSeqNumbers();
			}else if(e.getSource() == midiInputTimeField){
				// Parses the field as seconds of glide for both lags.
				owner.mL.time.set(Double.parseDouble(midiInputTimeField.getText()));
				owner.mR.time.set(Double.parseDouble(midiInputTimeField.getText()));
			}
		}
		
		/*MouseListener*/
		public void mouseClicked(MouseEvent e) {
			// Ctrl-click starts a recording plus a loop; Shift adds per-step file splitting. A
			// plain click toggles looping; turning it on waits for the next beat() to queue, while
			// turning it off clears queued envelopes.
			if(e.getSource() == loopButton){
				if(e.isControlDown()){
					
					// Records two bars of frames at 44100: tempo 100 and beat 4 give 105840 frames
					// times 2, which is 211680.
					int frame = (int)(44100.0*((60.0/owner.getSpinnerInt(owner.gui.tempo))*owner.getSpinnerInt(owner.gui.beat)))*2;
					System.out.println("rec : "+frame);
					SimpleRecord rec = owner.new SimpleRecord();
					if(e.isShiftDown()){
						rec.div = true;
					}
					
					// Recording and the loop share the tick now+1, so the file starts with the
					// envelope.
					int now = Synth.getTickCount();
					rec.start(now+1,frame);
					// An active loop is cleared first so the new loop starts clean on that tick.
					if(owner.looping){
						owner.stopEnvelope();
					}else{
						owner.looping = true;
					}
					owner.loopEnvelope(now+1);
					loopButton.setForeground(new Color(180,59,74));
				}else{
					owner.looping = !owner.looping;
					setButtonColor(loopButton,owner.looping);
					if(!owner.looping)owner.stopEnvelope();
				}
			}
			else if(e.getSource() == rbutton){
				// Generates new lists. When not looping they play once at once; while looping they
				// wait for beat() to queue them.
				createEnvelope();
				owner.standby = true;
				if(!owner.looping)es.queueEnvelope();
			}else if(e.getSource() == panLinkButton){
				owner.panLink = !owner.panLink;
				setButtonColor(panLinkButton, owner.panLink);
				if(owner.panLink){
					// The left position envelope drives the pan.
					owner.panCircuit.connectPan(owner.player[0].output);
				}else {
					owner.panCircuit.disconnectPan();
				}
			}else if(e.getSource() == ampLinkButton){
				owner.ampLink = !owner.ampLink;
				setButtonColor(ampLinkButton, owner.ampLink);
			}else if(e.getSource() == loopUpdateButton){
				owner.loopUpdate = !owner.loopUpdate;
				setButtonColor(loopUpdateButton, owner.loopUpdate);
			}else if(e.getSource() == antiGlitchButton){
				owner.antiGlitch = !owner.antiGlitch;
				setButtonColor(antiGlitchButton, owner.antiGlitch);
			}else if(e.getSource() == changeDirButton){
				// The chosen file's directory becomes the source folder; selecting the file name
				// then loads it through itemStateChanged.
				if(CHANGING)return;
				JFileChooser fc = new JFileChooser(path);
				fc.updateUI();
				int returnVal = fc.showDialog(this, "選択");
				if (returnVal ==JFileChooser.APPROVE_OPTION) {
					CHANGING = true;
					path = fc.getCurrentDirectory();
					entryFileNames(); 
					fileBox.setSelectedItem(fc.getSelectedFile().getName());
					CHANGING = false;
				}
			}else if(e.getSource() == exportButton){
				UtilClass.writeObject("./Project", owner.getAllStorage(), this);
			}else if(e.getSource() == importButton){
				Hashtable hash = (Hashtable)UtilClass.readObject("./Project",this);
				if(hash != null)owner.restoreAllStorage(hash);
			}
		}


		public void mousePressed(MouseEvent e) {}
		public void mouseReleased(MouseEvent e) {}
		public void mouseEntered(MouseEvent e) {}
		public void mouseExited(MouseEvent e) {}
		
		

	}
	
	/**
	 * Captures both output channels into a sample buffer on a polling thread, then writes one WAV
	 * file or one file per partition step into ./export.
	 */
	class SimpleRecord implements Runnable{
		Thread th;
		SampleWriter_16F2 sampleWriter;
		SynthSample sample;
		int NUM_CHANNELS = 2;
		int numFrames;
		int numSamples;
		boolean div;
		
		public SimpleRecord(){
		}
		
		/**
		 * Arms the writer first and then starts the polling thread.
		 */
		void start(int time,int frame){
			move = 0;
			record(time,frame);
			th = new Thread(this);
			th.start();
		}
		
		  void record(int time,int frame){
			numFrames = frame;
			numSamples = frame * NUM_CHANNELS;
			sampleWriter = new SampleWriter_16F2();
			// The buffer holds 100 spare frames beyond the requested count.
			sample = new SynthSample(frame+100,2);
			
			output[0].connect(0, sampleWriter.input, 0);
			output[1].connect(0, sampleWriter.input, 1);
			
			sampleWriter.start(time);
			sampleWriter.samplePort.queue(sample);
			sample.clear();
		}
		
		int move = 0;
		
		/**
		 * Returns true once more than numFrames frames have moved and the files are written;
		 * otherwise returns false so run() keeps polling.
		 */
		boolean checkOut(){
			move = sampleWriter.samplePort.getNumFramesMoved();
			if(move>numFrames){
				String fname = (String)gui.fileBox.getSelectedItem();
				if(fname.endsWith(".wav"))
					fname = fname.substring(0,fname.length()-4);
				
				// Interleaved stereo: two shorts per frame.
				short[] data = new short[numSamples];
				File dir = new File("./export/");
				if(!dir.exists()){
					dir.mkdir();
				}
				
				sample.read(0,data,0,numFrames);
				
				if(div){
					int numDiv = gui.oxp.getNumStep();
					int index = 0;
					String path = "./export/"+fname+"/";
					File dir2 = new File(path);
					if(!dir2.exists()){
						dir2.mkdir();
					}
					
					// pick the first suffix letter not used by an existing file
					char c = 64;
					boolean exist = true;
					while(exist){
						c ++;
						exist = new File(path+fname+"_"+c+"_1.wav").exists()
						|new File(path+fname+"_"+c+"_1.wave").exists()
						|new File(path+fname+"_"+c+"_1.WAV").exists()
						|new File(path+fname+"_"+c+"_1.WAVE").exists();
					}		
					
					for(int i = 0;i<numDiv;i++){
						// Each step gets its share of the frames, times 2 for the channels.
						// Example: 211680 frames and a step length of 0.0625 give 13230 frames,
						// which is 26460 shorts.
						int size = (int)(numFrames*gui.oxp.getStepLength(i))*2;
						short[] sdata = new short[size];
						for(int k = 0;k < size;k++)sdata[k] = data[index+k];
						File f = new File(path+fname+"_"+c+"_"+(i+1)+".wav");
						writeOutWave(sdata, f);
						index += size;
					}
					return true;
				}
				
				short[] sdata = new short[numSamples];
				for(int i = 0; i < numSamples;i++)sdata[i] = data[i];
				// Tries the suffixes _A, _B and so on until none of the four extension spellings
				// exists.
				char c = 64;
				boolean exist = true;
				while(exist){
					c ++;
					exist = new File("./export/"+fname+"_"+c+".wav").exists()
					|new File("./export/"+fname+"_"+c+".wave").exists()
					|new File("./export/"+fname+"_"+c+".WAV").exists()
					|new File("./export/"+fname+"_"+c+".WAVE").exists();
				}		
				File f = new File("./export/"+fname+"_"+c+".wav");
				writeOutWave(sdata, f);
				return true;
			}
			return false;
		}
		
		/**
		 * Writes 2-channel, 44100 Hz WAV data; I/O errors are only printed.
		 */
		private void writeOutWave(short[] sdata, File f) {
			try {
				RandomAccessFile outputStream = new RandomAccessFile(f,"rw");
				WAVFileWriter writer = new WAVFileWriter(outputStream);
				writer.write(sdata, 2, 44100);
				outputStream.close();
				sample = null;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		/**
		 * Polls every 50 ms; after the write it detaches the writer, ends looping, resets the
		 * button color and clears queued envelopes.
		 */
		public void run(){
			boolean run = true;
			do{
				try {
					Thread.sleep(50);
					run =  !checkOut();
					if(!run){
						// The take is written, so the writer leaves the output.
						sampleWriter.stop();
						sampleWriter.input.disconnect();
						looping = false;
						gui.setButtonColor(gui.loopButton, looping);
						stopEnvelope();
					}
				} catch (InterruptedException e) {}
			}while(run);
		}
	}
	
	/**
	 * Square slot holding one snapshot. The color shows the kind: 0 empty, 1 envelope, 2 effector,
	 * 3 full.
	 */
	static class StorageButton extends JComponent implements MouseListener{
		int width;
		int height;
		int state = 0;
		Hashtable hash = new Hashtable();
		Color[] stateColor = new Color[]{new Color(255,200,230,80),new Color(120,230,80,80),new Color(80,120,230,80),new Color(255,60,30,80)};
		
		private static final long serialVersionUID = 1L;
		final E_SHAPE owner;
		
		public StorageButton(E_SHAPE shape,int w,int h){
			owner = shape;
			width = w;
			height = h;
			setPreferredSize(new Dimension(w,h));
			setBackground(stateColor[0]);
			addMouseListener(this);
		}
		
		public void paint(Graphics g){
			setBackground(stateColor[state]);
			g.clearRect(0, 0, width, height);
			g.setColor(stateColor[state]);
			g.fillRect(0, 0, width, height);
			// The border reuses the fill color with 70 more alpha, 150 instead of 80.
			g.setColor(new Color(stateColor[state].getRed(),stateColor[state].getGreen(),stateColor[state].getBlue(),stateColor[state].getAlpha()+70));
			g.drawRect(2, 2, width-5, height-5);
		}
		
		/**
		 * Shift saves envelope settings, Alt saves effector settings, Ctrl saves everything and a
		 * plain click loads. Each save empties the table first, so a slot holds one kind.
		 */
		public void mouseClicked(MouseEvent e) {
			if(e.isShiftDown()){
				state = 1;
				if(!hash.isEmpty())hash.clear();
				hash.put("envelope", owner.getEnvelopeStorage());
			}else if(e.isAltDown()){
				state = 2;
				if(!hash.isEmpty())hash.clear();
				hash.put("effector", owner.getEffectorStorage());
			}else if(e.isControlDown()){
				state = 3;
				if(!hash.isEmpty())hash.clear();
				hash.put("all", owner.getStorage());
			}else{
				load();
			}
			repaint();
		}
		
		/**
		 * A full snapshot takes priority over envelope, and envelope over effector; an empty slot
		 * does nothing.
		 */
		public void load(){
			if(hash.get("all") != null){
				state = 3;
				owner.restore((Hashtable)hash.get("all"));
			}else if(hash.get("envelope") != null){
				state = 1;
				owner.restoreEnvelopeStorage((Hashtable)hash.get("envelope"));
			}else if(hash.get("effector") != null){
				state = 2;
				owner.restoreEffectorStorage((Hashtable)hash.get("effector"));
			}
		}
		
		public Hashtable getHash(){
			return hash;
		}
		
		public void setHash(Hashtable hash){
			this.hash = hash;
		}
		
		public void mousePressed(MouseEvent e) {}
		public void mouseReleased(MouseEvent e) {}
		public void mouseEntered(MouseEvent e) {}
		public void mouseExited(MouseEvent e) {}
	}
	
	/**
	 * Draws the sample waveform with the weight table on top and lets the mouse paint weights in
	 * 0..1. Clicking sets a cell, dragging fills the cells passed, and Shift-release draws a
	 * straight line.
	 */
	static class WaveTableEditor extends JComponent implements MouseListener,
															   MouseMotionListener {
		double[] tableData;
		short[] waveData;
		int width;
		int height;
		int step;
		int inPoint;
		int outPoint;
		float step_w;
		boolean valueNavi;
		Color waveColor;
		
		private static final long serialVersionUID = 1L;
		final E_SHAPE owner;
		
		public WaveTableEditor(E_SHAPE shape) {this(shape,100,50,16);}
		public WaveTableEditor(E_SHAPE shape,int w,int h,int step) {this(shape,w,h,new double[step]);}
		public WaveTableEditor(E_SHAPE shape,double[] data) {this(shape,100,50,data);}
		public WaveTableEditor(E_SHAPE shape,int w,int h,double[] data){
			owner = shape;
			valueNavi = true;
			waveColor = Color.LIGHT_GRAY;
			tableData = data;
			width = w;
			height = h;
			inPoint = 0;
			outPoint = 127;
			step = data.length;
			step_w = (float)width/step;
			setBackground(Color.black);
			addMouseListener(this);
			addMouseMotionListener(this);
			
			this.setPreferredSize(new Dimension(w,h));
			
		}
		
		public void paint(Graphics g) {
			g.clearRect(0, 0, width, height);
			// in and out are scaled from inPoint and outPoint into pixels.
			int in = (int)(inPoint*width*0.00781);
			int out = (int)(outPoint*width*0.00781);
			
			if(waveData != null){
				int waveLength = waveData.length;
				// One sample per pixel column, spaced waveLength/width apart.
				int interval = waveLength/width;
				for(int i = 0;i<width;i++){
					if((i<in)|(out<i))g.setColor(waveColor);	
					else g.setColor(waveColor);
					int value = (int)(waveData[interval*i]*height*0.0000152);
					g.drawLine(i,(height/2)+value,i,height/2);
				}
			}
			for(int i = 0;i<step;i++){
				if(tableData[i] != 0.0){
					g.setColor(new Color(20,30,120));
					// Nonzero bars are at least step_w tall. Example: width 450 over 100 cells
					// gives 4.5, so a value of 0.5 at height 80 draws 4.5+0.5*75.5, about 42
					// pixels.
					int hh =(int)(step_w+tableData[i]*(height-step_w));
					g.drawLine((int)(step_w*i), height-hh, (int)(step_w*i), height-1);
					
					if(valueNavi){
						g.setColor(new Color(120,10,30));
						String number = Double.toString(tableData[i]);
						// The value label is cut to four characters.
						if(number.length()>4)number = number.substring(0,4);
						g.drawString(number,(int)(step_w*i),height-hh);
					}
				}
			}
		}
		
		
		/**
		 * Stores the two points in ascending order.
		 */
		public void setRange(int in,int out){
			if(in<out){
				inPoint = in;
				outPoint = out;
			}else{
				inPoint = out;
				outPoint = in;
			}
		}
		
		public void setWaveData(short[] wave){
			waveData = wave;
			repaint();
		}
		
		public void setValue(float v){
			for(int i = 0 ;i<tableData.length;i++){
				tableData[i] = v;
			}
		}
		
		public void setValue(int id,float v){
			tableData[id] = v;
		}

		/**
		 * Indices past the end wrap: with 100 cells, id 130 reads cell 30.
		 */
		public double getTableValue(int id){
			if(tableData.length<=id){
				return tableData[id%tableData.length];	
			}
			
			return tableData[id];
		}
		
		public double[] getTableData(){
			return tableData;
		}
		
		public void setTableData(double[] d){
			tableData = d;
			repaint();
		}
		
		/**
		 * Copies the first cell into the last.
		 */
		public void addGuardPoint(){
			tableData[tableData.length-1] = tableData[0];
		}
		
		public void setNavi(boolean b){
			valueNavi = b;
		}
		
		public void setTableWidth(int w){
			width = w;
			step_w = (float)width/step;
			setPreferredSize(new Dimension(width,height));
			repaint();
		}
		
		public int getTableWidth(){
			return width;
		}
		
		/**
		 * Replaces the array with a new one of the new size, keeping the leading values that fit;
		 * new cells start at 0.
		 */
		public void setNumStep(int step){
			this.step = step;
			step_w = (float)width/step;
			double[] tempData = new double[step];
			
			if(step < tableData.length)
				for(int i = 0 ;i < step; i++)tempData[i] = tableData[i];
			else
				for(int i = 0 ;i < tableData.length; i++)tempData[i] = tableData[i];
			
			tableData = tempData;
			repaint();
		}
		
		public void mouseClicked(MouseEvent e) {}
	
		
		public void mouseEntered(MouseEvent e) {}
		
		public void mouseExited(MouseEvent e) {}
	
		int px,ptx,pty;
		double py;
		/**
		 * Maps x to a cell and y to a value, with a point above the top giving 1 and one below the
		 * bottom giving 0. This point becomes the anchor for dragging and for Shift-release lines.
		 */
		public void mousePressed(MouseEvent e) {

			int id = (int)(e.getX()/step_w);
			if(id <= 0)id = 0;
			else if(step <= id)id = step-1;
			
			px = id;
			if(e.getY() < 0)tableData[id] = 1.0;
			else if(height < e.getY())tableData[id] = 0.0;
			else tableData[id] = (double)(height-e.getY())/height;
			
			py = tableData[id];
			
			repaint();
			
			ptx = id;
			pty = height-e.getY();
		}
	
		
		/**
		 * With Shift, interpolates from the press point to the release point. Example: cells 10 to
		 * 14 from 0.2 toward 0.6 step by 0.08, giving 0.2 up to 0.52.
		 */
		public void mouseReleased(MouseEvent e) {
			if(e.isShiftDown()){
			
			int tx = (int)(e.getX()/step_w);
			if(tx <= 0)tx = 0;
			else if(step <= tx)tx = step-1;
			
			double ty = 0;
			if(e.getY() < 0)ty = 1.0;
			else if(height < e.getY())ty = 0.0;
			else ty = (double)(height-e.getY())/height;
			
			if(tx < px){
				int temp = tx;
				double tempb = ty;
				tx = px;
				ty = py;
				
				px = temp;
				py = tempb;
			}
			
			int length = tx-px +1;
			double add = (ty-py)/length;
			tableData[px] = py;
			double addsum = 0.0;
			for(int i = px+1 ; i <= tx; i++){
				addsum+=add;
				tableData[i] = py+addsum;
			}
			
			repaint();
			
		}
			else{
				pty = 0;
				ptx = 0;
			}
		}
	
		
		/**
		 * Fills the cells from the anchor up to, but not including, the current cell, using pixel
		 * heights clamped to 0..1. Either way the anchor then moves to the current point.
		 */
		public void mouseDragged(MouseEvent e) {
			if(!e.isShiftDown()){
			int tx = (int)(e.getX()/step_w);	
			if(tx <= 0)tx = 0;
			else if(step <= tx)tx = step-1;
			
			int ty = height-e.getY();
			
			boolean flag = true;
			
			if(tx < ptx){
				int tempx = tx;
				int tempy = ty;
				tx = ptx;
				ty = pty;
				
				ptx = tempx;
				pty = tempy;
				flag = false;
			}
			
			int length = tx-ptx;
			double add = ((double)(ty-pty))/length;
			
			for(int i = 0 ; i < length; i++){
				double value = (pty+(add*i))/height;
				if(value < 0)value = 0.0;
				else if (1.0 < value)value = 1.0;
				tableData[ptx+i] = value;
			}
			
			if(flag){
				ptx = tx;
				pty = ty;
			}
			
			repaint();
			
		}
		
		}
	
		
		public void mouseMoved(MouseEvent e) {}
		
		public void showFrame(){
			JFrame f = new JFrame();
			f.getContentPane().add(this);
			f.setSize(new Dimension(width,height+20));
			f.setVisible(true);
		}
	}
	
	/**
	 * File chooser filter accepting directories and .wav, .aif and .aiff names in any case.
	 */
	static class SoundFileFilter extends FileFilter{
		final E_SHAPE owner;
		SoundFileFilter(E_SHAPE shape){
			owner = shape;
		}
		
		public boolean accept(File f) {
			if (f.isDirectory())return true;
			String extension = getExtension(f);
			if (extension != null) {
				if (extension.equals("wav") || extension.equals("aif") || extension.equals("aiff")) 
					return true;
				else 
					return false;
			}
			return false;
		}

		public String getDescription() {
			return "Just Sound File .wav .aiff";
		}

		/**
		 * Returns the lower-cased text after the last dot, or null when the dot is first or last,
		 * so ".wav" alone has no extension.
		 */
		String getExtension(File f) {
			String ext = null;
			String s = f.getName();
			int i = s.lastIndexOf('.');

			if (i > 0 && i < s.length() - 1) {
				ext = s.substring(i + 1).toLowerCase();
			}
			return ext;
		}	
	}
	
	/**
	 * Constant-sum panning: left gain is 1 - pan and right gain is pan. Example: pan 0.25 gives
	 * 0.75 left and 0.25 right.
	 */
	static class PanCircuit extends SynthNote{
		SynthInput[] input;
		SynthOutput[] output;
		
		MultiplyUnit mlt;
		MultiplyUnit mltL;
		MultiplyUnit mltR;
		AddUnit add;
		
		int NUM_CHANNEL;
		
		final E_SHAPE owner;
		public PanCircuit(E_SHAPE shape){
			owner = shape;
			NUM_CHANNEL = 2;
			input = new SynthInput[NUM_CHANNEL];
			output = new SynthOutput[NUM_CHANNEL];
			
			add( mlt = new MultiplyUnit());
			add( mltL = new MultiplyUnit());
			add( mltR = new MultiplyUnit());
			add( add = new AddUnit());
			
			// mlt makes -pan and add turns it into 1 - pan, the left gain.
			mlt.inputA.set(-1);
			add.inputA.set(1);
			
			mlt.output.connect(add.inputB);
			add.output.connect(mltL.inputA);
			output[0] = mltL.output;
			output[1] = mltR.output;
			
			initPan(0.5);
		}
		
		/**
		 * A fixed pan value; 0.5 gives both channels half gain.
		 */
		void initPan(double d) {
			mlt.inputB.set(d);
			mltR.inputA.set(d);
		}

		public void connectInput(SynthOutput[] out){
			out[0].connect(mltL.inputB);
			out[1].connect(mltR.inputB);	
		}
		
		/**
		 * A signal replaces the fixed pan on both gain paths; disconnectPan returns to 0.5.
		 */
		public void connectPan(SynthOutput out){
			out.connect(mlt.inputB);
			out.connect(mltR.inputA);
		}
		
		public void disconnectPan(){
			mlt.inputB.disconnect();
			mltR.inputA.disconnect();
			initPan(0.5);
		}
		
		public SynthOutput[] getOutput(){
			return output;
		}
	}
	
	/**
	 * Maps an input in 0..1 into the span between the smaller and larger of two control values:
	 * output = min + input * (max - min). Example: max 0.8, min 0.2 and input 0.5 give 0.5; input
	 * 1 gives 0.8. Swapping the two values gives the same window.
	 */
	static class MidiInputCircuit extends SynthNote{
		LinearLag inputA;
		LinearLag inputB;
		MaximumUnit maxUnit;
		MinimumUnit minUnit;
		MultiplyUnit mlt;
		MultiplyUnit mltMinus;
		AddUnit add;
		AddUnit addMinus;
		
		SynthInput input;
		SynthOutput output;
		
		double CONTROL_TIME = 0.0;
		
		final E_SHAPE owner;
		public MidiInputCircuit(E_SHAPE shape){
			owner = shape;
			add(inputA = new LinearLag());
			add(inputB = new LinearLag());
			add(maxUnit = new MaximumUnit());
			add(minUnit = new MinimumUnit());
			add(mlt = new MultiplyUnit());
			add(mltMinus = new MultiplyUnit());
			add(add = new AddUnit());
			add(addMinus = new AddUnit());
			
			// The exposed input is the multiplicand of (max - min); the output is the sum with
			// min.
			addPort(input = mlt.inputA);
			addPort(output = add.output);
			
			
			inputA.output.connect(0,maxUnit.inputA,0);
			inputB.output.connect(0,maxUnit.inputB,0);
			
			inputA.output.connect(0,minUnit.inputA,0);
			inputB.output.connect(0,minUnit.inputB,0);	
			
			// min is negated and added to max to form the window width.
			minUnit.output.connect(0, mltMinus.inputA,0);	
			minUnit.output.connect(0, add.inputB ,0);
			
			mltMinus.output.connect(0, addMinus.inputB,0);
			mltMinus.inputB.set(-1);
			
			maxUnit.output.connect(0, addMinus.inputA,0);
	
			addMinus.output.connect(0, mlt.inputB,0);
			mlt.output.connect(0, add.inputA,0);
	
			inputA.time.set(CONTROL_TIME);
			inputB.time.set(CONTROL_TIME);

			// The internal lags start at 1 and 0 with zero glide.
			inputA.input.set(1.0);	
			inputB.input.set(0.0);
		}
	}
}
