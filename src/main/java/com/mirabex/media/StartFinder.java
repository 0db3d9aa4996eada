/*
 * Finds a decodable starting point in a media stream. It picks a decoder type from the stream type
 * and audio mode, then creates and initialises that decoder through the factory. It then
 * repeatedly fills a reused buffer from the input and asks the decoder to prepare on it,
 * re-initialising the decoder after each failed prepare, for up to TRIES_COUNT attempts. A prepare
 * counts only when the decoder reports the requested channel count. The bytes the decoder leaves
 * unconsumed at the end of the buffer are returned; the handled failure, stop and interrupt paths
 * return null.
 */
package com.mirabex.media;

import com.mirabex.media.decoder.Decoder;
import com.mirabex.media.decoder.DecoderFactory;
import com.axhive.logging.LogFactory;
import com.axhive.utils.ReusedBufferManager;

import java.io.IOException;
import java.io.InputStream;

public class StartFinder {

	private static final boolean DEBUG_MODE = false;

	/**
	 * Always false while DEBUG_MODE is false, so decoder init gets no extra logging.
	 */
	private static final boolean DECODER_ADDITIONAL_LOGS = DEBUG_MODE //
			&& false;

	/**
	 * Number of prepare attempts findStart allows: 20 normally, 20000 in debug mode.
	 */
	public static final int TRIES_COUNT = DEBUG_MODE //
	? 20000 //
			: 20;

	/**
	 * Stream types 1 and 2 give 1 when audioMode is 1 or 2 and throw a RuntimeException for any
	 * other mode. Type 3 gives 2 and type 4 gives 4. Any other type is logged and yields -1.
	 */
	private int getDecoderType(int streamType, int audioMode)
			throws IOException, InterruptedException {
		int decoderType = -1;
		switch (streamType) {
		case 1:
		case 2:
			if (audioMode == 2) {
				decoderType = 1;
			} else if (audioMode == 1) {
				decoderType = 1;
			} else {
				throw new RuntimeException("unknown audio mode = " + audioMode);
			}
			break;
		case 3:
			decoderType = 2;
			break;
		case 4:
			decoderType = 4;
			break;
		default:
			LogFactory.get().e(StreamPlayer.class,
					"unknown streamType = " + streamType);
			break;
		}
		return decoderType;
	}

	/**
	 * Refills the buffer only when the decoder asks for it, otherwise returns 0. It reads from
	 * offset 0 until the bytes not left over from the last decode are present. Example: an input
	 * size of 4096 with 96 bytes left gives needBytes 4000, and reads of 1500, 1500 and 1000 end
	 * the loop with 4000.
	 */
	private int fillBuffer(final StoppedState stoppedState,
			final InputStream is, final byte[] buffer, final Decoder decoder,
			int inputBufferSize) throws IOException, InterruptedException {
		final int needBytes = inputBufferSize
				- decoder.getLeftBytesAfterLastDecode();
		if (decoder.isNeedRefillBufferAfterLastDecode()) {
			int read = 0;
			// A stopped or stopping state ends the loop with the partial count; with DEBUG_MODE on
			// the loop never runs and 0 is returned.
			while (!DEBUG_MODE //
					&& !stoppedState.getStopped()//
					&& !stoppedState.getStopping()//
			) {
				final int finalRead = read;
				final int finalNeedBytes = needBytes;

				int localRead = new InterruptableRead<Integer, IOException>() {

					@Override
					protected Integer read() throws IOException {
						int result = 0;
						if (is != null && buffer != null) {
							result = is.read(buffer, finalRead, finalNeedBytes
									- finalRead);
						}
						return result;
					}
				}.get();

				// A negative result means end of stream and ends the loop; a zero-byte read just
				// loops again.
				if (localRead < 0 || (read += localRead) >= needBytes) {
					break;
				}
			}
			return read;
		}
		return 0;
	}

	/**
	 * Find start of stream and return information about this offset
	 * 
	 * @param inputStream
	 *            - input stream from which we need to find start
	 * @param stoppedState
	 *            - if value of this object is true, a power off is
	 *            occurred and we just need to exit
	 * @param streamType
	 *            - type of stream
	 * @param audioMode
	 *            - audio mode
	 * @param sampleRate
	 *            - sample rate of stream
	 * @param channelsCount
	 *            - channels count in stream
	 * @param decoderFactory
	 *            - factory used to create the decoder
	 * @param onError
	 *            - callback for error notification
	 * @param onAudioStoppedOnError
	 *            - callback for errors with Audio subsystem
	 * @return start according to previous parameters
	 * @throws InterruptedException
	 */
	public byte[] findStart(final InputStream inputStream,
			final StoppedState stoppedState, final int streamType,
			final int audioMode, final int sampleRate, final int channelsCount,
			DecoderFactory decoderFactory, Runnable onError,
			Runnable onAudioStoppedOnError) throws InterruptedException {
		byte[] start = null;
		boolean success = false;
		int decoderType = 0;
		try {
			decoderType = getDecoderType(streamType, audioMode);
			// 4 is the unknown decoder type
			if (decoderType == 4) {
				LogFactory.get().e(StreamPlayer.class,
						"Decoder type is UNKNOWN");
				if (onError != null) {
					onError.run();
				}
				return start;
			}
		} catch (IOException e) {
			LogFactory.get().e(StreamPlayer.class, "Can't get decoder type", e);
			if (onError != null) {
				onError.run();
			}
			return start;
		}
		Decoder decoder = decoderFactory.createDecoder(decoderType);

		// Thread.interrupted clears the interrupt flag as it tests it; an interrupt here skips
		// init and returns null.
		if (!Thread.interrupted()) {
			if (decoder.init(sampleRate, DECODER_ADDITIONAL_LOGS)) {
				final int inputBufferSize = decoder.getInputBufferSize();

				ReusedBufferManager.ReusedBuffer reusedBuffer = ReusedBufferManager.get()
						.getOrCreateOrUpdateBuffer(
								300,
								inputBufferSize, true);
				final byte[] buffer = reusedBuffer.getBuffer();

				// Counts down once per attempt but is compared only when prepare fails, so
				// channel-count mismatches retry without reaching the limit check.
				long tryesCounter = TRIES_COUNT;
				do {
					success = false;
					tryesCounter--;
					final int read;
					try {
						read = fillBuffer(stoppedState, inputStream, buffer, decoder,
								inputBufferSize);
					} catch (IOException e) {
						LogFactory.get().e(StreamPlayer.class,
								"Can't fill buffer", e);
						if (onError != null) {
							onError.run();
						}
						decoder.release();
						return start;
					}

					if (Thread.interrupted()) {
						decoder.release();
						return start;
					}
					success = decoder.prepare(buffer, read);
					if (Thread.interrupted()) {
						decoder.release();
						return start;
					}
					if (!success) {
						if (Thread.interrupted()) {
							decoder.release();
							return start;
						}
						if (tryesCounter <= 0) {
							if (onAudioStoppedOnError != null) {
								onAudioStoppedOnError.run();
							}
							String message = "can't prepare Decoder ("
									+ decoder.getClass() + ")";
							LogFactory.get().e(StreamPlayer.class, message);
							decoder.release();
							return start;
						}

						// ERROR. trying to reinit
						if (Thread.interrupted()) {
							decoder.release();
							return start;
						}
						LogFactory.get().e(StreamPlayer.class,
								"trying reinit decoder");

						// A failed prepare releases and re-initialises the decoder, so the next
						// fill and prepare run on a re-initialised decoder.
						decoder.release();
						if (!decoder.init(sampleRate, DECODER_ADDITIONAL_LOGS)) {
							if (onAudioStoppedOnError != null) {
								onAudioStoppedOnError.run();
							}
							LogFactory
									.get()
									.e(StreamPlayer.class,
											"can't re-init AACDecoder ("
													+ decoder.getClass() + ")");
							return start;
						}
					} else {
						// A prepared decoder with a different channel count is rejected, and the
						// loop fills and prepares again.
						if (decoder.getChannelsCount() != channelsCount) {
							LogFactory.get().w(ProbeModule.StreamInfo.class,
									"Trying again. Found channelsCount="
											+ decoder.getChannelsCount()
											+ " but we need " + channelsCount);
							success = false;
						}
					}

					if (Thread.interrupted()) {
						decoder.release();
						return start;
					}
				} while (!success);
				LogFactory.get().i(StreamPlayer.class,
						"prepared Decoder (" + decoder.getClass() + ")");
				// The start is the unconsumed tail of the buffer. With an input size of 4096 and
				// 200 bytes left, buffer[3896..4096) is copied into a 200-byte array. The copy is
				// made before release because the count comes from the decoder's last decode.
				start = new byte[decoder.getLeftBytesAfterLastDecode()];
				System.arraycopy(buffer, inputBufferSize
						- decoder.getLeftBytesAfterLastDecode(), start, 0,
						decoder.getLeftBytesAfterLastDecode());
				decoder.release();
				LogFactory.get().i(StreamPlayer.class,
						"found start. Rest bytes: " + start.length);
			} else {
				// A failed first init reports only through the audio callback, without onError,
				// and null is returned.
				if (onAudioStoppedOnError != null) {
					onAudioStoppedOnError.run();
				}
				LogFactory.get().i(StreamPlayer.class,
						"can't init AACDecoder (" + decoder.getClass() + ")");
			}
		}
		return start;
	}
}
