/*
 * Carries the body of the configuration request: integration data, device and app details,
 * location, ad-tracking preference, detected activity and a fingerprint. The constructor copies
 * each argument as given into a public field, with no checks, and toString prints all seven.
 */
package com.sytabex.sdk.webapi.config.model;

import com.sytabex.sdk.fingerprint.Fingerprint;
import com.sytabex.sdk.webapi.freckle.model.AppSettings;
import com.sytabex.sdk.webapi.model.Activity;
import com.sytabex.sdk.webapi.model.Location;

import java.util.Map;

public final class ConfigRequest {

    /**
     * Under Retrofit's default Gson converter, field names, underscores included, are the body
     * keys, so renaming a field changes the wire format.
     */
    public Map<String, String> integration_data;
    public DeviceInfo device_info;
    public AppSettings app_settings;

    public Location location;
    /**
     * Boxed, so it can be null, which is distinct from false.
     */
    public Boolean is_limit_ad_tracking_enabled;
    public Activity activity;

    public Fingerprint fingerprint;


    public ConfigRequest(
            Map<String, String> integration_data,
            DeviceInfo device_info,
            AppSettings app_settings,
            Location location,
            Boolean is_limit_ad_tracking_enabled,
            Activity activity,
            Fingerprint fingerprint
    ) {
        this.integration_data = integration_data;
        this.device_info = device_info;
        this.app_settings = app_settings;
        this.location = location;
        this.is_limit_ad_tracking_enabled = is_limit_ad_tracking_enabled;
        this.activity = activity;
        this.fingerprint = fingerprint;
    }

    @Override
    public String toString() {
        return "ConfigRequest{" +
                "integration_data=" + integration_data +
                ", device_info=" + device_info +
                ", app_settings=" + app_settings +
                ", location=" + location +
                ", is_limit_ad_tracking_enabled=" + is_limit_ad_tracking_enabled +
                ", activity=" + activity +
                ", fingerprint=" + fingerprint +
                '}';
    }
}
