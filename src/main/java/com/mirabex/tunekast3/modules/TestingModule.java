/*
 * Turns a space-separated list of feature names into an on/off table, then passes model objects
 * through per-type testers that replace or alter them when the matching feature is on. initialize
 * must run before any other method, because it creates both the feature table and the tester map.
 * Testers are keyed by class simple name and read the feature table on every call, so a later
 * switchFeature changes what the next call returns.
 */
package com.mirabex.tunekast3.modules;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.mirabex.tunekast3.models.BreakingNews;
import com.mirabex.tunekast3.models.BreakingNewsItem;
import com.mirabex.tunekast3.models.MenuItem;
import com.mirabex.tunekast3.models.NavigationControl;
import com.mirabex.tunekast3.models.PrerollAudio;
import com.mirabex.tunekast3.utils.MirabexAppUtils;
import com.mirabex.tunekast3.utils.ads.InterstitialRequestInfo;

import java.util.HashMap;

public class TestingModule extends ApplicationModule implements TestingHelper.TestingExtention {

	private Context context;
	
	public static interface PrepareModelTester {
		public abstract <T> T prepareModelData(String name, T model, Object... params);
	}
	
	private String parameters;

	private HashMap<String, PrepareModelTester> modelTests;	

	/**
	 * Indexed by the feature numbers from TestingHelper; every entry starts false and only names
	 * listed in the initialize parameters turn on.
	 */
	boolean [] enabledFeatures;

	
	@Override
	public void initialize(Object... params) {
		modelTests = new HashMap<String, PrepareModelTester>();
		// params[0] must be a Context and params[1] a String, which may be null or empty to enable
		// nothing; other types throw ClassCastException.
		context = (Context) params[0];
		parameters = (String) params[1];
		
		enabledFeatures = new boolean[TestingHelper.getTotalFeatures()];
		if (!TextUtils.isEmpty(parameters)) {
			// Splits on single spaces, so "A B" gives two tokens; names the helper maps to -1 or
			// to an index past the table are skipped.
			String[] features = parameters.split(" ");
			for (String name : features) {
				int key = TestingHelper.getFeatureByName(name);
				if (key != -1 && key < enabledFeatures.length) {
					enabledFeatures[key] = true;
				}
			}
		}
		
		createModelTests();
	}
	
	@Override
	public void onPause(Context context) {
		super.onPause(context);
	}
	
	@Override
	public void onResume(Context context) {
		super.onResume(context);
	}

	@Override
	public String getName() {
		return "Omniture";
	}
	
	/**
	 * Prepares provided model if it have appropriate test 
	 * @param model - testing model
	 * @param params - model params
	 * @return testing or unchanged model
	 */
	@SuppressWarnings("unchecked")
	public <T> T prepareModelData(T model, Object... params) {
		if (model != null) { 
			// Lookup uses the runtime class's simple name, so a subclass finds no tester unless it
			// shares the name; a null model or a missing tester returns the argument unchanged.
			PrepareModelTester test = modelTests.get(model.getClass().getSimpleName());
			if (test != null) {
				model = (T) test.prepareModelData(model.getClass().getSimpleName(), model, params);
			}
		}
		return model;
	}
	
	/**
	 * Prepares provided model if it have appropriate test 
	 * @param modelName - name of the test to apply
	 * @param model - testing model
	 * @param params - model params
	 * @return testing or unchanged model
	 */
	@SuppressWarnings("unchecked")
	public <T> T prepareModelDataByName(String modelName, T model, Object... params) {
		// The model may be null here because the lookup uses the given name; the breaking-news and
		// preroll testers build a new object even then.
		if (modelName != null) { 
			PrepareModelTester test = modelTests.get(modelName);
			if (test != null) {
				model = (T) test.prepareModelData(modelName, model, params);
			}
		}
		return model;
	}
	
	/**
	 * Checks if current application run type has requested feature
	 */
	public boolean hasFeature(int feature) {
		// Out-of-range numbers answer false instead of throwing.
		if (feature >= 0 && feature < enabledFeatures.length) {
			return enabledFeatures[feature];			
		}
		return false;
	}
	
	/**
	 * Checks if current application run type has requested feature
	 */
	public boolean hasFeature(Pair<String, Integer> feature) {
		if (feature != null) {
			// Only the Pair's second value, the feature index, is used.
			return hasFeature(feature.second);
		}
		return false;
	}
	
	/**
	 * Switch testing feature
	 */
	public void switchFeature(int feature, boolean value) {
		// An index outside the table is ignored.
		if (feature >= 0 && feature < enabledFeatures.length) {
			enabledFeatures[feature] = value;
		}		
	}
	
	private void createModelTests() {
		// Discards the incoming model and returns a new BreakingNews with interval 300 holding one
		// item with three text lines, whenever the breaking-news feature or the all-models feature
		// is on.
		PrepareModelTester breakTest = new PrepareModelTester() {
			@Override
			public <T> T prepareModelData(String name, T model, Object... params) {
				if (hasFeature(TestingHelper.FEATURE_BREAKING_TEST_MODEL_DATA) ||
						hasFeature(TestingHelper.FEATURE_ALL_MODELS_TEST_DATA)) {
					if (name != null && BreakingNews.class.getSimpleName().equals(name)) {
						BreakingNews breaking = new BreakingNews();
						breaking.setInterval(300);
						
						BreakingNewsItem item = new BreakingNewsItem();
						item.setAudioId("acbTest");
						item.setAudioUrl("http://media.example/audio/breaking_news21.mp3");
						item.setImageUrl("https://encrypted-tbn2.gstatic.com/images?q=tbn:ANd9GcR6qNNQixXIqCFYtp1bnHoRR5EjIpxSg_zt-ZKiQ4fUnrOAKemP");
						item.setImageMd5("5fc5c0cd61d2d663714c6416fa5248d7");
						item.setLoadComplete(true);
						item.setTime("10-10-10 5:5:5");
	
						item.addLine("news 1 - Test line 1");
						item.addLine("news 2 - Test line 2");
						item.addLine("news 3 - Test line 3");
						
						breaking.addItem(item);
						model = (T) breaking;
					}
				}
				return model;
			}			
		};
		modelTests.put(BreakingNews.class.getSimpleName(), breakTest);
		
		// Responds only to its own feature, not the all-models one, and changes the passed-in info
		// in place instead of replacing it.
		PrepareModelTester interstitialTest = new PrepareModelTester() {
			
			@Override
			public <T> T prepareModelData(String name, T model, Object... params) {
				if (hasFeature(TestingHelper.FEATURE_INTERSTITIAL_VIDEO_DATA)) {
					if (model != null && name != null && InterstitialRequestInfo.class.getSimpleName().equals(name)) {
						InterstitialRequestInfo info = (InterstitialRequestInfo) model;
						int adLibType = 0;
						
						// params[0], when present, selects the ad library type and must be an
						// Integer; with no params the type is 0, and only type 1 fills in the
						// placeholder partner, site and targeting values.
						if (params != null && params.length > 0) {
							adLibType = (Integer) params[0];
						}
						
						switch (adLibType) {
						case 1: // fake data for testing
							// Appends to the existing key, so each repeated type-1 call on the
							// same object adds another "(test)" suffix.
							info.key = info.key + "(test)";
							info.partnerId = "YOUR_PARTNER_ID";
							info.siteId = "YOUR_SITE_ID";
							info.targetParams = MirabexAppUtils.createMapFromAdParameters(
									"UNIQUE_ID=>00000000000000000000000000000000||" +
									"JAVASCRIPT=>yes||" +
									"RESPONSE_TYPE=>xml_with_xhtml||" +
									"KEYWORDS=> ||" +
									"POSTAL_CODE=>85034||" +
									"PLATFORM=>ANDROID||" +
									"SCRN=>72x128||" +
									"CALLSIGN=>TEST_STATION||" +
									"AD_TYPE=>||" +
									"APP_VERSION=>3.3.1.102-d||" +
									"CATEGORY_ID=>INSPIRATIONAL");
							
							model = (T) info;
							break;
						default: break;
						}
					}
				}
				return model; 
			}
		};
		modelTests.put(InterstitialRequestInfo.class.getSimpleName(), interstitialTest);
		
		
		// Like the breaking-news tester, replaces the model outright with a fixed PrerollAudio
		// using a 300 interval and an empty md5.
		PrepareModelTester prerollAudioTest = new PrepareModelTester() {
			@Override
			public <T> T prepareModelData(String name, T model, Object... params) {
				if (hasFeature(TestingHelper.FEATURE_PREROLL_AUDIO_TEST_MODEL_DATA) ||
						hasFeature(TestingHelper.FEATURE_ALL_MODELS_TEST_DATA)) {
					if (name != null && PrerollAudio.class.getSimpleName().equals(name)) {
						PrerollAudio audio = new PrerollAudio();
						audio.setAudioId("testAudioId");
						audio.setAudioInterval(300L);
						audio.setAudioMd5("");
						audio.setAudioUrl("http://feeds.soundcloud.com/stream/000000000-sample-show.mp3");
						model = (T) audio;
					}
				}
				return model;
			}
		};
		modelTests.put(PrerollAudio.class.getSimpleName(), prerollAudioTest);
		
		// Edits the passed control in place, appending a "Videos" item that borrows the enable
		// URL, enable md5, view type and view screen of the current last menu item.
		PrepareModelTester navigationControlTest = new PrepareModelTester() {
			
			@Override
			public <T> T prepareModelData(String name, T model, Object... params) {
				if (hasFeature(TestingHelper.FEATURE_NAVIGATION_CONTROL_TEST_MODEL_DATA) ||
				    hasFeature(TestingHelper.FEATURE_ALL_MODELS_TEST_DATA)) {
				    if (name != null && NavigationControl.class.getSimpleName().equals(name)) {
				    	NavigationControl control = (NavigationControl) model;
				    	if (control != null) {
				    		// Needs at least one existing menu item as the copy source; every call
				    		// appends another item, so repeated calls add duplicates.
				    		MenuItem prevItem = control.getMenuItems().get(control.getMenuItems().size() - 1);
				    		MenuItem onDemandItem = new MenuItem();
				    		onDemandItem.setName("Videos");
				    		onDemandItem.setNextScreenTitle("Videos");
				    		onDemandItem.setEnableUrl(prevItem.getEnableUrl());
				    		onDemandItem.setEnableMd5(prevItem.getEnableMd5());
				    		onDemandItem.setNextScreenUrl("https://ws.stations.example/ws/getVideoPodcastShowsMaster.php?sid=922&station_grp_id=58&did=andr&msg_fmt=json&scrn=64x96&uid=000000000000000&app_ver=5.0.0&lang=eng&car=&mcc=&mnc=&misocc=&sess=00000000-0000-0000-0000-000000000000&lts=1413484587&radio=0&bg=0&lat=0.0&lon=0.0");
				    		onDemandItem.setViewType(prevItem.getViewType());
				    		onDemandItem.setViewScreen(prevItem.getViewScreen());
				    		control.getMenuItems().add(onDemandItem);
				    		// The same instance goes into both lists, so the entry also appears in
				    		// the list without ads.
				    		control.getMenuItemsWithoutAd().add(onDemandItem);
				    	}
						model = (T) control; 
				    }
				}
				return model;
			}
		};
		modelTests.put(NavigationControl.class.getSimpleName(), navigationControlTest);
	}
}
