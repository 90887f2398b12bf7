// Stand-in for MMAPI (JSR 135), which no registry serves as a jar: Manager.createPlayer for
// "audio/midi", played by Java SE's MIDI sequencer (javax.sound.midi). The sequencer runs without
// a sound device; where the machine has a synthesizer, the music is heard through it.
package javax.microedition.media;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.media.control.VolumeControl;
import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Receiver;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;

public class Manager {
	public static Player createPlayer(InputStream stream, String type) throws IOException, MediaException {
		if (!"audio/midi".equals(type)) {
			throw new MediaException("unsupported type " + type);
		}
		try {
			return new MidiPlayer(MidiSystem.getSequence(stream));
		} catch (javax.sound.midi.InvalidMidiDataException e) {
			throw new MediaException(e.getMessage());
		}
	}

	static class MidiPlayer implements Player, VolumeControl, MetaEventListener {
		private final Sequence sequence;
		private Sequencer sequencer;
		private Receiver synth;
		private PlayerListener listener;
		private int state = UNREALIZED;
		private int loopCount = 1;
		private int level = 100;

		MidiPlayer(Sequence sequence) {
			this.sequence = sequence;
		}

		public void realize() throws MediaException {
			if (state == UNREALIZED) {
				state = REALIZED;
			}
		}

		public void prefetch() throws MediaException {
			realize();
			if (state != REALIZED) {
				return;
			}
			try {
				sequencer = MidiSystem.getSequencer(false);
				sequencer.open();
				sequencer.setSequence(sequence);
				sequencer.addMetaEventListener(this);
				try {
					synth = MidiSystem.getReceiver();
					sequencer.getTransmitter().setReceiver(synth);
				} catch (Exception noSoundDevice) {
					synth = null;
				}
			} catch (Exception e) {
				throw new MediaException(e.toString());
			}
			state = PREFETCHED;
		}

		public void start() throws MediaException {
			prefetch();
			if (state == PREFETCHED) {
				sequencer.setLoopCount(loopCount < 0 ? Sequencer.LOOP_CONTINUOUSLY : loopCount - 1);
				setLevel(level);
				sequencer.start();
				state = STARTED;
			}
		}

		public void stop() {
			if (state == STARTED) {
				sequencer.stop();
				state = PREFETCHED;
			}
		}

		public void deallocate() {
			stop();
			if (state == PREFETCHED) {
				sequencer.close();
				if (synth != null) {
					synth.close();
				}
				state = REALIZED;
			}
		}

		public void close() {
			deallocate();
			state = CLOSED;
		}

		public int getState() {
			return state;
		}

		public void setLoopCount(int count) {
			loopCount = count;
		}

		public void addPlayerListener(PlayerListener listener) {
			this.listener = listener;
		}

		public Control getControl(String name) {
			return "VolumeControl".equals(name) ? this : null;
		}

		public int setLevel(int level) {
			this.level = Math.max(0, Math.min(100, level));
			if (synth != null) {
				for (int channel = 0; channel < 16; channel++) {
					try {
						synth.send(new ShortMessage(ShortMessage.CONTROL_CHANGE, channel, 7, this.level * 127 / 100), -1);
					} catch (Exception e) {
					}
				}
			}
			return this.level;
		}

		public int getLevel() {
			return level;
		}

		public void meta(MetaMessage message) {
			if (message.getType() == 47 && state == STARTED) {
				state = PREFETCHED;
				if (listener != null) {
					listener.playerUpdate(this, PlayerListener.END_OF_MEDIA, null);
				}
			}
		}
	}
}
