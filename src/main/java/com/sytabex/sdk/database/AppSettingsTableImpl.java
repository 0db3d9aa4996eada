/*
 * Keeps one app-settings row in the database, and get never returns null. A missing row or a
 * failed query is replaced by defaults, which are written back so later reads find them. save
 * always empties the table before inserting.
 */
package com.sytabex.sdk.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public final class AppSettingsTableImpl implements AppSettingsTable {

  private FreckleDatabase db;

  @Inject public AppSettingsTableImpl(FreckleDatabase database) { db = database; }

  @Override public synchronized AppSettingsDao get() {
    Dao<AppSettingsDao, String> dao = db.getAppSettingsDao();
    AppSettingsDao result = null;

    try {
      result = dao.queryBuilder().queryForFirst();

      // An empty table, as on first run, yields UNSET, UNSET and unknown.
      if (result == null) {
        result = this.getDefaultAppSettingsDao();
      }
    } catch (Exception e) {
      e.printStackTrace();
      result = this.getDefaultAppSettingsDao();
    }

    return result;
  }

  /**
   * This method is not synchronized itself, but the save it calls is. When it is reached from get,
   * the lock is already held and is re-entered. Calling it directly overwrites any stored settings
   * with the defaults.
   */
  @Override public AppSettingsDao getDefaultAppSettingsDao() {
    AppSettingsDao defaults = new AppSettingsDao("UNSET", "UNSET", "unknown");
    this.save(defaults);
    return defaults;
  }

  @Override public synchronized void save(AppSettingsDao config) {
    Dao<AppSettingsDao, String> dao = db.getAppSettingsDao();
    truncateTable();
    saveConfig(config, dao);
  }

  private void saveConfig(AppSettingsDao config, Dao<AppSettingsDao, String> dao) {
    try {
      dao.create(config);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void truncateTable() {
    try {
      TableUtils.clearTable(db.getConnectionSource(), AppSettingsDao.class);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
