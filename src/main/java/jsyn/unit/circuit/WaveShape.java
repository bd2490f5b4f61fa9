/*
 * Builds a wave-shaping voice: a WaveShaper maps its input through a table filled from a sample
 * file, its output is scaled by a gain ramp and then panned. Signal order is shaper, multiply by
 * ampLinear, PanUnit driven by panLinear, and the pan unit's output is the note's output. The
 * note's input and amplitude ports are the shaper's own. createTable fills the table, and every
 * replaceSample overload ends in it.
 */
package jsyn.unit.circuit;

import com.softsynth.jsyn.EnvelopePlayer;
import com.softsynth.jsyn.LinearLag;
import com.softsynth.jsyn.MultiplyUnit;
import com.softsynth.jsyn.PanUnit;
import com.softsynth.jsyn.SynthInput;
import com.softsynth.jsyn.SynthNote;
import com.softsynth.jsyn.SynthSample;
import com.softsynth.jsyn.SynthSampleAIFF;
import com.softsynth.jsyn.SynthSampleWAV;
import com.softsynth.jsyn.SynthTable;
import com.softsynth.jsyn.WaveShaper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class WaveShape extends SynthNote
{
    public WaveShaper ws;
	MultiplyUnit mlt;
	public LinearLag ampLinear;
	public LinearLag panLinear;
	PanUnit panUnit;
	SynthSample samp = new SynthSampleWAV();
    SynthTable  table;
	InputStream stream;
    //波形テーブルのkとか
    int sampleLength;
    double sampleSecond;
    short[] shortData;
    File samplePath;

    public SynthInput input;
    public SynthInput amplitude;
    
    public WaveShape (String path)
    {
        this (new File (path));
    }
    
    public WaveShape (File path)
    {
        samplePath = path;
        add (panUnit = new PanUnit());
        add (mlt = new MultiplyUnit());
        add (ampLinear = new LinearLag());
        add (panLinear = new LinearLag());
        add (ws = new WaveShaper());
        
        // Both lags ramp over 0.001 s; pan starts centred at 0.5 and gain at 2.0.
        panLinear.output.connect (panUnit.pan);
        panLinear.time.set (0.001);
        panLinear.input.set (.5);
        ampLinear.output.connect (mlt.inputB);
        ampLinear.time.set (0.001);
        ampLinear.input.set (2.0);
        mlt.output.connect (panUnit.input);

        table = new SynthTable ();
        // Shaper amplitude starts at 2.0; setEnvelopsPlayer can later drive the same port.
        ws.amplitude.set (2.0);
        ws.output.connect (mlt.inputA);
        addPort (input = ws.input);
        addPort (amplitude = ws.amplitude);
        output = panUnit.output;
        createTable (path);
    }
    
    /**
     * Connects the envelope to both the shaper amplitude and its lookup input, so one envelope
     * scales and drives the table, then starts it.
     */
    public void setEnvelopsPlayer (EnvelopePlayer envp)
    {
        envp.output.connect (ws.amplitude);
        envp.output.connect (ws.input);
		envp.start ();
    }
    
    public void createTable (File path)
    {
    	try
        {
            URL url = path.toURL();
            stream = url.openConnection().getInputStream();
            //читаем файл и создаем таблицу
            switch (SynthSample.getFileType (path.getName()))
            {
                // Only the two types handled here get a fresh sample object. Any other type reuses
                // the previous samp; on the first call, the WAV sample the field starts with.
                case 1:
                    samp = new SynthSampleAIFF();
                break;
                case 2:
                    samp = new SynthSampleWAV();
                break;
            }
            // The last value is set to 0 after loading, which needs at least one sample: an empty
            // array makes the index -1, and that exception is not among those caught.
            shortData = samp.loadShorts (stream, true);
            shortData[shortData.length - 1] = 0;
            //decrare & set samplePath attr.
            sampleLength = shortData.length;
            // Length times a fixed factor; 1000 values give 0.02267.
            sampleSecond = sampleLength * 0.00002267;

            // The same table object is resized and rewritten on each load, then attached to the
            // shaper again.
            table.allocate (shortData.length);
            table.write (shortData);
            ws.tablePort.setTable (table);
            // Set here only on success, but the constructor already set it, so getSampleName
            // reports the requested file even if loading failed.
            samplePath = path;
            System.out.println ("read file" + path.getName());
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
            try
            {
                if (stream != null)  stream.close ();
            }
            catch (IOException ex)
            {
                System.out.print (ex);
            }
        }
    }
    
    public void setGain (double g)
    {
        
        // Sets the gain lag's target; the multiply follows over the 0.001 s ramp.
        ampLinear.input.set (g);
    }
    
    public void createTable (String path)
    {
        // Bare names resolve under samplePath in the working directory; replaceSample(String)
        // comes through here.
        createTable (new File ("./samplePath/" + path));
    }

    public void replaceSample (String fileName)
    {
        createTable (fileName);
    }
    
    public void replaceSample (File path)
    {
        createTable (path);
    }
    
    public void replaceSample (File path, String fileName)
    {
        File f = new File (path, fileName);
        createTable (f);
    }

	public short[] getShortData ()
    {
    	// Returns the array itself, the one the table was written from; null before any successful
    	// load.
    	return shortData;
    }

	public int getSampleLength ()
    {
    	return sampleLength;
    }
    
    public double getSampleSecond ()
    {
    	return sampleSecond;
    }

    public String getSampleName ()
    {
    	return samplePath.getName ();
    }
}
