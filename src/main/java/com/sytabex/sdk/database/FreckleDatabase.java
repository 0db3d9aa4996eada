/*
 * Opens the SDK's SQLite database through ORMLite and hands out DAOs for its four tables. Android
 * calls onCreate for a new file and onUpgrade when the stored version is lower than
 * DATABASE_VERSION, and both build the same four tables. Each DAO getter creates its DAO on first
 * use and caches it in a field. The table classes in this package fetch their DAO from here on
 * every call.
 */
package com.sytabex.sdk.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class FreckleDatabase extends OrmLiteSqliteOpenHelper {

  private static final String DATABASE_NAME = "FreckleDatabase.db";

  private static final int VERSION_1_5 = 1;
  private static final int VERSION_2_0 = 3;
  /**
   * Raising this value makes existing installs run onUpgrade when the database is next opened,
   * which discards all stored rows.
   */
  private static final int DATABASE_VERSION = VERSION_2_0;

  private Dao<AppSettingsDao, String> app_settings_dao;
  private Dao<IntegrationDataPair, String> freckle_data_dao;
  private Dao<BeaconUUID, String> beacons_dao;
  private Dao<ApiTokenDao, String> api_token_dao;

  @Inject public FreckleDatabase(Context context) {
    super(context, DATABASE_NAME, null, DATABASE_VERSION);
  }

  @Override
  public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
    // Tables are created in order. An SQLException at one table is printed, and the tables after
    // it are left uncreated.
    try {
      TableUtils.createTable(connectionSource, AppSettingsDao.class);
      TableUtils.createTable(connectionSource, IntegrationDataPair.class);
      TableUtils.createTable(connectionSource, BeaconUUID.class);
      TableUtils.createTable(connectionSource, ApiTokenDao.class);
    } catch (SQLException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion,
      int newVersion) {

    // oldVersion is ignored. Every upgrade drops all four tables with errors ignored, so a missing
    // table does not abort the upgrade, and then recreates them empty.
    try {
      TableUtils.dropTable(connectionSource, AppSettingsDao.class, true);
      TableUtils.dropTable(connectionSource, IntegrationDataPair.class, true);
      TableUtils.dropTable(connectionSource, BeaconUUID.class, true);
      TableUtils.dropTable(connectionSource, ApiTokenDao.class, true);

      TableUtils.createTable(connectionSource, AppSettingsDao.class);
      TableUtils.createTable(connectionSource, IntegrationDataPair.class);
      TableUtils.createTable(connectionSource, BeaconUUID.class);
      TableUtils.createTable(connectionSource, ApiTokenDao.class);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * If getDao throws, here or in the three getters below, the error is printed and null is
   * returned. The field stays null, so the next call tries again.
   */
  public Dao<AppSettingsDao, String> getAppSettingsDao() {

    try {
      if (app_settings_dao == null) {
        app_settings_dao = getDao(AppSettingsDao.class);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return app_settings_dao;
  }

  public Dao<IntegrationDataPair, String> getIntegrationData() {
    try {
      if (freckle_data_dao == null) {
        freckle_data_dao = getDao(IntegrationDataPair.class);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return freckle_data_dao;
  }

  public Dao<BeaconUUID, String> getBeaconsDao() {
    try {
      if (beacons_dao == null) {
        beacons_dao = getDao(BeaconUUID.class);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return beacons_dao;
  }

  public Dao<ApiTokenDao, String> getApiTokenDao() {
    try {
      if (api_token_dao == null) {
        api_token_dao = getDao(ApiTokenDao.class);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }

    return api_token_dao;
  }
}
