/*
 * Keeps one growing array of input that has not been consumed yet. append() adds each chunk at its
 * end, frameAt() judges a position using the subclass's header hooks, and consume() shifts what is
 * kept back to the front. Subclasses supply only header parsing, stream comparison, codec setup
 * and single-frame decoding. decodeFrame works with the codec that open() set up during prepare().
 */
package com.mirabex.media.decoder;

import com.axhive.logging.LogFactory;

/**
 * Decodes a compressed audio stream, handed over in chunks, to interleaved 16-bit PCM. The bytes
 * not decoded yet (the left bytes) stay in the decoder, and each new chunk goes after them.
 * prepare() looks for a frame that a second frame of the same stream follows, drops what lies
 * before it and reads the stream's sample rate and channel count from it. decode() then decodes
 * whole frames while the result buffer has room. A frame counts only once the next frame's header
 * is there too, so the decoder keeps the last frame until more bytes come.
 */
public abstract class Decoder {

	private static final int INPUT_BUFFER_SIZE = 8192;
	/**
	 * Frames that one result buffer holds.
	 */
	private static final int FRAMES_PER_DECODE = 8;

	/**
	 * Starts at twice the input size and grows in append() whenever a chunk doesn't fit.
	 */
	private byte[] data = new byte[INPUT_BUFFER_SIZE * 2];
	/**
	 * Count of valid bytes at the start of data; anything past it is stale.
	 */
	private int length = 0;
	protected int samplerate;
	protected int channelsCount;

	/**
	 * Starts over with no bytes kept and no stream format known.
	 *
	 * @param sampleRate     the output rate wanted, -1 for the stream's own; these decoders don't
	 *                       resample, so the stream's rate is reported and the caller compares
	 * @param additionalLogs asks for more logs; these decoders log only what fails
	 */
	public boolean init(int sampleRate, boolean additionalLogs) {
		// release() also calls close(), so any codec from an earlier stream is dropped.
		release();
		samplerate = 0;
		channelsCount = 0;
		return true;
	}

	public int getInputBufferSize() {
		return INPUT_BUFFER_SIZE;
	}

	/**
	 * Samples (shorts) that one decode() may give.
	 */
	public int getResultBufferSize() {
		// For example, 1152 * 2 * 8 = 18432 shorts for MP3 and 4096 * 8 = 32768 for AAC.
		return getMaxSamplesPerFrame() * FRAMES_PER_DECODE;
	}

	public int getLeftBytesAfterLastDecode() {
		return length;
	}

	/**
	 * False while the kept bytes still hold a frame that decode() can take without new input.
	 */
	public boolean isNeedRefillBufferAfterLastDecode() {
		// The loop always ends, because frameAt returns 0 once fewer than a header's bytes remain;
		// positions where no frame starts are passed over.
		for (int pos = 0; ; pos++) {
			int frame = frameAt(pos);
			if (frame != -1) {
				return frame == 0;
			}
		}
	}

	public int getSamplerate() {
		return samplerate;
	}

	public int getChannelsCount() {
		return channelsCount;
	}

	/**
	 * @return true when the start of a frame is found and the decoder is set up for its stream
	 */
	public boolean prepare(byte[] buffer, int size) {
		append(buffer, size);
		// keep becomes the first position where a frame may start but can't be confirmed yet. It
		// stays at length when there is no such position, so every byte is dropped.
		int keep = length;
		for (int pos = 0; pos < length; pos++) {
			int frame = frameAt(pos);
			if (frame > 0) {
				// Bytes before the frame are dropped, but the frame itself stays kept, so the
				// first decode() decodes it again with the opened codec.
				consume(pos);
				return open(data, 0, frame);
			}
			if (frame == 0 && keep == length) {
				// A frame may start here; keep it for the next chunk.
				keep = pos;
			}
		}
		consume(keep);
		return false;
	}

	/**
	 * @return the count of samples written into samples, 0 when nothing could be decoded
	 */
	public int decode(byte[] buffer, int size, short[] samples) {
		append(buffer, size);
		int pos = 0;
		int filled = 0;
		// Stops before a frame could overflow samples; with an MP3 result buffer of 18432 shorts,
		// at most eight frames fit.
		while (filled + getMaxSamplesPerFrame() <= samples.length) {
			int frame = frameAt(pos);
			if (frame == 0) {
				break;
			}
			if (frame < 0) {
				// Lost sync: look for the next frame one byte further.
				pos++;
				continue;
			}
			// A frame that throws is logged and passed over, losing its samples, and decoding goes
			// on with the next frame.
			try {
				filled += decodeFrame(data, pos, frame, samples, filled);
			} catch (Exception e) {
				LogFactory.get().w(Decoder.class, "Can't decode frame of " + frame + " bytes", e);
			}
			pos += frame;
		}
		// Drops every decoded or skipped byte; from pos on, an unconfirmed frame or trailing bytes
		// wait for the next chunk.
		consume(pos);
		return filled;
	}

	/**
	 * Drops the kept bytes and the codec.
	 */
	public void release() {
		length = 0;
		close();
	}

	/**
	 * @return the length of the frame at pos when the next frame's header follows and matches it,
	 *         0 when more bytes are needed to tell, -1 when no frame starts at pos
	 */
	private int frameAt(int pos) {
		// With MP3's 4-byte header, a 417-byte frame at position 0 is confirmed only once length
		// reaches at least 421.
		if (length - pos < getHeaderSize()) {
			return 0;
		}
		int frame = getFrameLength(data, pos);
		if (frame <= 0) {
			return -1;
		}
		int next = pos + frame;
		if (length - next < getHeaderSize()) {
			return 0;
		}
		// Requiring a second matching header rules out sync patterns that occur by chance inside
		// audio data.
		return getFrameLength(data, next) > 0 && isSameStream(data, pos, next) ? frame : -1;
	}

	private void append(byte[] buffer, int size) {
		if (length + size > data.length) {
			// Grows to twice the needed size and copies the kept bytes over, so growth happens
			// rarely.
			byte[] bigger = new byte[(length + size) * 2];
			System.arraycopy(data, 0, bigger, 0, length);
			data = bigger;
		}
		System.arraycopy(buffer, 0, data, length, size);
		length += size;
	}

	private void consume(int count) {
		// Moves the kept tail to the front; count must not exceed length.
		System.arraycopy(data, count, data, 0, length - count);
		length -= count;
	}

	protected abstract int getHeaderSize();

	protected abstract int getMaxSamplesPerFrame();

	/**
	 * @return the whole length of the frame whose header is at pos, or -1 when none is
	 */
	protected abstract int getFrameLength(byte[] data, int pos);

	/**
	 * Whether the headers at first and second belong to one stream.
	 */
	protected abstract boolean isSameStream(byte[] data, int first, int second);

	/**
	 * Sets up the codec for the stream whose first frame is given, and samplerate and
	 * channelsCount.
	 */
	protected abstract boolean open(byte[] data, int pos, int length);

	/**
	 * @return the count of samples written into samples at offset
	 */
	protected abstract int decodeFrame(byte[] data, int pos, int length, short[] samples, int offset)
			throws Exception;

	protected abstract void close();
}
