/*
 * Holds the configuration service's reply: a base URL, an expiry in seconds and a service status
 * string. The getters return the stored values unchanged, with no unit conversion on the expiry.
 */
package com.sytabex.sdk.webapi.config.model;

public class ConfigResponse {

    private String api_base_url;
    private long expiry_seconds;
    private String service_status;

    public ConfigResponse(String api_base_url, long expiry_seconds, String service_status) {
        this.api_base_url = api_base_url;
        this.expiry_seconds = expiry_seconds;
        this.service_status = service_status;
    }

    public String getApiBaseUrl() {
        return api_base_url;
    }

    public long getExpiry_seconds() {
        return expiry_seconds;
    }

    public String getServiceStatus() {
        return service_status;
    }

    /**
     * True unless the status equals exactly "off": null, "OFF" and "on" all give true, because the
     * literal is the receiver and equals is case-sensitive.
     */
    public boolean isServiceStatusOn() {
        return !"off".equals(service_status);
    }

    @Override
    public String toString() {
        return "ConfigResponse{" +
                "api_base_url='" + api_base_url + '\'' +
                ", service_status='" + service_status + '\'' +
                ", expiry_seconds=" + expiry_seconds +
                '}';
    }
}
