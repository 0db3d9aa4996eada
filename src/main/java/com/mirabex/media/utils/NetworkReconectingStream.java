/*
 * Adapts a ReconnectingStreamProvider into packet reads. If the provider has no stream, it tries
 * to open one and returns a reconnected packet or a fatal packet. Otherwise it reads: a negative
 * count becomes an end-of-stream packet, and an IOException leads to close, clear and reconnect.
 * Every packet except data carries a byte count of 0, so callers check the type before using the
 * bytes.
 */
package com.mirabex.media.utils;

import com.mirabex.media.utils.packets.DataPacketType;
import com.mirabex.media.utils.packets.EndOfStreamPacketType;
import com.mirabex.media.utils.packets.FatalPacketType;
import com.mirabex.media.utils.packets.ReconnectedPacketType;
import com.axhive.logging.LogFactory;

import java.io.IOException;

public class NetworkReconectingStream implements BasePacketInputStream {

	public static final int PACKET_DATA = 0;
	public static final int PACKET_FATAL = 1;
	public static final int PACKET_RECONNECTED = 2;
	public static final int PACKET_END_OF_STREAM = 3;

	private ReconnectingStreamProvider netInterface;

	public NetworkReconectingStream(ReconnectingStreamProvider netInterface) {
		this.netInterface = netInterface;
	}

	@Override
	public ReadResult read(byte[] buffer, int offset, int lenght) {
		BasePacketInputStream.ReadResult result;
		// No stream is open, either on the first call or after a failed reconnect.
		if (netInterface.isStreamClear()) {
			if (!netInterface.tryCreateStream()) {
				FatalPacketType fatal = new FatalPacketType();
				fatal.message = "Can`t create stream";
				result = new BasePacketInputStream.ReadResult(fatal, 0);
			} else {
				ReconnectedPacketType reconnected = new ReconnectedPacketType();
				reconnected.metaDataOffset = getMetaDataOffset();
				reconnected.numberOfReconnections = netInterface
						.getReconnectionsCount();
				result = new BasePacketInputStream.ReadResult(reconnected, 0);
			}
		} else {
			try {
				int bytes = netInterface.read(buffer, offset, lenght);
				// A negative count from the provider means the input ended.
				if (bytes < 0) {
					result = new BasePacketInputStream.ReadResult(
							new EndOfStreamPacketType(), 0);
				} else {
					result = new BasePacketInputStream.ReadResult(
							new DataPacketType(), bytes);
				}
			} catch (IOException e) {
				LogFactory.get().w(NetworkReconectingStream.class,
						"Can't read from stream", e);
				try {
					netInterface.closeStream();
				} catch (IOException ioException) {
					LogFactory.get().w(NetworkReconectingStream.class,
							"Can't close stream", ioException);
					ioException.printStackTrace();
				}
				// Clearing the stream lets a failed reconnect leave the provider clear, so the
				// next read tries to create the stream again.
				netInterface.clearStream();
				if (!netInterface.tryCreateStream()) {
					FatalPacketType fatal = new FatalPacketType();
					fatal.message = "Can`t create stream";
					result = new BasePacketInputStream.ReadResult(fatal, 0);
				} else {
					ReconnectedPacketType reconnected = new ReconnectedPacketType();
					reconnected.metaDataOffset = getMetaDataOffset();
					result = new BasePacketInputStream.ReadResult(reconnected,
							0);
				}
			}

		}
		return result;
	}

	public int getMetaDataOffset() {
		return netInterface.getMetaDataOffset();
	}

	@Override
	public String getContentType() {
		return netInterface.getContentType();
	}

	@Override
	public void close() throws IOException {
		// Closes only when a stream is open.
		if (!netInterface.isStreamClear()) {
			netInterface.closeStream();
		}
	}
}
