/*
 * Stand-in for a MIDI input device, written for this project: these machines have no MIDI
 * hardware. Once opened it reads the file named by the system property jsyn.midi.cc (one
 * "controller value" pair a line; blank lines and lines starting with # skipped) and sends each
 * pair as a Control Change on channel 0 to its transmitters' receivers, one every 100 ms, once.
 */
package midi;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Transmitter;

public class CCFilePlayer implements MidiDevice {
	static final Info INFO = new Info();

	final Vector<CCTransmitter> transmitters = new Vector<CCTransmitter>();
	boolean open;
	Thread thread;

	public Info getDeviceInfo() {
		return INFO;
	}

	public synchronized void open() {
		if (open) return;
		open = true;
		final String file = System.getProperty("jsyn.midi.cc");
		if (file == null) return;
		thread = new Thread("CC file player") {
			public void run() {
				try (BufferedReader in = new BufferedReader(new FileReader(file))) {
					String line;
					while ((line = in.readLine()) != null && !isInterrupted()) {
						line = line.trim();
						if (line.length() == 0 || line.startsWith("#")) continue;
						String[] f = line.split("\\s+");
						ShortMessage m = new ShortMessage(ShortMessage.CONTROL_CHANGE, 0,
								Integer.parseInt(f[0]), Integer.parseInt(f[1]));
						Thread.sleep(100);
						for (CCTransmitter t : transmitters.toArray(new CCTransmitter[0])) {
							Receiver r = t.receiver;
							if (r != null) r.send(m, -1);
						}
					}
				} catch (InterruptedException e) {
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		thread.setDaemon(true);
		thread.start();
	}

	public synchronized void close() {
		if (thread != null) thread.interrupt();
		open = false;
		thread = null;
		transmitters.clear();
	}

	public synchronized boolean isOpen() {
		return open;
	}

	public long getMicrosecondPosition() {
		return -1;
	}

	public int getMaxReceivers() {
		return 0;
	}

	public int getMaxTransmitters() {
		return -1;
	}

	public Receiver getReceiver() throws MidiUnavailableException {
		throw new MidiUnavailableException("input only");
	}

	public List<Receiver> getReceivers() {
		return new ArrayList<Receiver>();
	}

	public Transmitter getTransmitter() {
		CCTransmitter t = new CCTransmitter();
		transmitters.add(t);
		return t;
	}

	public List<Transmitter> getTransmitters() {
		return new ArrayList<Transmitter>(transmitters);
	}

	class CCTransmitter implements Transmitter {
		volatile Receiver receiver;

		public void setReceiver(Receiver r) {
			receiver = r;
		}

		public Receiver getReceiver() {
			return receiver;
		}

		public void close() {
			transmitters.remove(this);
		}
	}

	static class Info extends MidiDevice.Info {
		Info() {
			super("CC file player (stand-in)", "jsyn project", "sends the Control Changes listed in the file named by jsyn.midi.cc", "1.0");
		}
	}
}
