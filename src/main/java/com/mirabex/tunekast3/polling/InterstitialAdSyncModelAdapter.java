/*
 * Polls for ad sync data. load fetches from the URL kept in AdSyncPreferences through
 * MirabexHttpUtils with the given handler. isUpdated reports a change when the value first appears
 * or differs. The polling interval comes from the data or falls back to the stored value. No
 * additional content is needed, so that callback runs at once, and logging happens only when the
 * testing helper is in debug mode.
 */
package com.mirabex.tunekast3.polling;

import com.mirabex.tunekast3.models.AdSyncData;
import com.mirabex.tunekast3.modules.TestingHelper;
import com.mirabex.tunekast3.utils.MirabexHttpUtils;
import com.mirabex.tunekast3.utils.DataCallback;
import com.mirabex.tunekast3.utils.HandlerWrapper;
import com.mirabex.tunekast3.utils.preferences.AdSyncPreferences;
import com.axhive.logging.LogFactory;

public class InterstitialAdSyncModelAdapter implements ModelAdapter<AdSyncData> {

    private MirabexHttpUtils mirabexHttpUtils;
    private HandlerWrapper handlerWrapper;
    private AdSyncPreferences adSyncPreferences;
    private TestingHelper testingHelper;

    public InterstitialAdSyncModelAdapter(MirabexHttpUtils mirabexHttpUtils, HandlerWrapper handlerWrapper, AdSyncPreferences adSyncPreferences,
                                          TestingHelper testingHelper) {
        this.mirabexHttpUtils = mirabexHttpUtils;
        this.handlerWrapper = handlerWrapper;
        this.adSyncPreferences = adSyncPreferences;
        this.testingHelper = testingHelper;

    }

    @Override
    public void loadAdditionalContent(AdSyncData data, int caseOfLoading, Runnable callback) {
        if (testingHelper.isDebuging()) {
            LogFactory.get().i(AdSyncData.class, "ModelAdapter : load additional contrnt, SyncId = " + data);
        }
        // There is nothing extra to load, so the poller proceeds immediately.
        callback.run();
    }

    @Override
    public void load(String url, int caseOfLoading, DataCallback<AdSyncData> callback) {
        if (testingHelper.isDebuging()) {
            LogFactory.get().i(AdSyncData.class, "ModelAdapter : load url=" + url);
        }
        mirabexHttpUtils.getAdSync(url, handlerWrapper, callback);
    }

    @Override
    public boolean isUpdated(AdSyncData oldVal, AdSyncData newVal) {
        boolean result;
        // Null to non-null counts as an update, and null to null does not. Otherwise equals
        // decides, including the case where a non-null old value meets a null new one.
        if (oldVal == null) {
            result = newVal != null;
        } else {
            result = !oldVal.equals(newVal);
        }
        if (testingHelper.isDebuging()) {
            LogFactory.get().i(AdSyncData.class, "ModelAdapter : isUpdated (" + result + ") old = " + (oldVal == null ? "<null>" : oldVal.toString()) + ", new = "
                                                         + (newVal == null ? "<null>" : newVal.toString()));
        }
        return result;
    }

    @Override
    public String getPollingUrl(AdSyncData model) {
        // Ignores the model; the URL always comes from preferences.
        return (String) adSyncPreferences.adSyncUrl().get();
    }

    @Override
    public int getPollingTime(AdSyncData data) {
        int result;
        // The pool value is multiplied by 1000, so 30 from the data gives 30000, and zero is
        // accepted as 0. Null data or a negative pool falls back to the stored value, which must
        // be a Long: a stored 60 gives 60000.
        if (data != null && data.getAdSyncPool() >= 0) {
            result = data.getAdSyncPool() * 1000;
        } else {
            result = ((Long) adSyncPreferences.adSyncPool().get()).intValue() * 1000;
        }
        return result;
    }
}
