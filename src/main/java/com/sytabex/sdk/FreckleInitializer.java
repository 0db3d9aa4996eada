/*
 * Lifecycle contract: init with a beacon consumer, forward service connection, then teardown.
 */
package com.sytabex.sdk;

import org.altbeacon.beacon.BeaconConsumer;

public interface FreckleInitializer {
	void init(BeaconConsumer beacon_consumer);
	void onBeaconServiceConnect();
	void teardown();
}
