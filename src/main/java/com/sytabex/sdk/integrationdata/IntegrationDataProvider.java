/*
 * Storage contract for string key/value integration data, read back as a map or a pair list and
 * saved from a map.
 */
package com.sytabex.sdk.integrationdata;

import com.sytabex.sdk.database.IntegrationDataPair;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface IntegrationDataProvider {

    HashMap<String, String> getMap();
    List<IntegrationDataPair> get();
    void save(final Map<String, String> integrationData);

}
