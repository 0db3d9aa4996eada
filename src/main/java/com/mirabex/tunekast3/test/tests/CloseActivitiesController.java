/*
 * Closes the app's activities one after another during a test. Custom action 106 calls
 * startClosing, which finishes the tester's current activity and sets isClosing. From then on
 * every activity that resumes finishes itself, after a one-second delay when it extends
 * BaseAdActivity. When the tester reports that the last activity is pausing while finishing, the
 * test is stopped.
 */
package com.mirabex.tunekast3.test.tests;

import android.app.Activity;
import android.os.Bundle;

import com.mirabex.tunekast3.activities.BaseAdActivity;
import com.mirabex.tunekast3.test.utils.ActivityControllerTester;
import com.mirabex.tunekast3.utils.CustomToast;
import com.axhive.logging.LogFactory;

public class CloseActivitiesController implements ActivityControllerTester.TestActivityController {

    /**
     * Once set, this flag is never cleared in this class.
     */
    private boolean isClosing = false;
    /**
     * Supplied through setTester, and it must be set before startClosing or onPauseFinishing,
     * because both dereference it.
     */
    private ActivityControllerTester tester;


    public void startClosing()
    {
        // With no current activity the flag stays false, so activities that resume later are left
        // open.
        if(tester.getCurrentActivity() != null)
        {
            isClosing = true;
            LogFactory.get().i(CloseActivitiesController.class, "Start closing");
            CustomToast.showToast(tester.getCurrentActivity(), "Start close all activities");
            tester.getCurrentActivity().finish();
        }
        else
        {
            LogFactory.get().e(CloseActivitiesController.class, "Can`t start close, tester`s current activity is null");
        }

    }
    @Override
    public void onCreate(final Activity activity, Bundle savedInstanceState) {



    }

    @Override
    public void onResume(final Activity activity) {

        if(isClosing) {
            LogFactory.get().e(CloseActivitiesController.class, "Auto close activity");
            // BaseAdActivity instances finish 1000 ms later through their handler wrapper; any
            // other activity finishes immediately.
            if (activity instanceof BaseAdActivity)
                ((BaseAdActivity) activity).getHandlerWrapper().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        activity.finish();
                    }
                }, 1000);
            else
                activity.finish();
        }
    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    @Override
    public void setTester(ActivityControllerTester tester) {
        this.tester = tester;
    }

    @Override
    public void onCustomTest(int action, Object... data) {

        switch (action)
        {
            case 106:

                startClosing();

                break;
        }
    }

    @Override
    public void onPauseFinishing(Activity activity, boolean isLast) {

        // Only the pause of the last activity stops the test; earlier pauses are ignored.
        if(isLast)
            tester.stopTest();

    }
}
