/*
 * STAND-IN for the host's MIDI output (a synthesizer or MIDI port), for a host that has none:
 * there MidiSystem.getReceiver() finds no device. Registered through
 * META-INF/services/javax.sound.midi.spi.MidiDeviceProvider, it is found when stubs/ and its
 * classes are on the class path (the tests, the README's start command). It offers one MIDI output
 * device whose Receiver takes short messages and prints each note-on and note-off that reaches it.
 */
package standin.sound;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Transmitter;
import javax.sound.midi.spi.MidiDeviceProvider;

import java.util.Collections;
import java.util.List;

public final class StandInMidiDeviceProvider extends MidiDeviceProvider
{
	static final MidiDevice.Info INFO = new MidiDevice.Info("Stand-in MIDI out", "stubs",
		"prints the notes that reach it", "1.0") {};

	private static final Device DEVICE = new Device();

	public MidiDevice.Info[] getDeviceInfo()
	{
		return new MidiDevice.Info[] { INFO };
	}

	public MidiDevice getDevice(MidiDevice.Info info)
	{
		if (info != INFO) {
			throw new IllegalArgumentException("StandInMidiDeviceProvider.getDevice: unknown device.");
		}

		return DEVICE;
	}

	static final class Device implements MidiDevice
	{
		private boolean open;

		public MidiDevice.Info getDeviceInfo()
		{
			return INFO;
		}

		public synchronized void open()
		{
			open = true;
		}

		public synchronized void close()
		{
			open = false;
		}

		public synchronized boolean isOpen()
		{
			return open;
		}

		public long getMicrosecondPosition()
		{
			return -1L;
		}

		public int getMaxReceivers()
		{
			return -1;
		}

		public int getMaxTransmitters()
		{
			return 0;
		}

		public Receiver getReceiver()
		{
			return new Receiver()
			{
				// Sends even after close, unlike the Receiver contract, whose send throws
				// IllegalStateException once the receiver is closed.
				public void send(MidiMessage message, long timeStamp)
				{
					if (!(message instanceof ShortMessage)) {
						return;
					}

					ShortMessage note = (ShortMessage) message;
					int command = note.getCommand();

					if (command == ShortMessage.NOTE_ON || command == ShortMessage.NOTE_OFF) {
						boolean on = command == ShortMessage.NOTE_ON && note.getData2() > 0;

						System.out.println("[stand-in MIDI] note " + (on ? "on" : "off") + " " +
							note.getData1() + " velocity " + note.getData2() + " channel " + note.getChannel());
					}
				}

				public void close()
				{
				}
			};
		}

		public List<Receiver> getReceivers()
		{
			return Collections.emptyList();
		}

		public Transmitter getTransmitter() throws MidiUnavailableException
		{
			throw new MidiUnavailableException("StandInMidiDeviceProvider: output only.");
		}

		public List<Transmitter> getTransmitters()
		{
			return Collections.emptyList();
		}
	}
}
