/*
 * Runs a JSyn mixer with 50 inputs whose outputs 0 and 1 feed LineOut left and right. A one-part
 * source takes one input at unit gain to both outputs, and a two-part source takes two adjacent
 * inputs panned hard left and right. Free inputs are tracked in a static flag array, and freeing a
 * range only clears flags.
 */
package qr.synth;

import com.softsynth.jsyn.LineOut;
import com.softsynth.jsyn.Synth;
import com.softsynth.jsyn.SynthMixer;
import com.softsynth.jsyn.SynthOutput;

public class Mixer
{
	private LineOut			lineOut;
	private SynthMixer		mixer;
	/**
	 * Static, so the constructor and the static disconnect method share this table; each new Mixer
	 * replaces it with an all-false array.
	 */
	private static boolean[] mixerUsedPort;

	private static int		MIXER_INPUT	= 50, MIXER_OUTPUT = 4;

	public Mixer ()
	{
		Synth.startEngine(0);
		mixerUsedPort = new boolean[MIXER_INPUT];
		lineOut = new LineOut();
		mixer = new SynthMixer(MIXER_INPUT, MIXER_OUTPUT);
		mixer.connectOutput(0, lineOut.input, 0);
		mixer.connectOutput(1, lineOut.input, 1);
		mixer.start();
		lineOut.start();
	}

	public int connectOutputToMixer (SynthOutput out)
	{
		int connectPort = -1;
		// With three or more parts nothing is connected and -1 is returned, as when no inputs are
		// free.
		switch (out.getNumParts())
		{
			case 1:
				connectPort = monoConnect(out);
				break;
			case 2:
				connectPort = stereoConnect(out);
				break;
			default:
				System.out.println("Mixer connection Error (Too Many Channel)\n");
				break;
		}
		return connectPort;
	}

	private int stereoConnect (SynthOutput out)
	{
		int inputPort = searchEmptyPort(2);
		if (inputPort < 0)
		{
			System.out.println("Empty Port is nothing! connection is failed.\n");
			return -1;
		}
		else
		{
			mixer.connectInput(inputPort, out, 0);
			mixer.connectInput(inputPort + 1, out, 1);
			// Hard pan: inputPort reaches only output 0 and inputPort+1 only output 1.
			mixer.setGain(inputPort, 0, 1.0);
			mixer.setGain(inputPort, 1, 0.0);
			mixer.setGain(inputPort + 1, 0, 0.0);
			mixer.setGain(inputPort + 1, 1, 1.0);
			return inputPort;
		}
	}

	private int monoConnect (SynthOutput out)
	{
		int inputPort = searchEmptyPort(1);
		if (inputPort < 0)
		{
			System.out.println("Empty Port is nothing! connection is failed.\n");
			return -1;
		}
		else
		{
			mixer.connectInput(inputPort, out, 0);
			mixer.setGain(inputPort, 0, 1.0);
			mixer.setGain(inputPort, 1, 1.0);
			return inputPort;
		}
	}

	/* Finds numChannel adjacent free inputs, marks them used and returns the first one, or -1. */
	public int searchEmptyPort (int numChannel)
	{
		boolean free = false;
		int port = 0;
		// First-fit scan, e.g. with 0 and 2 used, two channels checks 0-1, 1-2, 2-3, then returns
		// 3.
		while (port + numChannel <= MIXER_INPUT)
		{
			free = true;
			for (int n = 0; n < numChannel; n++)
			{
				if (mixerUsedPort[port + n] == true) free = false;
			}
			if (free)
			{
				for (int n = 0; n < numChannel; n++)
					mixerUsedPort[port + n] = true;
				return port;
			}
			else
				port++;
		}
		return -1;

	}

	/**
	 * Only marks inputs firstPort to firstPort+numParts-1 as free. Mixer connections and gains stay
	 * as they are. A range past MIXER_INPUT is ignored.
	 */
	public static void disconnectOutputFromMixer (int firstPort, int numParts)
	{
		if (firstPort + numParts <= MIXER_INPUT)
		{
			for (int i = firstPort; i < firstPort + numParts; i++)
				mixerUsedPort[i] = false;
		}
		else return;
	}

}
