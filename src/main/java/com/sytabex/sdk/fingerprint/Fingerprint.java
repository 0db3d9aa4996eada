/*
 * Holds the seven device details that FingerprintProviderImpl collects. The constructor sets them
 * once and the getters read them back. There are no setters, but other classes in this package can
 * still write the fields directly.
 */
package com.sytabex.sdk.fingerprint;

public class Fingerprint {

    /**
     * Any of these may be null; for example, user_agent comes from the http.agent system property,
     * which may be unset.
     */
    String model;
    String user_agent;
    String browser;
    String carrier;
    String time_zone;
    String screen_resolution;
    String device_fingerprint;


    public Fingerprint(String model, String user_agent, String browser, String carrier, String time_zone, String screen_resolution, String device_fingerprint) {
        this.model = model;
        this.user_agent = user_agent;
        this.browser = browser;
        this.carrier = carrier;
        this.time_zone = time_zone;
        this.screen_resolution = screen_resolution;
        this.device_fingerprint = device_fingerprint;
    }

    public String getModel() {
        return model;
    }

    public String getUser_agent() {
        return user_agent;
    }

    public String getBrowser() {
        return browser;
    }

    public String getCarrier() {
        return carrier;
    }

    public String getTime_zone() {
        return time_zone;
    }

    public String getScreen_resolution() {
        return screen_resolution;
    }

    public String getDevice_fingerprint() {
        return device_fingerprint;
    }

    @Override
    public String toString() {
        // Each value is wrapped in single quotes, and a null value prints as 'null', so missing
        // details stay visible in logs.
        return "Fingerprint{" +
                "model='" + model + '\'' +
                ", user_agent='" + user_agent + '\'' +
                ", browser='" + browser + '\'' +
                ", carrier='" + carrier + '\'' +
                ", time_zone='" + time_zone + '\'' +
                ", screen_resolution='" + screen_resolution + '\'' +
                ", device_fingerprint='" + device_fingerprint + '\'' +
                '}';
    }
}
