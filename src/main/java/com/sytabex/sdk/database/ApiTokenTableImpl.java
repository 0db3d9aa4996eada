/*
 * Stores a single API token row in the database. save empties the apiToken table and then inserts
 * the new row. get returns the first row, or null when the table is empty or the query fails.
 */
package com.sytabex.sdk.database;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton public final class ApiTokenTableImpl implements ApiTokenTable {

  private FreckleDatabase db;

  @Inject public ApiTokenTableImpl(FreckleDatabase database) {
    db = database;
  }

  @Override public synchronized ApiTokenDao get() {
    Dao<ApiTokenDao, String> dao = db.getApiTokenDao();
    ApiTokenDao result = null;

    // Errors are printed, not thrown, so callers see null rather than an exception.
    try {
      result = dao.queryBuilder().queryForFirst();
    } catch (Exception e) {
      e.printStackTrace();
    }

    return result;
  }

  @Override public synchronized void save(ApiTokenDao token) {
    Dao<ApiTokenDao, String> dao = db.getApiTokenDao();
    // Clearing first keeps at most one row. If the insert then fails, the table is left empty and
    // get returns null.
    truncateTable();
    saveToken(token, dao);
  }

  private void saveToken(ApiTokenDao config, Dao<ApiTokenDao, String> dao) {
    try {
      dao.create(config);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void truncateTable() {
    try {
      TableUtils.clearTable(db.getConnectionSource(), ApiTokenDao.class);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
