/*
 * Stores the list of beacon UUIDs and exposes it reactively. save replaces the whole table with
 * the given strings, one row each. observeUuids returns an Observable that reads every row each
 * time it is subscribed.
 */
package com.sytabex.sdk.database;

import com.sytabex.sdk.log.Logger;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.table.TableUtils;

import java.util.List;

import javax.inject.Inject;

import rx.Observable;
import rx.Subscriber;

public class BeaconUuidTable {

  private final String TAG = "BeaconUuidTable";

  private FreckleDatabase db;
  private Logger log;






  @Inject public BeaconUuidTable(FreckleDatabase database, Logger l) {
    db = database;
    log = l;
  }








  /**
   * The lock covers only building the Observable. The query itself runs later, on the subscribing
   * thread, without the lock.
   */
  public synchronized Observable<List<BeaconUUID>> observeUuids() {
    return Observable.create(new Observable.OnSubscribe<List<BeaconUUID>>() {
      @Override public void call(Subscriber<? super List<BeaconUUID>> subscriber) {
        try {
          Dao<BeaconUUID, String> dao = db.getBeaconsDao();
          List<BeaconUUID> uuid_list = dao.queryForAll();

          // An empty table emits no list, only completion, so subscribers see zero onNext calls
          // rather than an empty list.
          if ((uuid_list != null) && (!uuid_list.isEmpty())) {
            subscriber.onNext(uuid_list);
          }

          subscriber.onCompleted();
        } catch (Exception e) {
          // Query errors are logged and passed to onError, which ends the stream.
          log.e(TAG, e, "observeUuids", "call", "catch");
          subscriber.onError(e);
        }
      }
    });
  }






  /**
   * uuids must not be null, and the table is cleared before the loop starts. A failed insert is
   * printed and skipped, so the table may hold fewer rows than the list.
   */
  public synchronized void save(List<String> uuids) {
    Dao<BeaconUUID, String> dao = db.getBeaconsDao();
    truncateTable();

    for (String uuid : uuids) {
      saveUUID(new BeaconUUID(uuid), dao);
    }
  }

  private void saveUUID(BeaconUUID uuid, Dao<BeaconUUID, String> dao) {
    try {
      dao.create(uuid);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void truncateTable() {
    try {
      TableUtils.clearTable(db.getConnectionSource(), BeaconUUID.class);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
