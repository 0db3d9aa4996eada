/*
 * Probes a stream's format by creating a decoder for the stream type, initializing it, and then
 * feeding it chunks that fill() reads from the packet stream. This goes on until prepare() finds a
 * frame start and, when a channel count was asked for, that count matches. fill() checks the
 * shared StoppedState before each read and ends the probe with InterruptedException once the
 * player is stopping or stopped. The decoder is released on every exit, so the returned StreamInfo
 * carries only the rate and channel count.
 */
package com.mirabex.media;

import com.axhive.logging.LogFactory;
import com.mirabex.media.decoder.Decoder;
import com.mirabex.media.decoder.DecoderFactory;
import com.mirabex.media.utils.BasePacketInputStream;
import com.mirabex.media.utils.packets.PacketType;

/**
 * Finds a stream's sample rate and channel count by preparing a decoder on its first bytes. The
 * bytes it reads are used up; a live stream just plays on from after them.
 */
public class ProbeModule {

	/**
	 * @param sampleRate    passed on to the decoder's init, -1 for the stream's own
	 * @param channelsCount the count wanted, -1 for any; a stream with another count is read on
	 * @return the stream's format, or null when it can't be found; onError has then run if the
	 *         stream ended or failed, onAudioStoppedOnError if the decoder found no start
	 */
	public StreamInfo getStreamInfo(DecoderFactory decoderFactory, int streamType, int audioMode,
			BasePacketInputStream inputStream, int sampleRate, int channelsCount, Runnable onError,
			Runnable onAudioStoppedOnError, StoppedState stoppedState) throws InterruptedException {
		// Any stream type other than MP3_FORMAT gets decoder type 1, which DecoderFactory turns
		// into an AAC decoder.
		Decoder decoder = decoderFactory.createDecoder(streamType == StreamPlayer.MP3_FORMAT ? 2 : 1);
		try {
			if (decoder.init(sampleRate, false)) {
				// Sized to the decoder's input buffer. Each try reads only the room the decoder's
				// kept bytes leave: with 8192 here and 300 bytes kept, the read asks for 7892.
				byte[] buffer = new byte[decoder.getInputBufferSize()];
				for (int tries = StreamPlayer.TRIES_COUNT; tries > 0; tries--) {
					int read = fill(inputStream, buffer,
							buffer.length - decoder.getLeftBytesAfterLastDecode(), stoppedState);
					// A negative count means an end-of-stream or fatal packet arrived before the
					// chunk was full.
					if (read < 0) {
						onError.run();
						return null;
					}
					// A frame found with the wrong channel count doesn't end the probe; the loop
					// reads another chunk while tries are left.
					if (decoder.prepare(buffer, read)
							&& (channelsCount == -1 || decoder.getChannelsCount() == channelsCount)) {
						return new StreamInfo(decoder.getSamplerate(), decoder.getChannelsCount());
					}
				}
			}
			// Reached when init fails or when every try is used up without a matching frame.
			LogFactory.get().e(ProbeModule.class, "can't prepare Decoder (" + decoder.getClass() + ")");
			onAudioStoppedOnError.run();
			return null;
		} finally {
			// Runs on every return and on an InterruptedException from fill(), dropping the
			// decoder's kept bytes and its codec.
			decoder.release();
		}
	}

	/**
	 * Reads need bytes, passing over reconnect packets.
	 *
	 * @return need, or -1 when the stream ended or failed first
	 */
	private int fill(final BasePacketInputStream inputStream, final byte[] buffer, final int need,
			StoppedState stoppedState) throws InterruptedException {
		int read = 0;
		// Loops until exactly need bytes are in; a need of 0 or less returns 0 without reading.
		while (read < need) {
			// Checked before each read, so a stop request ends the probe between reads rather than
			// in the middle of one.
			if (stoppedState.getStopping() || stoppedState.getStopped()) {
				throw new InterruptedException();
			}
			// Copied into a final local so the anonymous read uses this pass's offset.
			final int offset = read;
			BasePacketInputStream.ReadResult result =
					new InterruptableRead<BasePacketInputStream.ReadResult, RuntimeException>() {
						@Override
						protected BasePacketInputStream.ReadResult read() {
							return inputStream.read(buffer, offset, need - offset);
						}
					}.get();
			// Packet kinds are told apart by exact class, compared with PacketType's constants.
			Class<?> type = result.getPacketType().getClass();
			if (type == PacketType.Data) {
				// A Reconnected packet adds nothing, and the loop reads on; the bytes after it
				// come from the new connection.
				read += result.getReadBytes();
			} else if (type != PacketType.Reconnected) {
				LogFactory.get().w(ProbeModule.class, "Found " + result.getPacketType() + " packet.");
				return -1;
			}
		}
		return read;
	}

	public static class StreamInfo {
		private final int sampleRate;
		private final int channels;

		public StreamInfo(int sampleRate, int channels) {
			this.sampleRate = sampleRate;
			this.channels = channels;
		}

		public int getSampeRate() {
			return sampleRate;
		}

		public int getChannels() {
			return channels;
		}
	}
}
