/*
 * Guards its single counter with the object's monitor. acquire waits until the permit is there and
 * takes it; release sets the permit to one and wakes every waiter, and only one of them gets
 * through.
 */
package com.mirabex.media.utils;

/**
 * A semaphore that holds at most one permit: releases made while the permit is free are not
 * counted, so many releases let one acquire through, as a signal does.
 */
public class OneReleaseSemaphore {
	private int permits;

	public OneReleaseSemaphore(int permits) {
		this.permits = Math.min(permits, 1);
	}

	public synchronized void acquire() throws InterruptedException {
		while (permits == 0) {
			wait();
		}
		permits = 0;
	}

	public synchronized void release() {
		permits = 1;
		notifyAll();
	}

	public synchronized int availablePermits() {
		return permits;
	}
}
