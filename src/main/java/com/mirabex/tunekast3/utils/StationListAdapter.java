package com.mirabex.tunekast3.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.activities.PlaylistActivity;
import com.mirabex.tunekast3.activities.SelectStationActivity;
import com.mirabex.tunekast3.models.MultistationItem;
import com.mirabex.tunekast3.verticalui.VerticalViewAdapter;
import com.axhive.cache.atlas.AtlasCache;
import com.axhive.logging.LogFactory;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;
import java.util.Random;

/**
 * Simple adapter for displaying station list.
 */
public class StationListAdapter extends ArrayAdapter<MultistationItem> {

	/**
	 * One initial load plus up to three retries, so at most four attempts per bind.
	 */
	protected static final int MAX_TRIES_COUNT = 3;

	/**
	 * Handler wrapper for post operations
	 */
	private HandlerWrapper handlerWrapper;

	/**
	 * Layout inflater
	 */
	private LayoutInflater inflater;

	/**
	 * On item click
	 */
	private View.OnClickListener onItemClick;

	/**
	 * Random number generator
	 */
	private Random random = new Random(System.currentTimeMillis());

	private AtlasCache atlasCache;

	private int itemImageWidth;
	private int itemImageHeight;

	/**
	 * @param context
	 * @param textViewResourceId
	 * @param objects
	 */
	public StationListAdapter(Context context, int textViewResourceId,
			List<MultistationItem> objects) {
		super(context, textViewResourceId, objects);
	}

	/**
	 * Set all additional properties before adapter using
	 * 
	 * @param handlerWrapper
	 * @param inflater
	 * @param itemClick
	 * @param atlasCache
	 */
	public void setProperties(HandlerWrapper handlerWrapper,
			LayoutInflater inflater, View.OnClickListener itemClick,
			AtlasCache atlasCache) {
		// get params
		this.handlerWrapper = handlerWrapper;
		// Must be called before the first getView. inflater, atlasCache and handlerWrapper are
		// used there without null checks.
		this.inflater = inflater;
		this.onItemClick = itemClick;
		this.atlasCache = atlasCache;
		// get image size from resources
		itemImageWidth = (int) getContext().getResources().getDimension(
				R.dimen.multistation_item_image_width);
		// getDimension returns pixels as a float, and the cast truncates: 72.75 becomes 72.
		itemImageHeight = (int) getContext().getResources().getDimension(
				R.dimen.multistation_item_image_height);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MultistationItem item = getItem(position);
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = inflater.inflate(R.layout.select_station_item, null);
			VerticalViewAdapter.disableDrawingCaches(convertView);
			// set onclick listner for item
			convertView.setOnClickListener(onItemClick);
			// get fields from layout
			holder.label = (TextView) convertView
					.findViewById(R.id.select_station_item_label);
			holder.description = (TextView) convertView
					.findViewById(R.id.select_station_item_descr);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.select_station_item_icon);
			// save holder
			convertView.setTag(holder);
		} else {
			// get holder from tag
			holder = (ViewHolder) convertView.getTag();
		}
		// set text values
		holder.label.setText(item.getDisplayStationName());
		holder.description.setText(item.getAddress());
		// The placeholder is set first so a recycled row does not show the previous station's icon
		// while the new one loads.
		holder.icon.setImageBitmap(atlasCache.getEmptyBitmap());
		// save stationId
		holder.stationId = item.getStationId();
		// load image
		loadImage(item, holder.icon, itemImageWidth, itemImageHeight);
		// return view
		return convertView;
	}

	private void loadImage(MultistationItem item, final ImageView imageView,
			final int itemImageWidth, final int itemImageHeight) {
		// generate random image number
		final long randomNumber = random.nextLong();
		// set random number to image view, to check is it old request or not
		imageView.setTag(R.id.random_number, randomNumber);
		// set tries count
		imageView.setTag(R.id.left_tries, MAX_TRIES_COUNT);
		// try to perform operation
		internalLoadImage(item, imageView, itemImageWidth, itemImageHeight,
				randomNumber);
	}

	private void internalLoadImage(final MultistationItem item,
			final ImageView imageView, final int itemImageWidth,
			final int itemImageHeight, final long randomNumber) {
		// The callback is delivered on the wrapper's handler.
		atlasCache.loadOrGetDrawable(item.getIcon(), encode(item),
				item.getIconMd5(), itemImageWidth, itemImageHeight, true, null,
				new AtlasCache.LoadDrawableCallback() {
					@Override
					public void loaded(Drawable drawable,final Object callbackData) {
						// check image number
						if (imageView.getTag(R.id.random_number) instanceof Long) {
							long vereficationNumber = (Long) imageView.getTag(R.id.random_number);
							if (vereficationNumber == randomNumber) {
								if (drawable != null) {
									// set image
									imageView.setImageDrawable(drawable);
								} else {
									LogFactory.get().i(PlaylistActivity.class,"Bitmap is not loaded");
									boolean canRetry = false;
									// bitmap is null, need to try load one more
									// time
									// check tries count
									if (!(imageView.getTag(R.id.left_tries) instanceof Integer)) {
										// With no budget found, it is set to 0, allowing exactly
										// one more attempt.
										LogFactory.get().w(PlaylistActivity.class,"Left tries not found. Trying only once");
										// if count not found, set to zero, to
										// make
										// operation by one time
										imageView.setTag(R.id.left_tries, 0);
										canRetry = true;
									} else {
										// try to perform
										int tries = (Integer) imageView.getTag(R.id.left_tries);
										// The budget counts 3, 2, 1 and retries while it is above
										// 0, so three retries.
										if (tries <= 0) {
											LogFactory.get().i(PlaylistActivity.class,"Can't load image. Skipping.");
										} else {
											// reduce count
											imageView.setTag(R.id.left_tries,tries - 1);
											LogFactory.get().i(PlaylistActivity.class,"Left " + (tries-1) + " tries. Retrying");
											canRetry = true;
										}
									}
									 // try to load again

									 if (canRetry) {
									 // Retries wait 500 ms and go through handlerWrapper, so they
									 // are skipped once the entity is closed.
									 handlerWrapper.postDelayed(new Runnable() {
									 @Override
									 public void run() {
										 // retry to perform loading
									 internalLoadImage(item, imageView,
									 itemImageWidth, itemImageHeight,
									 randomNumber);
									 }
									 }, 500l);
									 }
								}
							}
						}
					}
				}, handlerWrapper.getHandler());
	}



	private String encode(MultistationItem item) {
		String resultFileName = "";
		try {
			resultFileName = URLEncoder.encode(item.getIcon(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			LogFactory.get().e(SelectStationActivity.class,"can't find UTF-8", e);
		}
		return resultFileName;
	}

	/**
	 * View holder for listview
	 *
	 */
	public static class ViewHolder {
		/**
		 * ID of station, assigned to view
		 */
		public int stationId = -1;
		public TextView label;
		public TextView description;
		public ImageView icon;
	}
}
