/*
 * Connects comScore analytics to the module lifecycle. initialize configures the SDK from
 * positional parameters, and the resume, pause and UX-activity hooks forward to the matching
 * comScore calls, logging each one.
 */
package com.mirabex.tunekast3.modules;

import android.content.Context;
import android.text.TextUtils;

import com.mirabex.tunekast3.utils.MirabexHttpUtils;
import com.axhive.logging.LogFactory;
import com.comscore.analytics.comScore;

public class ComScoreModule extends ApplicationModule implements ComScoreHelper.ComScoreExtention {

  @Override
  public void initialize(Object... params) {
    // Expects a Context, the C2 customer id, the publisher secret and an optional app name at
    // indexes 0 to 3; fewer parameters throw ArrayIndexOutOfBoundsException. The user agent is
    // updated before comScore is configured.
    Context mContext = (Context) params[0];
    MirabexHttpUtils.updateUserAgent(mContext, null);
    comScore.setAppContext(mContext);
    comScore.setCustomerC2((String) params[1]);
    comScore.setPublisherSecret((String) params[2]);
    String appName = (String) params[3];
    // A null or empty app name is skipped rather than passed to the SDK.
    if (!TextUtils.isEmpty(appName)) {
      comScore.setAppName(appName);
    }
    // Enabling Automatic Usage Measurement
    comScore.enableAutoUpdate(60, false);
    LogFactory.get().i(ComScoreModule.class, "comScore: Initialize");
  }

  @Override
  public void onPause(Context context) {
    super.onPause(context);
    comScore.onExitForeground();
    LogFactory.get().i(ComScoreModule.class, "comScore: Pause");
  }

  @Override
  public void onResume(Context context) {
    super.onResume(context);
    comScore.onEnterForeground();
    LogFactory.get().i(ComScoreModule.class, "comScore: resume");
  }

  @Override
  public void onUxInactive() {
    comScore.onUxInactive();
    LogFactory.get().i(ComScoreModule.class, "comScore: uxInactive");
  }

  @Override
  public void onUxActive() {
    comScore.onUxActive();
    LogFactory.get().i(ComScoreModule.class, "comScore: uxActive");
  }

  @Override
  public String getName() {
    return ApplicationModule.MODULE_COM_SCORE;
  }
}
