/*
 * Scales layout sizes designed for a reference screen to the real screen and applies them to
 * views. Initialize reads the base size from dimension resources and the screen size from shared
 * preferences, falling back to display metrics, then derives width and height ratios. It then
 * builds one calculation per view id, caches each result right away and stores it in a
 * SparseArray. Later, callers pass a view or an id to setup so the stored calculation writes its
 * cached values into that view's layout params, or call get to read one cached number. The order
 * of registration matters because some calculations read others through get while they cache.
 */
package com.mirabex.tunekast3.utils.calculations;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Rect;
import android.preference.PreferenceManager;
import android.text.TextPaint;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.models.PageMaster;
import com.mirabex.tunekast3.utils.ViewContainer;
import com.mirabex.tunekast3.utils.vector.Vector2f;
import com.axhive.logging.LogFactory;
import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class UiCalculations {

	public static final float delta = 0.0001f;

	public static final String SHARED_RADIO_PLAYER_VOLUME_BUTTON_WIDTH = "SHARED_CURRENT_PLAYING_PLAYER_VOLUME_BUTTON_WIDTH";
	public static final String SHARED_RADIO_PLAYER_VOLUME_BUTTON_HEIGHT = "SHARED_CURRENT_PLAYING_PLAYER_VOLUME_BUTTON_HEIGHT";
	

	public static final String SHARED_CURRENT_PLAYING_PLAYER_STATION_BUTTON_WIDTH = "SHARED_CURRENT_PLAYING_PLAYER_STATION_BUTTON_WIDTH";
	public static final String SHARED_CURRENT_PLAYING_PLAYER_STATION_BUTTON_HEIGHT = "SHARED_CURRENT_PLAYING_PLAYER_STATION_BUTTON_HEIGHT";

	public static final String SHARED_MAIN_SCREEN_PLAYER_HEIGHT = "SHARED_MAIN_SCREEN_PLAYER_HEIGHT";
	public static final String SHARED_MAIN_SCREEN_PLAYER_WIDTH = "SHARED_MAIN_SCREEN_PLAYER_WIDTH";

	public static final String SHARED_MAIN_SCREEN_PLAYER_BUTTON_BACKGROUND_WIDTH = "SHARED_MAIN_SCREEN_PLAYER_BUTTON_BACKGROUND_WIDTH";
	public static final String SHARED_MAIN_SCREEN_PLAYER_BUTTON_BACKGROUND_HEIGHT = "SHARED_MAIN_SCREEN_PLAYER_BUTTON_BACKGROUND_HEIGHT";

	public static final String SHARED_MAIN_SCREEN_PLAYER_BUTTON_WIDTH = "SHARED_MAIN_SCREEN_PLAYER_BUTTON_WIDTH";
	public static final String SHARED_MAIN_SCREEN_PLAYER_BUTTON_HEIGHT = "SHARED_MAIN_SCREEN_PLAYER_BUTTON_HEIGHT";

	public static final String SHARED_MAIN_SCREEN_PLAYER_BUTTON_TOP_MARIGIN = "SHARED_MAIN_SCREEN_PLAYER_BUTTON_TOP_MARIGIN";

	public static final String SHARED_MAIN_SCREEN_PLAYER_MENU_BUTTON_WIDTH = "SHARED_MAIN_SCREEN_PLAYER_MENU_BUTTON_WIDTH";
	public static final String SHARED_MAIN_SCREEN_PLAYER_MENU_BUTTON_HEIGHT = "SHARED_MAIN_SCREEN_PLAYER_MENU_BUTTON_HEIGHT";

	public static final String SHARED_MAIN_SCREEN_PLAYER_MENU_BUTTON_TOP_MARIGIN = "SHARED_MAIN_SCREEN_PLAYER_MENU_BUTTON_TOP_MARIGIN";	

	public static final int DEFAULT_SIZE = -1;
	
	/**
	 * Scratch buffer shared by every getFloat call; it is static, so calls from all instances and
	 * threads lock on this one object.
	 */
	private static TypedValue tempValue = new TypedValue();

	/**
	 * Holds the stored screen size read in Initialize.
	 */
	private SharedPreferences prefs;

	/**
	 * Ad banner size kept for other screens; it starts at 0 and changes only through its setter.
	 */
	private int mainScreenAdBanerSize = 0;
	private TextPaint textPaint;

	/**
	 * Starts as the screen height in Initialize and stays so until setRootLayoutHeight replaces
	 * it; a later Initialize resets it again.
	 */
	private int rootLayoutHeight;

	/**
	 * Divides by display density, e.g. 300 px at density 2.0 gives 150 dp.
	 */
	public static float pxToDp(float px, Context context){
		float dp = px / context.getResources().getDisplayMetrics().density;
		
		return dp;
	}
	
	/**
	 * Multiplies by display density, e.g. 48 dp at density 3.0 gives 144 px.
	 */
	public static float dpToPx(float dp, Context context){
		float px = dp * context.getResources().getDisplayMetrics().density;
		
		return px;
	}
	
	/**
	 * Reads a float resource through the shared TypedValue, which is created again if it is null.
	 */
	public static float getFloat(Context context, int id)
	{
		if (tempValue == null) {
			tempValue = new TypedValue();
		}

		// The lock stops a second caller from filling tempValue between getValue and getFloat and
		// so returning the wrong number.
		synchronized(tempValue)
		{
			// The false flag leaves resource references unresolved, so the id must name a value
			// that holds a float directly.
			context.getResources().getValue(id, tempValue, false);
			float retValue = tempValue.getFloat();
			return retValue;

		}

	}
	
	
	/**
	 * Multiplies by width over height; with 1080 x 1920 the ratio is 1.777..., so 100 becomes
	 * 56.25.
	 */
	public static float getScaledWidth(float valueToScale, float screenWidth, float screenHeight)
	{
		float ratio = screenHeight/screenWidth;
		return valueToScale / ratio;
	}

	/**
	 * Maps each view or resource id to its calculation; putting a second calculation for the same
	 * id replaces the first.
	 */
	private SparseArray<UiCalculation> calculations;
	/**
	 * These starting values apply only until Initialize replaces them with the padding dimensions.
	 */
	private int verticalUiViewPaddingWidth = 5;
	private int verticalUiViewPaddingHeight = 3;
	/**
	 * Reused by getHeightForText, so each call overwrites the last measurement.
	 */
	private Rect tempRect = new Rect();
	/**
	 * Reference layout size, in pixels, that every dimension resource here is drawn against.
	 */
	private float baseWidth;
	private float baseHeight;
	private float screenWidth;
	private float screenHeight;
	/**
	 * Base over screen, so below 1 means the screen is larger than the base; the inverse ratios
	 * are the factors that scaled sizes multiply by.
	 */
	private float widthRatio;
	private float invWidthRatio;

	private float heightRatio;

	private float invHeightRatio;

	private Resources res;
	
	private Context context;

	/**
	 * Guice injects the context, and the Singleton scope gives one shared instance per injector;
	 * all setup runs in Initialize.
	 */
	@Inject
	public UiCalculations(Context context){
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		Initialize(context);
	}

	/**
	 * Rebuilds all state from the given context, so calling it again, for example after the stored
	 * screen size changes, recomputes every ratio and cached size.
	 */
	public void Initialize(Context context){
		this.context = context;
		this.res = context.getResources();
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		baseWidth = res.getDimension(R.dimen.base_width);
		baseHeight = res.getDimension(R.dimen.base_height);

		// A stored size is used when present, otherwise the raw display metrics in pixels.
		screenWidth = prefs.getInt("SHARED_SCREEN_WIDTH", res.getDisplayMetrics().widthPixels);
		screenHeight = prefs.getInt("SHARED_SCREEN_HEIGHT", res.getDisplayMetrics().heightPixels);
		
		// Resets any height set earlier through setRootLayoutHeight.
		rootLayoutHeight = (int) screenHeight;
		
		// With a 720 x 1280 base on a 1080 x 1920 screen, widthRatio is 0.667 and invWidthRatio is
		// 1.5, and the height ratios come out the same.
		widthRatio = baseWidth / screenWidth;
		invWidthRatio = screenWidth/baseWidth;
		heightRatio = baseHeight / screenHeight;
		invHeightRatio = screenHeight/baseHeight;

		verticalUiViewPaddingWidth = (int)res.getDimension(R.dimen.vertical_ui_cell_padding_width);
		verticalUiViewPaddingHeight = (int)res.getDimension(R.dimen.vertical_ui_cell_padding_height);

		// Clearing drops calculations from an earlier Initialize so none are cached against the
		// old ratios.
		if (calculations != null){
			calculations.clear();
		}
		else{
			calculations = new SparseArray<UiCalculation>();
		}
		
		// A new paint with default settings; getHeightForText sets only its text size.
		textPaint = new TextPaint();

		// Must run last because each calculation caches through the ratios and dimensions set
		// above.
		createCaculations();
	}

	/**
	 * Returns the pixel height of the text's bounding box at the given size, which the paint
	 * treats as pixels.
	 */
	public int getHeightForText(int textSize){

		textPaint.setTextSize(textSize);
		// The sample has a capital, a plain lowercase letter and a letter with a descender, so the
		// bounds span both ascent and descent.
		textPaint.getTextBounds("Aay", 0, 3, tempRect);
		
		return tempRect.height();
	}
	
	public int getVerticalUiViewPaddingWidth() {
		return verticalUiViewPaddingWidth;
	}

	public int getVerticalUiViewPaddingHeight() {
		return verticalUiViewPaddingHeight;
	}

	/**
	 * Returns null when no calculation was registered for the id; get and every setup method check
	 * for this and log.
	 */
	public UiCalculation getCalculation(int resourceId){
		return calculations.get(resourceId);
	}

	public int getRootLayoutHeight() {
		return rootLayoutHeight;
	}

	/**
	 * Only stores the value; cached calculations that used the screen height are not updated.
	 */
	public void setRootLayoutHeight(int rootLayoutHeight) {
		this.rootLayoutHeight = rootLayoutHeight;
	}

	public Context getContext() {
		return context;
	}

	public float getbaseWidth() {
		return baseWidth;
	}

	public float getBaseHeight() {
		return baseHeight;
	}

	/**
	 * The screen size is held as float and truncated here, e.g. 1920.0 becomes 1920.
	 */
	public int getScreenHeight() {
		return (int) screenHeight;
	}

	public int getScreenWidth() {
		return (int) screenWidth;
	}

	public int getMainScreenAdBanerSize() {
		return mainScreenAdBanerSize;
	}

	public void setMainScreenAdBanerSize(int mainScreenAdBanerSize) {
		this.mainScreenAdBanerSize = mainScreenAdBanerSize;
	}
	
	/**
	 * Raw dimension in pixels as a float, converted for the current density but not rounded.
	 */
	public float dimen(int resourceId){
		return res.getDimension(resourceId);
	}
	
	/**
	 * Android rounds the dimension to whole pixels and keeps a non-zero size at least one pixel.
	 */
	public int dimenInPixels(int resourceId){
		return res.getDimensionPixelSize(resourceId);
	}

	/**
	 * Scales a base-layout width to the screen, e.g. 40 with invWidthRatio 1.5 gives 60.
	 */
	public float scaledWidth(float width){
		return (width * invWidthRatio);
	}

	public float scaledHeight(float height){
		return (height * invHeightRatio);
	}

	/**
	 * Same as scaledWidth applied to a dimension resource, so the resource is read in the base
	 * layout's units.
	 */
	public float scaledWidthDimen(int resourceId){
		return (dimen(resourceId) * invWidthRatio);
	}

	public float scaledHeightDimen(int resourceId){
		return (dimen(resourceId) * invHeightRatio);
	}

	/**
	 * Scales a width and height by one common factor so the aspect ratio stays the same. The
	 * factor chosen is the smaller of invWidthRatio and invHeightRatio, except when widthRatio is
	 * exactly 1, where the width factor is used. The other side is then derived from the first,
	 * e.g. on a 1080 x 1800 screen with a 720 x 1280 base, invWidthRatio is 1.5 and invHeightRatio
	 * is 1.406, so height is scaled: 100 x 50 becomes 70.3 x 140.6... with y = 50 x 1.406 = 70.3
	 * and x = 70.3 x 100 / 50 = 140.6. A zero input on the divided side gives NaN or infinity.
	 */
	public void fitSize(float width, float height, Vector2f result){

		// The screen is wider than the base; compare the height ratio to pick the smaller scale
		// factor.
		if (widthRatio < 1) {
			if (heightRatio < 1){
				if (heightRatio <= widthRatio){
					result.x = width * invWidthRatio;
					result.y = (result.x * height) / width;
				}
				else {
					result.y = height * invHeightRatio;
					result.x = (result.y * width) / height;
				}
			}
			else{
				result.y = height * invHeightRatio;
				result.x = (result.y * width) / height;
			}
		}
		else if (widthRatio > 1){
			if (heightRatio < widthRatio){
				result.x = width * invWidthRatio;
				result.y = (result.x * height) / width;
			}
			else {
				result.y = height * invHeightRatio;
				result.x = (result.y * width) / height;
			}
		}
		else{
			result.x = width * invWidthRatio;
			result.y = (result.x * height) / width;
		}
	}

	/**
	 * Returns the cached value of one type for an id, or -1 after logging an error when the id has
	 * no calculation.
	 */
	public int get(int resourceId, CalculationTypes type){
		UiCalculation calculation = getCalculation(resourceId);

		int result = -1;

		if (calculation == null){
			LogFactory.get().e(UiCalculations.class, "Get: Required but not found for resourceId : " + resourceId);
		}
		else{
			result = calculation.get(type, this);
		}

		return result;
	}

	/**
	 * The same id names both the view to find in the parent and the calculation to apply.
	 */
	public void setupFind(int resourceAndViewId, View parentView){
		View view = parentView.findViewById(resourceAndViewId);
		setup(resourceAndViewId, view);
	}
	
	/**
	 * Applies the calculation registered for resourceId to a view the caller has already found; a
	 * missing calculation is logged and the view is left unchanged.
	 */
	public void setup(int resourceId, View view){
		UiCalculation calculation = getCalculation(resourceId);

		if (calculation == null){
			LogFactory.get().e(UiCalculations.class, "Setup: Required but not found for resourceId : " + resourceId);
		}
		else{
			calculation.setupView(view, this);
		}
	}

	/**
	 * Forwards the extra arguments unchanged to the calculation's setupViewWithParams.
	 */
	public void setupWithParams(int resourceId, View view, Object...params)
	{
		UiCalculation calculation = getCalculation(resourceId);
	
		if (calculation == null)
		{
			LogFactory.get().e(UiCalculations.class, "Setup: Required but not found for resourceId : " + resourceId);
		}
		else
		{
			calculation.setupViewWithParams(view, this, params);
		}
	}
	
	/**
	 * Finds the view in the activity by the same id used to look up the calculation.
	 */
	public void setup(int resourceId, Activity owner){
		UiCalculation calculation = getCalculation(resourceId);

		if (calculation == null){
			LogFactory.get().e(UiCalculations.class, "Setup: Required but not found for resourceId : " + resourceId);
		}
		else{
			calculation.setupView(owner.findViewById(resourceId), this);
		}
	}

	/**
	 * The view is fetched from the container before the calculation lookup, so the container is
	 * queried even when no calculation exists.
	 */
	public void setup(int resourceId, ViewContainer container){
		View view = container.getView(resourceId);
		UiCalculation calculation = getCalculation(resourceId);

		if (calculation == null){
			LogFactory.get().e(UiCalculations.class, "Setup: Required but not found for resourceId : " + resourceId);
		}
		else{
			calculation.setupView(view, this);
		}
	}

	/**
	 * Synchronized so two threads cannot fill the shared map at the same time. Each group caches
	 * as it registers, so a calculation that calls get while caching must come after the ones it
	 * reads.
	 */
	public synchronized void createCaculations(){
		calcMainMenu();
		calcCoachImages();
		calcVerticalUi();
		calcAudioRecorderUi();
		calcCarModeOverlay();
		calcTraffic();
		calcTestingUtils();
		// Runs last, and the ad calculation inside it reads ui_main_player_height through get.
		addMainPlayerCalculations();
	}

	/**
	 * Registers the side menu sizes; several of the overrides below read other menu entries
	 * through get when a view is set up.
	 */
	public void calcMainMenu(){
		addCalculation(new OneDirectionCalculation(R.id.main_menu, R.dimen.menu_width, CalculationTypes.Width));
		
		// Has no cached value of its own; it computes the width from main_menu every time a view
		// is set up.
		addCalculation(new UiCalculation(R.id.vertical_anti_scroll) {

			@Override
			public void setupView(View view, UiCalculations helper) {
				int menuWidth = helper.get(R.id.main_menu, CalculationTypes.Width);
				// The view fills the space left beside the menu, e.g. a 1080 px screen with a 600
				// px menu gives 480 px.
				int width = getScreenWidth() - menuWidth;
				view.getLayoutParams().width = width;
			}
		});

		addCalculation(new OneDirectionCalculation(R.id.menu_footer, R.dimen.menu_under_button_size, CalculationTypes.Height));

		// The cached Height here is the margin, not the button size; the button side is derived
		// from the footer height.
		addCalculation(new OneDirectionCalculation(R.id.ui_menu_footer_button, R.dimen.menu_under_button_margin, CalculationTypes.Height) {

			@Override
			public void setupView(View view, UiCalculations helper) {
				LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
				
				int itemHeight = helper.get(R.id.menu_footer, CalculationTypes.Height);
				int margin = getCached(CalculationTypes.Height);
				
				// A square image sized to the footer minus one margin, e.g. a 120 px footer and a
				// 10 px margin give a 110 px square with 10 px on every side.
				int imageHeight = itemHeight - margin;
				
				params.height = imageHeight;
				params.width = imageHeight;
				params.setMargins(margin, margin, margin, margin);
			}
		});

		addCalculation(new OneDirectionCalculation(R.id.menu_header, R.dimen.menu_station_logo_height, CalculationTypes.Height));

		// The cached Height is used as equal top and bottom margins, which keeps the logo centred
		// in the header.
		addCalculation(new OneDirectionCalculation(R.id.menu_station_image, R.dimen.menu_station_logo_image_margin, CalculationTypes.Height) {

			@Override
			public void setupView(View view, UiCalculations helper) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
				
				int margin = getCached(CalculationTypes.Height);

				params.topMargin = margin;
				params.bottomMargin = margin;
			}
		});
		
		addCalculation(new OneDirectionCalculation(R.id.ui_menu_item, R.dimen.menu_item_height, CalculationTypes.Height));

		// Sizes the image square from the menu_footer height minus the cached margin, the same way
		// as the footer button.
		addCalculation(new OneDirectionCalculation(R.id.ui_menu_item_image, R.dimen.menu_item_margin, CalculationTypes.Height) {

			@Override
			public void setupView(View view, UiCalculations helper) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();

				int itemHeight = helper.get(R.id.menu_footer, CalculationTypes.Height);
				int margin = getCached(CalculationTypes.Height);

				int imageHeight = itemHeight - margin;

				params.setMargins(margin, margin, margin, margin);
				params.width = imageHeight;
				params.height = imageHeight;
			}
		});
	}

	/**
	 * Each coach image is fitted with one scale factor, and its margins are scaled separately
	 * along their own axis, then cached once and stored.
	 */
	public void calcCoachImages(){
		int resId = R.id.main_first_start_tap_to_continue;
		UiCalculation tapToContinueCalc = new TypedUiCalculation(resId) {
			
			@Override
			public void cahceCaculation(UiCalculations helper) {
				
				Vector2f size = new Vector2f(); 	
				float viewWidth = dimen(R.dimen.n_coach_main_tap_to_continue_width);
				float viewHeight = dimen(R.dimen.n_coach_main_tap_to_continue_height);
				float marginTop = dimen(R.dimen.n_coach_main_tap_to_continue_top_margin);
				
				// fitSize keeps the image's width to height proportion on screens whose aspect
				// differs from the base.
				helper.fitSize(viewWidth, viewHeight, size);
				
				// A vertical margin uses only the height factor, so it follows the screen height
				// even where fitSize chose the width factor.
				marginTop = helper.scaledHeight(marginTop);
				
				put(CalculationTypes.TopMargin, marginTop);
				
				put(CalculationTypes.Width, size.x);
				put(CalculationTypes.Height, size.y);
			}
			
			@Override
			public void setupView(View view, UiCalculations helper) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
				params.width = getCached(CalculationTypes.Width);
				params.height = getCached(CalculationTypes.Height);
				params.topMargin = getCached(CalculationTypes.TopMargin);
			}
		};
		
		// Cached here and not in setupView, so each setup only copies stored numbers.
		tapToContinueCalc.cahceCaculation(this);
		
		// Stored directly, which bypasses addCalculation but has the same effect because caching
		// already happened above.
		calculations.put(resId, tapToContinueCalc);
		
		resId = R.id.main_first_start_mute;
		UiCalculation muteCalc = new TypedUiCalculation(resId) {
			
			@Override
			public void cahceCaculation(UiCalculations helper) {
				
				Vector2f size = new Vector2f(); 	
				float viewWidth = dimen(R.dimen.n_coach_main_mute_width);
				float viewHeight = dimen(R.dimen.n_coach_main_mute_height);
				
				float marginBottom = dimen(R.dimen.n_coach_main_mute_bottm_margin);
				float marginRight = dimen(R.dimen.n_coach_main_mute_right_margin);
				
				helper.fitSize(viewWidth, viewHeight, size);
				
				marginBottom = helper.scaledHeight(marginBottom);
				// Horizontal margins use the width factor and vertical ones the height factor.
				marginRight = helper.scaledWidth(marginRight);
				
				put(CalculationTypes.BottomMargin, marginBottom);
				put(CalculationTypes.RightMargin, marginRight);
				
				put(CalculationTypes.Width, size.x);
				put(CalculationTypes.Height, size.y);
			}
			
			@Override
			public void setupView(View view, UiCalculations helper) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
				params.width = getCached(CalculationTypes.Width);
				params.height = getCached(CalculationTypes.Height);
				params.bottomMargin = getCached(CalculationTypes.BottomMargin);
				params.rightMargin = getCached(CalculationTypes.RightMargin);
			}
		};
		
		muteCalc.cahceCaculation(this);
		
		calculations.put(resId, muteCalc);
		
		resId = R.id.main_first_start_more_info_image;
		UiCalculation moreInfoImageCalc = new TypedUiCalculation(resId) {
			
			@Override
			public void cahceCaculation(UiCalculations helper) {
				
				Vector2f size = new Vector2f(); 	
				float viewWidth = dimen(R.dimen.n_coach_main_more_info_image_width);
				float viewHeight = dimen(R.dimen.n_coach_main_more_info_image_height);
				float marginTop = dimen(R.dimen.n_coach_main_more_info_image_top_margin);
				float marginRight = dimen(R.dimen.n_coach_main_more_info_image_right_margin);
				
				helper.fitSize(viewWidth, viewHeight, size);
				
				marginTop = helper.scaledHeight(marginTop);
				marginRight = helper.scaledWidth(marginRight);
				
				put(CalculationTypes.TopMargin, marginTop);
				put(CalculationTypes.RightMargin, marginRight);
				
				put(CalculationTypes.Width, size.x);
				put(CalculationTypes.Height, size.y);
			}
			
			@Override
			public void setupView(View view, UiCalculations helper) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
				
				params.width = getCached(CalculationTypes.Width);
				params.height = getCached(CalculationTypes.Height);
				params.topMargin = getCached(CalculationTypes.TopMargin);
				params.rightMargin = getCached(CalculationTypes.RightMargin);
			}
		};
		
		moreInfoImageCalc.cahceCaculation(this);
		
		calculations.put(resId, moreInfoImageCalc);
		
		resId = R.id.main_first_start_scroll_page;
		UiCalculation scrollPageCalc = new TypedUiCalculation(resId) {
			
			@Override
			public void cahceCaculation(UiCalculations helper) {
				
				Vector2f size = new Vector2f(); 	
				float viewWidth = dimen(R.dimen.n_coach_main_scroll_page_width);
				float viewHeight = dimen(R.dimen.n_coach_main_scroll_page_height);
				float marginTop = dimen(R.dimen.n_coach_main_scroll_page_top_margin);
				
				helper.fitSize(viewWidth, viewHeight, size);
				
				marginTop = helper.scaledHeight(marginTop);
				
				put(CalculationTypes.TopMargin, marginTop);
				
				put(CalculationTypes.Width, size.x);
				put(CalculationTypes.Height, size.y);
			}
			
			@Override
			public void setupView(View view, UiCalculations helper) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
				params.width = getCached(CalculationTypes.Width);
				params.height = getCached(CalculationTypes.Height);
				params.topMargin = getCached(CalculationTypes.TopMargin);
			}
		};
		
		scrollPageCalc.cahceCaculation(this);
		
		calculations.put(resId, scrollPageCalc);
	}
	
	/**
	 * Caches the recording button size and the recorder controls height.
	 */
	private void calcAudioRecorderUi() {

		int resId = R.id.recording_button_size_id;
		UiCalculation recordingButtonCalc = new TypedUiCalculation(resId) {
			
			@Override
			public void cahceCaculation(UiCalculations helper) {
				Vector2f size = new Vector2f();
				
				float width = dimen(R.dimen.n_recorder_button_width);
				float height = dimen(R.dimen.n_recorder_button_height);
				
				// The button keeps its design proportion; see fitSize for how the factor is
				// chosen.
				helper.fitSize(width, height, size);
				
				put(CalculationTypes.Width, size.x);
				put(CalculationTypes.Height, size.y);
			}
			
			@Override
			public void setupView(View view, UiCalculations helper) {
				ViewGroup.LayoutParams params = view.getLayoutParams();
				params.width = getCached(CalculationTypes.Width);
				params.height = getCached(CalculationTypes.Height);
			}
		};
		
		recordingButtonCalc.cahceCaculation(this);
		calculations.put(resId, recordingButtonCalc);
		
		resId = R.id.recorder_controls;
		UiCalculation recorderControlsCalc = new TypedUiCalculation(resId) {
			
			// Only the height is cached, scaled by the height factor.
			@Override
			public void cahceCaculation(UiCalculations helper) {
				float maxHeight = dimen(R.dimen.n_recorder_controls_height);
				maxHeight = helper.scaledHeight(maxHeight);
				put(CalculationTypes.Height, maxHeight);
			}
			
			@Override
			public void setupView(View view, UiCalculations helper) {
			}
			
			@Override
			public void setupViewWithParams(View view, UiCalculations helper,
					Object...params) {
				
				ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
				int top = ((Number)params[0]).intValue();
				int bottom = ((Number)params[0]).intValue();
				
				helper.get(R.id.recording_button_size_id, CalculationTypes.Height);
			}
		};
		
		recorderControlsCalc.cahceCaculation(this);
		
		calculations.put(resId, recorderControlsCalc);

	}

	/**
	 * Cell heights for the vertical list are scaled by screen height only, so widths are left to
	 * the layout.
	 */
	private void calcVerticalUi(){

		int resId = R.id.block_id_title_cell;

		UiCalculation titleCellCalc = new TypedUiCalculation(resId) {

			@Override
			public void cahceCaculation(UiCalculations helper) {
				float maxHeight = dimen(R.dimen.n_vertical_title_cell_height);
				maxHeight = helper.scaledHeight(maxHeight);
				put(CalculationTypes.Height, maxHeight);
			}

			@Override
			public void setupView(View view, UiCalculations helper) {
				ViewGroup.LayoutParams params = view.getLayoutParams();
				params.height = getCached(CalculationTypes.Height);
			}
		};

		titleCellCalc.cahceCaculation(this);

		calculations.put(resId, titleCellCalc);

		resId = R.id.block_id_more_cell;
		
		UiCalculation moreCellCalc = new TypedUiCalculation(resId) {

			@Override
			public void cahceCaculation(UiCalculations helper) {
				float height = dimen(R.dimen.n_vertical_more_cell_height);
				height = helper.scaledHeight(height);
				put(CalculationTypes.Height, height);
			}

			@Override
			public void setupView(View view, UiCalculations helper) {
				ViewGroup.LayoutParams params = view.getLayoutParams();
				params.height = getCached(CalculationTypes.Height);
			}
		};

		moreCellCalc.cahceCaculation(this);

		calculations.put(resId, moreCellCalc);

		// Stored as a Height under an id of its own so callers can read the spacing through get as
		// well as apply it to a view.
		resId = R.id.block_next_cell_offset;

		UiCalculation nextCellOffsetCalc = new TypedUiCalculation(resId) {

			@Override
			public void cahceCaculation(UiCalculations helper) {
				float offset = dimen(R.dimen.n_vertical_next_item_offset);
				offset = helper.scaledHeight(offset);
				put(CalculationTypes.Height, offset);
			}

			@Override
			public void setupView(View view, UiCalculations helper) {
				ViewGroup.LayoutParams params = view.getLayoutParams();
				params.height = getCached(CalculationTypes.Height);
			}
		};

		nextCellOffsetCalc.cahceCaculation(this);

		calculations.put(resId, nextCellOffsetCalc);
	}

	/**
	 * Sizes the car mode overlay; the play, volume and weather parts each take a share of the
	 * screen width and are placed by the screen's half height.
	 */
	private void calcCarModeOverlay(){

		int resId = R.id.car_mode_exit;
		UiCalculation exitCalc = new TypedUiCalculation(resId) {

			@Override
			public void cahceCaculation(UiCalculations helper) {

				Vector2f size = new Vector2f(); 	

				float viewWidth = dimen(R.dimen.n_car_mode_exit_width);
				float viewHeight = dimen(R.dimen.n_car_mode_exit_height);

				helper.fitSize(viewWidth, viewHeight, size);

				// Scales the dimension in one call; the result matches dimen followed by
				// scaledHeight or scaledWidth.
				float marginTop = scaledHeightDimen(R.dimen.n_car_mode_exit_top_margin);
				float marginRight = scaledWidthDimen(R.dimen.n_car_mode_exit_right_margin);

				put(CalculationTypes.Width, size.x);
				put(CalculationTypes.Height, size.y);
				put(CalculationTypes.TopMargin, marginTop);
				put(CalculationTypes.RightMargin, marginRight);
			}

			@Override
			public void setupView(View view, UiCalculations helper) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
				
				params.width = getCached(CalculationTypes.Width);
				params.height = getCached(CalculationTypes.Height);
				
				params.topMargin = getCached(CalculationTypes.TopMargin);
				params.rightMargin = getCached(CalculationTypes.RightMargin);
			}
		};
		
		exitCalc.cahceCaculation(this);
		calculations.put(resId, exitCalc);

		resId = R.id.car_mode_background_play;
		UiCalculation playCalc = new TypedUiCalculation(resId) {
			
			@Override
			public void cahceCaculation(UiCalculations helper) {
				
				Vector2f size = new Vector2f(); 	
				
				float viewWidth = dimen(R.dimen.n_car_mode_overlay_play_width);
				float viewHeight = dimen(R.dimen.n_car_mode_overlay_play_height);
				
				// Scaled by the width factor, then used both as the cached left margin and on each
				// side of the width.
				float playLeftMargin = dimen(R.dimen.n_car_mode_overlay_play_left_margin);
				playLeftMargin = scaledWidth(playLeftMargin);
						
				// Half the screen minus a margin on each side, e.g. 1080 / 2 = 540, minus 2 x 30 =
				// 480 px.
				float width = getScreenWidth() / 2.0f;
				width =  width - playLeftMargin * 2;
						
				// Keeps the design proportion for the new width, e.g. a 200 x 100 design at 480
				// wide gives 240 high.
				float height = viewHeight / viewWidth * width;
						
				size.x = width;
				size.y = height;
				
				float marginToBottom = dimen(R.dimen.n_car_mode_overlay_play_bottom_margin);
				marginToBottom = helper.scaledHeight(marginToBottom);
				// Adds half the screen height, so the view's bottom edge sits above the screen's
				// middle by the scaled margin.
				marginToBottom = marginToBottom + (getScreenHeight() / 2);
				
				put(CalculationTypes.BottomMargin, marginToBottom);
				put(CalculationTypes.LeftMargin, playLeftMargin);
				
				put(CalculationTypes.Width, size.x);
				put(CalculationTypes.Height, size.y);
			}
			
			@Override
			public void setupView(View view, UiCalculations helper) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
				params.width = getCached(CalculationTypes.Height);
				params.height = getCached(CalculationTypes.Width);
				
				params.bottomMargin = getCached(CalculationTypes.BottomMargin);
				params.leftMargin = getCached(CalculationTypes.LeftMargin);
			}
		};
		
		playCalc.cahceCaculation(this);
		calculations.put(resId, playCalc);
		
		resId = R.id.car_mode_background_volume;
		UiCalculation volumeCalc = new TypedUiCalculation(resId) {
			
			@Override
			public void cahceCaculation(UiCalculations helper) {
				
				Vector2f size = new Vector2f(); 	
				float viewWidth = dimen(R.dimen.n_car_mode_overlay_volume_width);
				float viewHeight = dimen(R.dimen.n_car_mode_overlay_volume_height);
				
				float volumeRightMargin = dimen(R.dimen.n_car_mode_overlay_volume_right_margin);
				// Mirrors the play button: half the screen width minus the right margin on both
				// sides.
				volumeRightMargin = scaledWidth(volumeRightMargin);
				
				float width = getScreenWidth() / 2.0f;
				width = width - volumeRightMargin * 2;
				
				float height = viewHeight / viewWidth * width;
				
				size.x = width;
				size.y = height;
				
				float marginToBottom = dimen(R.dimen.n_car_mode_overlay_volume_bottom_margin);
				marginToBottom = helper.scaledHeight(marginToBottom);
				marginToBottom = marginToBottom + (getScreenHeight() / 2);
				
				put(CalculationTypes.BottomMargin, marginToBottom);
				put(CalculationTypes.RightMargin, volumeRightMargin);
				
				put(CalculationTypes.Width, size.x);
				put(CalculationTypes.Height, size.y);
			}
			
			@Override
			public void setupView(View view, UiCalculations helper) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
				
				params.width = getCached(CalculationTypes.Height);
				params.height = getCached(CalculationTypes.Width);
				
				params.bottomMargin = getCached(CalculationTypes.BottomMargin);
				params.rightMargin = getCached(CalculationTypes.RightMargin);
			}
		};
		volumeCalc.cahceCaculation(this);
		calculations.put(resId, volumeCalc);
		
		resId = R.id.car_mode_background_weather;
		UiCalculation weatherCalc = new TypedUiCalculation(resId) {
			
			@Override
			public void cahceCaculation(UiCalculations helper) {
				Vector2f size = new Vector2f(); 	
				float viewWidth = dimen(R.dimen.n_car_mode_overlay_weather_width);
				float viewHeight = dimen(R.dimen.n_car_mode_overlay_weather_height);
				
				float weatherTopMargin = dimen(R.dimen.n_car_mode_overlay_weather_top_margin);
				
				float weatherRightMargin = dimen(R.dimen.n_car_mode_overlay_weather_right_margin);
				weatherRightMargin = scaledWidth(weatherRightMargin);
				
				// Uses the full screen width, unlike the play and volume parts, which take half.
				float width = getScreenWidth();
				width = width - weatherRightMargin * 2;
				
				float height = viewHeight / viewWidth * width;
				
				size.x = width;
				size.y = height;
				
				weatherTopMargin = helper.scaledHeight(weatherTopMargin);
				// The scaled margin plus half the screen height puts the weather part in the lower
				// half.
				weatherTopMargin = weatherTopMargin + (getScreenHeight() / 2);
				
				put(CalculationTypes.TopMargin, weatherTopMargin);
				
				put(CalculationTypes.Width, size.x);
				put(CalculationTypes.Height, size.y);
			}
			
			@Override
			public void setupView(View view, UiCalculations helper) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
				
				params.width = getCached(CalculationTypes.Height);
				params.height = getCached(CalculationTypes.Width);
				
				params.topMargin = getCached(CalculationTypes.TopMargin);
				params.leftMargin = getCached(CalculationTypes.LeftMargin);
			}
		};
		weatherCalc.cahceCaculation(this);
		calculations.put(resId, weatherCalc);
	}

	/**
	 * Sizes traffic list rows and their icons; icons keep their design proportion through fitSize.
	 */
	private void calcTraffic() {
		int resId = R.id.traffic_item_root;
		UiCalculation itemRootCalc = new TypedUiCalculation(resId) {
			
			@Override
			public void cahceCaculation(UiCalculations helper) {
				float height = dimen(R.dimen.n_trafic_item_height);
				height = scaledHeight(height);
				
				put(CalculationTypes.Width, getScreenWidth());
				put(CalculationTypes.Height, height);
			}
			
			@Override
			public void setupView(View view, UiCalculations helper) {
				// List rows need AbsListView.LayoutParams, so new params replace the old ones: the
				// width is the full screen and the height wraps the content.
				AbsListView.LayoutParams params  = new AbsListView.LayoutParams(getCached(CalculationTypes.Width), ViewGroup.LayoutParams.WRAP_CONTENT);
				
				view.setLayoutParams(params);
			}
		};
		
		itemRootCalc.cahceCaculation(this);
		
		calculations.put(resId, itemRootCalc);
		
		resId = R.id.traffic_image_condition;
		UiCalculation imageConditionCalc = new TypedUiCalculation(resId) {
			
			@Override
			public void cahceCaculation(UiCalculations helper) {
				Vector2f size = new Vector2f(); 	
				// The same dimension is used for width and height, so the icon comes out square.
				float viewWidth = dimen(R.dimen.n_trafic_road_condition_size);
				float viewHeight = dimen(R.dimen.n_trafic_road_condition_size);
				
				helper.fitSize(viewWidth, viewHeight, size);
				
				put(CalculationTypes.Width, size.x);
				put(CalculationTypes.Height, size.y);
			}
			
			@Override
			public void setupView(View view, UiCalculations helper) {
				ViewGroup.LayoutParams params = view.getLayoutParams();
				params.width = getCached(CalculationTypes.Width);
				params.height = getCached(CalculationTypes.Height);
			}
		};
		
		imageConditionCalc.cahceCaculation(this);
		
		calculations.put(resId, imageConditionCalc);
		
		resId = R.id.traffic_road_icon;
		UiCalculation roadIconCalc = new TypedUiCalculation(resId) {
			
			@Override
			public void cahceCaculation(UiCalculations helper) {
				Vector2f size = new Vector2f(); 	
				float viewWidth = dimen(R.dimen.n_trafic_road_icon_size);
				float viewHeight = dimen(R.dimen.n_trafic_road_icon_size);
				
				helper.fitSize(viewWidth, viewHeight, size);
				
				put(CalculationTypes.Width, size.x);
				put(CalculationTypes.Height, size.y);
			}
			
			@Override
			public void setupView(View view, UiCalculations helper) {
				ViewGroup.LayoutParams params = view.getLayoutParams();
				params.width = getCached(CalculationTypes.Width);
				params.height = getCached(CalculationTypes.Height);
			}
		};
		
		roadIconCalc.cahceCaculation(this);
		
		calculations.put(resId, roadIconCalc);
		
		resId = R.id.traffic_player_layout;
		UiCalculation playerLayoutCalc = new TypedUiCalculation(resId) {
			
			@Override
			public void cahceCaculation(UiCalculations helper) {
				Vector2f size = new Vector2f(); 	
				
				float viewWidth = dimen(R.dimen.n_trafic_player_width);
				float viewHeight = dimen(R.dimen.n_trafic_player_height);
				
				helper.fitSize(viewWidth, viewHeight, size);
				
				put(CalculationTypes.Width, size.x);
				put(CalculationTypes.Height, size.y);
			}
			
			@Override
			public void setupView(View view, UiCalculations helper) {
				ViewGroup.LayoutParams params = view.getLayoutParams();
				params.width = getCached(CalculationTypes.Width);
				params.height = getCached(CalculationTypes.Height);
			}
		};
		
		playerLayoutCalc.cahceCaculation(this);
		
		calculations.put(resId, playerLayoutCalc);
	}
	
	/**
	 * The testing line spans the whole screen width with a height scaled from its dimension.
	 */
	private void calcTestingUtils() {
		int resId = R.id.block_view_testing_line_id;
		UiCalculation testingLineCalc = new TypedUiCalculation(resId) {
			
			@Override
			public void cahceCaculation(UiCalculations helper) {
				float height = dimen(R.dimen.n_vertical_ui_testing_line_height);
				height = scaledHeight(height);
				
				put(CalculationTypes.Width, getScreenWidth());
				put(CalculationTypes.Height, height);
			}
			
			@Override
			public void setupView(View view, UiCalculations helper) {
				ViewGroup.LayoutParams params = view.getLayoutParams();
				
				params.width = getCached(CalculationTypes.Width);
				params.height = getCached(CalculationTypes.Height);
			}
		};
		
		testingLineCalc.cahceCaculation(this);
		
		calculations.put(resId, testingLineCalc);
	}
	
	/**
	 * Caches first, then stores, so by the time a calculation is in the map its values are ready
	 * for get and setup.
	 */
	public void addCalculation(UiCalculation calculation){
		calculation.cahceCaculation(this);
		calculations.put(calculation.getResourceId(), calculation);
	}
	
	/**
	 * Registers the main and podcast player sizes; the ones registered first are read through get
	 * by the play controls layout further down.
	 */
	private void addMainPlayerCalculations() {
		addCalculation(new TypedUiCalculation(R.id.ui_main_player_height) {
			
			@Override
			public void cahceCaculation(UiCalculations helper) {
				float height = helper.scaledHeightDimen(R.dimen.main_player_height);
				put(CalculationTypes.Height, height);
				put(CalculationTypes.Width, getScreenWidth());
				// The top margin is the screen height minus the player height, which puts the
				// player at the bottom, e.g. 1920 - 300 = 1620.
				put(CalculationTypes.TopMargin, helper.getScreenHeight() - height);
 			}
			
			@Override
			public void setupView(View view, UiCalculations helper) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
				
				params.width = getCached(CalculationTypes.Width);
				params.height = getCached(CalculationTypes.Height);
				
				params.topMargin = getCached(CalculationTypes.TopMargin);
			}
		});
		
		// The podcast player height reads the same dimension as the main player.
		addCalculation(new OneDirectionCalculation(R.id.ui_podcast_player_height, R.dimen.main_player_height, CalculationTypes.Height));
		
		addCalculation(new OneDirectionCalculation(R.id.ui_main_player_play_controls_height, R.dimen.main_player_play_controls_height, CalculationTypes.Height));
		
		addCalculation(new OneDirectionCalculation(R.id.ui_main_player_text_control_height, R.dimen.main_player_text_controls_height, CalculationTypes.Height));
		
		addCalculation(new OneDirectionCalculation(R.id.ui_main_player_play_controls_top_margin, R.dimen.main_player_play_controls_top_margin, CalculationTypes.Height));
		
		addCalculation(new OneDirectionCalculation(R.id.ui_main_player_play_controls_bottom_margin, R.dimen.main_player_play_controls_bottom_margin, CalculationTypes.Height));
		
		addCalculation(new OneDirectionCalculation(R.id.ui_main_player_seek_bar_height, R.dimen.main_player_seek_bar_height, CalculationTypes.Height));
		
		
		addCalculation(new OneDirectionCalculation(R.id.ui_main_player_button_layout_width, R.dimen.main_player_button_layout_width, CalculationTypes.Width));
		// Width and height come from two dimension resources; here both are the same dimension.
		addCalculation(new SimpleScaledCalculation(R.id.ui_main_player_button_size, R.dimen.main_player_button_size, R.dimen.main_player_button_size, this));
		addCalculation(new OneDirectionCalculation(R.id.player_progress_bar, R.dimen.main_player_seek_bar_height, CalculationTypes.Height));
		addCalculation(new SimpleScaledCalculation(R.id.ui_podcast_player_skip_button, R.dimen.podcast_player_skip_button_width, R.dimen.main_player_text_controls_height, this));
		
		// The same buttons_distance dimension sets the left margin here and the right margin in
		// the entry below.
		addCalculation(new OneDirectionCalculation(R.id.ui_main_player_button_left_margin, R.dimen.main_player_buttons_distance, CalculationTypes.Width) {
			
			@Override
			public void setupView(View view, UiCalculations helper) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
				params.leftMargin = getCached(CalculationTypes.Width);
			}
		});
		
		addCalculation(new OneDirectionCalculation(R.id.ui_main_player_button_right_margin, R.dimen.main_player_buttons_distance, CalculationTypes.Width) {
			
			@Override
			public void setupView(View view, UiCalculations helper) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
				params.rightMargin = getCached(CalculationTypes.Width);
			}
		});
		
		addCalculation(new OneDirectionCalculation(R.id.ui_main_player_most_left_button, R.dimen.main_player_buttons_sides_distance, CalculationTypes.Width) {
			
			@Override
			public void setupView(View view, UiCalculations helper) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
				params.leftMargin = getCached(CalculationTypes.Width);
			}
		});
		
		addCalculation(new OneDirectionCalculation(R.id.ui_main_player_most_right_button, R.dimen.main_player_buttons_sides_distance, CalculationTypes.Width) {
			
			@Override
			public void setupView(View view, UiCalculations helper) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
				params.rightMargin = getCached(CalculationTypes.Width);
			}
		});
		
		addCalculation(new SimpleScaledCalculation(R.id.player_play_button_layout, R.dimen.main_player_play_button_width, R.dimen.main_player_play_button_height, this));
		
		// One cached width is used as both side margins.
		addCalculation(new OneDirectionCalculation(R.id.ui_podcast_next_prev_margin, R.dimen.main_player_next_prev_margin, CalculationTypes.Width) {
			
			@Override
			public void setupView(View view, UiCalculations helper) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
				
				params.leftMargin  = getCached(CalculationTypes.Width);
				params.rightMargin  = getCached(CalculationTypes.Width);
			}
		});
		
		// Copies values cached under three earlier ids; if those were registered later, get would
		// log and return -1 for each.
		addCalculation(new TypedUiCalculation(R.id.player_play_controls_layout) {
			
			@Override
			public void cahceCaculation(UiCalculations helper) {
				
				put(CalculationTypes.Height, helper.get(R.id.ui_main_player_play_controls_height, CalculationTypes.Height));
				put(CalculationTypes.Width, getScreenWidth());
				
				put(CalculationTypes.TopMargin, helper.get(R.id.ui_main_player_play_controls_top_margin, CalculationTypes.Height));
				put(CalculationTypes.BottomMargin, helper.get(R.id.ui_main_player_play_controls_bottom_margin, CalculationTypes.Height));	
			}
			
			@Override
			public void setupView(View view, UiCalculations helper) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
				
				params.width = getCached(CalculationTypes.Width);
				params.height = getCached(CalculationTypes.Height);
				
				// Only top and bottom margins are set; both side margins are 0 so the layout spans
				// the cached screen width.
				params.setMargins(0, getCached(CalculationTypes.TopMargin), 0, getCached(CalculationTypes.BottomMargin));
			}
		});
		
		
		// The text layout's width and height are scaled on separate axes, so its proportions
		// follow the screen's aspect.
		addCalculation(new TypedUiCalculation(R.id.player_text_layout) {
			
			@Override
			public void cahceCaculation(UiCalculations helper) {
				
				put(CalculationTypes.Height, helper.scaledHeightDimen(R.dimen.main_player_text_layout_height));
				put(CalculationTypes.Width, helper.scaledWidthDimen(R.dimen.main_player_text_layout_width));
				
				put(CalculationTypes.TopMargin, helper.scaledHeightDimen(R.dimen.main_player_text_layout_top_margin));
			}
			
			@Override
			public void setupView(View view, UiCalculations helper) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
				
				params.width = getCached(CalculationTypes.Width);
				params.height = getCached(CalculationTypes.Height);
				
				params.topMargin = getCached(CalculationTypes.TopMargin);
			}
		});
		
		
		addCalculation(new TypedUiCalculation(R.id.player_title_text_view) {
			
			@Override
			public void cahceCaculation(UiCalculations helper) {
				
				put(CalculationTypes.Height, helper.scaledHeightDimen(R.dimen.main_player_text_title_height));	
			}
			
			@Override
			public void setupView(View view, UiCalculations helper) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
				
				params.height = getCached(CalculationTypes.Height);

				// The font size is scaled by screen height and set in pixels, so Android does not
				// apply density again; the cast drops any fraction.
				int fontSize = (int) helper.scaledHeightDimen(R.dimen.main_player_text_title_font_size);
				
				((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			}
		});
		
		addCalculation(new TypedUiCalculation(R.id.player_subtitle_text_view) {
			
			@Override
			public void cahceCaculation(UiCalculations helper) {
				
				put(CalculationTypes.Height, helper.scaledHeightDimen(R.dimen.main_player_text_subtitle_height));
				put(CalculationTypes.TopMargin, helper.scaledHeightDimen(R.dimen.main_player_text_subtitle_top_margin));
			}
			
			@Override
			public void setupView(View view, UiCalculations helper) {
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
				
				params.height = getCached(CalculationTypes.Height);
				params.topMargin = getCached(CalculationTypes.TopMargin);
				
				int fontSize = (int) helper.scaledHeightDimen(R.dimen.main_player_text_subtitle_font_size);
								
				((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
			}
		});
		
		
		// Added like the others, but its own size values come only from cache with a PageMaster.
		addCalculation(new MainPlayerAdsCalculation(R.id.admarvel_view_layout_background));
		
		// Uses a width dimension, scaled as a height for this id.
		addCalculation(new OneDirectionCalculation(R.id.ui_podcast_seek_controls_height, R.dimen.main_player_button_layout_width, CalculationTypes.Height));
	}
	
	/**
	 * Sizes the ad area under the main player from the ad's own width and height, so it fills the
	 * screen width at the ad's proportion.
	 */
	public static class MainPlayerAdsCalculation extends TypedUiCalculation {

		/**
		 * Set after the first cache call so later calls do nothing.
		 */
		private boolean cached = false;
		
		public MainPlayerAdsCalculation(int resourceId) {
			super(resourceId);
		}

		/**
		 * Computes the sizes once; a null pageMaster stores nothing but still marks the sizes as
		 * computed.
		 */
		public void cache(UiCalculations helper, PageMaster pageMaster) {
			if (!cached) {
				if (pageMaster != null) {
					try {
						// The ad size is read as text, so a value that is not a whole number
						// throws and falls through to the catch below.
						int adWidth = Integer.parseInt(pageMaster.getAdWidth());
						int adHeight = Integer.parseInt(pageMaster.getAdHeight());
						
						float ratio = (float) adWidth / adHeight;

						int width = helper.getScreenWidth();
						// Height follows the ad's proportion, e.g. a 320 x 50 ad on a 1080 px
						// screen gives 6.4 and 1080 / 6.4 = 168.75, stored as 168.
						int height = (int) (width / ratio);
						
						put(CalculationTypes.Width, width);
						put(CalculationTypes.Height, height);
						// The bottom margin equals the main player height, which places the ad
						// right above the player.
						put(CalculationTypes.BottomMargin, helper.get(R.id.ui_main_player_height, CalculationTypes.Height));
					} catch (Exception e) {
						put(CalculationTypes.Width, helper.getScreenWidth());
						// -2 is the value of ViewGroup.LayoutParams.WRAP_CONTENT, so the height
						// then follows the ad content.
						put(CalculationTypes.Height, -2.0f);
						put(CalculationTypes.BottomMargin, helper.get(R.id.ui_main_player_height, CalculationTypes.Height));
					}

				}

				// Set even when pageMaster was null, so a later call with a real PageMaster does
				// not recompute.
				cached = true;
			}
		}
		
		/**
		 * Reads width and height from the values cached by cache.
		 */
		@Override
		public void setupView(View view, UiCalculations helper) {
			int width = getCached(CalculationTypes.Width);
			int height = getCached(CalculationTypes.Height);
			// Reads the main player height again through get instead of the cached BottomMargin,
			// so it needs ui_main_player_height to be registered.
			int bottomMargin = helper.get(R.id.ui_main_player_height, CalculationTypes.Height);
			
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
			
			params.height = height;
			params.width = width;
			params.bottomMargin = bottomMargin;
		}
	}

}
