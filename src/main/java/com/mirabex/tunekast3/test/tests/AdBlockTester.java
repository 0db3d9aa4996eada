/*
 * Suppresses ads during testing. At point 301 it logs an interstitial request, then overwrites
 * that request's partner and site ids with placeholder values. In prepareTestData it empties the
 * ad zone string for test 312 and sets ad sync to 0 on a station profile for test 1102. The two
 * flags gate the first two cases; the profile case runs whenever test 1102 arrives.
 */
package com.mirabex.tunekast3.test.tests;

import android.content.Context;

import com.mirabex.tunekast3.models.StationProfile;
import com.mirabex.tunekast3.modules.TestingHelper;
import com.mirabex.tunekast3.test.utils.SimpleTester;
import com.mirabex.tunekast3.utils.ads.InterstitialRequestInfo;
import com.axhive.logging.LogFactory;

import roboguice.RoboGuice;

public class AdBlockTester extends SimpleTester {

    /**
     * Both flags start true and nothing in this class changes them, so blocking is on from
     * construction.
     */
    private boolean noAdInterstitials = true;
    private boolean noAdSync = true;

    private Context context;

    public AdBlockTester(TestingHelper testingHelper, Context context) {
        super(testingHelper);
        RoboGuice.injectMembers(context, this);
        this.context = context;
    }

    @Override
    public String getName() {
        return "AdBlock";
    }

    @Override
    public String getDescription() {
        return "Block ad video and interstitials";
    }


    @Override
    public void executeTest(int pointId, Object... data) {
        switch (pointId) {
            case 301:
                if (noAdInterstitials) {
                    // data[0] must be an InterstitialRequestInfo, otherwise the cast throws
                    // ClassCastException.
                    InterstitialRequestInfo interstitialRequest = (InterstitialRequestInfo) data[0];
                    LogFactory.get().i(AdBlockTester.class, "Block ad interstitial request from : " + interstitialRequest.key + ", parthner : " + interstitialRequest.partnerId + " site : " + interstitialRequest.siteId +", target : "+interstitialRequest.targetParams);
                    // The request object is changed in place, so the caller that passed it sees
                    // the replaced ids.
                    interstitialRequest.partnerId = "test-test-test";
                    interstitialRequest.siteId = "test-test-test";
                }
                break;
        }
    }

    @Override
    public Object prepareTestData(int testId, Object data, Object... params) {
        switch (testId) {
            case 312:

                String adZone = (String) data;

                // The empty zone only reaches the caller through the returned value, because
                // reassigning the local does not change the caller's string.
                if (noAdSync)
                    adZone = "";
                data = adZone;
                break;
            case 1102:
                // The profile is changed in place and returned as the same reference.
                StationProfile profile = (StationProfile) data;
                profile.setAdSync(0);
                break;

        }


        // Ids not handled above return data exactly as passed.
        return data;
    }
}
