/*
 * Contract for a stream whose reads return a packet type together with a byte count, so callers
 * can tell data from reconnects, errors and end of stream.
 */
package com.mirabex.media.utils;

import android.util.Pair;

import com.mirabex.media.utils.packets.PacketType;

import java.io.IOException;

public interface BasePacketInputStream {
	ReadResult read(byte[] buffer, int offset, int lenght);

	String getContentType() throws InterruptedException;

	void close() throws IOException;

	static class ReadResult extends Pair<PacketType, Integer> {
		public ReadResult(PacketType type, int readedBytes) {
			super(type, readedBytes);
		}

		public PacketType getPacketType() {
			return first;
		}

		/**
		 * A null count is reported as -1.
		 */
		public int getReadBytes() {
			return second == null ? -1 : second.intValue();
		}
	}
}
