// Stand-in for AdColony's availability listener: told when a zone gains or loses ads.
package com.jirbo.adcolony;

public interface AdColonyAdAvailabilityListener {

    void onAdColonyAdAvailabilityChange(boolean available, String zoneId);
}
