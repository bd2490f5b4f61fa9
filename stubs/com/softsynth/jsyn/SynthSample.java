// Stand-in for the legacy JSyn library, written for this project (not the original JSyn).
package com.softsynth.jsyn;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.UnsupportedAudioFileException;

/** 16-bit sample data, interleaved by frame; WAV and AIFF load through javax.sound.sampled. */
public class SynthSample {
	short[] data = new short[0];
	int frames;
	int channels = 1;
	double sampleRate = Synth.FRAME_RATE;

	public SynthSample() {
	}

	/** Silence of that size. */
	public SynthSample(int frames, int channels) {
		this.frames = frames;
		this.channels = channels;
		data = new short[frames * channels];
	}

	public void load(InputStream in) throws IOException {
		AudioInputStream ais;
		try {
			ais = AudioSystem.getAudioInputStream(new BufferedInputStream(in));
		} catch (UnsupportedAudioFileException e) {
			throw new IOException(e.getMessage(), e);
		}
		AudioFormat f = ais.getFormat();
		AudioFormat.Encoding enc = f.getEncoding();
		boolean unsigned = enc.equals(AudioFormat.Encoding.PCM_UNSIGNED);
		if (!unsigned && !enc.equals(AudioFormat.Encoding.PCM_SIGNED)) {
			ais = AudioSystem.getAudioInputStream(new AudioFormat(f.getSampleRate(), 16, f.getChannels(), true, false), ais);
			f = ais.getFormat();
		}
		byte[] b = ais.readAllBytes();
		ais.close();
		// keep the two most significant bytes of each sample, whatever its width and byte order
		int width = (f.getSampleSizeInBits() + 7) / 8, ch = f.getChannels();
		short[] d = new short[b.length / width / ch * ch];
		for (int i = 0; i < d.length; i++) {
			int k = i * width;
			int hi = b[f.isBigEndian() ? k : k + width - 1];
			int lo = width > 1 ? b[f.isBigEndian() ? k + 1 : k + width - 2] & 0xff : 0;
			d[i] = (short) (unsigned ? ((hi & 0xff) << 8 | lo) - 32768 : hi << 8 | lo);
		}
		synchronized (Synth.LOCK) {
			data = d;
			channels = ch;
			frames = d.length / ch;
			sampleRate = f.getSampleRate();
		}
	}

	/** Loads, and returns one short a frame: the mean of the channels when mix, else the first channel. */
	public short[] loadShorts(InputStream in, boolean mix) throws IOException {
		load(in);
		short[] s = new short[frames];
		for (int i = 0; i < frames; i++) {
			int sum = 0;
			for (int c = 0; c < (mix ? channels : 1); c++) sum += data[i * channels + c];
			s[i] = (short) (sum / (mix ? channels : 1));
		}
		return s;
	}

	/** 1 AIFF, 2 WAV, 0 anything else, by the name's extension. */
	public static int getFileType(String name) {
		String n = name.toLowerCase();
		if (n.endsWith(".aif") || n.endsWith(".aiff")) return 1;
		if (n.endsWith(".wav") || n.endsWith(".wave")) return 2;
		return 0;
	}

	public void clear() {
		synchronized (Synth.LOCK) {
			Arrays.fill(data, (short) 0);
		}
	}

	/** Copies frames frames from frame on, interleaved, into data from index on. */
	public void read(int frame, short[] to, int index, int frames) {
		synchronized (Synth.LOCK) {
			System.arraycopy(data, frame * channels, to, index, frames * channels);
		}
	}

	public int getNumFrames() {
		return frames;
	}
}
