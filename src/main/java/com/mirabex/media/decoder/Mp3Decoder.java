/*
 * Parses MPEG audio frame headers itself, for frame lengths, stream matching and the stream's rate
 * and channel count, and leaves sample decoding to JLayer. For each frame, decodeFrame points the
 * single FrameInput at it, JLayer's Bitstream reads the frame from that input, and JLayer's
 * decoder turns it into samples. These three objects are created together in open() and dropped
 * together in close().
 */
package com.mirabex.media.decoder;

import java.io.InputStream;

import javazoom.jl.decoder.Bitstream;
import javazoom.jl.decoder.Header;
import javazoom.jl.decoder.SampleBuffer;

/**
 * MPEG audio (MP3, and layers I and II) through JLayer. JLayer reads frames from a stream, so each
 * frame is handed to it alone through FrameInput; its Layer III decoder keeps the bit reservoir
 * from frame to frame itself.
 */
class Mp3Decoder extends Decoder {

	/**
	 * Kbit/s by [MPEG-1 ? 0 : 1][layer - 1][bitrate index].
	 */
	private static final int[][][] BITRATES = {
			{{0, 32, 64, 96, 128, 160, 192, 224, 256, 288, 320, 352, 384, 416, 448},
					{0, 32, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320, 384},
					{0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320}},
			{{0, 32, 48, 56, 64, 80, 96, 112, 128, 144, 160, 176, 192, 224, 256},
					{0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160},
					{0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160}}};
	/**
	 * Indexed by the 2-bit sample rate index; getSampleRate shifts the value for MPEG-2 and 2.5.
	 */
	private static final int[] MPEG1_SAMPLE_RATES = {44100, 48000, 32000};

	private FrameInput input;
	private Bitstream bitstream;
	private javazoom.jl.decoder.Decoder decoder;

	@Override
	protected int getHeaderSize() {
		return 4;
	}

	@Override
	protected int getMaxSamplesPerFrame() {
		return 1152 * 2;
	}

	@Override
	protected int getFrameLength(byte[] data, int pos) {
		int header = readHeader(data, pos);
		// Version bits: 3 is MPEG-1, 2 is MPEG-2, 0 is MPEG-2.5 and 1 is reserved. In the next
		// line, layer bits 3, 2 and 1 give layers I, II and III, while the reserved value 0
		// becomes 4.
		int version = (header >>> 19) & 3;
		int layer = 4 - ((header >>> 17) & 3);
		int bitrateIndex = (header >>> 12) & 15;
		// Rejects a header that lacks any of the 11 sync bits, has a reserved version, layer or
		// rate index, or has bitrate index 0 or 15.
		if ((header & 0xFFE00000) != 0xFFE00000 || version == 1 || layer == 4 || bitrateIndex == 0
				|| bitrateIndex == 15 || getSampleRate(header) < 0) {
			return -1;
		}
		boolean mpeg1 = version == 3;
		// For example, MPEG-1 layer III with index 9 gives 128 * 1000 = 128000 bits/s.
		int bitrate = BITRATES[mpeg1 ? 0 : 1][layer - 1][bitrateIndex] * 1000;
		int padding = (header >>> 9) & 1;
		if (layer == 1) {
			return (12 * bitrate / getSampleRate(header) + padding) * 4;
		}
		// Continuing the layer III example at 44100 Hz: 144 * 128000 / 44100 = 417 bytes, or 418
		// with padding. Layer III in MPEG-2 and 2.5 uses 72 instead of 144.
		int slots = layer == 3 && !mpeg1 ? 72 : 144;
		return slots * bitrate / getSampleRate(header) + padding;
	}

	@Override
	protected boolean isSameStream(byte[] data, int first, int second) {
		int a = readHeader(data, first);
		int b = readHeader(data, second);
		// The mask keeps sync, version, layer and rate index, so bitrate, padding and CRC bits may
		// change between frames. Mono and non-mono must still agree.
		return (a & 0xFFFE0C00) == (b & 0xFFFE0C00) && isMono(a) == isMono(b);
	}

	@Override
	protected boolean open(byte[] data, int pos, int length) {
		int header = readHeader(data, pos);
		samplerate = getSampleRate(header);
		// Every channel mode other than single channel counts as two channels.
		channelsCount = isMono(header) ? 1 : 2;
		input = new FrameInput();
		bitstream = new Bitstream(input);
		decoder = new javazoom.jl.decoder.Decoder();
		return true;
	}

	@Override
	protected int decodeFrame(byte[] data, int pos, int length, short[] samples, int offset)
			throws Exception {
		input.set(data, pos, length);
		// Reads the header from FrameInput, which holds only this frame; null means these bytes
		// gave JLayer no frame.
		Header header = bitstream.readFrame();
		if (header == null) {
			return 0;
		}
		try {
			SampleBuffer output = (SampleBuffer) decoder.decodeFrame(header, bitstream);
			// Copies only the first getBufferLength() shorts, the part this frame filled.
			System.arraycopy(output.getBuffer(), 0, samples, offset, output.getBufferLength());
			return output.getBufferLength();
		} finally {
			// Runs even when decoding throws, so the Bitstream is finished with this frame before
			// the next readFrame.
			bitstream.closeFrame();
		}
	}

	@Override
	protected void close() {
		input = null;
		bitstream = null;
		decoder = null;
	}

	private static int readHeader(byte[] data, int pos) {
		// Big-endian: the first byte becomes the header's top 8 bits.
		return (data[pos] & 0xFF) << 24 | (data[pos + 1] & 0xFF) << 16 | (data[pos + 2] & 0xFF) << 8
				| (data[pos + 3] & 0xFF);
	}

	/**
	 * @return Hz, or -1 for the reserved index
	 */
	private static int getSampleRate(int header) {
		int index = (header >>> 10) & 3;
		if (index == 3) {
			return -1;
		}
		int version = (header >>> 19) & 3;
		// MPEG-2 halves the MPEG-1 rates, MPEG-2.5 (version 0) quarters them.
		return MPEG1_SAMPLE_RATES[index] >> (version == 3 ? 0 : version == 2 ? 1 : 2);
	}

	private static boolean isMono(int header) {
		// Channel mode 3 is single channel.
		return ((header >>> 6) & 3) == 3;
	}

	/**
	 * The one frame JLayer is to read next; empty after it.
	 */
	private static class FrameInput extends InputStream {
		private byte[] data;
		private int pos;
		private int end;

		void set(byte[] data, int pos, int length) {
			this.data = data;
			this.pos = pos;
			this.end = pos + length;
		}

		@Override
		public int read() {
			// Returns -1 once the frame is used up, so JLayer sees an end rather than the next
			// frame's bytes.
			return pos < end ? data[pos++] & 0xFF : -1;
		}

		@Override
		public int read(byte[] buffer, int offset, int length) {
			if (pos >= end) {
				return -1;
			}
			// Never copies past end, even when JLayer asks for more.
			int count = Math.min(length, end - pos);
			System.arraycopy(data, pos, buffer, offset, count);
			pos += count;
			return count;
		}
	}
}
