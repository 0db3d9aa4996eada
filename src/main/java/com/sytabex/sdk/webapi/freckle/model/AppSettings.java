/*
 * Records the location and notification opt-in states, a service status string and a fresh-install
 * flag. The constructor turns a null opt-in into OPT_IN_UNSET, but the two setters store whatever
 * they are given. equals and hashCode both use all four fields, so two settings are equal only
 * when every field matches.
 */
package com.sytabex.sdk.webapi.freckle.model;

public final class AppSettings {

    /**
     * Default opt-in value, which the constructor uses whenever an opt-in argument is null.
     */
    public static final String OPT_IN_UNSET = "UNSET";
    public static final String OPT_IN_ALLOWED = "ALLOWED";
    public static final String OPT_IN_DENIED = "DENIED";

    private String notification_opt_in;
    private String location_opt_in;
    
    private String service_status;
    
    private boolean fresh_install;

    /**
     * The arguments come in the order location then notification, which differs from the field
     * order; service_status is stored as given, with no default.
     */
    public AppSettings(String location_opt_in, String notification_opt_in, String service_status, boolean fresh_install) {
        if (location_opt_in == null) {
            location_opt_in = OPT_IN_UNSET;
        }
        this.location_opt_in = location_opt_in;
        if (notification_opt_in == null) {
            notification_opt_in = OPT_IN_UNSET;
        }
        this.notification_opt_in = notification_opt_in;
        this.service_status = service_status;
        this.fresh_install = fresh_install;
    }

    public void setLocationOptIn(String location_opt_in) {
        this.location_opt_in = location_opt_in;
    }

    public String getLocationOptIn() {
        return this.location_opt_in;
    }

    public void setNotificationOptIn(String notification_opt_in) {
        this.notification_opt_in = notification_opt_in;
    }

    public boolean isFreshInstall() {
        return fresh_install;
    }
    
    public String getNotificationOptIn() {
        return this.notification_opt_in;
    }

    public String getServiceStatus() {
        return service_status;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AppSettings that = (AppSettings) o;

        // Calls equals on each string field, so service_status and both opt-ins must be non-null;
        // the constructor ensures this only for the opt-ins.
        return fresh_install == that.fresh_install && service_status.equals(that.service_status) &&
            notification_opt_in.equals(that.notification_opt_in) && location_opt_in.equals(that.location_opt_in);
    }

    @Override
    public int hashCode() {
        // Uses the usual 31-multiplier hash over the same four fields, with fresh_install adding 1
        // when true and 0 when false.
        int result = notification_opt_in.hashCode();
        result = 31 * result + location_opt_in.hashCode();
        result = 31 * result + service_status.hashCode();
        result = 31 * result + (fresh_install ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AppSettings{" +
            "notification_opt_in='" + notification_opt_in + '\'' +
            ", location_opt_in='" + location_opt_in + '\'' +
            ", service_status='" + service_status + '\'' +
            ", fresh_install=" + fresh_install
            + '}';
    }
}
