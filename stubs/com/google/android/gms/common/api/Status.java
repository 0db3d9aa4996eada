// Stand-in for Google Play services' Status: the result of a call to a service.
package com.google.android.gms.common.api;

public final class Status {

    private final String message;

    public Status(String message) {
        this.message = message;
    }

    public String getStatusMessage() {
        return message;
    }
}
