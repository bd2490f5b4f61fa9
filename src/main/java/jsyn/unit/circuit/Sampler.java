/*
 * Plays one WAV sample through a SampleReader_16V1 unit whose output is exposed for patching. A
 * sample is loaded from a classpath resource, a File, or a file picked in a dialog; each load
 * replaces samp and closes the stream it opened. play queues the current sample, and line routes
 * the reader to a stereo LineOut. SamplerGUI offers a trigger button and a list of files in a
 * directory, and choosing a file reloads the sample.
 */
package jsyn.unit.circuit;

import com.softsynth.jsyn.LineOut;
import com.softsynth.jsyn.SampleReader_16V1;
import com.softsynth.jsyn.SynthException;
import com.softsynth.jsyn.SynthOutput;
import com.softsynth.jsyn.SynthSample;
import com.softsynth.jsyn.SynthSampleWAV;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JPanel;

public class Sampler
{
	//synthSample用のジェネレータ
    SampleReader_16V1 player = new SampleReader_16V1();
    SynthSample samp;
    InputStream  stream;
    public SynthOutput output;
    LineOut line;

    public Sampler ()
    {
        // The sentinel string tells the String constructor to skip loading.
        this ("samplePath is nothing");
    }
    
    public Sampler (String samplePath)
    {
        // The reader is started before any sample exists, so play only has to queue data.
        player.start();
        output = player.output;
        if (!(samplePath.equals ("samplePath is nothing")))
        {
            loadData (samplePath);
        }
    }
    
    public Sampler (File samplePath)
    {
        player.start();
        output = player.output;
        replaceSample (samplePath);
    }

    public void loadData (String samplePath)
    {
        try
        {
            // The path is resolved as a class resource relative to this package; a leading "/"
            // makes it start at the classpath root. A resource that is not there is reported as not
            // found.
            URL url= Sampler.class.getResource (samplePath);
            if (url == null)  throw new FileNotFoundException (samplePath);
            stream = url.openConnection().getInputStream();
            // Errors, running out of memory included, are printed and not rethrown; samp is
            // replaced before load runs, so after a failed load it holds the new sample object.
            samp = new SynthSampleWAV();
            samp.load(stream);
        }
        catch(OutOfMemoryError e)
        {
            System.out.print (e);
        }
        catch (FileNotFoundException ex)
        {
            System.out.print (ex);
        }
        catch (IOException ex)
        {
            System.out.print (ex);
        }
        finally
        {
            closeStream ();
        }

    }

    /**
     * Loads a WAV file from disk in place of the current sample; the File constructor and the GUI
     * list both come through here.
     */
    public void replaceSample (File path)
    {
        try
        {
       	    URL url = path.toURL();
            stream = url.openConnection().getInputStream();
            samp = new SynthSampleWAV();
            samp.load(stream);
            System.out.println ("sampler : read : " + path.getName ());
        }
        catch(OutOfMemoryError e)
        {
            System.out.print (e);
        }
        catch (FileNotFoundException ex)
        {
            System.out.print (ex);
        }
        catch (IOException ex)
        {
            System.out.print (ex);
        }
        finally
        {
            closeStream ();
        }
    }

    //ファイルダイアログの表示とファイルのロード
    //引数にはコンポーネントを（thisかな？）
    public void loadData (Component c)
    {
          // Opens the chooser in the working directory; a cancelled dialog leaves the current
          // sample in place.
          JFileChooser fc = new JFileChooser (".");
        int returnVal   = fc.showOpenDialog (c);
        if (returnVal == JFileChooser.APPROVE_OPTION)
        {
            File file = fc.getSelectedFile ();
            //読み込み
            try
            {
           		URL url = file.toURL ();
                stream = url.openConnection ().getInputStream ();
                samp = new SynthSampleWAV ();
                samp.load (stream);
            }
            catch (OutOfMemoryError e)
            {
            	System.out.print (e);
            }
            catch (FileNotFoundException ex)
            {
            	System.out.print (ex);
            }
            catch (IOException ex)
            {
            	System.out.print (ex);
            }
            finally
            {
                closeStream ();
            }
        }
    }

    /** Closes the stream the last load opened, also when the load failed. */
    private void closeStream ()
    {
        try
        {
            if (stream != null)  stream.close ();
        }
        catch (IOException ex)
        {
            System.out.print (ex);
        }
    }

    public void play ()
    {
        try {
        	// With no sample loaded, only a message is printed.
        	if (samp != null)
            {
                    // Clearing the queue before queueOn makes each trigger restart the sample
                    // instead of lining up behind the one playing.
                    player.samplePort.clear();
                player.samplePort.queueOn (samp);
            }
            else
			{
                System.out.println ("null samplePath!!. please load samplePath file.");
			}
        }  catch (SynthException e) {
            System.out.println (e);
        }
    }
    
    public void play (int time)
    {
        try
        {
            if (samp != null)
            {
                    player.samplePort.clear();
                // Same as play() but passes time to queueOn, so the start is scheduled rather than
                // immediate.
                player.samplePort.queueOn (time, samp);
            }
            else
			{
                System.out.println ("null samplePath!!. please load samplePath file.");
			}
        }
        catch (SynthException e)
        {
        	System.out.println (e);
        }
    }
    
    public void line (boolean sign)
    {
        if (sign)
        {
            // Each call creates a new LineOut and stops the one before. line(false) needs an earlier
            // line(true).
            if (line != null)  line.stop();
            line = new LineOut();
            player.start();
        	// Channel 0 of the reader feeds LineOut inputs 0 and 1, so the same sound goes left
        	// and right.
        	player.output.connect(0, line.input, 0);
        	player.output.connect(0, line.input, 1);
            line.start();
        }
        else
        {
        	line.stop();
        }
    }
    
    /**
     * After this, player is null, so play, setAmp, getAmp and line must not be called on this
     * Sampler again.
     */
    public void stop ()
    {
        player.stop();
        player = null;
        if (line != null)
        {
        	line.stop();
            line = null;
        }
    }
    
    public void setAmp (double a)
    {
        player.amplitude.set (a);
    }
    
	public double getAmp ()
    {
    	return player.amplitude.getCurrent ();
    }
    
    public SynthOutput getOutput ()
    {
    	// The reader output stored at construction.
    	return output;
    }
    
    public void showGUIFrame ()
    {
        // Each call builds a new window with a new panel bound to this sampler.
        SamplerGUI gui = new SamplerGUI (this);
        JFrame f = new JFrame ();
        f.getContentPane ().add (gui);
        f.pack();
        f.setVisible (true);
    }
    
    public JPanel getGUIPanel ()
    {
        // A new panel each call; every panel drives the same sampler.
        return new SamplerGUI (this);
    }
    
    static class SamplerGUI extends JPanel implements ActionListener, ItemListener
    {
    	private static final long serialVersionUID = 1;
        JButton        triggerButton;
        JComboBox      fileBox;

        File    path;
        /**
         * Blocks item events while the list is rebuilt, since removeAllItems, addItem and
         * setSelectedItem fire them synchronously.
         */
        boolean CHANGING;        
		final Sampler sampler;

        SamplerGUI (Sampler s)
        {
        	super();
	        sampler = s;
            // The listed directory starts at samplePath under the working directory.
            path = new File ("./samplePath");
            CHANGING = false;

            setLayout (new BorderLayout());
            triggerButton = new JButton();
            triggerButton.setPreferredSize (new Dimension (20,20));
			triggerButton.addActionListener (this);
            fileBox = new JComboBox ();
            entryFileNames ();
            fileBox.setPreferredSize (new Dimension (140,20));
            fileBox.addItemListener (this);
  
            add (triggerButton, BorderLayout.WEST);
            add (fileBox, BorderLayout.CENTER);
        }
        
        /**
         * The first entry is always CHANGE DIR, and itemStateChanged tells it apart from file
         * names by that text; a missing directory leaves only that entry.
         */
        private void entryFileNames ()
        {
            fileBox.removeAllItems ();
        	fileBox.addItem ("CHANGE DIR");
            File[] files = path.listFiles ();
            //ディレクトリが無い場合は null が返る
            if (files == null)  return;
			for (int i = 0; i < files.length; i++)
            {
            	fileBox.addItem (files[i].getName ());
			}
		}
        
        public void actionPerformed (ActionEvent e)
        {
        	if (e.getSource () == triggerButton)
            {
            	System.out.println ("trigger");
                // Plays whatever sample the sampler currently holds.
                sampler.play();
            }
        }
        
        public void itemStateChanged (ItemEvent e)
        {
            if (e.getSource () == fileBox)
            {
                // Each choice fires a deselect and a select event; only the select acts.
                if (CHANGING || e.getStateChange () != ItemEvent.SELECTED)  return;
            	if (fileBox.getSelectedItem ().equals ("CHANGE DIR"))
                {

                    JFileChooser fc = new JFileChooser (path);
                    fc.updateUI ();
    				int  returnVal = 
    					fc.showDialog (this, "選択");
                    if (returnVal == JFileChooser.APPROVE_OPTION)
                    {
                        // With CHANGING set, selecting the chosen file's name only shows it in the
                        // box; the event it fires returns early, so replaceSample is not called
                        // for it here.
                        CHANGING = true;
                        // The chooser's current directory becomes the listed one, so the box shows
                        // the chosen file's siblings.
                        path = fc.getCurrentDirectory ();
                        entryFileNames ();
                        fileBox.setSelectedItem (fc.getSelectedFile ().getName ());
                        CHANGING = false;
                    }
                }
                else
                {
                    // Loads the chosen name from the listed directory.
                    sampler.replaceSample (new File (path,
                                        (String)fileBox.getSelectedItem ()));
                }
            }
		}
	}
}
