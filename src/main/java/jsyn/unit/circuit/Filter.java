/*
 * Builds a filter circuit for a SendReturn insert: the effect send feeds the filter input and the
 * filter output goes to the return. Three LinearLag units with a 0.03 s ramp start at amplitude
 * 0.5, frequency 300 and Q 50 and drive the filter's parameters, so changes glide. updateFilter
 * swaps the filter type by name and rewires it, and updateConnect attaches the lags.
 */
package jsyn.unit.circuit;

import com.softsynth.jsyn.Filter_BandPass;
import com.softsynth.jsyn.Filter_BandStop;
import com.softsynth.jsyn.Filter_HighPass;
import com.softsynth.jsyn.Filter_LowPass;
import com.softsynth.jsyn.Filter_PeakingEQ;
import com.softsynth.jsyn.LinearLag;
import com.softsynth.jsyn.SynthFilter;
import com.softsynth.jsyn.SynthInput;
import com.softsynth.jsyn.SynthNote;
import com.softsynth.jsyn.SynthOutput;
import com.softsynth.jsyn.TunableFilter;

public class Filter extends SynthNote
{
	//フィルタークラス
    SynthFilter filter;
    public SynthInput input = null;
    public SynthOutput output = null;
    String[] filterName =
    	{"LowPass", "HighPass", "BandPass", "BandStop", "PeakingEQ"};
    public LinearLag ampLinear;
    public LinearLag freqLinear;
    public LinearLag QLinear;

    public Filter ()
    {
        filter = new Filter_LowPass ();
        add (ampLinear = new LinearLag());
        ampLinear.time.set (0.03);
        ampLinear.input.set (0.5);
        ampLinear.start ();
        add (freqLinear = new LinearLag());
        freqLinear.time.set (0.03);
        freqLinear.input.set (300.0);
        freqLinear.start ();
        add   (QLinear = new LinearLag());
        QLinear.time.set (0.03);
        QLinear.input.set (50.0);
        QLinear.start ();
    }
    
    public void setEffectInsert (SendReturn ei)
    {
        // Stores the SendReturn ports and installs a low-pass filter, replacing any earlier type
        // choice.
        output = ei.effectIn;
        input = ei.effectOut;
        updateFilter ("LowPass");
    }
    
    /**
     * Names must match a filterName entry exactly; an unknown name keeps the current filter object
     * but still restarts and rewires it.
     */
    public void updateFilter (String name)
    {
        if ("LowPass".equals (name))
		{
            filter = new Filter_LowPass ();
		}
		else if ("HighPass".equals (name))
        {
            filter = new Filter_HighPass ();
		}
		else if ("BandPass".equals (name))
        {
            filter = new Filter_BandPass ();
		}
		else if ("BandStop".equals (name))
        {
            filter = new Filter_BandStop ();
		}
		else if ("PeakingEQ".equals (name))
        {
            filter = new Filter_PeakingEQ ();
		}
		filter.start ();
        //値付け直し
        if (filter != null)	updateConnect ();
        // Connections are made only once setEffectInsert has supplied the ports.
        if (input != null)  filter.output.connect (input);
        if (output != null) filter.input.connect (output);
	}    
    
    public void updateConnect ()
    {
        // Only a TunableFilter exposes amplitude, frequency and Q; for any other filter nothing is
        // connected.
        if (filter instanceof TunableFilter)
        {
        ((TunableFilter) filter).amplitude.connect (ampLinear.output);
        ((TunableFilter) filter).frequency.connect (freqLinear.output);
        ((TunableFilter) filter).Q.connect (QLinear.output);
        ampLinear.start();
        freqLinear.start();
        QLinear.start();
        }
    }
    
    public void stop ()
	{
    	filter.stop ();
        ampLinear.stop ();
        freqLinear.stop ();
        QLinear.stop ();
	}

    public String[] getFilterName ()
    {
    	// Returns the array field itself, holding the names updateFilter accepts.
    	return filterName;
    }
}
