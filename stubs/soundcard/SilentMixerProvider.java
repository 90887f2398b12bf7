// Stand-in for a sound card, for machines that have none. Java's synthesizer, which MicroEmulator's
// MIDI players play through, opens only with a SourceDataLine; this mixer's line takes each write
// at the rate its format plays (sleeping for the length of the samples) and discards the samples.
// It is offered only where none of Java's own mixers has a SourceDataLine: a real sound card is
// found first, and the music is heard through it.
package soundcard;

import java.util.ServiceLoader;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Control;
import javax.sound.sampled.Line;
import javax.sound.sampled.LineListener;
import javax.sound.sampled.Mixer;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.spi.MixerProvider;

public class SilentMixerProvider extends MixerProvider {
	static final Mixer.Info INFO = new Mixer.Info("No sound card", "stand-in", "plays nothing", "1") {
	};
	static final Line.Info LINE = new Line.Info(SourceDataLine.class);

	public Mixer.Info[] getMixerInfo() {
		for (MixerProvider provider : ServiceLoader.load(MixerProvider.class)) {
			if (provider instanceof SilentMixerProvider) {
				continue;
			}
			for (Mixer.Info info : provider.getMixerInfo()) {
				if (provider.getMixer(info).isLineSupported(LINE)) {
					return new Mixer.Info[0];
				}
			}
		}
		return new Mixer.Info[] { INFO };
	}

	public Mixer getMixer(Mixer.Info info) {
		if (info != INFO) {
			throw new IllegalArgumentException("no mixer " + info);
		}
		return new SilentMixer();
	}

	static class SilentMixer implements Mixer {
		public boolean isLineSupported(Line.Info info) { return LINE.matches(info); }
		public int getMaxLines(Line.Info info) { return AudioSystem.NOT_SPECIFIED; }
		public Line getLine(Line.Info info) { return new SilentLine(); }
		public Mixer.Info getMixerInfo() { return INFO; }
		public Line.Info[] getSourceLineInfo() { return new Line.Info[0]; }
		public Line.Info[] getTargetLineInfo() { return new Line.Info[0]; }
		public Line.Info[] getSourceLineInfo(Line.Info info) { return new Line.Info[0]; }
		public Line.Info[] getTargetLineInfo(Line.Info info) { return new Line.Info[0]; }
		public Line[] getSourceLines() { return new Line[0]; }
		public Line[] getTargetLines() { return new Line[0]; }
		public void synchronize(Line[] lines, boolean maintainSync) { }
		public void unsynchronize(Line[] lines) { }
		public boolean isSynchronizationSupported(Line[] lines, boolean maintainSync) { return false; }
		public Line.Info getLineInfo() { return null; }
		public void open() { }
		public void close() { }
		public boolean isOpen() { return false; }
		public Control[] getControls() { return new Control[0]; }
		public boolean isControlSupported(Control.Type control) { return false; }
		public Control getControl(Control.Type control) { return null; }
		public void addLineListener(LineListener listener) { }
		public void removeLineListener(LineListener listener) { }
	}

	static class SilentLine implements SourceDataLine {
		private AudioFormat format;
		private int bufferSize;
		private boolean open, active;

		/**
		 * Only this open keeps the format that write divides by.
		 */
		public void open(AudioFormat format, int bufferSize) { this.format = format; this.bufferSize = bufferSize; open = true; }
		public boolean isOpen() { return open; }
		public void close() { open = active = false; }
		public void start() { active = true; }
		public boolean isActive() { return active; }
		public int getBufferSize() { return bufferSize; }

		public int write(byte[] b, int off, int len) {
			// Where a Java line would play the samples, this one only sleeps for as long as they
			// last. For 4-byte frames at 44100 Hz, 17640 bytes take 100 ms.
			long nanos = len * 1000000000L / (long) (format.getFrameSize() * format.getFrameRate());
			try {
				Thread.sleep(nanos / 1000000, (int) (nanos % 1000000));
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return len;
		}

		/**
		 * Unlike Java's SourceDataLine, this open ignores the format and leaves the line closed.
		 */
		public void open(AudioFormat format) { }
		public void open() { }
		public void stop() { }
		public boolean isRunning() { return false; }
		public void drain() { }
		public void flush() { }
		public int available() { return 0; }
		/**
		 * Returns null even after open(format, bufferSize), whereas Java's lines give their
		 * current format.
		 */
		public AudioFormat getFormat() { return null; }
		public int getFramePosition() { return 0; }
		public long getLongFramePosition() { return 0; }
		public long getMicrosecondPosition() { return 0; }
		public float getLevel() { return 0; }
		public Line.Info getLineInfo() { return null; }
		public Control[] getControls() { return new Control[0]; }
		public boolean isControlSupported(Control.Type control) { return false; }
		public Control getControl(Control.Type control) { return null; }
		public void addLineListener(LineListener listener) { }
		public void removeLineListener(LineListener listener) { }
	}
}
