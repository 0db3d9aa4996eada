/*
 * Unchecked exception that carries only a message and no cause.
 */
package com.sytabex.sdk.beacon.alt;

public class BeaconRefreshError extends RuntimeException {
	public BeaconRefreshError(String message) {
		super(message);
	}
}
