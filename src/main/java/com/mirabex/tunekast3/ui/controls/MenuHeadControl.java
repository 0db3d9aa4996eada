/*
 * Shows the menu header with the station logo. A click on the header or the logo broadcasts a
 * request to open the station's website. setupView wires the listener, sizes both views and starts
 * an asynchronous logo load through the MenuController's ImageLoader. The decoded bitmap is then
 * applied on the controller's handler. The station profile is read from the data manager at setup
 * and again on each click.
 */
package com.mirabex.tunekast3.ui.controls;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.ui.MenuController;
import com.mirabex.tunekast3.ui.UiControl;
import com.mirabex.tunekast3.ui.UiController;
import com.mirabex.tunekast3.utils.MirabexAppUtils;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;
import com.axhive.cache.atlas.ImageLoader;
import com.axhive.logging.LogFactory;

import java.util.HashMap;

public class MenuHeadControl extends UiControl {
	
	private ViewGroup layout;
	private ImageView stationImage;

	public MenuHeadControl(UiController player, int id) {
		super(player, id);
	}

	@Override
	public String getName() {
		return "Menu Header";
	}
	
	@Override
	public void setupView(UiCalculations calculations, View root) {
		super.setupView(calculations, root);
		
		layout = (ViewGroup) root.findViewById(R.id.menu_header);
		stationImage = (ImageView) root.findViewById(R.id.menu_station_image);
		
		View.OnClickListener onClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Looked up at click time, so the URL is the profile's current website address. It
				// is broadcast with action type web1.
				String url = ((MenuController)player).getDataManager().getStationProfile().getWebSiteUrl();

				Intent intent = new Intent();
				intent.setAction("com.mirabex.WEREAM.sliderOrCurrentMasterItemClicked");
				intent.putExtra("action_type", "web1");
				intent.putExtra("action_url", url);
				LocalBroadcastManager.getInstance(v.getContext()).sendBroadcast(intent);
			}
		};
		
		layout.setOnClickListener(onClickListener);
		stationImage.setOnClickListener(onClickListener);
		
		calculations.setup(R.id.menu_header, layout);
		calculations.setup(R.id.menu_station_image, stationImage);
	
		loadLogoImage();
	}
	
	private void loadLogoImage() {
		
		final MenuController player = ((MenuController)this.player);

		String headerLogoUrl = player.getDataManager().getStationProfile().getLogoUrl();
        String headerLogoMd5 = player.getDataManager().getStationProfile().getLogoMd5();
		// Requests the logo by its URL under the name "logo-icon", passing the profile's MD5 and
		// the controller's handler for the callback.
		player.getImageLoader().asyncLoadImage(headerLogoUrl, "logo-icon", headerLogoMd5, true, new ImageLoader.LoadedCallback() {
			@Override
			public void loaded(ImageLoader.ImageLoaderResult result) {
				// A null result only logs the failure, and the image view keeps its earlier
				// content.
				if (result != null) {
					LogFactory.get().i(MenuController.class, "Logo image loaded");
					// Decodes the raw image bytes. A null bitmap is dropped without a log entry.
					final Bitmap b = MirabexAppUtils.loadNonPurgeableBitmap(result.getRawImage());
					if (b != null) {
						((MenuController)player).getHandler().post(new Runnable() {
							@Override
							public void run() {
								stationImage.setImageBitmap(b);
							}
						});
					}
				} else {
					LogFactory.get().i(MenuController.class, "Fail to load Logo image");
				}
			}
		}, player.getHandler());
	}	
	
	@Override
	public HashMap<String, View> listUsedViews() {
		HashMap<String, View> views = new HashMap<String, View>();
		views.put("layout", layout);
		views.put("stationImage", stationImage);
		return views;
	}

}
