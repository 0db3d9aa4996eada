/*
 * Prepends 1500 bytes of junk to a tone file, feeds prepare 1000-byte chunks until it finds the
 * real start, then decodes, supplying input only when the decoder asks for a refill. The first
 * channel of the output is kept, one high byte per sample, and its rises from low to high are
 * counted against 440 per second of tone. The checks cover the reported sample rate and channel
 * count, the amount of output, and the pitch.
 */
package com.mirabex.media.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * The decoders as StreamPlayer drives them: chunks of a stream that joins in mid-way (here after
 * junk that holds false frame syncs) until prepare finds a frame, then decode with refills
 * whenever the decoder asks for them.
 */
@RunWith(RobolectricTestRunner.class)
public class DecoderTest {

	@Test
	public void findsTheStartBehindJunkAndDecodesMp3AndAac() throws IOException {
		assertDecodesTone(2, "/com/mirabex/media/tone-440hz-22050hz-stereo.mp3", 22050, 2, 1);
		// Encoded without perceptual noise substitution, whose frames JCodec decodes to silence.
		assertDecodesTone(1, "/com/mirabex/media/decoder/tone-440hz-44100hz-mono.aac", 44100, 1, 0.5);
	}

	private void assertDecodesTone(int decoderType, String file, int sampleRate, int channels,
			double toneSeconds) throws IOException {
		// Two of every three junk bytes are set, giving the decoder 500 apparent starts before the
		// real file.
		byte[] junk = new byte[1500];
		for (int i = 0; i < junk.length; i += 3) {
			junk[i] = (byte) 0xFF;
			junk[i + 1] = (byte) 0xF1;
		}
		byte[] stream = concat(junk, read(file));
		Decoder decoder = new DecoderFactory().createDecoder(decoderType);
		assertTrue(decoder.init(-1, false));

		int chunk = 1000;
		int pos = 0;
		boolean prepared = false;
		// Each chunk counts as consumed whether or not prepare found a start in it, and the test
		// fails if the stream runs out first.
		while (!prepared) {
			assertTrue("no start found", pos < stream.length);
			int read = Math.min(chunk, stream.length - pos);
			prepared = decoder.prepare(Arrays.copyOfRange(stream, pos, pos + read), read);
			pos += read;
		}
		assertEquals(sampleRate, decoder.getSamplerate());
		assertEquals(channels, decoder.getChannelsCount());

		ByteArrayOutputStream pcm = new ByteArrayOutputStream();
		short[] samples = new short[decoder.getResultBufferSize()];
		while (true) {
			int read = 0;
			// A refill is fed only when the decoder asks; otherwise decode gets an empty input and
			// drains what it already holds, and the loop ends when a refill is asked for with no
			// bytes left.
			if (decoder.isNeedRefillBufferAfterLastDecode()) {
				read = Math.min(chunk, stream.length - pos);
				if (read == 0) {
					break;
				}
			}
			int filled = decoder.decode(Arrays.copyOfRange(stream, pos, pos + read), read, samples);
			pos += read;
			// A call with no input that produces no samples would repeat forever, so it fails
			// instead.
			assertFalse(filled == 0 && read == 0);
			// Stepping by the channel count keeps the first channel only, and >> 8 keeps each
			// sample's high byte, a range of -128 to 127.
			for (int i = 0; i < filled; i += channels) {
				pcm.write(samples[i] >> 8);
			}
		}
		decoder.release();

		// The whole tone at 440 Hz: count its swings from low to high in the first channel.
		byte[] wave = pcm.toByteArray();
		int swings = 0;
		boolean low = false;
		for (byte b : wave) {
			// ±32 on the high byte is about ±8192 on the 16-bit sample, so small wobbles near zero
			// never count as a swing.
			if (b < -32) {
				low = true;
			} else if (low && b > 32) {
				low = false;
				swings++;
			}
		}
		assertTrue(file + ": " + wave.length + " samples", wave.length >= sampleRate * toneSeconds);
		// The expected swings are 440 for one second of MP3 and 220 for half a second of AAC,
		// within 5 either way.
		assertEquals(file, 440 * toneSeconds, swings, 5);
	}

	private static byte[] read(String file) throws IOException {
		try (InputStream in = DecoderTest.class.getResourceAsStream(file)) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int read; (read = in.read(buffer)) > 0; ) {
				bytes.write(buffer, 0, read);
			}
			return bytes.toByteArray();
		}
	}

	private static byte[] concat(byte[] first, byte[] second) {
		byte[] both = Arrays.copyOf(first, first.length + second.length);
		System.arraycopy(second, 0, both, first.length, second.length);
		return both;
	}
}
