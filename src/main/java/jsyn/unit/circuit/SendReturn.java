package jsyn.unit.circuit;

import com.softsynth.jsyn.AddUnit;
import com.softsynth.jsyn.MultiplyUnit;
import com.softsynth.jsyn.SynthInput;
import com.softsynth.jsyn.SynthNote;
import com.softsynth.jsyn.SynthOutput;

/**
 * One channel of an effect insert. effectIn = input * send goes to the effect, effectOut takes
 * the effect back, and output = input * (1 - send) + effectOut. With nothing on effectOut the
 * return is 0.
 */
public class SendReturn extends SynthNote
{
	// the two thru units let input and send feed both branches
	AddUnit inputThru;
	AddUnit sendThru;
	MultiplyUnit wetMlt;
	MultiplyUnit invMlt;
	AddUnit dryAdd;
	MultiplyUnit dryMlt;
	AddUnit returnAdd;
	
	public SynthInput input;
	public SynthInput send;
	public SynthOutput effectIn;
	public SynthInput effectOut;
	
	public SendReturn ()
	{
		add (inputThru = new AddUnit());
		add (sendThru = new AddUnit());
		add (wetMlt = new MultiplyUnit());
		add (invMlt = new MultiplyUnit());
		add (dryAdd = new AddUnit());
		add (dryMlt = new MultiplyUnit());
		add (returnAdd = new AddUnit());
		
		addPort (input = inputThru.inputA);
		addPort (send = sendThru.inputA);
		addPort (effectIn = wetMlt.output);
		addPort (effectOut = returnAdd.inputB);
		addPort (output = returnAdd.output);
		
		inputThru.inputB.set (0.0);
		sendThru.inputB.set (0.0);
		
		// wet: input * send
		inputThru.output.connect (wetMlt.inputA);
		sendThru.output.connect (wetMlt.inputB);
		
		// dry: input * (1 - send)
		sendThru.output.connect (invMlt.inputA);
		invMlt.inputB.set (-1.0);
		invMlt.output.connect (dryAdd.inputA);
		dryAdd.inputB.set (1.0);
		inputThru.output.connect (dryMlt.inputA);
		dryAdd.output.connect (dryMlt.inputB);
		
		dryMlt.output.connect (returnAdd.inputA);
		effectOut.set (0.0);
		send.set (0.0);
	}
}
