/*
 * Shows a drag-sortable list of traffic reports loaded from the "nxt_scrn_url" intent extra, with
 * play and stop buttons on each row, a "play all" control in the list header and an ad banner.
 * onCreate shows a spinner and asks trafficHelper to load the data. The list, header and adapter
 * are built only when that load calls back, so listView, listAdapter, playAllView and loadingView
 * stay null until then. After that, clicks, the audio listener and onResume all redraw play state
 * through updateList. When the activity finishes, onPause saves the list order, stops traffic
 * audio and restores the player state that trafficHelper kept.
 */
package com.mirabex.tunekast3.activities;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.admarvel.android.ads.AdMarvelView;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.models.AdRequestProperties;
import com.mirabex.tunekast3.models.TrafficItem;
import com.mirabex.tunekast3.utils.GoogleAnalytics;
import com.mirabex.tunekast3.utils.TrafficHelper;
import com.mirabex.tunekast3.verticalui.VerticalViewAdapter;
import com.axhive.cache.atlas.AtlasCache;
import com.axhive.logging.LogFactory;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.net.URLEncoder;
import java.util.Random;

import roboguice.inject.InjectView;

public class TrafficActivity extends BaseAdActivity {

	/**
	 * Retry budget for road icon loads, stored in each icon's left_tries tag. It is 3, so a view
	 * can get up to four attempts: the first load plus three retries, with the tag counting 3 to
	 * 2, 2 to 1 and 1 to 0, and skipping at 0.
	 */
	protected static final int MAX_TRIES_COUNT = 3;
	/**
	 * Callback through which trafficHelper reports failures; the handler set in initializeTraffic
	 * logs the description and shows a connection error toast.
	 */
	public interface ErrorRunnable {
		void onError(Throwable error, String description);
	}
	
	/**
	 * Image cache for row icons. It is activated in onResume and all pending loads are cancelled
	 * in onPause, so icon callbacks do not keep arriving while the screen is paused.
	 */
	@Inject
	@Named("podcasts_playlist")
	private AtlasCache atlasCache;

	@Inject
	private TrafficHelper trafficHelper;

	@InjectView(R.id.header_back_button)
	private Button headerBackButton;

	@InjectView(R.id.header_button_edit)
	private Button editButton;
	
	@InjectView(R.id.traffic_header_title_textview)
	private TextView titleTextView;
	@InjectView(R.id.traffic_header_subtitle_textview)
	private TextView subtitleTextView;
	@InjectView(R.id.traffic_header_subtitle_textview)
	private TextView cityTextView;
	@InjectView(R.id.indicator_image_view)
	private ImageView indicatorImageView;
	@InjectView(R.id.indicator_image_layout)
	private View indicatorImageLayout;
	@InjectView(R.id.traffic_list_layout)
	private RelativeLayout listLayout;
	@InjectView(R.id.header_back_button_area)
	private View buttonArea;

	@InjectView(R.id.admarvel_container)
	private RelativeLayout adMarvelContainer;

	@InjectView(R.id.admarvel_view)
	private AdMarvelView adMarvelView;
	
	/**
	 * Created in initializeListView once the data has loaded and null before that, which is why
	 * the edit button's click handler checks for null first.
	 */
	private DragSortListView listView;

	LayoutInflater inflator;

	private String url;

	/**
	 * Null until the data has loaded; updateList checks it, while the edit button handler relies
	 * on listView being set in the same step.
	 */
	private ArrayAdapter<TrafficItem> listAdapter;

	/**
	 * Taken from the list header and null before the data has loaded, so updatePlayAll does
	 * nothing until then.
	 */
	private TextView playAllView;

	private View loadingView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.traffic_layout);

		inflator = getLayoutInflater();

		// Source of the traffic data, passed unchanged to trafficHelper.loadTrafficMaster.
		url = getIntent().getStringExtra("nxt_scrn_url");
		
		// Headers start empty and the spinner stays visible until the load callback in
		// initializeTraffic hides it.
		titleTextView.setText("");
		cityTextView.setText("");
		showIndicator(indicatorImageView);
		indicatorImageLayout.setVisibility(View.VISIBLE);

		headerBackButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		expandTouchArea(buttonArea, headerBackButton);
		
		// Toggles edit mode, using the list's drag-enabled flag as the mode. Entering it is
		// immediate. Leaving it first runs saveData, and only its callback restores the label and
		// turns dragging off. notifyDataSetChanged is needed so getView swaps the play and stop
		// buttons for the drag handle, or back again.
		editButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(listView == null) {
					return;
				}
				if(listView.isDragEnabled()) {
					trafficHelper.saveData(handlerWrapper, new Runnable() {
						@Override
						public void run() {
							editButton.setText(R.string.traffic_edit_label);
							listView.setDragEnabled(false);
							listAdapter.notifyDataSetChanged();
						}
					});
				} else {
					editButton.setText(R.string.traffic_edit_done_label);
					listView.setDragEnabled(true);
					listAdapter.notifyDataSetChanged();
				}
			}
		});

		initializeTraffic();
		
		initializeAdBanner();
	}
	
	/**
	 * Spins the header's progress view about its own centre, one turn every 2000 ms, repeating
	 * until stopLoadingAnimation clears it. It is only reached from the play-all click, after
	 * loadingView has been set.
	 */
	private void startLoadingAnimation() {
		Animation a = new RotateAnimation(0.0f, 360.0f, 
				Animation.RELATIVE_TO_SELF, 0.5f, 
				Animation.RELATIVE_TO_SELF, 0.5f);
		a.setDuration(2000);
		a.setRepeatCount(Animation.INFINITE);
		loadingView.setVisibility(View.VISIBLE);
		loadingView.startAnimation(a);
	}
	
	private void stopLoadingAnimation() {
		loadingView.clearAnimation();
		loadingView.setVisibility(View.GONE);
	}
	
	@Override
	protected com.admarvel.android.ads.AdMarvelView getAdMarvelView() {
		return adMarvelView;
	}
	
	@Override
	protected ViewGroup getAdBannerContainer() {
		return adMarvelContainer;
	}
	
	/**
	 * Prefers the ad properties held by trafficHelper from the loaded data. Before the load
	 * finishes they are null, so the first banner setup in onCreate falls back to the base class.
	 */
	@Override
	protected AdRequestProperties createAdBannerProperties() {
		AdRequestProperties properties = trafficHelper.getAdProperties();
		if (properties == null) {
			properties = super.createAdBannerProperties();
		}
		return properties;
	}
	
	/**
	 * Both callbacks post updateList through handlerWrapper, so the list refresh runs on that
	 * handler and not on the thread that reports the audio change.
	 */
	private TrafficHelper.AudioCompleteListener audioCompleteListener = new TrafficHelper.AudioCompleteListener() {

		@Override
		public void onAudioStopped(String audioId, boolean isPlayAll) {
			handlerWrapper.post(new Runnable() {

				@Override
				public void run() {
					updateList();
				}
			});
		}

		@Override
		public void onNeedUpdate() {
			handlerWrapper.post(new Runnable() {

				@Override
				public void run() {
					updateList();
				}
			});
		}
	};

	@Override
	protected void onPause() {
		// Pending icon loads are cancelled on every pause. The extra steps that persist order,
		// stop traffic audio and restore the previous player state run only when the activity is
		// finishing, not when it is merely covered.
		atlasCache.cancelAll();
		super.onPause();
		trafficHelper.unregisterListener(audioCompleteListener);
		trafficHelper.setTrafficScreen(false);
		if(isFinishing()) {
			trafficHelper.saveData(handlerWrapper, null);
			trafficHelper.updateRequestGenerator();
			audioServiceController.stopTraffic(true);
			// The service state is restored only if trafficHelper kept one; otherwise traffic is
			// just stopped.
			Object serviceState = trafficHelper.getServiceState();
			if(serviceState != null) {
				audioServiceController.restoreCurrent(serviceState);
			}
		}
	}

	private void updateList() {
		updatePlayAll();
		if(listAdapter != null) {
			listAdapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The listener is registered before updateList, so any playback change missed while paused
		// is drawn at once, and later changes arrive through the listener.
		atlasCache.activate();
		trafficHelper.setTrafficScreen(true);
		trafficHelper.registerListener(audioCompleteListener);
		updateList();
		autoCloseController.startTimer();
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Any key or touch event restarts the auto-close countdown that onResume begins.
		autoCloseController.reset();
		return super.dispatchKeyEvent(event);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		autoCloseController.reset();
		return super.dispatchTouchEvent(ev);
	}

	private void initializeTraffic() {
		
		// Failures may be reported off the UI thread, so logging and the toast are posted through
		// handlerWrapper. The throwable is attached to the log entry only when one is given.
		trafficHelper.setErrorHandler(new ErrorRunnable() {
			
			@Override
			public void onError(final Throwable error, final String description) {
				handlerWrapper.post(new Runnable() {
					
					@Override
					public void run() {
						if(error != null) {
							LogFactory.get().e(TrafficHelper.class, "TrafficHelper: " + description, error);
						} else {
							LogFactory.get().e(TrafficHelper.class, "TrafficHelper: " + description);
						}
						Toast.makeText(TrafficActivity.this, R.string.connection_error, Toast.LENGTH_LONG).show();
					}
				});
			}
		});
		
		// The callback runs once the data is available. It hides the spinner, sets up the banner
		// again so createAdBannerProperties can now use the loaded properties, builds the list and
		// reports the page name to analytics.
		trafficHelper.loadTrafficMaster(handlerWrapper, url, new Runnable() {
			
			@Override
			public void run() {
				hideIndicator(indicatorImageView);
				indicatorImageLayout.setVisibility(View.GONE);
				
				initializeAdBanner();
				
				startAdBannerTimer(0, "loadTraffic");
				
				initializeListView();
				
				GoogleAnalytics.sendScreenName(TrafficActivity.this, trafficHelper.getTrafficMaster().getPageName());
			}
		});
	}

	/**
	 * The stop label is shown only while traffic audio plays in play-all mode; any other state,
	 * including a single item playing, shows the play-all label.
	 */
	private void updatePlayAll() {
		if(playAllView != null) {
			if(audioServiceController.isPlayTraffic() && trafficHelper.isPlayAll()) {
				playAllView.setText(R.string.traffic_stop_play_all_label);
				playAllView.setTextColor(getResources().getColor(R.drawable.red_text_selector));
			} else {
				playAllView.setText(R.string.traffic_play_all_label);
				playAllView.setTextColor(getResources().getColorStateList(R.drawable.transparent_button_text_selector));
			}
		}
	}

	/**
	 * Builds the list once the data is present. It fills the header texts, sets up the header with
	 * its play-all control, creates the adapter over the loaded items, and creates the drag-sort
	 * list in code.
	 */
	private void initializeListView() {
		
		titleTextView.setText(trafficHelper.getTrafficMaster().getPageTitle());
		cityTextView.setText(trafficHelper.getTrafficMaster().getCity());
		
		// Icon width sent to the cache; the height is passed as null.
		final int imageWidth = (int) getResources().getDimension(R.dimen.podcast_image_width);

		View header = inflator.inflate(R.layout.traffic_list_header, null);
		
		// The four colour dots in the header are sized with the same id as a row's condition dot,
		// so they match the rows.
		uiCalculations.setup(R.id.traffic_image_condition, (View) header.findViewById(R.id.image_green));
		uiCalculations.setup(R.id.traffic_image_condition, (View) header.findViewById(R.id.image_red));
		uiCalculations.setup(R.id.traffic_image_condition, (View) header.findViewById(R.id.image_yellow));
		uiCalculations.setup(R.id.traffic_image_condition, (View) header.findViewById(R.id.image_black));
		
		playAllView = (TextView) header.findViewById(R.id.traffic_play_all);
		loadingView = header.findViewById(R.id.traffic_play_all_progress);
		// If play-all is running, it is stopped. Otherwise the spinner starts, any single-item
		// playback is stopped, and play-all is started; its callback redraws the list and hides
		// the spinner.
		playAllView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if (audioServiceController.isPlayTraffic() && trafficHelper.isPlayAll()) {
					trafficHelper.updateRequestGenerator();
					audioServiceController.stopTraffic(false);

					updateList();
				} else {
					startLoadingAnimation();
					if(audioServiceController.isPlayTraffic()) {
						audioServiceController.stopTraffic(false);
					}
					trafficHelper.startPlayAll(handlerWrapper, new Runnable() {
						
						@Override
						public void run() {
							updateList();
							stopLoadingAnimation();
						}
					});
				}
			}
		});
		updatePlayAll();
		
		// The adapter is built over the loaded item list, but getView reads each row through
		// getTrafficMaster().getTrafficItem(position). It relies on the two giving the same order,
		// including after drops.
		listAdapter = new ArrayAdapter<TrafficItem>(this, R.layout.traffic_item_layout, 0, trafficHelper
				.getTrafficMaster().getItems()) {

			// Source of the per-load tokens that loadImage stamps on each icon view.
			private Random random = new Random(System.currentTimeMillis());
			
			// The view's tag holds the row position set in getView. Any running play-all is
			// stopped first, then the item at that position is played, so only one playback mode
			// is active.
			private View.OnClickListener onClickPlay = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					trafficHelper.updateRequestGenerator();
					if (trafficHelper.isPlayAll()) {
						audioServiceController.stopTraffic(false);
					}

					if (trafficHelper.getTrafficMaster() != null && v.getTag() != null
							&& v.getTag() instanceof Integer) {
						int position = ((Integer) v.getTag()).intValue();
						TrafficItem item = trafficHelper.getTrafficMaster().getTrafficItem(position);

						if (item != null) {
							audioServiceController.playTraffic(false, item.getId(), item.getAudioUrl());
						}
					}

					updateList();
				}
			};

			// After stopping any play-all, a valid tag stops traffic playback as a whole rather
			// than only that item. The row's stop button is shown only for the item that is
			// playing.
			private View.OnClickListener onClickStop = new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					trafficHelper.updateRequestGenerator();
					if (trafficHelper.isPlayAll()) {
						audioServiceController.stopTraffic(false);
					}

					if (trafficHelper.getTrafficMaster() != null && v.getTag() != null
							&& v.getTag() instanceof Integer) {
						int position = ((Integer) v.getTag()).intValue();
						TrafficItem item = trafficHelper.getTrafficMaster().getTrafficItem(position);

						if (item != null) {
							audioServiceController.stopTraffic(false);
						}
					}

					updateList();
				}
			};

			// Each bind issues a new token and resets the retry budget, so a view recycled for
			// another row starts over with fresh tries.
			private void loadImage(final TrafficItem item, final ImageView imageView, final Integer width, final Integer height) {
				
				// The random tag lets late callbacks detect that the view was recycled for another item
				final long randomNumber = random.nextLong();
	    		imageView.setTag(R.id.random_number, randomNumber);
	    		imageView.setTag(R.id.left_tries, MAX_TRIES_COUNT);

				internalLoadImage(item, imageView, width, height, randomNumber);
				
			}
			
			// The cache key is the URL-encoded image URL, and the callback runs on
			// handlerWrapper's handler. A result is applied only if the view still carries this
			// call's token. A null drawable triggers a retry after 500 ms with the same token, so
			// a rebind in the meantime makes that retry's result be dropped too.
			private void internalLoadImage(final TrafficItem item, final ImageView imageView, final Integer width, final Integer height, final long randomNumber) {
				atlasCache.loadOrGetDrawable(item.getImageUrl(), URLEncoder.encode(item.getImageUrl()),
						item.getImageMd5(), width, height, true, null, new AtlasCache.LoadDrawableCallback() {

							@Override
							public void loaded(Drawable loadedResult, Object key) {
								if(imageView.getTag(R.id.random_number) instanceof Long) {
									long lastRandomNumber = (Long)imageView.getTag(R.id.random_number);
									
									if(lastRandomNumber == randomNumber) {
										if(loadedResult != null) {
											imageView.setImageDrawable(loadedResult);
										} else {
											LogFactory.get().i(TrafficActivity.class, "Bitmap is not loaded");
											
											boolean needRetry = false;
											
											// If the retry tag is missing, it is set to 0 and
											// exactly one more attempt is made.
											if(!(imageView.getTag(R.id.left_tries) instanceof Integer)) {
												LogFactory.get().w(TrafficActivity.class, "Left tries not found. Trying only once");
												imageView.setTag(R.id.left_tries, 0);
												needRetry = true;
											} else {
												int leftTries = (Integer)imageView.getTag(R.id.left_tries);
												
												if(leftTries <= 0) {
													LogFactory.get().i(TrafficActivity.class, "Can't load image. Skipping.");
												} else {
													imageView.setTag(R.id.left_tries, (leftTries - 1));
													LogFactory.get().i(TrafficActivity.class, 
															"Left " + (leftTries - 1) + " tries. Retrying");
													needRetry = true;
												}
											}
											
											if(needRetry) {
												handlerWrapper.postDelayed(new Runnable() {
													
													@Override
													public void run() {
														internalLoadImage(item, imageView, width, height, randomNumber);
													}
												}, 500);
											}
										}
									}
								}
							}
						}, handlerWrapper.getHandler());
			}

			// Clears the previous icon so a recycled row does not show another item's image while
			// its own icon loads.
			private void refreshImageBackground(ImageView imageView) {
				imageView.setImageDrawable(null);
			}

			// Maps the road condition to a dot: -1 clears it and 1 to 4 set green, yellow, red and
			// black. Any other value leaves the view's current image unchanged.
			private void setCondition(ImageView imageView, int roadCondition) {
				switch (roadCondition) {
				case -1:
					imageView.setImageDrawable(null);
					break;
				case 1:
					imageView.setImageResource(R.drawable.traffic_dot_green);
					break;
				case 2:
					imageView.setImageResource(R.drawable.traffic_dot_yellow);
					break;
				case 3:
					imageView.setImageResource(R.drawable.traffic_dot_red);
					break;
				case 4:
					imageView.setImageResource(R.drawable.traffic_dot_black);
					break;
				}
			}

			// Reuses convertView when given one. The position is stored as a tag on the play and
			// stop buttons for the shared click listeners. In edit mode only the drag handle
			// shows. Otherwise the stop button shows on the current play-all item, or, outside
			// play-all, on the row whose id is playing; every other row shows play.
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				View view;
				if (convertView == null) {
					view = inflator.inflate(R.layout.traffic_item_layout, null);
					VerticalViewAdapter.disableDrawingCaches(view);
				} else {
					view = convertView;
				}
				view.setVisibility(View.VISIBLE);

				TrafficItem item = trafficHelper.getTrafficMaster().getTrafficItem(position);

				ImageView roadCondition = (ImageView) view.findViewById(R.id.traffic_image_condition);
				setCondition(roadCondition, item.getRoadCondition());

				ImageView roadIcon = (ImageView) view.findViewById(R.id.traffic_road_icon);
				refreshImageBackground(roadIcon);							
				
				TextView lineRoadTitle = (TextView) view.findViewById(R.id.traffic_road_title);
				TextView lineRoadSubtitle = (TextView) view.findViewById(R.id.traffic_road_description);
				
				loadImage(item, roadIcon, imageWidth, null);
				
				lineRoadTitle.setText(item.getLine1());
				lineRoadSubtitle.setText(item.getLine2());

				RelativeLayout playerLayout = (RelativeLayout) view.findViewById(R.id.traffic_player_layout);

				View playerPlay = view.findViewById(R.id.traffic_player_play);
				View playerStop = view.findViewById(R.id.traffic_player_pause);
				View playerEdit = view.findViewById(R.id.traffic_player_edit);
				
				playerPlay.setTag(Integer.valueOf(position));
				playerStop.setTag(Integer.valueOf(position));

				playerPlay.setOnClickListener(onClickPlay);
				playerStop.setOnClickListener(onClickStop);

				// listView is always set here, because the adapter is attached only after the list
				// is created.
				if(listView.isDragEnabled()) {
					playerEdit.setVisibility(View.VISIBLE);
					playerPlay.setVisibility(View.GONE);
					playerStop.setVisibility(View.GONE);
				} else {
					playerEdit.setVisibility(View.GONE);
					
					if (audioServiceController.isPlayTraffic()) {
						TrafficItem playAllItem = audioServiceController.getTrafficHelper()
								.getCurrentPlayAllPlaying();

						if (playAllItem != null) {
							if (item.hasSameId(playAllItem)) {
								playerPlay.setVisibility(View.GONE);
								playerStop.setVisibility(View.VISIBLE);
							} else {
								playerPlay.setVisibility(View.VISIBLE);
								playerStop.setVisibility(View.GONE);
							}
						} else {
							if (audioServiceController.isPlayTrafficWithId(item.getId())) {
								playerPlay.setVisibility(View.GONE);
								playerStop.setVisibility(View.VISIBLE);
							} else {
								playerPlay.setVisibility(View.VISIBLE);
								playerStop.setVisibility(View.GONE);
							}
						}
					} else {
						playerPlay.setVisibility(View.VISIBLE);
						playerStop.setVisibility(View.GONE);
					}
					
				}

				setupSizes(view, roadCondition, roadIcon, playerLayout);

				return view;
			}

			private void setupSizes(View view, ImageView roadCondition, ImageView roadIcon,
					RelativeLayout playerLayout) {
				uiCalculations.setup(R.id.traffic_item_root, view);
				uiCalculations.setup(R.id.traffic_image_condition, roadCondition);
				uiCalculations.setup(R.id.traffic_road_icon, roadIcon);
				uiCalculations.setup(R.id.traffic_player_layout, playerLayout);
			}
		};

		// The list is added to its parent before its layout parameters are read, since addView
		// supplies default parameters that are then widened to fill the parent.
		listView = new DragSortListView(this, null);
		listLayout.addView(listView);
		listView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
		listView.getLayoutParams().height = ViewGroup.LayoutParams.FILL_PARENT;
		
		// The header is added before setAdapter, which ListView on older Android versions
		// requires.
		listView.addHeaderView(header);
		// Moves the dragged item inside the adapter. For example, with [A,B,C] and a drop from 0
		// to 2, removing A gives [B,C] and inserting at 2 gives [B,C,A]. The new order is saved
		// only when saveData runs, on leaving edit mode or on finishing.
		listView.setDropListener(new DragSortListView.DropListener() {
			
			@Override
			public void drop(int from, int to) {
				if (from != to) {
					TrafficItem item = listAdapter.getItem(from);
					listAdapter.remove(item);
					listAdapter.insert(item, to);
					listAdapter.notifyDataSetChanged();
				}
			}
		});
		
		// Drags can start only from a row's edit handle, and dragging stays off until the edit
		// button turns it on.
		DragSortController controller = new DragSortController(listView);
		controller.setDragHandleId(R.id.traffic_player_edit);
		controller.setSortEnabled(true);
		listView.setFloatViewManager(controller);
		listView.setOnTouchListener(controller);
		listView.setDragEnabled(false);
		listView.setScrollingCacheEnabled(false);
		listView.setAdapter(listAdapter);
		// getItemAtPosition takes the header into account; the header yields no TrafficItem, so
		// tapping it is ignored. A tap on a row toggles that item between playing and stopped.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object o = parent.getItemAtPosition(position);
				
				if (o != null && o instanceof TrafficItem) {
					TrafficItem item = (TrafficItem) o;
					if (item != null) {
						if (audioServiceController.isPlayTrafficWithId(item.getId())) {
							audioServiceController.stopTraffic(false);
						} else {
							audioServiceController.playTraffic(false, item.getId(), item.getAudioUrl());
						}
						updateList();
					}
				}
			}
		});

		listAdapter.notifyDataSetChanged();
	}

}
