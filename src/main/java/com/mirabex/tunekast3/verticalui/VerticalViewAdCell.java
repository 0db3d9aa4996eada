/*
 * The owning block sets the item, factory, sync controller and callback, then calls requestAd.
 * requestAd builds the targeting map from the item's parameters and lets the sync controller
 * adjust it for the tag. It then installs a listener whose success and failure runnables are two
 * AdResult instances. Either result sets adLoaded and posts the callback with this cell as its
 * parameter. Activity pause and resume pass straight through to the ad view.
 */
package com.mirabex.tunekast3.verticalui;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.admarvel.android.ads.AdMarvelView;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.activities.MainActivity;
import com.mirabex.tunekast3.models.AdCellItem;
import com.mirabex.tunekast3.utils.MirabexAppUtils;
import com.mirabex.tunekast3.utils.ads.AdMarvelFactory;
import com.mirabex.tunekast3.utils.ads.AdSyncController;
import com.axhive.utils.RunnableWithParams;

import java.util.Map;

/**
 * One ad cell of an ad line: the ad view, with a loading image over it until an ad arrives. The
 * ad is requested with the cell item's site, partner and targeting, and onAdLoaded hears the
 * result either way.
 */
public class VerticalViewAdCell extends VerticalItemView implements VerticalUiController.ActivityListener {
    public BlockLine data;
    private AdMarvelView adMarvelView;
    private ImageView adLoadingImage;
    private AdCellItem adCellItem;
    private AdMarvelFactory adMarvelFactory;
    private AdSyncController adSyncController;
    private RunnableWithParams<VerticalViewAdCell> onAdLoaded;
    private boolean adLoaded;
    private boolean viewJustCreated = true;

    public VerticalViewAdCell(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Must run after inflation and before requestAd, onPause or onResume, all of which use the ad
     * view without a null check.
     */
    @Override
    public void initialize() {
        adMarvelView = (AdMarvelView) findViewById(R.id.vertical_ad_view);
        adLoadingImage = (ImageView) findViewById(R.id.vertical_ad_loading_image);
    }

    public AdMarvelView getAdMarvelView() {
        return adMarvelView;
    }

    public ImageView getAdLoadingImage() {
        return adLoadingImage;
    }

    /**
     * Reads the ad view's laid-out height, so it is zero before layout.
     */
    public int getViewHeight() {
        return adMarvelView.getHeight();
    }

    public void setViewJsutCreated(boolean viewJustCreated) {
        this.viewJustCreated = viewJustCreated;
    }

    public void setData(BlockLine data) {
        this.data = data;
    }

    public void setAdCellItem(AdCellItem adCellItem) {
        this.adCellItem = adCellItem;
    }

    public void setAdMarvelFactory(AdMarvelFactory adMarvelFactory) {
        this.adMarvelFactory = adMarvelFactory;
    }

    public void setAdSyncController(AdSyncController adSyncController) {
        this.adSyncController = adSyncController;
    }

    public void setOnAdLoaded(RunnableWithParams<VerticalViewAdCell> onAdLoaded) {
        this.onAdLoaded = onAdLoaded;
    }

    public boolean isAdLoaded() {
        return adLoaded;
    }

    /**
     * Returns quietly when the item or factory is missing. The sync controller is not checked, so
     * it must be set whenever both of those are. Once the sync tag is set to true, nothing here
     * clears it.
     */
    public void requestAd(MainActivity activity, boolean adSync, String tag) {
        if (adCellItem == null || adMarvelFactory == null) {
            return;
        }
        if (adSync) {
            setTag(R.id.block_view_cell_ad_sync_tag, Boolean.TRUE);
        }
        Map<String, Object> params = MirabexAppUtils.createMapFromAdParameters(adCellItem.getAdParameters());
        adSyncController.updateTargetParameters(params, tag);
        adMarvelView.setListener(adMarvelFactory.createAdViewListener(new AdResult(true), new AdResult(false), tag));
        adMarvelView.requestNewAd(params, adCellItem.getAdPartnerId(), adCellItem.getAdSiteId(), activity);
    }

    /**
     * Holds which outcome it reports: the success runnable is made with true and the failure one
     * with false.
     */
    private class AdResult implements Runnable {
        private boolean loaded;

        AdResult(boolean loaded) {
            this.loaded = loaded;
        }

        @Override
        public void run() {
            adLoaded = loaded;
            if (onAdLoaded != null) {
                // Posting puts the callback on the view's message queue, so it runs on the UI
                // thread after the listener call returns. The same runnable instance is reused, so
                // each result overwrites its parameter.
                onAdLoaded.setParam(VerticalViewAdCell.this);
                post(onAdLoaded);
            }
        }
    }

    @Override
    public void onPause(Activity activity) {
        adMarvelView.pause(activity);
    }

    @Override
    public void onResume(Activity activity) {
        adMarvelView.resume(activity);
    }
}
