/*
 * Wraps an input stream so that every array read also writes the same bytes to a new file. The
 * file is named with the current time and the metadata interval. The caller reads as usual and
 * must close this stream to close the file.
 */
package com.mirabex.media;

import android.content.Context;

import com.axhive.logging.LogFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Passes the network stream through and keeps a copy of every byte read in a file of the app's
 * files dir, so that a tester can look at what a station sent. The copy still holds the metadata
 * blocks; their interval is in the file name.
 */
public class AudioSaverStream extends FilterInputStream {
	private final OutputStream copy;

	public AudioSaverStream(InputStream stream, Context context, String url, int metaDataOffset)
			throws IOException {
		super(stream);
		// The millisecond timestamp gives each opened stream its own file; for example, metaint
		// 16000 ends the name in -metaint16000.bin.
		File file = new File(context.getFilesDir(), "stream-" + System.currentTimeMillis()
				+ "-metaint" + metaDataOffset + ".bin");
		// If the file can't be created, the IOException leaves the constructor and no stream is
		// built.
		copy = new FileOutputStream(file);
		LogFactory.get().i(AudioSaverStream.class, "saving " + url + " to " + file);
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException {
		int read = super.read(buffer, offset, length);
		// End of stream (-1) and empty reads write nothing; only the bytes this read filled, from
		// offset on, are copied.
		if (read > 0) {
			copy.write(buffer, offset, read);
		}
		return read;
	}

	/**
	 * Closes the copy only; the network stream is closed by its owner.
	 */
	@Override
	public void close() throws IOException {
		copy.close();
	}
}
