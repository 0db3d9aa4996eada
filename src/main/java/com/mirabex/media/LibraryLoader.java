/*
 * Checks at run time that the Java decoder classes are on the class path and returns the result
 * with its cause.
 */
package com.mirabex.media;

import android.util.Pair;

/**
 * The audio engine once decoded in a native library. Its decoders are now Java ones on JLayer
 * (MP3) and JCodec (AAC), so no native library is loaded; the check tells whether those decoder
 * classes load instead.
 */
public class LibraryLoader {

	/**
	 * @return true and null when the decoders can be loaded, otherwise false and the cause
	 */
	public static Pair<Boolean, Throwable> testIsNativeLibraryLoaded() {
		try {
			// forName also initializes the class, so a failing static initializer counts as a
			// failure too.
			Class.forName("javazoom.jl.decoder.Decoder");
			Class.forName("org.jcodec.codecs.aac.AACDecoder");
			return new Pair<Boolean, Throwable>(true, null);
		} catch (Throwable e) {
			return new Pair<Boolean, Throwable>(false, e);
		}
	}
}
