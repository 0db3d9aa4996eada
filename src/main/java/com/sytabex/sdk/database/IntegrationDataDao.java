/*
 * Reads and replaces key/value integration data kept in the database, acting as an
 * IntegrationDataProvider. get returns all rows as IntegrationDataPair objects, and getMap folds
 * those rows into a HashMap. save replaces the table's contents with a given map.
 */
package com.sytabex.sdk.database;

import com.sytabex.sdk.integrationdata.IntegrationDataProvider;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class IntegrationDataDao implements IntegrationDataProvider {

  private FreckleDatabase db;

  public IntegrationDataDao(FreckleDatabase database) {
    db = database;
  }

  @Override public synchronized List<IntegrationDataPair> get() {
    Dao<IntegrationDataPair, String> dao = db.getIntegrationData();
    List<IntegrationDataPair> list = null;

    try {
      // A query failure is printed and null is returned, so callers must handle null as well as an
      // empty list.
      list = dao.queryForAll();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return list;
  }

  /**
   * Returns null, not an empty map, when there are no rows or the query failed. If two rows share
   * a key, the later one in query order overwrites the earlier, so rows a=1 then a=2 leave a=2 in
   * the map. The method is not synchronized itself, and the lock is held only inside get.
   */
  @Override public HashMap<String, String> getMap() {
    List<IntegrationDataPair> data = this.get();
    HashMap<String, String> map = null;

    if ((data != null) && (!data.isEmpty())) {
      map = new HashMap<>(data.size());
      for (IntegrationDataPair pair : data) {
        map.put(pair.key, pair.value);
      }
    }

    return map;
  }

  /**
   * The map must not be null. The table is emptied first, so saving an empty map leaves no rows,
   * and inserts that fail are printed and skipped.
   */
  @Override public synchronized void save(Map<String, String> integration_data) {
    Dao<IntegrationDataPair, String> dao = db.getIntegrationData();
    this.truncateTable();

    for (Map.Entry<String, String> stringStringEntry : integration_data.entrySet()) {
      saveData(new IntegrationDataPair(stringStringEntry), dao);
    }
  }

  private void saveData(IntegrationDataPair data, Dao<IntegrationDataPair, String> dao) {
    try {
      dao.create(data);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void truncateTable() {
    try {
      TableUtils.clearTable(db.getConnectionSource(), IntegrationDataPair.class);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
