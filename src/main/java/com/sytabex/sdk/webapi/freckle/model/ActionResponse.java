/*
 * Exposes a beacon and a campaign through getters only, because the package-private fields have no
 * setter or constructor here.
 */
package com.sytabex.sdk.webapi.freckle.model;

public class ActionResponse {

    Beacon beacon;
    Campaign campaign;

    public Beacon getBeacon() {
        return beacon;
    }

    public Campaign getCampaign() {
        return campaign;
    }

    @Override
    public String toString() {
        return "ActionResponse{" +
                "beacon=" + beacon +
                ", campaign=" + campaign +
                '}';
    }
}
