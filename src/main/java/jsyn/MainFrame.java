/*
 * Builds the main window: a desktop pane holding the internal frames of a MIDI system, a master
 * mixer, a recorder and two E_SHAPE synth units, with a menu bar for adding more. The constructor
 * creates the MasterSequencer, which starts the synth engine and its beat thread, and then the
 * MasterMixer. Each startup synth is routed into the mixer for its audio and registered with the
 * sequencer for beat calls. main sizes the window to the screen and stops the engine when the
 * window closes.
 */
package jsyn;

import com.softsynth.jsyn.SineOscillator;
import com.softsynth.jsyn.Synth;

import java.awt.Color;
import java.awt.DisplayMode;
import java.awt.Font;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;

import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import jsyn.gui.unit.UtilClass;
import jsyn.midi.MidiIOSystem;
import jsyn.unit.UnitTerminal;
import jsyn.unit.synth.E_SHAPE;
import jsyn.unit.util.RecorderFrame;

public class MainFrame extends JFrame {
	private static final long serialVersionUID = 1L;
	MasterSequencer ms; // bpm conducter
	MasterMixer mm;
	
	/**
	 * Built once in the constructor; the record menu item builds a new one only while this is
	 * still null.
	 */
	RecorderFrame rf;
	JDesktopPane desktop;
	
	/**
	 * Prints every key and value of the current UIManager defaults to standard output, which lists
	 * the keys setUI can override.
	 */
	void defaultUIList(){
		UIDefaults defaults = UIManager.getDefaults();
	     Enumeration it = defaults.keys();
	     while(it.hasMoreElements()) {
	      Object key = it.nextElement();
	      Object value = defaults.get(key);
	      System.out.println("key : "+key+"   obj : "+value);
	     }
	}
	
	/**
	 * Gives labels, buttons, combo boxes, text fields and spinners a 10-point plain Dialog font
	 * and one shared foreground color.
	 */
	void setUI(){
		Color dc =new Color(14,59,74);
		UIManager.put("Label.font",new Font("Dialog",Font.PLAIN,10));
		UIManager.put("Label.foreground",dc);
		UIManager.put("Button.font",new Font("Dialog",Font.PLAIN,10));
		UIManager.put("Button.foreground",dc);
		UIManager.put("ComboBox.font",new Font("Dialog",Font.PLAIN,10));
		UIManager.put("ComboBox.foreground",dc);
		UIManager.put("TextField.font",new Font("Dialog",Font.PLAIN,10));
		UIManager.put("TextField.foreground",dc);
		UIManager.put("Spinner.font",new Font("Dialog",Font.PLAIN,10));
		UIManager.put("Spinner.foreground",dc);
	}
	
	public MainFrame(){
		super("JSyn System - main frame-");
		// Must run before any component is built, because Swing components take their font and
		// color from UIManager when they are created.
		setUI();
		setJMenuBar(createMenu());
		
		//default connect names
		new UtilClass();
		new UnitTerminal();
		
		// *----- unit-controller ---*
		MidiIOSystem midi = new MidiIOSystem();
		// MasterSequencer starts the synth engine in its constructor, so it is created before
		// MasterMixer allocates its mixer and line output.
		ms = new MasterSequencer();
		mm = new MasterMixer();
		
		desktop = new JDesktopPane();
		setContentPane(desktop);
		
		// ***** test synth *****
		final int NUM_ES = 2;
		E_SHAPE es;
		JInternalFrame jif;
		// Each synth frame is placed at x 350, one below the other: i 0 at y 0, i 1 at y 240.
		for(int i=0;i<NUM_ES;i++){
			es = new E_SHAPE(i);
			mm.addSynth(es);
			ms.addSoundUnit(es);
			desktop.add(jif = es.getGUIInternalFrame());
			initIFlocation(jif, 350, i*240);
			jif = null;
			es.printLinearInputNames();
		}
		
		// set frame position
		desktop.add(jif = midi.getGUIInternalFrame());
		initIFlocation(jif, 0, 150);
		
		
		desktop.add(jif = mm.getGUIInternalFrame());
		initIFlocation(jif, 0, 500);

		rf = new RecorderFrame(mm.mixer);
		desktop.add( rf.getGUIInternalFrame());
		

		
		desktop.setBackground(Color.LIGHT_GRAY);
		
		UnitTerminal.printLinearInputNames();
		
	}
	
	/**
	 * Moves the frame to (x, y) while keeping its current width and height, and locks its size.
	 */
	private void initIFlocation(JInternalFrame jif,int x,int y){
		jif.setResizable(false);
		jif.reshape(x, y, (int)jif.getSize().getWidth(), (int)jif.getSize().getHeight());
	}
	
	JMenuBar createMenu(){
		JMenuBar menuBar = new JMenuBar();
		
		JMenu menuFile = new JMenu("File");
		menuBar.add( menuFile );
		JMenuItem open = new JMenuItem("open");
		menuFile.add( open );
		open.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				
			}
		});
		JMenuItem save = new JMenuItem("save");
		menuFile.add( save );
		save.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				test();
			}
		});
		
		JMenu menuIO = new JMenu("IO");
		menuBar.add( menuIO );
		
		JMenuItem midi = new JMenuItem("midi");
		menuIO.add( midi );
		midi.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				
			}
		});
		
		JMenuItem record = new JMenuItem("record");
		menuIO.add( record);
		record.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				
				// The recorder is created on first use only; otherwise the existing recorder's
				// frame is added to the desktop again.
				if(rf == null){
					rf = new RecorderFrame(mm.mixer);
					desktop.add(rf.getGUIInternalFrame());
				}else{
					desktop.add(rf.getGUIInternalFrame());
				}
			}
		});
		
		
		JMenu menuUnit = new JMenu("Unit");
		menuBar.add( menuUnit );
		JMenu menuSynth = new JMenu("Synth");
		menuUnit.add( menuSynth );
		JMenuItem eshape = new JMenuItem("E_SHAPE");
		menuSynth.add( eshape );
		eshape.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				// Unlike the startup synths, a unit from this menu is not added to the sequencer,
				// so it gets no beat calls, and its frame is not moved by initIFlocation.
				E_SHAPE es = new E_SHAPE();
				mm.addSynth(es);
				desktop.add(es.getGUIInternalFrame());
			}
		});
		JMenuItem fm = new JMenuItem("FM");
		menuSynth.add( fm );
		fm.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				
			}
		});
		JMenu menuMod = new JMenu("Mod");
		menuUnit.add(menuMod);
		JMenuItem modulator = new JMenuItem("modulator");
		menuMod.add( modulator );
		modulator.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				
			}
		});
		
		JMenu menuWindow = new JMenu("Window");
		menuBar.add( menuWindow );
		
		JMenuItem mixer = new JMenuItem("Mixer");
		menuWindow.add( mixer );
		mixer.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				
			}
		});
		JMenuItem sequencer = new JMenuItem("Sequencer");
		menuWindow.add( sequencer );
		sequencer.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				
			}
		});
	
		JMenu menuHelp = new JMenu("Help");
		menuBar.add( menuHelp );
		
		JMenuItem about = new JMenuItem("about");
		menuHelp.add( about);
		about.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e){
				
			}
		});
		return menuBar;
	}
	
	// **** test sine source ****
	SineOscillator [] sine;
	private void test(){
		// Four sines at 0, 480, 960 and 1440 Hz with amplitude 0.2, on mixer channels 0 to 3. The
		// sines of an earlier call are stopped first.
		if(sine != null)for(int i=0;i<sine.length;i++)sine[i].stop();
		sine = new SineOscillator[4];
		for(int i=0;i<sine.length;i++){
			sine[i] = new SineOscillator();
			sine[i].amplitude.set(0.2);
			sine[i].frequency.set(480*i);
			sine[i].start();
			// Pan 0 sends each sine only to mixer output 0: updateChannelGain gives output 0 the
			// gain times (1 - 0) and output 1 the gain times 0.
			mm.setChannelPan( i, 0);
			mm.connectInput( i, sine[i].output, 0);
		}
		
	}

	public static void main(String[] args) {
		MainFrame main = new MainFrame();
		main.addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				System.out.println("System down");
				// Stops JSyn and the engine the sequencer started before the JVM exits.
				Synth.stop();
				Synth.stopEngine();
				System.exit(0);
			}
		});
		main.pack();
		
		GraphicsDevice gd =GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		DisplayMode mode = gd.getDisplayMode();
		// Full screen width and 70% of its height at the top-left, e.g. 1920x1080 gives 1920x756;
		// this replaces the size pack chose.
		main.setBounds(0, 0, mode.getWidth(),(int)(mode.getHeight()*0.7) );
		
		main.setVisible(true);
	}

}
