/*
 * Stand-in for a MIDI input device, written for this project: these machines have no MIDI
 * hardware. Registered in META-INF/services; offers the one device CCFilePlayer.
 */
package midi;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.spi.MidiDeviceProvider;

public class CCFileProvider extends MidiDeviceProvider {
	static final CCFilePlayer PLAYER = new CCFilePlayer();

	public MidiDevice.Info[] getDeviceInfo() {
		return new MidiDevice.Info[] { CCFilePlayer.INFO };
	}

	public MidiDevice getDevice(MidiDevice.Info info) {
		if (info != CCFilePlayer.INFO) throw new IllegalArgumentException("not this provider's device: " + info);
		return PLAYER;
	}
}
