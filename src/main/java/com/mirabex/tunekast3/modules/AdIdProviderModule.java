/*
 * Supplies the identifier that AdIdProviderHelper reads. A background thread fetches either the
 * device's ANDROID_ID or the Google advertising id, depending on the store given at
 * initialization, and caches it. Reads and the cache write share this object's lock.
 */
package com.mirabex.tunekast3.modules;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.mirabex.tunekast3.utils.HandlerWrapper;
import com.axhive.logging.LogFactory;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

public class AdIdProviderModule extends ApplicationModule implements AdIdProviderHelper.AdIdProviderExtention {
  /**
   * Stays null until the first update finishes, so getAdId returns null before then.
   */
  private String cachedAdId;
  private String store = "";

  @Override
  public void initialize(Object... params) {
    store = (String) params[0]; // first param should be a "store" - name of store where we will fetch a ad identifier
  }

  @Override
  public String getAdId(Context context) {
    synchronized (this) {
      return cachedAdId;
    }
  }

  @Override
  public void requestAdId(final HandlerWrapper handler, final Runnable onComplete, final Context context) {
    // The fetch runs on its own thread because the Google advertising id call blocks. The callback
    // is posted only when both handler and callback are given; onResume passes neither.
    Thread updateThread = new Thread(new Runnable() {
      @Override
      public void run() {
        updateId(context);
        if (handler != null && onComplete != null) {
          handler.post(onComplete);
        }
      }
    }, "UpdateAdIdThread");
    updateThread.start();
  }

  private void updateId(Context context) {
    String adId;
    // Any store other than google (case-insensitive), including an empty one, uses ANDROID_ID. The
    // id becomes an empty string when limit ad tracking is on, when no info is returned, or when
    // any call fails.
    if (TextUtils.isEmpty(store) || !"google".equalsIgnoreCase(store)) {
      try {
        adId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
      } catch (Exception e) {
        LogFactory.get().e(AdIdProviderModule.class, "Fail to get device id", e);
        adId = "";
      }
    } else {
      try {
        AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
        if (adInfo != null) {
          boolean isLAT = adInfo.isLimitAdTrackingEnabled();
          if (!isLAT) {
            adId = adInfo.getId();
          } else {
            adId = "";
          }
        } else {
          adId = "";
        }
      } catch (Exception e) {
        LogFactory.get().e(AdIdProviderModule.class, "Fail to get Google Play Service AdId", e);
        adId = "";
      }
    }
    synchronized (this) {
      cachedAdId = adId;
    }
  }

  @Override
  public void onResume(Context context) {
    requestAdId(null, null, context);
  }
}
