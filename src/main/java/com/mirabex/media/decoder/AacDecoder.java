/*
 * Fills in Decoder's hooks with the ADTS header rules and hands each frame to JCodec's AAC
 * decoder. Its output is copied out as little-endian 16-bit samples.
 */
package com.mirabex.media.decoder;

import org.jcodec.codecs.aac.AACDecoder;
import org.jcodec.common.AudioFormat;
import org.jcodec.common.model.AudioBuffer;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * AAC and AAC+ in ADTS frames, as radio streams send them, through JCodec.
 */
class AacDecoder extends Decoder {

	private AACDecoder decoder;

	@Override
	protected int getHeaderSize() {
		// The ADTS header without its optional CRC; frameAt needs this many bytes before it reads
		// a header.
		return 7;
	}

	@Override
	protected int getMaxSamplesPerFrame() {
		// 1024 samples a channel, twice that with spectral band replication (AAC+).
		return 2048 * 2;
	}

	@Override
	protected int getFrameLength(byte[] data, int pos) {
		// All twelve sync bits must be set and the two layer bits must be zero; the version bit
		// and the CRC-absent bit are ignored.
		boolean sync = (data[pos] & 0xFF) == 0xFF && (data[pos + 1] & 0xF6) == 0xF0;
		int samplingIndex = (data[pos + 2] >> 2) & 15;
		// The 13-bit frame length, header included, is spread over bytes 3 to 5; a length above 7
		// means the frame carries data past its header.
		int length = (data[pos + 3] & 3) << 11 | (data[pos + 4] & 0xFF) << 3 | (data[pos + 5] & 0xFF) >>> 5;
		return sync && samplingIndex < 13 && length > 7 ? length : -1;
	}

	/**
	 * Byte 2 is masked with 0xFD, so only the private bit may differ between the two headers.
	 */
	@Override
	protected boolean isSameStream(byte[] data, int first, int second) {
		// Version, profile, sampling index and channel configuration.
		return data[first + 1] == data[second + 1] && (data[first + 2] & 0xFD) == (data[second + 2] & 0xFD)
				&& (data[first + 3] & 0xC0) == (data[second + 3] & 0xC0);
	}

	@Override
	protected boolean open(byte[] data, int pos, int length) {
		try {
			decoder = new AACDecoder(ByteBuffer.wrap(data, pos, length));
			// The first frame is decoded once here to learn the real output format: AAC+ doubles
			// the rate that the header gives.
			AudioFormat format = decoder.decodeFrame(ByteBuffer.wrap(data, pos, length), null).getFormat();
			samplerate = format.getSampleRate();
			channelsCount = format.getChannels();
			return true;
		} catch (Exception e) {
			// Left null on failure, so prepare() reports false and no half-built codec is kept.
			decoder = null;
			return false;
		}
	}

	@Override
	protected int decodeFrame(byte[] data, int pos, int length, short[] samples, int offset)
			throws Exception {
		AudioBuffer output = decoder.decodeFrame(ByteBuffer.wrap(data, pos, length), null);
		ByteBuffer pcm = output.getData().order(ByteOrder.LITTLE_ENDIAN);
		// Two bytes per sample. A stereo AAC+ frame gives 4096 shorts, exactly
		// getMaxSamplesPerFrame.
		int count = pcm.remaining() / 2;
		pcm.asShortBuffer().get(samples, offset, count);
		return count;
	}

	@Override
	protected void close() {
		decoder = null;
	}
}
