package com.mirabex.tunekast3.test;

/**
 * Integer ids of test hooks, one nested class per app area, each in its own numeric range. Ids
 * travel as bare ints (see Tester.executeTest), so the enclosing class is not part of the key.
 * Pick new values inside the area's range and clear of the other ranges.
 */
public class TestPoint {
	
	/**
	 * Weather parsing hooks use 7029–7030.
	 */
	public static class TestWeather {
		
		/**
		 * call to parse loaded data 
		 */
		public static final int PARSE_WEATHER_MASTER_DATA = 7029;
		
		/**
		 * call to parse loaded data 
		 */
		public static final int PARSE_WEATHER_MASTER_JSON = 7030;
	}

	/**
	 * Audio service hooks use 6110–6120; the values after STOP_CLIB carry no doc comment.
	 */
	public static class TestAudioServiceController {
		/**
		 * call id on start play native method
		 */
		public static final int START_NATIVE = 6110;
		/**
		 * call id on stop play native method
		 */
		public static final int STOP_NATIVE = 6111;
		/**
		 * call id on pause play native method
		 */
		public static final int PAUSE_NATIVE = 6112;
		/**
		 * call id on resume play native method
		 */
		public static final int RESUME_NATIVE = 6113;
		/**
		 * call id on starting stream playing
		 */
		public static final int START_CLIB = 6114;
		/**
		 * call id on stoping stream playing 
		 */
		public static final int STOP_CLIB = 6115;
		
		public static final int RECONNECTED_STREAM = 6116;
		
		public static final int ERROR_NOTIFY_STOP = 6117;
		
		public static final int NEED_RESTART = 6118;
		
		public static final int VIDEO_START = 6119;
		public static final int VIDEO_STOP = 6120;
	}
	
	/**
	 * Player UI hooks use 6000–6003. They are not listed in numeric order: 6001 is
	 * BEFORE_PLAYER_VIEW_SETTED.
	 */
	public static class TestPlayerUiController {
		
		public static final int CREATE_PLAYER = 6000;
		public static final int AFTER_PLAYER_VIEW_SETUP = 6002;
		public static final int AFTER_PLAYER_INITIALIZATION = 6003;
		public static final int BEFORE_PLAYER_VIEW_SETTED = 6001;
	}
	
	/**
	 * This class spans two separate ranges, 5800–5820 and 8012–8030, so both must stay free
	 * elsewhere.
	 */
	public static class TestAutoMusicService {
		public static final int GET_MENU_ROOT = 5800;
		public static final int GENERATE_TEST_MENU_ITEM = 5810;
		public static final int MENU_GENERATON_COMPLETE = 5811;
		public static final int MENU_CHECK_NEED_RELOAD = 5820;
		public static final int MENU_DISPLAY_ITEMS = 8012;
		public static final int SELECT_TEST_MENU_ITEM = 8030;
	}
	
	/**
	 * Uses the 5600 range.
	 */
	public static class TestStationLoaderHelper {
		public static final int LOAD_NAVIGATION_CONTROL_COMPLETE = 5600;
		public static final int PREPARE_CAR_PODCASTS = 5610;
	}
	
	/**
	 * Uses the 5400 range.
	 */
	public static class TestMainActivity {
		public static final int CAN_MAKE_SOME_WORK = 5400;
	}
	
	/**
	 * The tag ties this class to group PLAYLIST (2) in TestPointGroups.GroupIds; its ids use
	 * 5200–5203.
	 */
	@TestPointTag(tag = TestPointGroups.GroupIds.PLAYLIST)
	public static class TestPlaylist {
		public static final int ACTIVITY_PREPAE_URL = 5200;
		public static final int ACTIVITY_LOAD_COMPLETE = 5201;
		public static final int ACTIVITY_LOAD_TIMEOUT = 5202;
		public static final int ACTIVITY_LOAD_ERROR = 5203;
	}
	
	/**
	 * Uses the 5000 range.
	 */
	public static class REVEIVE_BROADCAST {
		public static final int MENU_SEND_SMS = 5000;
		public static final int MENU_CALL_STATION = 5010;
	}
	
	/**
	 * Uses the 3000 range.
	 */
	public static class URI_TEST {
		public static final int HTTP_UTILS_GET_AD_SYNC = 3000;
	}
	
	/**
	 * Parser hooks use the 2000 range, one step of 50 per parser.
	 */
	public static class Parser {
		public static final int AD_SYNC_DATA_PARSER = 2000;
		public static final int STATION_PROFILE_PARSER = 2050;
	}
	
	/**
	 * Data hooks use 1000–1131, one block of ten per source: ad sync 1000, station profile 1100,
	 * multistation 1110, traffic 1120, current master 1130.
	 */
	public static class Data {

		/**
		 * current data.<br/>
		 * call - before data loading started to keep start loading time 
		 */
		public static final int MODEL_AD_SYNC_DATA_INPUT = 1000;

		/**
		 * Sits between the input and parsed-data points of the same load.
		 */
		public static final int MODEL_AD_SYNC_DATA_PARSER_TYPE = 1001;		

		/**
		 * current data.<br/>
		 * call - after data parsed to keep parsing time 
		 */
		public static final int MODEL_AD_SYNC_DATA = 1002;

		public static final int STATION_PROFILE_PARSER_INPUT = 1100;
		public static final int STATION_PROFILE_PARSER_JSON = 1101;
		public static final int STATION_PROFILE_LOAD_COMPLETE = 1102;
		
		public static final int MULTISTATION_MASTER_PARSER_DATA = 1110;
		public static final int MULTISTATION_MASTER_PARSER_JSON = 1111;
		public static final int TRAFFIC_MASTER_PLAY_ALL_PARSER_DATA = 1120;
		public static final int TRAFFIC_MASTER_LOAD_DATA = 1121;
		public static final int TRAFFIC_MASTER_PLAY_ALL_LOAD_DATA = 1122;
		
		public static final int CURRENT_MASTER_LOAD_DATA = 1130;
		public static final int CURRENT_MASTER_UPDATE_URL = 1131;
		
	}
	
	/**
	 * Uses 500–501.
	 */
	public static class Application {
		/**
		 * call - on detect first request 
		 */
		public static final int FIRST_REQUEST = 500;
		/**
		 * call - to keep time on finish loading station profile on first time click
		 */
		public static final int FIRST_LOAD_STATION_PROFILE = 501;
	}

	/**
	 * Hooks fired around activity pause and resume use 400–407.
	 */
	public static class BaseAdActivityTest {
		/**
		 * call - when activities receive onPause event 
		 */
		public static final int GO_BACKGROUND = 400;
		
		/**
		 * call - when activities receive onResume event 
		 */
		public static final int GO_FORAGROUND = 401;

		/**
		 * call to get parameter <br>
		 * <b>!stopAudioOnBackground - true</b>;<br>
		 * <b>audioServiceReceiver != null - return value</b>
		 */
		public static final int GO_FORAGROUND_AUDIO_SEERVICE_READY = 402;

		/**
		 * call to get parameter audioStopped
		 */
		public static final int GO_FORAGROUND_IS_AUDIO_STOPPED = 403;

		/**
		 * call after check on need showing splash
		 */
		public static final int GO_FORAGROUND_NEED_SPLASH = 404;

		/**
		 * call after check on need continue playing after show splash
		 */
		public static final int GO_FORAGROUND_AFTER_SPLASH = 405;
		
		/**
		 * call on start to creating request for load video controller for livestichial
		 */
		public static final int CREATE_VIDEO_REQUEST = 406;
		
		/**
		 * call on start to creating request for load interstitial for livestichial
		 */
		public static final int REQUEST_INTERSTITIAL_CREATE_REQUEST  = 407;
	}

	/**
	 * Interstitial and poll timer hooks use 300–330; 316 is not assigned.
	 */
	public static class Interstitial {
		
		/**
		 * call - input parameters on creating object
		 */
		public static final int CREATE_INTERSTITIAL = 300;
		
		/**
		 * return state of flag needRequestAd
		 */
		public static final int CALL_REQUEST_NEW_INTERSTITIAL = 301;
		
		/**
		 * call to get data for initialize request object
		 */
		public static final int INITIALIZE_INTERSTITIAL_CONTROLLER = 302;
		
		/**
		 * call to get parameter - is AdVideoActibity launched
		 */
		public static final int LISTENER_AD_VIDEO_ACTIBITY_LAUNCHED = 303;
		
		/**
		 * call to get parameter - is InterstitialControllerEventsListener not null<br>
		 * is needShowAfterStartAdActibity<br>
		 * call to get parameter - is AdStopped
		 */
		public static final int LISTENER_AD_ACTIBITY_LAUNCHED = 304;
		
		/**
		 * call - to get start delay time in milisecond on LaunchUrl if it more 0, other way only log 
		 * "onInterstitialRequest()" call.
		 */
		public static final int LISTENER_ON_CLICK_AD = 305;
		
		/**
		 * call - on ad close<br>
		 * is Sponsored
		 */
		public static final int LISTENER_ON_CLOSE = 306;
		
		/**
		 * call - on failed to receive ad
		 */
		public static final int LISTENER_ON_FAIL_TO_RECEIVE = 307;
		
		/**
		 * call - on receive ad
		 */
		public static final int LISTENER_ON_RECEIVE_AD = 308;
		
		/**
		 * call - on request
		 */
		public static final int LISTENER_ON_REQUEST = 309;
		
		/**
		 * call - on try to display interstitial
		 */
		public static final int TRY_TO_DISPLAY = 310;
		
		/**
		 * call - on display interstitial
		 */
		public static final int CALL_DISPLAY_INTERSTITIAL = 311;
		/**
		 * call - to get flag interstitialMetadataReceived<br>
		 * call - on receive onInterstitialMetaData event
		 */
		public static final int FIRE_METADATA_RECEIVED = 312;
		
		/**
		 * call - this id return status - metadataReceive (on true - get) & isAdVideo (on false - get)
		 */
		public static final int START_METADATA_RECEIVER = 313;

		/**
		 * call - this id return status - metadataReceive (get)
		 */
		public static final int STOP_METADATA_RECEIVER = 314;
		
		/**
		 * return status (get) - isCallResume;<br>
		 * status to set - isCallResume
		 */
		public static final int CALL_RESUME = 315;
		
		/**
		 * call - on activity listener change activity
		 */
		public static final int ACTIVITY_CHANGED  = 317;
		
		/**
		 * call - on stop and disact to dispose object
		 */
		public static final int DISPOSE_CONTROLLER  = 318;
		
		/**
		 * interstitial request param activity started
		 */
		public static final int START_AD_SYNC  = 319;
		
		/**
		 * interstitial request param activity stopted
		 */
		public static final int STOP_AD_SYNC  = 320;
		
		/**
		 * creating ui adapter
		 */
		public static final int AD_SYNC_UI_ADAPTER  = 321;
		
		/**
		 * call - on start receive event ad
		 */
		public static final int METADATA_REEIVER_RECEIVE  = 322;
		
		/**
		 * call - on stop<br>
		 * call - timer created and added to task<br>
		 * call - on timer event
		 */
		public static final int POLL_STOP_TIMER = 323;
		
		/**
		 * call on interstitialReadyIfPollTimerElapsed
		 */
		public static final int POLL_PRE_START_TIMER = 324;
		
		/**
		 * on timer stopped<br>
		 * startPollTimer & interstitialReadyIfPollTimerElapsed...<br>
		 */
		public static final int POLL_START_TIMER_IF_NO = 325;
		
		/**
		 * call on result - true<br>
		 * startPollTimer if already started - return;<br>
		 */
		public static final int POLL_CAN_START_TIMER = 326;
		
		/**
		 * on final start timer<br>
		 * startPollTimer & interstitialReadyIfPollTimerElapsed...<br>
		 */
		public static final int POLL_START_TIMER = 327;

		/**
		 * <b>call (getState) of state - not started</b>; 
		 * startPollTimer & interstitialReadyIfPollTimerElapsed...<br>
		 */
		public static final int POLL_TIMER_STATE_NOT_STARTED = 328;
		
		/**
		 * <b>call (getState) (put) of state - time request</b>(timeRequest) 
		 */
		public static final int POLL_TIMER_REQUEST = 329;
		
		public static final int POLL_TIMER_WAIT = 328;

		
		/**
		 * call for request
		 */
		public static final int POLL_REQUEST_INTERSTITIAL = 330;
	}

	/**
	 * Tagged with no explicit group. Ids 100–106, with 102 not assigned.
	 */
	@TestPointTag
	public static class Activity {
		/**
		 * call - on create activity
		 */
		public static final int ON_CREATE = 100;
		/**
		 * call - on resuming activity
		 */
		public static final int ON_RESUME = 101;

		/**
		 * call - on activity paused
		 */
		public static final int ON_PAUSE = 103;

		/**
		 * call - on activity paused and finishing
		 */
		public static final int ON_PAUSE_FINISHING = 104;

		/**
		 * call on destroy activity
		 */
		public static final int ON_DESTROY = 105;

		/**
		 * call to check split to need stop playback
		 */
		public static final int NEED_STOP = 106;
	}
	
	/**
	 * Uses 200.
	 */
	@TestPointTag
	public static class TestControls {
		public static final int SINGLE_TEST_COMPLE = 200;
	}
	
	/**
	 * Ids 1 and 2 lie below every other range.
	 */
	@TestPointTag
	public static class BreakingNews {
		public static final int INITIALIZE_SET_NEWS_URL = 1;
		public static final int INITIALIZE_CHECK_NEWS_URL = 2;
	}
}
