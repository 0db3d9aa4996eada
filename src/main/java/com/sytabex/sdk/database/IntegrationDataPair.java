/*
 * Maps one row of the integration_data table to a string key and value, which ORMLite reads and
 * writes through the annotated public fields; the Map.Entry constructor copies only the key and
 * value.
 */
package com.sytabex.sdk.database;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Map;

/**
 * The object mapping for the integration_data table.
 */

@DatabaseTable(tableName = "integration_data")
public final class IntegrationDataPair {

    /**
     * Primary key column; the Map.Entry constructor leaves it null.
     */
    @DatabaseField(id = true)
    public String id;

    @DatabaseField
    public String key;

    @DatabaseField
    public String value;

    public IntegrationDataPair() {
    }

    public IntegrationDataPair(Map.Entry<String, String> data) {
        key = data.getKey();
        value = data.getValue();
    }

    @Override
    public String toString() {
        return "IntegrationDataPair{" +
                "key='" + key + '\'' +
                ", value='" + value + '\'' +
                '}';
    }
}
