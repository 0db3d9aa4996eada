/*
 * Polled by long reads such as ProbeModule.fill, which throws InterruptedException as soon as
 * either method returns true.
 */
package com.mirabex.media;

/**
 * Lets a long read or search ask its player whether it is stopping or has stopped.
 */
public interface StoppedState {
	boolean getStopped();

	boolean getStopping();
}
