// Stand-in for the legacy JSyn library, written for this project (not the original JSyn).
package com.softsynth.jsyn;

import com.softsynth.jsyn.util.WAVFileWriter;

import java.io.IOException;
import java.io.RandomAccessFile;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.SourceDataLine;

/**
 * Where the line out bus goes: the sound card when a line opens, and the WAV file named by the
 * system property jsyn.lineout, whose header is rewritten with every write so it stays valid.
 */
class LineSink {
	static final int BLOCKS_PER_WRITE = 32;
	SourceDataLine line;
	RandomAccessFile file;
	long dataBytes;
	byte[] block = new byte[Synth.FRAMES_PER_TICK * 4];
	byte[] pending = new byte[block.length * BLOCKS_PER_WRITE];
	int fill;

	LineSink() {
		AudioFormat format = new AudioFormat(Synth.FRAME_RATE, 16, 2, true, false);
		try {
			line = AudioSystem.getSourceDataLine(format);
			line.open(format, 8192);
			line.start();
		} catch (Exception e) {
			line = null;
		}
		String name = System.getProperty("jsyn.lineout");
		if (name == null) return;
		try {
			file = new RandomAccessFile(name, "rw");
			new WAVFileWriter(file).write(new short[0], 2, Synth.FRAME_RATE);
		} catch (IOException e) {
			System.out.println("jsyn.lineout: " + e);
			file = null;
		}
	}

	boolean paces() {
		return line != null;
	}

	void write(double[][] bus) {
		for (int n = 0; n < Synth.FRAMES_PER_TICK; n++) {
			for (int c = 0; c < 2; c++) {
				int v = (int) Math.max(-32768, Math.min(32767, Math.round(bus[c][n] * 32768)));
				block[n * 4 + c * 2] = (byte) v;
				block[n * 4 + c * 2 + 1] = (byte) (v >> 8);
			}
		}
		if (line != null) {
			try {
				line.write(block, 0, block.length);
			} catch (RuntimeException e) {
				line = null;
			}
		}
		if (file == null) return;
		System.arraycopy(block, 0, pending, fill, block.length);
		fill += block.length;
		if (fill == pending.length) flush();
	}

	void flush() {
		try {
			file.seek(44 + dataBytes);
			file.write(pending, 0, fill);
			dataBytes += fill;
			file.seek(4);
			file.writeInt(Integer.reverseBytes((int) (36 + dataBytes)));
			file.seek(40);
			file.writeInt(Integer.reverseBytes((int) dataBytes));
		} catch (IOException e) {
			System.out.println("jsyn.lineout: " + e);
			file = null;
		}
		fill = 0;
	}

	void close() {
		if (line != null) line.close();
		if (file != null) flush();
		try {
			if (file != null) file.close();
		} catch (IOException e) {
		}
	}
}
