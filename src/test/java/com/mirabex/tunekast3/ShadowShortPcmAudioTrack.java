/*
 * Converts each short write into a byte write on the shadow and reports the count back in shorts.
 */
package com.mirabex.tunekast3;

import android.media.AudioTrack;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAudioTrack;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * The host's AudioTrack, as a device's is, for every run of the app under Robolectric (registered
 * in robolectric.properties). Robolectric's AudioTrack hears byte writes only; the engine's
 * WavePlayer writes shorts, which this passes on as the little-endian bytes that a device would play.
 */
@Implements(AudioTrack.class)
public class ShadowShortPcmAudioTrack extends ShadowAudioTrack {
	@Implementation
	protected int native_write_short(short[] data, int offset, int size, int format,
			boolean isBlocking) {
		// size shorts need size × 2 bytes, for example 1024 shorts become 2048 bytes, packed
		// little-endian.
		ByteBuffer bytes = ByteBuffer.allocate(size * 2).order(ByteOrder.LITTLE_ENDIAN);
		bytes.asShortBuffer().put(data, offset, size);
		int written = native_write_byte(bytes.array(), 0, size * 2, format, isBlocking);
		// A negative result is an error code and passes through; a byte count is halved back to
		// shorts, so 2048 becomes 1024.
		return written < 0 ? written : written / 2;
	}
}
