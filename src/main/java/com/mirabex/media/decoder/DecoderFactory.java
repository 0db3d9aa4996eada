/*
 * Maps decoder type numbers to the two Decoder subclasses; any other number throws
 * IllegalArgumentException.
 */
package com.mirabex.media.decoder;

/**
 * Makes a decoder for the decoder type that StreamPlayer picks from the stream's content type:
 * 1 and 3 are AAC (the native engine once had two AAC decoders), 2 is MP3.
 */
public class DecoderFactory {

	public Decoder createDecoder(int decoderType) {
		switch (decoderType) {
			case 1:
			case 3:
				return new AacDecoder();
			case 2:
				return new Mp3Decoder();
			default:
				throw new IllegalArgumentException("unknown decoder type = " + decoderType);
		}
	}
}
