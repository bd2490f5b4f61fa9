// Stand-in for the legacy JSyn library, written for this project (not the original JSyn).
package com.softsynth.jsyn.util;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

/** Writes 16-bit PCM data as a standard WAV file (44-byte header). */
public class WAVFileWriter {
	RandomAccessFile file;

	public WAVFileWriter(RandomAccessFile file) {
		this.file = file;
	}

	/** data is interleaved, channels shorts a frame. */
	public void write(short[] data, int channels, int rate) throws IOException {
		ByteBuffer b = ByteBuffer.allocate(44 + data.length * 2).order(ByteOrder.LITTLE_ENDIAN);
		b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + data.length * 2);
		b.put("WAVEfmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16);
		b.putShort((short) 1).putShort((short) channels).putInt(rate).putInt(rate * channels * 2);
		b.putShort((short) (channels * 2)).putShort((short) 16);
		b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(data.length * 2);
		for (short s : data) b.putShort(s);
		file.seek(0);
		file.write(b.array());
		file.setLength(b.capacity());
	}
}
