/*
 * Opens an audio source and serves reads from it. A string with ':' after its first character is
 * opened as a URL connection, and anything else as a local file. tryCreateStream retries until it
 * opens the source or the error count reaches maxErrors, spacing attempts at least
 * RECONNECTION_TIMEOUT ms apart. It records the Icy metadata interval and the content type from
 * the response headers. When the tester service enables saving, reads go through an
 * AudioSaverStream that wraps the stream. nowErrors only grows, so maxErrors bounds failures over
 * the provider's whole life.
 */
package com.mirabex.media.utils;

import android.content.Context;

import com.mirabex.media.AudioSaverStream;
import com.axhive.logging.LogFactory;
import com.axhive.utils.TesterServiceAccessor;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class NetworkStreamProvider implements ReconnectingStreamProvider {

	private static final boolean DEBUG = false;
	private static final boolean SET_EMPTY_USER_AGENT = false;
	private static final boolean SET_TK5_USER_AGENT = false;
	/**
	 * Connect and read timeout in milliseconds.
	 */
	private static final int CONNECTION_TIMEOUT = 10000;
	/**
	 * Minimum milliseconds from the start of one attempt to the start of the next.
	 */
	private static final int RECONNECTION_TIMEOUT = 2000;

	private int nowErrors;
	private int maxErrors;
	private String url;
	private int metaDataOffset;
	private int reconnections;
	private String contentType;
	private InputStream stream = null;
	private Context context;

	private Object contentTypeLocker = new Object();
	private boolean saveStream;
	private AudioSaverStream saverStream = null;

	public NetworkStreamProvider(String url, int maxErrors, Context context) {
		this.url = url;
		this.maxErrors = maxErrors;
		this.context = context;
		metaDataOffset = 0;
		nowErrors = 0;
		reconnections = 0;
	}

	@Override
	public boolean tryCreateStream() {
		boolean completed = false;
		boolean result = false;
		while (!completed) {
			long timeOf = Calendar.getInstance().getTimeInMillis();
			try {
				// A scheme prefix such as "http:" puts ':' past index 0; a string without one is
				// treated as a file path.
				if (url.indexOf(':') > 0) {
					LogFactory.get().i(NetworkStreamProvider.class, "before opening stream");
					URL nUrl = new URL(url);
					URLConnection cn = nUrl.openConnection();
					// Asks an Icy server to interleave metadata; the server reports the number of
					// audio bytes between metadata blocks in icy-metaint.
					cn.addRequestProperty("Icy-MetaData", "1");
					cn.setConnectTimeout(CONNECTION_TIMEOUT);
					cn.setReadTimeout(CONNECTION_TIMEOUT);
					cn.connect();
					Map<String, List<String>> m = cn.getHeaderFields();

					int metaOffset = 0;
					if (m != null) {
						if (m.containsKey("icy-metaint")) {
							metaOffset = Integer.parseInt(m
									.get("icy-metaint").get(0));
						}
					}
					setMetaDataOffset(metaOffset);

					String conetentType = cn.getContentType();
					if (conetentType == null) {
						conetentType = "UnknownContentType";
					}
					setContentType(conetentType);

					stream = cn.getInputStream();
				} else {
					stream = new FileInputStream(url);
				}
				completed = true;
				result = true;
				// Counts every successful open, including the first one.
				reconnections += 1;
				LogFactory.get().i(NetworkStreamProvider.class,
						"Connected to stream success. Metadata offset : "
								+ metaDataOffset + ", "
								+ "Content type : " + contentType + ", "
								+ "url :" + url);

				// Saving is decided per connection; an earlier saver is closed before the new
				// stream is wrapped.
				saveStream = TesterServiceAccessor.get().isSaveStreamEnabled();
				if (saveStream) {
					if (saverStream != null) {
						saverStream.close();
					}
					saverStream = new AudioSaverStream(stream, context, url,
							getMetaDataOffset());
				}

			} catch (IOException e) {
				LogFactory.get().e(NetworkReconectingStream.class,
						"Can`t connect to url=" + url, e);
				stream = null;
				nowErrors += 1;
				// Example: with maxErrors 3, the third failure across all calls ends the retries
				// with false.
				if (nowErrors >= maxErrors) {
					completed = true;
					result = false;
					LogFactory.get().i(NetworkStreamProvider.class, "too many errors");
				} else {
					LogFactory.get().i(NetworkStreamProvider.class, "reconnecting");
					long nowTime = Calendar.getInstance().getTimeInMillis();
					long deltaTime = nowTime - timeOf;
					// Example: an attempt that failed after 500 ms sleeps 1500 ms more; one that
					// ran into the 10 s timeout retries at once.
					if (deltaTime < RECONNECTION_TIMEOUT) {
						long timeToSleep = RECONNECTION_TIMEOUT - deltaTime;
						try {
							Thread.sleep(timeToSleep);
						} catch (InterruptedException ex) {
							LogFactory.get().e(NetworkReconectingStream.class,
									"Interrupted while reconnecting", ex);
							// An interrupt ends the retries and reports failure.
							completed = true;
							result = false;
						}
					}
				}
			}
		}
		return result;
	}

	@Override
	public synchronized int read(byte[] buffer, int offset, int lenght)
			throws IOException {
		int l = 0;
		// The source depends on the saveStream value set by the latest successful open.
		if (saveStream) {
			l = saverStream.read(buffer, offset, lenght);
		} else {
			l = stream.read(buffer, offset, lenght);
		}
		return l;
	}

	@Override
	public synchronized void closeStream() throws IOException {
		if (saveStream && saverStream != null) {
			saverStream.close();
			saverStream = null;
		}
		if (stream != null) {
			stream.close();
		}
	}

	@Override
	public void clearStream() {
		// Drops the reference without closing it; NetworkReconectingStream calls closeStream()
		// first.
		stream = null;
	}

	@Override
	public boolean isStreamClear() {
		return stream == null;
	}

	@Override
	public int getMetaDataOffset() {
		return metaDataOffset;
	}

	private void setMetaDataOffset(int metaDataOffset) {
		this.metaDataOffset = metaDataOffset;
	}

	@Override
	public int getReconnectionsCount() {
		return reconnections;
	}

	@Override
	public String getContentType() {
		// The content type is written by the connecting thread and may be read by others, so both
		// sides use the same lock.
		synchronized (contentTypeLocker) {
			return contentType;
		}
	}

	public void setContentType(String contentType) {
		synchronized (contentTypeLocker) {
			this.contentType = contentType;
		}
	}
}
