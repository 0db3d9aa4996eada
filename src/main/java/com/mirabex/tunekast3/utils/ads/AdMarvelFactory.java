/*
 * Helpers for AdMarvel ad views. They add the device's last known location to ad request
 * parameters and walk a view tree depth-first through HierarhyViewer callbacks. The walker is used
 * to find views by type, to dump layout details into a StringBuilder, and to resize and clear the
 * background of WebViews inside an ad. createAdViewListener builds a listener that logs each ad
 * lifecycle event under a caller-supplied tag and runs optional callbacks when an ad arrives or
 * fails.
 */
package com.mirabex.tunekast3.utils.ads;

import android.app.Activity;
import android.location.Location;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.admarvel.android.ads.AdMarvelUtils;
import com.admarvel.android.ads.AdMarvelView;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.location.LocationProvider;
import com.mirabex.tunekast3.utils.MirabexAppUtils;
import com.mirabex.tunekast3.utils.Config;
import com.mirabex.tunekast3.utils.HandlerWrapper;
import com.mirabex.tunekast3.utils.WebViewUtils;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class AdMarvelFactory {

	@Inject
	Config config;
	private HandlerWrapper handlerWrapper;
	private LocationProvider locationProvider;
	private Activity context;

	/**
	 * Callback pair for doInHierarhy. onView runs on each view before its children, and
	 * onNextLevel runs once per ViewGroup to derive the argument passed to that group's children,
	 * so state such as depth moves downward without siblings changing each other's value.
	 */
	public static interface HierarhyViewer {
		void onView(View view, Object[] arg);

		Object[] onNextLevel(Object[] arg);
	}

	/**
	 * No-op base for visitors that only need onView; because onNextLevel returns null, nested
	 * views receive a null argument.
	 */
	public static class SimpleHierarhyViewer implements HierarhyViewer {

		@Override
		public void onView(View view, Object[] arg) {

		}

		@Override
		public Object[] onNextLevel(Object[] arg) {
			return null;
		}

	}

	private AdLoggerHelper logger;
	private Map<AdMarvelUtils.SDKAdNetwork, String> publisherIds = new HashMap<AdMarvelUtils.SDKAdNetwork, String>();;

	@Inject
	public AdMarvelFactory(Activity context, LocationProvider locationProvider, HandlerWrapper handlerWrapper) {
		super();
		this.context = context;
		this.locationProvider = locationProvider;
		this.handlerWrapper = handlerWrapper;
		logger = new AdLoggerHelper(AdMarvelFactory.class);

	}

	/**
	 * Adds entries to the caller's map and adds nothing when there is no last known location.
	 * Locale.US keeps the decimal point as a dot, so latitude 12.5 and longitude -3.25 become
	 * "12.500000,-3.250000", whereas a comma-decimal locale would give "12,500000,-3,250000" and
	 * make the comma separator ambiguous.
	 */
	@SuppressWarnings("rawtypes")
	public void setAdditionalParams(Map<String, Object> adParams) {
		Location localCurrentLocation = locationProvider.getLastLocation();
		if (localCurrentLocation != null) {
			adParams.put("GEOLOCATION", String.format(Locale.US, "%f,%f", localCurrentLocation.getLatitude(),
					localCurrentLocation.getLongitude()));
			adParams.put("LOCATION_OBJECT", localCurrentLocation);
		}
	}

	/**
	 * Pre-order traversal: the view is visited before its children, and outArg is computed once
	 * per group and shared by all of that group's direct children.
	 */
	public static void doInHierarhy(View view, HierarhyViewer onEachView, Object[] arg) {
		onEachView.onView(view, arg);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			Object[] outArg = onEachView.onNextLevel(arg);
			for (int i = 0; i < group.getChildCount(); i++) {
				doInHierarhy(group.getChildAt(i), onEachView, outArg);
			}

		}
	}

	/**
	 * Unlike the three-argument form, this does not call onNextLevel for the root, so the root and
	 * its direct children both receive null; deeper groups get whatever onNextLevel(null) returns.
	 */
	public static void doInHierarhy(View view, HierarhyViewer onEachView) {
		onEachView.onView(view, null);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				doInHierarhy(group.getChildAt(i), onEachView, null);
			}

		}
	}

	/**
	 * Appends every matching view, the root included, in pre-order; the list is not cleared first,
	 * so earlier contents are kept.
	 */
	public static void findViewOfTypeInHierarhy(View view, final Class viewToFind,
			final ArrayList<View> result) {
		doInHierarhy(view, new SimpleHierarhyViewer() {

			@Override
			public void onView(View view, Object[] arg) {
				if (viewToFind.isInstance(view)) {
					result.add(view);
				}
			}

		});
	}

	/**
	 * arg[0] carries the indentation: the root is prefixed with one tabSymbol and each nested
	 * level adds another. With tabSymbol "  ", the root's lines start with two spaces and its
	 * children's lines with four.
	 */
	public static void logHierarhy(View view, final String tabSymbol, final StringBuilder result) {
		doInHierarhy(view, new HierarhyViewer() {

			@Override
			public void onView(View view, Object[] arg) {
				String tabs = "\n" + (String) arg[0];
				result.append("\n----------");
				result.append(tabs);
				result.append("class : " + view.getClass().getSimpleName());
				String visible = "";
				// Any visibility other than VISIBLE or GONE is reported as Invisible.
				if (view.getVisibility() == View.VISIBLE) {
					visible = "Visible";
				} else if (view.getVisibility() == View.GONE) {
					visible = "Gone";
				} else {
					visible = "Invisible";
				}
				result.append(tabs);
				result.append("Visible : " + visible);

				result.append(tabs);
				result.append("Measured: " + view.getMeasuredWidth() + ", " + view.getMeasuredHeight());
				if (view instanceof ViewGroup) {
					ViewGroup group = (ViewGroup) view;
					result.append(tabs);
					result.append("Children : " + group.getChildCount());

				}
				ViewGroup.LayoutParams params = view.getLayoutParams();

				result.append(tabs);
				result.append("layout class : " + params.getClass().getSimpleName());
				result.append(tabs);
				result.append("size : (" + params.width + ", " + params.height + ")");

				if (params instanceof LinearLayout.LayoutParams) {
					LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) params;
					result.append(tabs);
					result.append("margin={" + p.leftMargin + ", " + p.topMargin + ", " + p.rightMargin + ", "
							+ p.bottomMargin + "}");
					result.append(tabs);
					result.append("weight=" + p.weight + ", gravit=" + p.gravity);
				} else if (params instanceof RelativeLayout.LayoutParams) {
					RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) params;
					result.append(tabs);
					result.append("margin={" + p.leftMargin + ", " + p.topMargin + ", " + p.rightMargin + ", "
							+ p.bottomMargin + "}");
					result.append(tabs);
					result.append("rules={");
					// getRules() is indexed by rule verb, so the output lists raw values in verb
					// order without rule names.
					for (int i : p.getRules()) {
						result.append(i + ", ");
					}
					result.append("}");

				}
			}

			@Override
			public Object[] onNextLevel(Object[] arg) {
				String tabs = (String) arg[0];
				tabs += tabSymbol;
				// a fresh array per level, so sibling groups do not share indentation
				return new Object[] { tabs };
			}

		}, new Object[] { tabSymbol });
	}

	/**
	 * Walks the whole tree. A WebView gets the explicit pixel size only when both its width and
	 * height are WRAP_CONTENT or FILL_PARENT. For example, with 320 and 50, a width of FILL_PARENT
	 * and a height of WRAP_CONTENT become 320×50, but a width already set to 300 leaves the size
	 * untouched. Every WebView is made transparent either way.
	 */
	public static void setFillParent_hackMenuAd(View view, int width, int height) {
		ViewGroup.LayoutParams params = view.getLayoutParams();
		if (view instanceof WebView) {

			if ((params.height == ViewGroup.LayoutParams.WRAP_CONTENT || params.height == ViewGroup.LayoutParams.FILL_PARENT)
					&& (params.width == ViewGroup.LayoutParams.WRAP_CONTENT || params.width == ViewGroup.LayoutParams.FILL_PARENT)) {
				params.width = width;

				params.height = height;
				view.setLayoutParams(params);
			}
			// change background color to transparent
			WebViewUtils.transpareWebView((WebView) view);

		}

		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				setFillParent_hackMenuAd(group.getChildAt(i), width, height);
			}

		}
	}

	/**
	 * Either Runnable may be null and is then skipped; localTag is used only in log text.
	 */
	public AdMarvelView.AdMarvelViewListener createAdViewListener(final Runnable onReceiveAd, final Runnable onFailedReceiveAd,
			final String localTag) {
		logger.i("createAdViewListener For:" + localTag);
		return new AdMarvelView.AdMarvelViewListener() {

			@Override
			public void onRequestAd(AdMarvelView view) {
				logger.i("createAdViewListener->onRequestAd For: " + localTag);
			}

			@Override
			public void onReceiveAd(AdMarvelView view) {
				logger.i("createAdViewListener->onReceiveAd: Ad has recieved For: " + localTag);
				if (onReceiveAd != null) {
					onReceiveAd.run();
				}
				// The tag is set after the callback runs, so code inside onReceiveAd still sees
				// the earlier tag value; the tag is never reset on failure.
				view.setTag(R.id.ad_marvel_view_has_ad_to_show, true);
			}

			@Override
			public void onFailedToReceiveAd(AdMarvelView view, int errorCode, AdMarvelUtils.ErrorReason reason) {
				logger.e("createAdViewListener->onFailedToReceiveAd: Ad has not recieved, tag=" + localTag
						+ ", code=" + errorCode + " resson=" + reason.toString());
				if (onFailedReceiveAd != null) {
					onFailedReceiveAd.run();
				}
			}

			@Override
			public void onExpand(AdMarvelView arg0) {
				logger.i("createAdViewListener->onExpand For: " + localTag);
			}

			@Override
			public void onClose(AdMarvelView arg0) {
				logger.i("createAdViewListener->onClose For: " + localTag);
			}

			@Override
			public void onClickAd(AdMarvelView arg0, String arg1) {
				// A click marks the app as showing an ad, using the Activity given to the
				// constructor.
				MirabexAppUtils.setShowingAd(true, context);
				logger.i("createAdViewListener->onClickAd  For: " + localTag + ", arg=" + arg1);
			}
		};
	}
}
