/*
 * Computes the main menu layout in one pass and stores each measure in the inherited
 * typedCaculations array under the integer keys declared here. The getters read these values back
 * as truncated ints. cahceCaculation must run before any getter or setup method, since a missing
 * key yields -1. The ad slot is sized by fitting the base ad's aspect ratio into one menu item,
 * and setupMenuAdView and setupMenuAdButton apply that size and offset to views. The
 * CalculationTypes lookup is disabled here in favor of the integer keys.
 */
package com.mirabex.tunekast3.utils.calculations;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.utils.ads.AdMarvelFactory;
import com.mirabex.tunekast3.utils.vector.Vector2f;
import com.axhive.logging.LogFactory;

public class MainMenuCalculations extends TypedUiCalculation {
    /**
     * Keys into typedCaculations. They share the index space that TypedUiCalculation uses for
     * CalculationTypes ordinals, so on this class only the int-keyed get reads them.
     */
    public static final int MENU_WIDTH = 0;
    public static final int MENU_HEIGHT = 1;
    public static final int CONTENT_MARGIN = 2;
    public static final int SIDES_MARGIN = 3;
    public static final int ITEM_WIDTH = 4;
    public static final int ITEM_HEIGHT = 5;
    public static final int AD_ITEM_WIDTH = 6;
    public static final int AD_ITEM_HEIGHT = 7;
    public static final int AD_ITEM_TOP_MARGIN = 8;
    public static final int AD_ITEM_LEFT_MARGIN = 9;
    public MainMenuCalculations(int resourceId) {
        super(resourceId);
    }


    /**
     * Loaded from resources on first use. Null means not yet read, and debugSetBaseAdItemSizes can
     * override or reset these values.
     */
    private Float internalBaseAdItemWidth = null;
    private Float internalBaseAdItemHeight = null;

    private float getBaseAdItemWidth(UiCalculations helper) {
        if (internalBaseAdItemWidth == null) {
            internalBaseAdItemWidth = helper.dimen(R.dimen.n_main_menu_ad_base_width);
        }
        return internalBaseAdItemWidth;
    }

    private float getBaseAdItemHeight(UiCalculations helper) {
        if (internalBaseAdItemHeight == null) {
            internalBaseAdItemHeight = helper.dimen(R.dimen.n_main_menu_ad_base_height);
        }
        return internalBaseAdItemHeight;
    }

    @Override
    public void cahceCaculation(UiCalculations helper) {
        Vector2f size = new Vector2f();
        float wait = helper.dimen(R.dimen.n_main_menu_width);
        float hwait = helper.dimen(R.dimen.n_main_menu_height);
        helper.fitSize(wait, hwait, size);
        // The fitted width is expected to equal the screen width. Any mismatch is logged and the
        // screen width is forced, while the fitted height is kept.
        if (Math.abs(size.x - helper.getScreenWidth()) > 0.0001f) {
            LogFactory.get().e(UiCalculations.class, "Incorrect menu background size calculation! wait=" + helper.getScreenWidth() + ", have=" + size.x);
            size.x = helper.getScreenWidth();
        }
        float sides = helper.dimen(R.dimen.n_main_menu_sides_margin);
        sides = helper.scaledWidth(sides);
        float content = helper.dimen(R.dimen.n_main_menu_content_margin);
        content = helper.scaledWidth(content);
        // The side margin is removed from both edges. The content margin is subtracted once from
        // the height before it is split into three rows of items.
        float menuWidth = size.x - sides * 2;
        float menuHeight = size.y;
        float itemHeight = (menuHeight - content) / 3;
        float itemWidth = (menuWidth) / 3;
        float baseAdWidth = getBaseAdItemWidth(helper);
        float baseAdHeight = getBaseAdItemHeight(helper);
        //asume maximum width
        float adWidth = itemWidth;
        // Aspect-preserving height at full item width. For example, itemWidth 300 with a 320x50
        // base ad gives 46.875. If itemHeight is 100, this fits, so topMargin = (100 - 46.875) / 2
        // = 26.5625.
        float adHeigth = adWidth * baseAdHeight / baseAdWidth;
        float topMargin = 0;
        float leftMargin = 0;
        // Too tall at full width, so the ad is fitted by height and centered horizontally. For
        // example, itemWidth 300, itemHeight 100 and a 100x100 base give adHeigth 300. Then
        // adWidth = 100, leftMargin = 100, and adWidth becomes 200.
        if (adHeigth > itemHeight) {
            //now assume max height
            adHeigth = itemHeight;
            adWidth = adHeigth * baseAdWidth / baseAdHeight;
            topMargin = 0;
            leftMargin = (itemWidth - adWidth) / 2;
            adWidth = itemWidth - leftMargin;//ad item width now become item width
        } else {
            topMargin = (itemHeight - adHeigth) / 2;
            adHeigth = itemHeight - topMargin;//ad item height now become item height
            leftMargin = 0;
        }

        // Both offsets are shifted by the content margin, which places the ad relative to the
        // menu's content edge.
        leftMargin += content;
        topMargin+= content;

        typedCaculations.put(MENU_WIDTH, menuWidth);
        typedCaculations.put(MENU_HEIGHT, menuHeight);
        typedCaculations.put(CONTENT_MARGIN, content);
        typedCaculations.put(SIDES_MARGIN, sides);
        typedCaculations.put(ITEM_WIDTH, itemWidth);
        typedCaculations.put(ITEM_HEIGHT, itemHeight);
        typedCaculations.put(AD_ITEM_WIDTH, adWidth);
        typedCaculations.put(AD_ITEM_HEIGHT, adHeigth);
        typedCaculations.put(AD_ITEM_LEFT_MARGIN, leftMargin);
        typedCaculations.put(AD_ITEM_TOP_MARGIN, topMargin);


    }

    //we force CalcilationTypes to use only Int
    public int get(int type) {
        // A missing key, for example before cahceCaculation has run, gives -1; stored floats are
        // truncated, so 26.56 becomes 26.
        Float res = typedCaculations.get(type);
        return res == null ? -1 : res.intValue();
    }

    public int getMenuWidth() {
        return get(MENU_WIDTH);
    }

    public int getMenuHeight() {
        return get(MENU_HEIGHT);
    }

    public int getContentMargin() {
        return get(CONTENT_MARGIN);
    }

    public int getSidesMargin() {
        return get(SIDES_MARGIN);
    }

    public int getItemWidth() {
        return get(ITEM_WIDTH);
    }

    public int getItemHeight() {
        return get(ITEM_HEIGHT);
    }


    /**
     * The view must already have layout params, because they are changed in place and then
     * reassigned.
     */
    public void setupMenuAdView(View adView, UiCalculations helper) {
        final int adWidth = get(AD_ITEM_WIDTH);
        final int adHeight = get(AD_ITEM_HEIGHT);
        ViewGroup.LayoutParams params = adView.getLayoutParams();
        params.width = adWidth;
        params.height = adHeight;
        adView.setLayoutParams(params);
        AdMarvelFactory.setFillParent_hackMenuAd(adView, adWidth, adHeight);
    }

    public void setupMenuAdButton(ViewGroup adContainer, UiCalculations helper) {
        // The cast requires the container to sit in a RelativeLayout. The ad is pinned to the
        // parent's top-left corner and offset by the computed margins.
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) adContainer.getLayoutParams();
        params.width = get(AD_ITEM_WIDTH);
        params.height = get(AD_ITEM_HEIGHT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.setMargins(get(AD_ITEM_LEFT_MARGIN), get(AD_ITEM_TOP_MARGIN), 0, 0);
        adContainer.setLayoutParams(params);

    }




    /**
     * Always logs and returns -1, so callers that query through CalculationTypes get no size from
     * this class.
     */
    @Override
    public int get(CalculationTypes type, UiCalculations helper) {
        LogFactory.get().e(UiCalculations.class, "Error! MainMenuCalculations do not use CalculationTypes, use getXXX methods!");
        return -1;
    }

    /**
     * New base sizes take effect only on the next cahceCaculation run; passing null makes that run
     * reload them from resources.
     */
    public void debugSetBaseAdItemSizes(Float base_ad_item_width, Float base_ad_item_height) {
        internalBaseAdItemWidth = base_ad_item_width;
        internalBaseAdItemHeight = base_ad_item_height;
    }
}
