/*
 * Keeps a registry of named testing features and acts as a singleton gateway to the "Testing"
 * module. Each FEATURE_ pair takes the next id from lastFeature during class initialization, and
 * the static block indexes the pairs by name so that a name lookup gives the id. Instance methods
 * look up the module once; if it is missing or is not a TestingExtention, feature checks return
 * false and switches do nothing. Test runs and test data preparation go to a Tester set through
 * setCurrentTester, and their failures are logged through SmartLog.
 */
package com.mirabex.tunekast3.modules;

import android.graphics.Color;
import android.text.TextUtils;
import android.util.Pair;

import com.mirabex.tunekast3.test.TestPointGroups;
import com.mirabex.tunekast3.test.Tester;
import com.mirabex.tunekast3.utils.smartlog.SmartLog;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.Random;

@Singleton
public class TestingHelper {	

	public interface TestingExtention {
		boolean hasFeature(int feature);
		void switchFeature(int feature,boolean value);
        <T> T prepareModelData(T model, Object... opts);
        <T> T prepareModelDataByName(String name, T model,Object... opts);
	}

	/**
	 * Static initializers run in textual order, so this counter must come before the FEATURE_
	 * fields. The post-increment gives FEATURE_DEBUG id 0 and each later field the next id, up to
	 * 19 for FEATURE_CONFIGURE_LOGS; inserting a field in the middle shifts every id after it.
	 */
	private static int lastFeature = 0;

	/**
	 * -1 lies outside the ids handed out from 0 upward, so it cannot match a registered feature.
	 */
	public static final int FEATURE_NOT_EXIST = -1;

	public static final Pair<String,Integer>  FEATURE_DEBUG = new Pair<String,Integer>("DEBUG", lastFeature++);
	public static final Pair<String,Integer>  FEATURE_GET_BREAKING_NEWS_FROM_TEST_MODEL = new Pair<String,Integer>("GET_BREAKING_NEWS_FROM_TEST_MODEL", lastFeature++);
	public static final Pair<String,Integer>  FEATURE_BREAKING_TEST_MODEL_DATA = new Pair<String,Integer>("BREAKING_TEST_MODEL_DATA", lastFeature++);
	public static final Pair<String,Integer>  FEATURE_PREROLL_AUDIO_TEST_MODEL_DATA = new Pair<String,Integer>("PREROLL_AUDIO_TEST_MODEL_DATA", lastFeature++);
    public static final Pair<String,Integer>  FEATURE_SHOW_INTERSTITIAL_INFORMATION = new Pair<String,Integer>("SHOW_INTERSTITIAL_INFORMATION", lastFeature++);
	public static final Pair<String,Integer>  FEATURE_NAVIGATION_CONTROL_TEST_MODEL_DATA = new Pair<String,Integer>("NAVIGATION_CONTROL_TEST_MODEL_DATA", lastFeature++);
	public static final Pair<String,Integer>  FEATURE_ALL_MODELS_TEST_DATA = new Pair<String,Integer>("ALL_MODELS_TEST_DATA", lastFeature++);
    public static final Pair<String,Integer>  FEATURE_INTERSTITIAL_VIDEO_DATA = new Pair<String,Integer>("INTERSTITIAL_VIDEO_DATA", lastFeature++);
    public static final Pair<String,Integer>  FEATURE_DOWNLOADS_MENU_ITEM_DATA = new Pair<String,Integer>("DOWNLOADS_MENU_ITEM_DATA", lastFeature++);
	public static final Pair<String,Integer>  FEATURE_USE_HTTP_IN_REQUESTS = new Pair<String,Integer>("USE_HTTP_IN_REQUESTS", lastFeature++);
	public static final Pair<String,Integer>  FEATURE_USE_DEV1_STATION = new Pair<String,Integer>("USE_DEV1_STATION", lastFeature++);
	public static final Pair<String,Integer>  FEATURE_FAKE_LOCATION = new Pair<String,Integer>("FAKE_LOCATION", lastFeature++);
	public static final Pair<String,Integer>  FEATURE_TEST_METADATA = new Pair<String,Integer>("TEST_METADATA", lastFeature++);
    public static final Pair<String,Integer>  FEATURE_TEST_BLOCK = new Pair<String,Integer>("TEST_BLOCK", lastFeature++);
    public static final Pair<String,Integer>  FEATURE_AUTO_TESTING = new Pair<String,Integer>("AUTO_TESTING", lastFeature++);
    public static final Pair<String,Integer>  FEATURE_AUTO_START_TESTING = new Pair<String,Integer>("AUTO_START_TESTING", lastFeature++);
    public static final Pair<String,Integer>  FEATURE_USE_TEST_URI_SCHEME = new Pair<String,Integer>("USE_TEST_URI_SCHEME", lastFeature++);
	public static final Pair<String,Integer>  FEATURE_COLORIZE_ADS = new Pair<String,Integer>("COLORIZE_ADS", lastFeature++);
	public static final Pair<String,Integer>  FEATURE_COLORIZE_MENU = new Pair<String,Integer>("COLORIZE_MENU", lastFeature++);
	public static final Pair<String,Integer>  FEATURE_CONFIGURE_LOGS = new Pair<String,Integer>("CONFIGURE_LOGS", lastFeature++);
    
	public static String FAKE_LATITUDE = "37.332331";
	public static String FAKE_LONNGITUDE = "-122.031219";
    public static String TEST_URI_START = "internal_test://";

	/**
	 * Keyed by the pair's name, so a second pair with the same name would replace the first. A
	 * feature that is never passed to addFeature cannot be found by name and is not counted by
	 * getTotalFeatures, which gives 20 here.
	 */
	private static final HashMap<String,Pair<String,Integer>> testingFeatures = new HashMap<String,Pair<String,Integer>>();
	
	static {
		addFeature(FEATURE_DEBUG);
		addFeature(FEATURE_GET_BREAKING_NEWS_FROM_TEST_MODEL);
		addFeature(FEATURE_BREAKING_TEST_MODEL_DATA);
		addFeature(FEATURE_PREROLL_AUDIO_TEST_MODEL_DATA);
        addFeature(FEATURE_SHOW_INTERSTITIAL_INFORMATION);
		addFeature(FEATURE_NAVIGATION_CONTROL_TEST_MODEL_DATA);
		addFeature(FEATURE_ALL_MODELS_TEST_DATA);
        addFeature(FEATURE_INTERSTITIAL_VIDEO_DATA);
        addFeature(FEATURE_DOWNLOADS_MENU_ITEM_DATA);
		addFeature(FEATURE_USE_HTTP_IN_REQUESTS);
		addFeature(FEATURE_USE_DEV1_STATION);
		addFeature(FEATURE_FAKE_LOCATION);
		addFeature(FEATURE_TEST_METADATA);
        addFeature(FEATURE_TEST_BLOCK);
        addFeature(FEATURE_AUTO_TESTING);
        addFeature(FEATURE_AUTO_START_TESTING);
        addFeature(FEATURE_USE_TEST_URI_SCHEME);
		addFeature(FEATURE_COLORIZE_ADS);
		addFeature(FEATURE_COLORIZE_MENU);
		addFeature(FEATURE_CONFIGURE_LOGS);
	}
	
	private static void addFeature(Pair<String,Integer> feature) {
		testingFeatures.put(feature.first, feature);
	}
	
	/**
	 * For example, "TEST_METADATA" returns 12, while an unknown name returns FEATURE_NOT_EXIST.
	 */
	public static int getFeatureByName(String name) {
		Pair<String,Integer> val = testingFeatures.get(name);
		return val != null ? val.second : FEATURE_NOT_EXIST;
	}
	
	/**
	 * Returns null for an unknown name.
	 */
	public static Pair<String,Integer> getFeatureExByName(String name) {
		return testingFeatures.get(name);
	}
	
	public static int getTotalFeatures() {
		return testingFeatures.size();
	}

	@Inject
	private ApplicationModuleFactory applicationModuleFactory;	

	@Inject
	private TestPointGroups pointGroups;

	@Inject
	private SmartLog smartLog;

	private Tester tester;

	private ApplicationModule module;

	private boolean requested;

	private void requestModule() {
		// The lookup runs only once, even if it fails. If the factory has not been injected by the
		// first call, module stays null for the life of this instance.
		if (requested == false) {   
			requested = true;
			
			if (applicationModuleFactory != null) {	
				module = applicationModuleFactory.getModule("Testing");
				if (module == null || !(module instanceof TestingExtention)) module = null; // can be unsupported testing
			}
		}
	}
	
	public static void setFakeLocation(String lat,String lon) {
		// Both values must be non-null, or neither one changes.
		if (lat != null && lon != null) {
			FAKE_LATITUDE = lat;
			FAKE_LONNGITUDE  = lon;
		}
	}

	public boolean isEnabled(Pair<String,Integer> feature) {
		requestModule();
		// A null feature, or no compatible module, gives false.
		return (module != null && feature != null) ? ((TestingExtention)module).hasFeature(feature.second) : false;
	}
	
	public boolean isEnabled(int id) {
		requestModule();
		return (module != null) ? ((TestingExtention)module).hasFeature(id) : false;
	}
	
	public boolean isTestUri(String methodUri) {
        boolean ret = ((isEnabled(TestingHelper.FEATURE_USE_TEST_URI_SCHEME)) && (!TextUtils.isEmpty(methodUri)) && (methodUri.startsWith(TEST_URI_START)));
        return ret;
    }
    
    public String testUriForPoint(int testId) {
        String uri = TEST_URI_START + "testing?point=" + testId;
        return uri;
    }

	public boolean isDebuging() {
		return isEnabled(TestingHelper.FEATURE_DEBUG);
	}
	
	public boolean isAutoTesting() {
		return isEnabled(TestingHelper.FEATURE_AUTO_TESTING);
	}
	
	public void switchFeature(int id,boolean value) {	
		requestModule();
		if (module != null) {
			((TestingExtention)module).switchFeature(id, value);
		}
	}
	
	public void switchFeature(Pair<String,Integer> feature, boolean value) {
		requestModule();
		if (module != null && feature != null) {
			((TestingExtention)module).switchFeature(feature.second, value);
		}
	}
	
	public void setCurrentTester(Tester tester) {
		this.tester = tester;
	}
	
	public Tester getCurrentTester() {
		return tester;
	}

	/**
	 * With no tester, or when the tester throws anything, the builder is returned unchanged; the
	 * tester's result is cast to T without a check.
	 */
	public <T> T prepareTestData(int testId,T modelBuilder,Object...params) {
		T ret = modelBuilder;
		if (tester != null) {
			try {
				ret = (T) tester.prepareTestData(testId, modelBuilder, params);
			} catch (Throwable e) {
				smartLog.e("Fail to prepare model at Test ID = " + testId,e);
			}
		}
		return ret;
	}

	public void test(int testId,Object...params) {
		// With no tester set, the call does nothing; any Throwable from the tester is logged and
		// not rethrown.
		if (tester != null) {
			try {
				tester.executeTest(testId, params);
			} catch (Throwable e) {
				smartLog.e("Fail to execute Test ID = " + testId,e);
			}
		}
	}
	
	public void log_e(String msg) {
		smartLog.e(msg);
	}

	public void log_i(String msg) {
		smartLog.i(msg);
	}

	public void log_w(String msg) {
		smartLog.w(msg);
	}
	
	private Random rand;
	public int getRandomColor() {
		if (rand == null) {
			rand = new Random();
		}
		// nextInt(255) gives 0 to 254 for each channel, and the Random is created on the first
		// call.
		return Color.rgb(rand.nextInt(255), rand.nextInt(255), rand.nextInt(255));
	}
}
