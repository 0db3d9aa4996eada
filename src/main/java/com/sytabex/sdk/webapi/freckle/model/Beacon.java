/*
 * Describes either a beacon identified by uuid, major and minor, or a location entry identified by
 * uuid alone, and the type field tells the two apart. The AltBeacon constructor copies the three
 * identifiers from a detected beacon. Near-proximity data is set only through
 * setNearProximity_metres.
 */
package com.sytabex.sdk.webapi.freckle.model;

public final class Beacon {
    /**
     * Same text as TYPE_BEACON; the two id-based constructors use this constant.
     */
    public static final String TYPE = "beacon";

    public static final String TYPE_BEACON = "beacon";
    public static final String TYPE_LOCATION = "location";

    String uuid;
    Integer major;
    Integer minor;

    boolean near_proximity_enabled;
    Integer near_proximity_metres;
    String type;

    public Beacon() {
    }

    public Beacon(String uuid, int major, int minor) {
        this.uuid = uuid;
        this.major = major;
        this.minor = minor;
        this.type = TYPE;
    }

    public Beacon(org.altbeacon.beacon.Beacon beacon) {
        this.uuid = beacon.getId1().toString();
        this.major = beacon.getId2().toInt();
        this.minor = beacon.getId3().toInt();
        this.type = TYPE;
    }

    public Beacon(String uuid) {
        this.uuid = uuid;
        this.type = TYPE_LOCATION;
    }

    public String getUuid() {
        return uuid;
    }

    /**
     * Unboxes the Integer field, so major must already be set, as the two id-based constructors
     * do; getMinor and getNearProximity_metres have the same rule.
     */
    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public boolean isNearProximityEnabled() {
        return near_proximity_enabled;
    }

    public int getNearProximity_metres() {
        return near_proximity_metres;
    }

    /**
     * Setting a distance also sets near_proximity_enabled to true.
     */
    public void setNearProximity_metres(int metres) {
        this.near_proximity_enabled = true;
        this.near_proximity_metres = metres;
    }

    @Override
    public String toString() {
        return "Beacon{" +
                "uuid='" + uuid + '\'' +
                ", major=" + major +
                ", minor=" + minor +
                ", near_proximity_enabled=" + near_proximity_enabled +
                ", near_proximity_metres=" + near_proximity_metres +
                ", type='" + type + '\'' +
                '}';
    }
}
