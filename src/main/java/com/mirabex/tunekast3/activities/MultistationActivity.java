/*
 * Shows the list of stations of a multistation and lets the user pick one, either from a single
 * list or from up to four server-defined tabs (genre, city, near me, by name). onCreate restores
 * the master StationProfile, wires the tab buttons and calls loadData; once the MultistationMaster
 * arrives, createAdapters, setupLoadHelper and initialize run in that order, because initialize
 * selects a tab whose adapter must already exist. Genre and city rows open SelectStationActivity
 * with request code 100, while station rows feed onActivityResult directly. A chosen station goes
 * to StationLoaderHelper, which reports back through the Runnable fields and ends in
 * runMainActivity. lastRequestId lets stale near-me callbacks be dropped.
 */
package com.mirabex.tunekast3.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.location.Location;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.location.LocationPair;
import com.mirabex.tunekast3.location.LocationProvider;
import com.mirabex.tunekast3.location.LocationReceiver;
import com.mirabex.tunekast3.models.MultistationItem;
import com.mirabex.tunekast3.models.MultistationMaster;
import com.mirabex.tunekast3.models.StationProfile;
import com.mirabex.tunekast3.utils.Config;
import com.mirabex.tunekast3.utils.DataCallback;
import com.mirabex.tunekast3.utils.DialogUtils;
import com.mirabex.tunekast3.utils.GoogleAnalytics;
import com.mirabex.tunekast3.utils.SelectMultistationParameters;
import com.mirabex.tunekast3.utils.StationListAdapter;
import com.mirabex.tunekast3.utils.StationLoaderHelper;
import com.mirabex.tunekast3.utils.TrafficHelper;
import com.mirabex.tunekast3.utils.ads.InterstitialController;
import com.mirabex.tunekast3.verticalui.VerticalViewAdapter;
import com.axhive.cache.atlas.AtlasCache;
import com.axhive.cache.atlas.ImageDecoder;
import com.axhive.cache.atlas.ImageLoader;
import com.axhive.logging.LogFactory;
import com.axhive.utils.RunnableWithParams;
import com.google.inject.Inject;
import com.google.inject.name.Named;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import roboguice.inject.InjectView;

/**
 * Fields such as handlerWrapper, storageDAO, mirabexHttpUtils, locationProvider, preferences and
 * autoCloseController are not declared here, so they come from BaseAdActivity or its supertypes.
 */
public class MultistationActivity extends BaseAdActivity {

  /**
   * Index last applied by selectTab. It starts at INDEX_NOT_SET (-2), so the first selectTab call,
   * with 0 or -1, is never skipped as a repeat.
   */
  private int currentTabIndex = Tabs.INDEX_NOT_SET;
  
  @InjectView(R.id.multistation_back)  private Button buttonBack;
  @InjectView(R.id.multistation_now)  private Button buttonPlay;

  @InjectView(R.id.multistation_layout)  private RelativeLayout rootLayout;
  @InjectView(R.id.multistation_switcher_container)  private LinearLayout switcherContainer;
  
  @InjectView(R.id.multistation_button_first)  private RadioButton buttonTabFirst;
  @InjectView(R.id.multistation_button_left)  private RadioButton buttonTabLeft;
  @InjectView(R.id.multistation_button_right)  private RadioButton buttonTabRight;
  @InjectView(R.id.multistation_button_last)  private RadioButton buttonTabLast;
  /**
   * Kept in the order first, left, right, last; a button's array index equals its tag and its
   * index into tabTypes.
   */
  private RadioButton[] tabButtons;
  
  @InjectView(R.id.multistation_header_label)  private TextView headerLabel;
  
  /**
   * Holds one Tabs type constant per server tab name. It is built only in full-menu mode, and
   * selectTab reads it for any index of 0 or more.
   */
  private int[] tabTypes;
  /**
   * Built lazily by getTabType; keys are lowercase tab names.
   */
  private HashMap<String, Integer> tabNamesToIds;
  
  @InjectView(R.id.multistation_listview)  private ListView multistationList;
  
  @InjectView(R.id.multistation_indicatior)  private RelativeLayout multistationIndicatiorLayout;
  @InjectView(R.id.indicator_image_view)  private ImageView indicatorImageView;
  
  
  /**
   * Set in loadData's onReady and null until then; the click listeners, createAdapters and
   * onActivityResult all dereference it.
   */
  private MultistationMaster multistation;
  private StationProfile stationProfile;
  private StationLoaderHelper loaderHelper;
  private boolean errorMessageShowed;
  @Inject
  @Named("podcasts_playlist")
  private AtlasCache atlasCache;
  @Inject
  private ImageLoader imageLoader;
  @Inject
  private ImageDecoder imageDecoder;
  
  @Inject
  private Config config;
  
  @Inject
  private TrafficHelper trafficHelper;
  
  /**
   * Read from the "is_first" intent extra. It decides whether the play button shows, whether the
   * auto-close timer starts, and whether runMainActivity starts MainActivity or returns a result.
   */
  private boolean isFirst = false;
  /**
   * Stops the isFirst branch of runMainActivity from starting MainActivity more than once.
   */
  private boolean isMainStarted = false;
  private ProgressDialog progressDialog;
  
  /**
   * Incremented by every selectTab call that is not a repeat. Near-me callbacks compare their
   * captured id with the current value and do nothing on a mismatch. For example, tapping Near Me
   * gives id 5 and then tapping Genre gives id 6, so the location result tagged 5 is ignored.
   */
  private AtomicInteger lastRequestId = new AtomicInteger();
  /**
   * Backing list of nearAdapter. loadNearStations replaces its contents in place and notifies the
   * adapter, so the adapter keeps the same list object.
   */
  private List<MultistationItem> nearList = new ArrayList<MultistationItem>(); 
  
  /**
   * Handed to loaderHelper, which calls it to restart the multistation load; the actual
   * loadMultiStations call is posted through handlerWrapper.
   */
  Runnable continueStartMultistation = new Runnable() {
    public void run() {
      handlerWrapper.post(new Runnable() {

          public void run() {
            loaderHelper.loadMultiStations();
          }
        });
    }
  };
  
  
  /**
   * Called by loaderHelper to resume loading of its current station profile, again posted through
   * handlerWrapper.
   */
  Runnable continueStartMaster = new Runnable() {
    public void run() {
      handlerWrapper.post(new Runnable() {

        public void run() {
          loaderHelper.continueLoadSelectedStationProfile(loaderHelper.getStationProfile());
        }
      });
    }
  };
  
  
  /**
   * Set by callMainActivity so that a second call only logs. It is reset in onLoad and carried
   * across onSave and onRestore under a preferences key.
   */
  private boolean isMainActivityCalled;
  /**
   * The loader helper's last step; once the activity is closed it does nothing.
   */
  Runnable openMainActivity = new Runnable() {
    public void run() {
      if(!isClosed()) {
        callAdVideo();
      }
    }
  };
  
  /**
   * Moves to the UI thread; showErrorMessage then shows the toast at most once until onResume
   * clears errorMessageShowed.
   */
  Runnable onShowErrorMessage = new Runnable() {
    public void run() {
      runOnUiThread(new Runnable() {
        public void run() {
          showErrorMessage();
        }
      });
    }
  };
  
  StationLoaderHelper.LoadImageComplete stationProfileImageLoaded = new StationLoaderHelper.LoadImageComplete() {

    public void onComplete(Object data, String imageName) {
      handlerWrapper.post(new Runnable() {
        
        public void run() {
          if(loaderHelper.getStationProfile() != null) {
          }
        }
      });
    }
  };
  
  /**
   * Mixes two kinds of constants: tab indexes (INDEX_*) and tab types (GENRE to BY_NAME, NO_TABS,
   * UNKNOWN). UNKNOWN and INDEX_TAB_NOT_USED are both -1 but belong to different kinds.
   */
  private static class Tabs {
    
    public static final int INDEX_NOT_SET = -2;
        
    // все вкладки есть
    public static final int INDEX_FIRST_TAB = 0;
    
    public static final int INDEX_TAB_NOT_USED = -1;
    
    /**
     * Type used by selectTab for any negative index, meaning the single list without tabs.
     */
    public static final int NO_TABS = 10;

    public static final int UNKNOWN = -1;
    
    public static final int GENRE = 0;
    public static final int CITY = 1;
    public static final int NEAR = 2;
    public static final int BY_NAME = 3;
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    
    // RoboGuice fills the @InjectView fields once the content view is set, so every view access
    // below depends on this call coming first.
    setContentView(R.layout.multistation);
    
    // Master profile saved under the key "StationProfile_Master". loadData reads its station list
    // URL, and initialize and createAdapters read its menu mode.
    stationProfile = (StationProfile) storageDAO.restoreDataFromFilesWithParam(StationProfile.class, "StationProfile_Master", false);
    
    isFirst = getIntent().getBooleanExtra("is_first", false);
    
    // The header and the tab strip stay hidden until initialize decides which of them to show.
    headerLabel.setVisibility(View.INVISIBLE);
    switcherContainer.setVisibility(View.INVISIBLE);
     
    // Runs before any data arrives; it only wires listeners and checks the first tab button
    // visually.
    setupButtons();
    
    loadData();
  }
  
  /**
   * Runs after createAdapters. It hides the loading indicator, reports the page name, and then
   * either builds the tab strip or falls back to the single list.
   */
  private void initialize()  {    
    hideLoadingImage();
    
    GoogleAnalytics.sendScreenName(this, multistation.getPageName());
    
    // Must use the same condition as createAdapters, because the adapter that selectTab installs
    // is built only in the matching branch.
    if(stationProfile.isFullMultistationMenu() && multistation.getTabs() != null) {
      
      // Скрываем все 4 таба
      for (int i = 0; i < 4; i++) {
        // All four buttons are hidden first so that only the tabs named by the server reappear.
        tabButtons[i].setVisibility(View.GONE);
      }
      
      tabTypes = new int[multistation.getTabs().length];
      // Отображаем только доступные табы
      for (int i = 0; i < tabTypes.length && i < multistation.getTabs().length; i++) {
        // The drawable depends on the position. With three tabs, index 0 gets the left selector,
        // index 2 (length minus 1) gets the right selector and index 1 gets the centre selector.
        if (i == Tabs.INDEX_FIRST_TAB) {
          tabButtons[i].setBackgroundResource(R.drawable.left_tab_red_selector);
          tabButtons[i].setButtonDrawable(R.drawable.left_tab_red_selector);
        } else if (i == multistation.getTabs().length - 1) {
          tabButtons[i].setBackgroundResource(R.drawable.right_tab_red_selector);
          tabButtons[i].setButtonDrawable(R.drawable.right_tab_red_selector);
        } else {
          tabButtons[i].setBackgroundResource(R.drawable.center_tab_red_selector);
          tabButtons[i].setButtonDrawable(R.drawable.center_tab_red_selector);
        }     
        
        String tabName = multistation.getTabs()[i];
        // A name that getTabType does not recognise gives UNKNOWN; selecting that tab matches no
        // switch case, so the list stays as it was.
        tabTypes[i] = getTabType(tabName);
        
        tabButtons[i].setVisibility(View.VISIBLE);
        tabButtons[i].setText(tabName.toUpperCase());
      }
      
      headerLabel.setVisibility(View.VISIBLE);
      switcherContainer.setVisibility(View.VISIBLE);
      
      // Not skipped as a repeat, because currentTabIndex still holds INDEX_NOT_SET here.
      selectTab(Tabs.INDEX_FIRST_TAB);
    } else {
      headerLabel.setVisibility(View.VISIBLE);
      switcherContainer.setVisibility(View.GONE);
      
      // Index -1 leads selectTab to NO_TABS, which installs noFullAdapter and changes no tab
      // button.
      selectTab(Tabs.INDEX_TAB_NOT_USED);
    }
  }

  /**
   * Устанавливаем хендлеры или теги для кнопок и списков 
   * меню мультистанций.
   * */
  private void setupButtons() {  
    // Order matters: the array position becomes both the click tag and the tab index.
    tabButtons = new RadioButton[] {
        buttonTabFirst, buttonTabLeft, buttonTabRight, buttonTabLast 
    };
    
    View.OnClickListener listener = new View.OnClickListener() {
      public void onClick(View v) {
        // The tag is the Integer index set in the loop below.
        selectTab((Integer) v.getTag());   
      }
    };
    
    for(int i = 0; i < tabButtons.length; i++) {
      tabButtons[i].setOnClickListener(listener);
      tabButtons[i].setTag(Integer.valueOf(i));
    }
    
    // Only a visual check of the first button; currentTabIndex is not changed.
    switchToTab(Tabs.INDEX_FIRST_TAB);

    // Gives the same result as onBackPressed: RESULT_CANCELED with an intent whose action is
    // "back".
    View.OnClickListener backPresed = new View.OnClickListener() {
      public void onClick(View v) {
        setResult(Activity.RESULT_CANCELED, new Intent("back"));
        finish();
      }
    };
    
    buttonPlay.setOnClickListener(backPresed);
    buttonBack.setOnClickListener(backPresed);
    // The back button is always hidden; the play button shows only when this is not the first
    // launch.
    buttonBack.setVisibility(View.GONE);
    
    if(isFirst) {
      buttonPlay.setVisibility(View.GONE);
    } else {
      buttonPlay.setVisibility(View.VISIBLE);
    }
  }
  
  /**
   * Maps an index to a tab type and installs that type's adapter. The type is read from tabTypes
   * before the repeat check, so an index of 0 or more requires tabTypes to be built. The NEAR case
   * passes the old currentTabIndex as previousTab before overwriting it, so that a failed location
   * or network lookup can switch back to it.
   */
  private void selectTab(int index) {
    int nextTab = Tabs.UNKNOWN;
    if (index >= Tabs.INDEX_FIRST_TAB)
      nextTab = tabTypes[index];
    else 
      nextTab = Tabs.NO_TABS;
    
    // Предидущий выбор совпал с попыткой выполнить тот же выбор.
    if (index == currentTabIndex)
      return;
    
    hideLoadingImage();
    
    // Incremented before the switch, so any near-me request still in flight becomes stale even
    // when the user moves to a non-near tab.
    int requestId = lastRequestId.incrementAndGet();
    switch (nextTab) {
      case Tabs.GENRE:
        multistationList.setAdapter(genreAdapter);
        currentTabIndex = index;
        switchToTab(index);
        break;
      case Tabs.CITY:
        multistationList.setAdapter(cityAdapter);
        currentTabIndex = index;
        switchToTab(index);
        break;
      case Tabs.BY_NAME:
        multistationList.setAdapter(nameAdapter);
        currentTabIndex = index;
        switchToTab(index);
        break;
      case Tabs.NEAR:
      {
        // The tab and adapter change right away, so while the location is pending the list shows
        // whatever nearList still holds.
        switchToTab(index);
        multistationList.setAdapter(nearAdapter);
        switchToNearMeStations(requestId, currentTabIndex);
        currentTabIndex = index;
        
        break;
      }
      case Tabs.NO_TABS:
      {
        multistationList.setAdapter(noFullAdapter);
        currentTabIndex = index;
        break;
      }
    }
  }
  
  /**
   * Unchecks every other button and checks the given one. Callers pass only 0 to 3; the NO_TABS
   * branch skips this method because its index is -1.
   */
  private void switchToTab(int index) {
    // Отключим все табы, кроме выбранного
    for (int i = 0; i < tabButtons.length; i++) {
      if (i != index)
        tabButtons[i].setChecked(false);
    }
    
    // Включим таб с переданным индексом
    tabButtons[index].setChecked(true);
  }

  /**
   * Shows the spinner and restores or downloads the multistation list for the profile's URL. Any
   * failure, whether a timeout, null data or an error, shows a connection-error dialog and
   * finishes the activity.
   */
  private void loadData() {
    showLoadingimage();

    StationLoaderHelper.restoreOrLoadMultistations(this, stationProfile.getStationListUrl(),
        mirabexHttpUtils, storageDAO, handlerWrapper, new DataCallback<MultistationMaster>() {

          @Override
          public void onTimeout(SocketTimeoutException ex) {
            LogFactory.get().e(MultistationActivity.class, "fail to load multistation, timeout", ex);
            DialogUtils.showMessageBoxAndFinish(getString(R.string.connection_error),
                MultistationActivity.this);
          }

          @Override
          public void onReady(MultistationMaster data) {
            multistation = data;

            if(data != null) {
              // Order matters: the adapters must exist before initialize selects a tab, and the
              // helper needs multistation to be set.
              createAdapters();
              setupLoadHelper();
              initialize();
            } else {
              LogFactory.get().e(MultistationActivity.class, "fail to load multistation, data is null");
              DialogUtils.showMessageBoxAndFinish(getString(R.string.connection_error),
                  MultistationActivity.this);
            }
          }

          @Override
          public void onError(Exception ex) {
            LogFactory.get().e(MultistationActivity.class, "fail to load multistation, error", ex);
            DialogUtils.showMessageBoxAndFinish(getString(R.string.connection_error),
                MultistationActivity.this);
          }
        });
  }

  /**
   * Fetches stations near the given coordinates. Each callback acts only if requestId is still
   * current, but errors are logged even when the request is stale.
   */
  private void loadNearStations(final int requestId, final int previousTab,
      LocationPair locationPair) {
    mirabexHttpUtils.getLocalMultistations(stationProfile.getStationListUrl(), locationPair.getLon(),
        locationPair.getLat(), handlerWrapper, new DataCallback<MultistationMaster>() {

          @Override
          public void onTimeout(SocketTimeoutException ex) {
            if (requestId == lastRequestId.get()) {
              selectTab(previousTab);
              DialogUtils.showMessageBox(MultistationActivity.this,
                  getString(R.string.connection_error));
            }
            LogFactory.get().e(MultistationActivity.class, "Timeout Exception", ex);
          }

          @Override
          public void onReady(MultistationMaster data) {
            if (requestId == lastRequestId.get()) {
              // The spinner is hidden here only on success; on a revert, selectTab hides it
              // itself.
              if (data != null) {
                hideLoadingImage();
                
                // Clears and refills the list so the adapter, which holds this same list, sees the
                // new stations.
                nearList.clear();
                nearList.addAll(data.getStations());
                nearAdapter.notifyDataSetChanged();
              } else
                selectTab(previousTab);
            }
          }

          @Override
          public void onError(Exception ex) {
            if (requestId == lastRequestId.get()) {
              selectTab(previousTab);
              DialogUtils.showMessageBox(MultistationActivity.this,
                  getString(R.string.connection_error));
            }
            LogFactory.get().e(MultistationActivity.class, "OnError", ex);
          }
        });
  }
    
  /**
   * Asks the provider for a location, showing the permission-style message. Result 0 goes on to
   * request a fresh location, 1 and 2 revert silently, and 3 reverts with a GPS-problem dialog.
   * Any other value does nothing, so the spinner stays visible.
   */
  private void switchToNearMeStations(final int requestId, final int previousTab) {
    showLoadingimage();
    locationProvider.getLastLocation(this, null,
      getString(R.string.use_your_current_location_message), true, new RunnableWithParams<LocationProvider.RequestResult>() {
        public void run() {
          switch (getParam().result) {
            case 1:
              selectTab(previousTab);
              break;
            case 2:
              selectTab(previousTab);
              break;
            case 0:
              locationProvider.requestLocation(new LocationReceiver() {
                public void gotLocation(Location location, LocationPair locationPair) {
                  // Stale check, as in loadNearStations; a missing locationPair reverts to the
                  // previous tab through handlerWrapper and shows the GPS message.
                  if (requestId == lastRequestId.get()) {
                    if (locationPair != null) {
                      loadNearStations(requestId, previousTab, locationPair);
                    } else {
                      handlerWrapper.post(new Runnable() {
                        public void run() {
                          selectTab(previousTab);
                          DialogUtils.showMessageBox(MultistationActivity.this,
                              getString(R.string.gps_get_location_problems));
                        }
                      });
                    }
                  }
                }
              });
              break;
            case 3:
              selectTab(previousTab);
              DialogUtils.showMessageBox(MultistationActivity.this,
                  getString(R.string.gps_get_location_problems));
              break;
            default: break;
          }
      }
    });
  }

  
  /**
   * Hands the helper every dependency and callback it needs. It must run after multistation is
   * set, because setMultistationMaster takes it. Each call creates a new four-thread executor, and
   * onDestroy disposes the helper.
   */
  public void setupLoadHelper() {
    loaderHelper = new StationLoaderHelper(this, this);
    loaderHelper.setStationProfile(stationProfile);
    loaderHelper.setMirabexHttpUtils(mirabexHttpUtils);
    loaderHelper.setImageLoader(imageLoader);
    loaderHelper.setImageDecoder(imageDecoder);
    loaderHelper.setConfig(config);
    loaderHelper.setContext(this);
    loaderHelper.setStorageDAO(storageDAO);
    loaderHelper.setDataManager(dataManager);
    loaderHelper.setOmnitureHelper(omnitureHelper);
    loaderHelper.setTrafficHelper(trafficHelper);
    loaderHelper.setTestingHelper(testingHelper);
    loaderHelper.setInterstitialController(interstitialController);
    loaderHelper.setAdSyncController(adSyncController);
    loaderHelper.setAdIdProviderHelper(adIdProviderHelper);
    loaderHelper.setExecutor(Executors.newFixedThreadPool(4));
    loaderHelper.setMultistationMaster(multistation);
    loaderHelper.setContinueStartMultistation(continueStartMultistation);
    loaderHelper.setContinueStartMaster(continueStartMaster);
    loaderHelper.setOpenMainActivity(openMainActivity);
    loaderHelper.setOnShowErrorMessage(onShowErrorMessage);
    loaderHelper.setStationProfileImageLoaded(stationProfileImageLoaded);
  }

  // Переходим на главную страницу.
  private void callAdVideo() {
    // Posts through handlerWrapper; callMainActivity then posts again, so runMainActivity runs two
    // handler turns later.
    handlerWrapper.post(new Runnable() {
      public void run() {
        callMainActivity();
      }
    });
  }

  // Запускает активити главной страницы и делает проверку
  // на возможный повторный запуск MainActivity
  private void callMainActivity() {
    // Only the first call goes ahead; any later call just logs an error.
    if(!isMainActivityCalled) {
      isMainActivityCalled = true;

      handlerWrapper.post(new Runnable() {

        public void run() {
          runMainActivity();
        }
      });
    } else {
      LogFactory.get().e(InterstitialController.class,
          "Multistation: Problem! - Main activity calls twice!!!");
    }
  }
  
  /**
   * Disposes the audio service if it was initialised. On first launch it starts MainActivity
   * explicitly and finishes; otherwise it returns result code 600 to the caller and finishes.
   */
  public void runMainActivity() {
    // Останавливаем сервис плеера перед сменой активности.
    if(audioServiceController.isInitialized()) {
      audioServiceController.dispose();
    }
    
    if(isFirst) {
      if(!isMainStarted && !isClosed()) {
        isMainStarted = true;
        // The action string is Class.toString(), which has the form "class " followed by the full
        // class name.
        Intent intent = new Intent(MainActivity.class.toString());
        intent.setClass(getApplicationContext(), MainActivity.class);
        intent.setPackage(getPackageName());
        startActivity(intent);
        System.gc();
        finish();
      }
    } else {
      Intent intent = new Intent(MainActivity.class.toString());
      setResult(600, intent);
      System.gc();
      finish();
    }
  }
  
  @Override
  protected void onResume() {
    // Cleared before super.onResume so that an error after returning can show its toast again.
    errorMessageShowed = false;
    
    super.onResume();
    
    // Paired with cancelAll in onPause.
    atlasCache.activate();
    
    if(!isFirst) {
      // The auto-close timer runs only when this screen was not opened first; dispatchKeyEvent
      // resets it on every key.
      autoCloseController.startTimer();
    }
    
    // The cast requires every adapter installed by selectTab to be an ArrayAdapter.
    if(multistationList.getAdapter() != null) {
      ((ArrayAdapter<?>)multistationList.getAdapter()).notifyDataSetChanged();
    }
  }
  
  @Override
  protected void onLoad() {
    super.onLoad();
    // A fresh load allows MainActivity to be called again; onRestore instead reloads the saved
    // flag.
    isMainActivityCalled = false;
  }
  
  @Override
  protected void onSave() {
    super.onSave();
    // Saves the flag so that after a restore callMainActivity still refuses a second launch.
    preferences.edit()    
                    .putBoolean("SHARED_MULTISTATION_IS_MAIN_CALLED", isMainActivityCalled)
                    .commit();
  }
  
  @Override
  protected void onRestore() {
    super.onRestore();
    isMainActivityCalled = preferences.getBoolean("SHARED_MULTISTATION_IS_MAIN_CALLED", false);
    LogFactory.get().e(SplashActivity.class, "Multistation was restored!");
  }
  
  /**
   * Posts the toast and sets errorMessageShowed, so repeated failures show a single toast per
   * resume.
   */
  private void showErrorMessage() {
    handlerWrapper.post(new Runnable() {
      public void run() {
        if(!errorMessageShowed) {
          Toast.makeText(MultistationActivity.this, R.string.connection_error, Toast.LENGTH_LONG).show();
          errorMessageShowed = true;
        }
      }
    });
  }
  
  /**
   * Case-insensitive lookup: "Near Me" gives NEAR, both "stations" and "shows" give BY_NAME, and
   * any other name gives UNKNOWN.
   */
  private int getTabType(String name) {
    if (tabNamesToIds == null) {
      tabNamesToIds = new HashMap<String, Integer>();
      
      tabNamesToIds.put("stations".toLowerCase(), Tabs.BY_NAME);
      tabNamesToIds.put("shows".toLowerCase(), Tabs.BY_NAME);
      tabNamesToIds.put("cities".toLowerCase(), Tabs.CITY);
      tabNamesToIds.put("genre".toLowerCase(), Tabs.GENRE);
      tabNamesToIds.put("near me".toLowerCase(), Tabs.NEAR);
    }

    Integer result = tabNamesToIds.get(name.toLowerCase());
    return result != null ? result : Tabs.UNKNOWN;
  }
  
  /**
   * Shows the indicator layout and sets the animation as the image background. start() is posted
   * to the view so that it runs after the background has been applied.
   */
  private void showLoadingimage() {
    handlerWrapper.post(new Runnable() {
      public void run() {
        multistationIndicatiorLayout.setVisibility(View.VISIBLE);
        indicatorImageView.setBackgroundResource(R.drawable.activity_indicator_animation);
        final AnimationDrawable indicatorAnimation = (AnimationDrawable) indicatorImageView.getBackground();
        indicatorImageView.post(new Runnable() {
          public void run()  { indicatorAnimation.start(); }
        });
      }
    });
  }
  
  /**
   * The background may be null if showLoadingimage never ran, hence the check before stop().
   */
  private void hideLoadingImage() {
    handlerWrapper.post(new Runnable() {
      public void run() {
        AnimationDrawable loadingImage = (AnimationDrawable) indicatorImageView.getBackground();
        
        if(loadingImage != null) {
          loadingImage.stop();
        }
        multistationIndicatiorLayout.setVisibility(View.GONE);
      }
    });
  }
  
  /**
   * Row tag for the genre and city lists; message holds the row's genre or city name, which the
   * click listeners use to filter stations.
   */
  private static class ViewHolder {
    public TextView title;
    public String message;
  }
  
  private ListAdapter genreAdapter = null;
  private ListAdapter cityAdapter = null;
  private StationListAdapter nameAdapter = null;
  private StationListAdapter nearAdapter = null;
  private StationListAdapter noFullAdapter = null;
  
  /**
   * Filters the stations by the tapped genre and opens SelectStationActivity with request code
   * 100. The chosen station comes back through onActivityResult.
   */
  private View.OnClickListener genreOnClick = new View.OnClickListener() {
    
    public void onClick(View v) {
      ViewHolder holder = (ViewHolder) v.getTag();
      if(holder != null && holder.message != null)  {
        ArrayList<MultistationItem> stations = multistation.getStationsByGenre(holder.message);
        SelectMultistationParameters paramerer = new SelectMultistationParameters();
        paramerer.setItems(stations);
        Intent intent = new Intent();
        intent.putExtra(SelectMultistationParameters.class.getSimpleName(), paramerer);
        intent.putExtra("is_first", isFirst);
        intent.putExtra("name", holder.message);
        intent.setClass(MultistationActivity.this, SelectStationActivity.class);
        startActivityForResult(intent, 100);
      }
    }
  };
  
  /**
   * Same flow as genreOnClick, but it filters by city.
   */
  private View.OnClickListener cityOnClick = new View.OnClickListener() {
    
    public void onClick(View v) {
      ViewHolder holder = (ViewHolder) v.getTag();
      if(holder != null && holder.message != null)  {
        ArrayList<MultistationItem> stations = multistation.getStationsByCity(holder.message);
        SelectMultistationParameters paramerer = new SelectMultistationParameters();
        paramerer.setItems(stations);
        Intent intent = new Intent();
        intent.putExtra(SelectMultistationParameters.class.getSimpleName(), paramerer);
        intent.putExtra("is_first", isFirst);
        intent.putExtra("name", holder.message);
        intent.setClass(MultistationActivity.this, SelectStationActivity.class);
        startActivityForResult(intent, 100);
      }
    }
  };
  
  /**
   * Used by every StationListAdapter, not just near me. It calls onActivityResult directly with
   * the station id as resultCode and the action "select", reusing the path that
   * SelectStationActivity results take.
   */
  private View.OnClickListener nearOnClick = new View.OnClickListener() {
    
    public void onClick(View v) {
      StationListAdapter.ViewHolder holder = (StationListAdapter.ViewHolder) v.getTag();
      if(holder != null) {
        int stationId = holder.stationId;
        Intent intent = new Intent();
        intent.setAction("select");
        onActivityResult(100, stationId, intent);
      }
    }
  };
  
  /**
   * Builds either the four tab adapters or the single noFullAdapter, using the same condition that
   * initialize checks.
   */
  private void createAdapters() {
    // Создаем адаптеры. 
    if(stationProfile.isFullMultistationMenu() && multistation.getTabs() != null) {
      // Адаптер для списка жанров
      List<String> itemsGenre = multistation.getGenres();

      genreAdapter = new ArrayAdapter<String>(this, R.layout.multistation_list_item, itemsGenre) {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
          String item = getItem(position);
          ViewHolder holder = null;

          // A recycled row reuses its holder. message is reassigned on every bind so that the
          // click listener sees the current item and not the one the view first showed.
          if (convertView == null) {
            holder = new ViewHolder();
            convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.multistation_list_item, null);
            VerticalViewAdapter.disableDrawingCaches(convertView);
            holder.title = (TextView) convertView.findViewById(R.id.multistation_item_text);
            convertView.setTag(holder);
          } else {
            holder = (ViewHolder) convertView.getTag();
          }
          holder.message = item;
          
          convertView.setOnClickListener(genreOnClick);
          
          holder.title.setText(item);

          return convertView;
        }
      };
      
      // Адаптер для списка городов
      List<String> itemsCity = multistation.getCites();
      
      // Mirrors the genre adapter, but uses the city list and cityOnClick.
      cityAdapter = new ArrayAdapter<String>(this, R.layout.multistation_list_item, itemsCity) {

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
          String item = getItem(position);
          ViewHolder holder = null;

          if (convertView == null) {
            holder = new ViewHolder();
            convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.multistation_list_item, null);
            VerticalViewAdapter.disableDrawingCaches(convertView);
            holder.title = (TextView) convertView.findViewById(R.id.multistation_item_text);
            convertView.setTag(holder);
          } else {
            holder = (ViewHolder) convertView.getTag();
          }
          holder.message = item;
          
          convertView.setOnClickListener(cityOnClick);
          
          holder.title.setText(item);

          return convertView;
        }
      };
      
      // Адаптер для списка Near Me
      nearAdapter = new StationListAdapter(this, R.layout.select_station_item, nearList);
      nearAdapter.setProperties(handlerWrapper, getLayoutInflater(), nearOnClick, atlasCache);

      // Адаптер для списка мультистанций по алфавиту
      nameAdapter = new StationListAdapter(this, R.layout.select_station_item, multistation.getStations());
      nameAdapter.setProperties(handlerWrapper, getLayoutInflater(), nearOnClick, atlasCache);
    } else {
      // Адаптер для списка мультистанций без вкладок
      noFullAdapter = new StationListAdapter(this, R.layout.select_station_item, multistation.getStations());
      noFullAdapter.setProperties(handlerWrapper, getLayoutInflater(), nearOnClick, atlasCache);
    }
  }
  
  /**
   * Stops interstitial polling, shows a non-cancelable spinner dialog naming the station, and
   * hands the station to loaderHelper, which ends by running the openMainActivity Runnable.
   * onPause dismisses the dialog once the activity is finishing.
   */
  @SuppressWarnings("deprecation")
  public void openMainActivity(MultistationItem station) {
    interstitialController.stopPollTimer();
    
    progressDialog = ProgressDialog.show(this, getString(R.string.load_station_message_header),
        getString(R.string.load_station_message_label) + station.getDisplayStationName(), false, false);
    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);

    ((TextView) progressDialog.findViewById(android.R.id.message)).setGravity(Gravity.CENTER_HORIZONTAL);
    
    loaderHelper.useSelectedMultiStation(station);
  }
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    if(requestCode == 100 && data != null) {
      if("select".equals(data.getAction())) {
        int selectedStationId = resultCode;
        if(selectedStationId == multistation.getLastPlayedStationId()) {
          setResult(Activity.RESULT_CANCELED, new Intent("back"));
          finish();
        } else {
          final MultistationItem station = multistation.getStationByStationId(selectedStationId);
          if(station == null) {
            LogFactory.get().e(MultistationActivity.class, "Selected station not find, stationId="+ selectedStationId);
          } else {
            // Opening the station is posted through handlerWrapper rather than run inside this
            // callback.
            handlerWrapper.post(new Runnable() {

              public void run() {
                openMainActivity(station);
              }
            });
          }
        }
      } else if ("now".equals(data.getAction())) {
        setResult(Activity.RESULT_CANCELED, new Intent("back"));
        finish();
      }
    }
  }
  
  @Override
  protected void onDestroy() {
    if(indicatorImageView != null) {
      // Removes the animation drawable from the indicator view before teardown.
      indicatorImageView.setBackgroundDrawable(null);
    }
    
    if (loaderHelper != null) {
      // Shuts down the helper and drops the reference so that nothing else uses it after destroy.
      loaderHelper.dispose();
      loaderHelper = null;
    }
    super.onDestroy();
  }

  @Override
  public void onBackPressed() {
    setResult(Activity.RESULT_CANCELED, new Intent("back"));
    super.onBackPressed();
  }
 
  @Override
  protected void onPause() {
    super.onPause();
    // Stops pending image loads while the screen is not visible; onResume reactivates the cache.
    atlasCache.cancelAll();

    // The dialog is dismissed only when finishing, so it stays up through an ordinary pause.
    if (isFinishing() && progressDialog != null) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }

  @Override
  public boolean dispatchKeyEvent(KeyEvent event) {
    // Every key event restarts the auto-close countdown.
    autoCloseController.reset();
    return super.dispatchKeyEvent(event);
  }
}
