/*
 * Contract for a source that can be opened, read, closed and cleared, and that reports its
 * metadata offset, reconnection count and content type.
 */
package com.mirabex.media.utils;

import java.io.IOException;

public interface ReconnectingStreamProvider {
	public boolean tryCreateStream();

	public int read(byte[] buffer, int offset, int lenght) throws IOException;

	public void closeStream() throws IOException;
	
	public void clearStream();
	
	public boolean isStreamClear();

	public int getMetaDataOffset();

	public int getReconnectionsCount();

	public String getContentType();
}
