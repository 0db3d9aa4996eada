/*
 * Builds the pages of a view switcher from a list of current-master items: each page is an
 * inflated layout whose image view is given a height equal to the screen width and is filled
 * asynchronously from an AtlasCache, falling back to the cache's empty drawable. A tap broadcasts
 * the current page's item fields as a local intent. The page count is fixed from the item list at
 * construction, and setPageQuantity is ignored. Image results are posted through a main-looper
 * HandlerWrapper, which dispose releases; RoboGuice fills the injected fields at the end of the
 * constructor.
 */
package com.mirabex.tunekast3.controllers;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.models.CurrentMaster;
import com.mirabex.tunekast3.models.CurrentMasterItem;
import com.mirabex.tunekast3.ui.UiManager;
import com.mirabex.tunekast3.utils.MirabexAppUtils;
import com.mirabex.tunekast3.utils.ClosableEntity;
import com.mirabex.tunekast3.utils.HandlerWrapper;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;
import com.axhive.cache.atlas.AtlasCache;
import com.google.inject.Inject;

import java.util.List;

import roboguice.RoboGuice;

public class CurrentMasterFactory extends BaseViewSwitcherFactory implements ClosableEntity{

	public static final String INTENT_TYPE="CurrentMasterIntentType";
	public static final String INTENT_BREAING_NEWS_DATA="BREAING_NEWS_DATA";
	/**Just started*/
	public static int INTENT_DEFAULT=0;
	/**Breaking news*/
	public static int INTENT_BREAKING_NEWS=1;
	/**BreakingNews is finished*/
	public static int INTENT_BREAKING_NEWS_FINISH=2;

	/**
	 * Overwritten by every createPage call, so it holds the flag of the most recently built page,
	 * not of the page currently shown.
	 */
	private boolean isBreakingNews;

	private int width=0;
	private AtlasCache currentMasterAtlasCache;
	private List<CurrentMasterItem> currentMasterItems;
	private boolean isClosed;
	private HandlerWrapper handlerWrapper;
	@Inject
	private UiManager uiManager;
	@Inject
	private UiCalculations uiCalculations;


	/**
	 * pageQuantity stays 0 when the item list is null; for example, a list of 3 items gives 3
	 * pages.
	 */
	public CurrentMasterFactory(Context context, CurrentMaster _currentMaster, AtlasCache _currentMasterAtlasCache, int width) {
		super();
		this.context = context;
		currentMasterAtlasCache=_currentMasterAtlasCache;
		this.width=width;
		pageQuantity=0;
		currentMasterItems=_currentMaster.getCurrentMasterItems();
		isClosed=false;
		handlerWrapper=new HandlerWrapper(context, new Handler(Looper.getMainLooper()), this);
		if(currentMasterItems!=null) {
			pageQuantity=currentMasterItems.size();
		}
		// Injection runs last, so uiManager and uiCalculations are null until the constructor
		// finishes; createPage relies on uiCalculations.
		RoboGuice.injectMembers(context,this);
	}

	/**
	 * Returns null for a null list or an out-of-range position; for example, pos 3 with 3 items
	 * gives null.
	 */
	private CurrentMasterItem getCurrentMasterItem(int pos){
		CurrentMasterItem currentMasterItem=null;
		if (currentMasterItems!=null && pos>=0 && pos<currentMasterItems.size()){
			currentMasterItem = currentMasterItems.get(pos);
		}		
		return currentMasterItem;
	}

	/**
	 * Marks the factory closed and releases the handler wrapper through dispoce; the item list and
	 * cache are left as they are.
	 */
	public void dispose() {
		isClosed=true;
		handlerWrapper.dispoce();
	}

	/**
	 * The count set in the constructor from the item list is kept; the argument is ignored.
	 */
	@Override
	public void setPageQuantity(int pageQuantity) {
	}
	@Override
	public View createPage(int pos) {
		final CurrentMasterItem currentMasterItem=getCurrentMasterItem(pos);
		View result=((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.curent_master_item, null);
		final ImageView imageCurrentView = (ImageView) result.findViewById(R.id.currentMasterImageView);
		ViewGroup.LayoutParams imageCurrentViewParams = imageCurrentView.getLayoutParams();
		// Setting the height to the screen width gives a fixed-height image area, regardless of
		// the width passed to the constructor.
		imageCurrentViewParams.height = uiCalculations.getScreenWidth();
		imageCurrentView.setLayoutParams(imageCurrentViewParams);

		isBreakingNews = false;
		if (currentMasterItem!=null){
			isBreakingNews = currentMasterItem.isBreakingNews();
			// The image URL is passed both raw and encoded with MirabexAppUtils.encodeParameter,
			// together with its MD5 and the constructor's width; the callback is delivered through
			// handlerWrapper's handler.
			currentMasterAtlasCache.loadOrGetDrawable(currentMasterItem.getCellImageUrl(), MirabexAppUtils.encodeParameter(currentMasterItem.getCellImageUrl()), currentMasterItem.getCellImageMd5(), width, null, true, null, new AtlasCache.LoadDrawableCallback() {
				
				@Override
				public void loaded(final Drawable drawable, Object data) {
					final Drawable finalDrawable = drawable;
						// The drawable is set in a posted Runnable so the ImageView is updated on
						// the main looper; a null result shows the cache's empty drawable instead.
						handlerWrapper.post(new Runnable() {
							@Override
							public void run() {
								if(finalDrawable==null) {
									imageCurrentView.setImageDrawable(currentMasterAtlasCache.getEmptyDrawable());
								} else {
									imageCurrentView.setImageDrawable(finalDrawable);
								}

							}
						});
				}
			}, handlerWrapper.getHandler());
		}else{
			// A position with no item still gets a page, showing the empty drawable immediately
			// with no load started.
			imageCurrentView.setImageDrawable(currentMasterAtlasCache.getEmptyDrawable());
		}
		return result;
	}
	
	@Override
	public void checkClick(MotionEvent event) {
		// The item is chosen from the current page number, not from the event's coordinates, so
		// any tap reported for the page triggers the action.
		int pos=getCurrentPageNumber();
		CurrentMasterItem currentMasterItem=getCurrentMasterItem(pos);
		if (currentMasterItem!=null){
			Intent intent = new Intent();
			// Extras carry the item's action type and URL, both text lines and the image URL and
			// MD5; nothing is sent when the current page has no item.
			intent.setAction("com.mirabex.WEREAM.sliderOrCurrentMasterItemClicked");
			intent.putExtra("action_type", currentMasterItem.getCellAtmType());
			intent.putExtra("action_url", currentMasterItem.getCellAtmUrl());
			intent.putExtra("line1", currentMasterItem.getLine1());
			intent.putExtra("line2", currentMasterItem.getLine2());
			intent.putExtra("img_url", currentMasterItem.getCellImageUrl());
			intent.putExtra("img_md5", currentMasterItem.getCellImageMd5());
			LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(context);
			lbm.sendBroadcast(intent);
		}
	}
	
	@Override
	public boolean isClosed() {
		return isClosed;
	}
}
