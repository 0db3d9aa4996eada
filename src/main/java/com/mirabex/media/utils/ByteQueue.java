/*
 * Tracks its contents as head plus count, with no stored tail. The tail is derived from them, and
 * each copy is split in two where it wraps past the end of the array.
 */
package com.mirabex.media.utils;

/**
 * Fixed-size ring of bytes: write appends at the tail as far as there is room, read takes from the
 * head. Not synchronized; StreamBuffering locks it.
 */
public class ByteQueue {
	private final byte[] data;
	private int head = 0;
	private int count = 0;

	public ByteQueue(int size) {
		data = new byte[size];
	}

	public int getSize() {
		return data.length;
	}

	/**
	 * Bytes stored, the same as available().
	 */
	public int getElementCount() {
		return count;
	}

	/**
	 * Bytes that read can take.
	 */
	public int available() {
		return count;
	}

	/**
	 * Appends at most length bytes and returns how many fitted.
	 */
	public int write(byte[] buf, int offset, int length) {
		// Bytes beyond the free room are not taken. For example, with size 8, head 6 and count 1,
		// writing 4 gives tail 7: one byte goes at 7 and three at 0 to 2.
		int toWrite = Math.min(length, data.length - count);
		int tail = (head + count) % data.length;
		int first = Math.min(toWrite, data.length - tail);
		System.arraycopy(buf, offset, data, tail, first);
		System.arraycopy(buf, offset + first, data, 0, toWrite - first);
		count += toWrite;
		return toWrite;
	}

	/**
	 * Takes at most length bytes into buf and returns how many were taken.
	 */
	public int read(byte[] buf, int offset, int length) {
		// Reading from an empty queue copies nothing and returns 0; head wraps by modulo.
		int toRead = Math.min(length, count);
		int first = Math.min(toRead, data.length - head);
		System.arraycopy(data, head, buf, offset, first);
		System.arraycopy(data, 0, buf, offset + first, toRead - first);
		head = (head + toRead) % data.length;
		count -= toRead;
		return toRead;
	}
}
