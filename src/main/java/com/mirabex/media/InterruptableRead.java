/*
 * Wraps a blocking read so that an interrupt of the calling thread turns into
 * InterruptedException, checked right before and right after the read.
 */
package com.mirabex.media;

/**
 * One read that an interrupt of the reading thread cancels: an interrupt that came before the read
 * or during it ends get() with InterruptedException instead of its result.
 *
 * @param <T> result of the read
 * @param <E> exception the read may throw
 */
public abstract class InterruptableRead<T, E extends Exception> {

	protected abstract T read() throws E;

	public T get() throws E, InterruptedException {
		// Thread.interrupted() clears the flag, so the thrown exception takes its place; a result
		// read before an interrupt is dropped.
		if (Thread.interrupted()) {
			throw new InterruptedException();
		}
		T result = read();
		if (Thread.interrupted()) {
			throw new InterruptedException();
		}
		return result;
	}
}
