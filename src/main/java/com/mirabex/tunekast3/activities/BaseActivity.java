/*
 * Gives every screen a shared lifecycle. onCreate prepares the shared objects and per-screen
 * helpers, then calls onLoad or onRestore. onResume and onPause start and stop the screen's
 * receivers and tracking, and onDestroy marks the screen closed and tears its helpers down. A
 * static count of started screens, changed in onStart and onStop, decides when the app as a whole
 * goes to the foreground or the background. Runtime permissions go through permission(), which
 * keeps at most one pending callback and answers it through the screen's handler.
 */
package com.mirabex.tunekast3.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.TouchDelegate;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.activities.utils.AutoCloseController;
import com.mirabex.tunekast3.controllers.BroadcastManager;
import com.mirabex.tunekast3.controllers.ObjectManager;
import com.mirabex.tunekast3.controllers.ObjectManagerHelper;
import com.mirabex.tunekast3.controllers.StateController;
import com.mirabex.tunekast3.data.DataManager;
import com.mirabex.tunekast3.location.LocationProvider;
import com.mirabex.tunekast3.modules.AdIdProviderHelper;
import com.mirabex.tunekast3.modules.ComScoreHelper;
import com.mirabex.tunekast3.modules.OmnitureHelper;
import com.mirabex.tunekast3.modules.TestingHelper;
import com.mirabex.tunekast3.test.TestPoint;
import com.mirabex.tunekast3.utils.ClosableEntity;
import com.mirabex.tunekast3.utils.HandlerWrapper;
import com.mirabex.tunekast3.utils.MirabexHttpUtils;
import com.mirabex.tunekast3.utils.PodcastDownloader;
import com.mirabex.tunekast3.utils.StorageDAO;
import com.mirabex.tunekast3.utils.ads.AdMarvelFactory;
import com.axhive.utils.RunnableWithParams;
import com.google.inject.Inject;

import roboguice.activity.RoboActivity;

/**
 * Parent of every screen. It holds what the screens share (preferences, a handler that stops with
 * the screen, the screen's broadcast group, the managed singletons), calls onLoad on a fresh start
 * and onRestore on a recreated one, onSave when the state is saved, and onGoForaground and
 * onGoBackground when the app's first screen starts or its last one stops.
 */
public abstract class BaseActivity extends RoboActivity implements ClosableEntity {

    /**
     * Tags this class's own permission requests, so onRequestPermissionsResult ignores any others.
     */
    private static final int PERMISSION_REQUEST_CODE = 7001;
    /**
     * Shared by all screens; 0 means no screen of the app is started.
     */
    private static int startedActivities = 0;

    protected SharedPreferences preferences;
    /**
     * Bound to this screen as a ClosableEntity and to the main looper; it is disposed in
     * onDestroy.
     */
    protected HandlerWrapper handlerWrapper;
    /**
     * The screen's receivers: started in onResume, stopped in onPause and removed in onDestroy.
     */
    protected BroadcastManager.BroadcastGroupAdapter broadcastGroupAdapter;
    protected AdMarvelFactory adMarvelFactory;
    /**
     * Its timer is cancelled in onDestroy.
     */
    protected AutoCloseController autoCloseController;
    /**
     * Set to true in onDestroy, before the rest of teardown, and never cleared.
     */
    protected boolean isClosed = false;

    @Inject
    protected StateController stateController;
    @Inject
    protected StorageDAO storageDAO;
    @Inject
    protected ObjectManagerHelper objectManager;
    @Inject
    protected DataManager dataManager;
    @Inject
    protected TestingHelper testingHelper;
    @Inject
    protected LocationProvider locationProvider;
    @Inject
    protected ComScoreHelper comScoreHelper;
    @Inject
    protected OmnitureHelper omnitureHelper;
    @Inject
    protected AdIdProviderHelper adIdProviderHelper;
    @Inject
    protected BroadcastManager broadcastManager;
    @Inject
    protected MirabexHttpUtils mirabexHttpUtils;
    @Inject
    protected PodcastDownloader podcastDownloader;

    /**
     * Only one pending callback is kept, so a second request made before the answer arrives
     * replaces the first.
     */
    private RunnableWithParams<Integer> permissionResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // RoboGuice fills the @Inject fields during super.onCreate, so they are used only after
        // this call.
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Must exist before AdMarvelFactory is built below, since it is passed to it.
        handlerWrapper = new HandlerWrapper(this, new Handler(Looper.getMainLooper()), (ClosableEntity) this);
        // The shared objects a screen relies on (data, broadcasts, downloads, location, ads, audio)
        // are made ready on every screen's creation; each is set up only once.
        ObjectManagerHelper.Builder.create(this, objectManager, ObjectManager.Initializer.ON_CREATE).setStorageDAO(storageDAO).prepareAll();
        broadcastGroupAdapter = new BroadcastManager.ActivityBroadcasGrouptAdapter(this);
        adMarvelFactory = new AdMarvelFactory(this, locationProvider, handlerWrapper);
        autoCloseController = new AutoCloseController(this);
        testingHelper.test(TestPoint.Activity.ON_CREATE, this, savedInstanceState);
        // A null state means a fresh start; a recreated screen gets onRestore instead, never both.
        if (savedInstanceState == null) {
            onLoad();
        } else {
            onRestore();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after the framework's own saving; onSave receives no Bundle.
        onSave();
    }

    protected void onLoad() {
    }

    protected void onSave() {
    }

    protected void onRestore() {
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Post-increment, so only the first screen to start, when the count was 0, triggers
        // onGoForaground. When one screen opens another, the new one starts before the old one
        // stops, so the count stays above 0.
        if (startedActivities++ == 0) {
            onGoForaground();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pre-decrement, so the hook runs when the last started screen stops.
        if (--startedActivities == 0) {
            onGoBackground();
        }
    }

    /**
     * Both hooks are empty here and run on the screen whose start or stop moved the count to or
     * from 0.
     */
    public void onGoForaground() {
    }

    public void onGoBackground() {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Receivers are live only while the screen is resumed.
        broadcastManager.startReceivers(broadcastGroupAdapter);
        omnitureHelper.onResume(this);
        testingHelper.test(TestPoint.Activity.ON_RESUME, this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        broadcastManager.stopReceivers(broadcastGroupAdapter);
        omnitureHelper.onPause(this);
        testingHelper.test(isFinishing() ? 104 : 103, this);
    }

    @Override
    protected void onDestroy() {
        // Set before teardown, so anything that asks isClosed() during it already sees true.
        isClosed = true;
        autoCloseController.cancelTimer();
        broadcastManager.removeGroup(broadcastGroupAdapter);
        handlerWrapper.dispoce();
        testingHelper.test(TestPoint.Activity.ON_DESTROY, this);
        super.onDestroy();
    }

    @Override
    public boolean isClosed() {
        return isClosed;
    }

    /**
     * Shows the loading animation in the indicator view.
     */
    protected void showIndicator(ImageView indicator) {
        indicator.setVisibility(View.VISIBLE);
        // This background must be an AnimationDrawable for the cast below.
        indicator.setBackgroundResource(R.drawable.activity_indicator_animation);
        final AnimationDrawable animation = (AnimationDrawable) indicator.getBackground();
        // Started from a post rather than at once, so it runs after the view is attached to its
        // window.
        indicator.post(new Runnable() {
            @Override
            public void run() {
                animation.start();
            }
        });
    }

    protected void hideIndicator(ImageView indicator) {
        // Only an animation is stopped; any other background simply hides along with the view.
        if (indicator.getBackground() instanceof AnimationDrawable) {
            ((AnimationDrawable) indicator.getBackground()).stop();
        }
        indicator.setVisibility(View.GONE);
    }

    /**
     * Makes a touch anywhere in area press button, once area has been laid out.
     */
    protected void expandTouchArea(final View area, final View button) {
        // Posted so that area has its laid-out width and height; before layout both are 0 and the
        // delegate would cover nothing.
        area.post(new Runnable() {
            @Override
            public void run() {
                area.setTouchDelegate(new TouchDelegate(new Rect(0, 0, area.getWidth(), area.getHeight()), button));
            }
        });
    }

    /**
     * Motorola's lists draw a dark footer under their last row; it is made transparent there.
     */
    protected void makeTransparentListOnMotorola(ListView list) {
        if ("motorola".equalsIgnoreCase(Build.MANUFACTURER)) {
            list.setOverscrollFooter(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    public HandlerWrapper getHandlerWrapper() {
        return handlerWrapper;
    }

    /**
     * Asks for a runtime permission and posts the answer to onResult: 0 granted, 1 refused, 2
     * refused for good (requested before, and the system no longer asks). When the system wants
     * the reason explained, the title and message are shown first.
     */
    public void permission(int requestedBefore, final String permission, String title, String message,
                           RunnableWithParams<Integer> onResult) {
        // Even when the permission is already granted, the answer is posted rather than given
        // during this call.
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            handlerWrapper.postWithParam(onResult, 0);
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission)) {
            permissionResult = onResult;
            new AlertDialog.Builder(this).setTitle(title).setMessage(message).setCancelable(false)
                    .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            ActivityCompat.requestPermissions(BaseActivity.this, new String[]{permission}, PERMISSION_REQUEST_CODE);
                        }
                    }).show();
        } else if (requestedBefore == 1) {
            handlerWrapper.postWithParam(onResult, 2);
        } else {
            // First request: the callback is kept for onRequestPermissionsResult.
            permissionResult = onResult;
            ActivityCompat.requestPermissions(this, new String[]{permission}, PERMISSION_REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Other request codes, and answers with no callback waiting, are ignored.
        if (requestCode == PERMISSION_REQUEST_CODE && permissionResult != null) {
            // An empty result counts as refused.
            boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
            RunnableWithParams<Integer> result = permissionResult;
            // Cleared before posting, so a later answer can't run the same callback twice.
            permissionResult = null;
            handlerWrapper.postWithParam(result, granted ? 0 : 1);
        }
    }
}
