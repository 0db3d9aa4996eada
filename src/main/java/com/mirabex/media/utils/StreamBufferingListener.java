package com.mirabex.media.utils;

/**
 * Hears how far StreamBuffering has filled its buffer before playback can go on.
 */
public interface StreamBufferingListener {
	/**
	 * @param percent downloaded bytes against the bytes needed to start playing, in percent
	 */
	void onBuffering(int percent);
}
