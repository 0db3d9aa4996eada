/*
 * Starts the beacon SDK through the app's own module registration, with its server setting pointed
 * at a FreckleApiServer that serves JSON files from a data folder and records each request body by
 * path. A test's work runs in steps: each step starts the services queued since the last step,
 * sends a new GPS location and advances the main looper by one minute, and runUntil repeats steps
 * until a condition holds. setUp clears the statics of the SDK and altbeacon, grants permissions
 * and device features, and binds altbeacon's BeaconService in-process. Beacons come from
 * altbeacon's BeaconSimulator, and the tests judge the results from server requests,
 * notifications, the SDK's database tables and the regions BeaconManager monitors. tearDown
 * destroys every service that step started, clears the simulator and stops the server.
 */
package com.sytabex.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;

import com.mirabex.tunekast3.modules.ApplicationModuleFactory;
import com.mirabex.tunekast3.modules.FreckleHelper;
import com.mirabex.tunekast3.utils.Config;
import com.sytabex.sdk.database.AppSettingsTableImpl;
import com.sytabex.sdk.database.BeaconUuidTable;
import com.sytabex.sdk.database.FreckleDatabase;
import com.sytabex.sdk.di.FreckleModule;
import com.sytabex.sdk.di.Injector;
import com.sytabex.sdk.log.DefaultLoggerImpl;
import com.sytabex.stubserver.FreckleApiServer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.Callable;

import org.altbeacon.beacon.Beacon;
import org.altbeacon.beacon.BeaconManager;
import org.altbeacon.beacon.Region;
import org.altbeacon.beacon.service.BeaconService;
import org.altbeacon.beacon.simulator.BeaconSimulator;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNetworkInfo;

import roboguice.RoboGuice;

/**
 * Starts the beacon SDK as the app does, through its Freckle module, with its config server
 * setting at the stand-in web API server; locations come from LocationManager and beacons from
 * altbeacon's simulator.
 */
@RunWith(RobolectricTestRunner.class)
public class FreckleSdkTest {

  /**
   * The UUID of the beacon in the default data, and the unique id of the region the SDK monitors
   * for it.
   */
  private static final String BEACON_UUID = "2f234454-cf6d-4a0f-adf2-f4911ba9ffa6";
  /**
   * A relative path, so the tests must run from the module's folder for the server to find its
   * files.
   */
  private static final File DATA = new File("stubs/com/sytabex/stubserver/data");

  private Application app;
  private FreckleApiServer server;
  /**
   * Set by step when it starts a FreckleService, and used to check whether BeaconManager is bound
   * to it.
   */
  private FreckleService freckle_service;
  /**
   * Every service step starts is kept here so that tearDown can destroy it.
   */
  private final List<ServiceController<? extends Service>> services = new ArrayList<>();
  /**
   * Counts steps so each step's latitude can alternate between two values.
   */
  private int steps;

  @Before public void setUp() throws Exception {
    app = RuntimeEnvironment.getApplication();
    // The SDK keeps its component, and altbeacon its manager, in statics: each test starts anew.
    setStatic(Injector.class, "instance", null);
    setStatic(Injector.class, "component", null);
    setStatic(FreckleModule.class, "instance", null);
    setStatic(BeaconManager.class, "client", null);
    // This setting is also static in altbeacon, so it is cleared for each test as well.
    BeaconManager.setDistanceModelUpdateUrl(null);
    shadowOf(app).grantPermissions("android.permission.BLUETOOTH",
        "android.permission.BLUETOOTH_ADMIN", "android.permission.INTERNET",
        "android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_FINE_LOCATION",
        "android.permission.READ_EXTERNAL_STORAGE",
        "com.google.android.gms.permission.ACTIVITY_RECOGNITION");
    // A browser that resolves web VIEW Intents; one test removes it to show the config is fetched
    // without it.
    ResolveInfo browser = new ResolveInfo();
    browser.activityInfo = new ActivityInfo();
    browser.activityInfo.packageName = "com.example.browser";
    browser.activityInfo.name = "Browser";
    shadowOf(app.getPackageManager()).addResolveInfoForIntent(
        new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com/")), browser);
    // Location and Bluetooth LE are reported as present, and the Bluetooth adapter and GPS
    // provider are switched on.
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_LOCATION, true);
    shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    shadowOf((LocationManager) app.getSystemService(LocationManager.class))
        .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    // altbeacon hands simulated beacons on only in a debuggable app.
    app.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
    // altbeacon's service is created once, and its binder is registered for its component, so a
    // bindService call to it connects in-process.
    BeaconService beacon_service = Robolectric.setupService(BeaconService.class);
    shadowOf(app).setComponentNameAndServiceForBindService(
        new ComponentName(app, BeaconService.class), beacon_service.onBind(new Intent()));
  }

  @After public void tearDown() {
    // The SDK's io thread may still be on its way to binding altbeacon's service when a test ends.
    // Stopped as the system stops them, the services drop that late connection, which would else
    // reach the next test with no binder.
    for (ServiceController<? extends Service> started : services) {
      // Destroys the services created in step, in the order they were started.
      started.destroy();
    }
    // The simulator is static in BeaconManager, so it is cleared here or the next test would still
    // see beacons.
    BeaconManager.setBeaconSimulator(null);
    if (server != null) {
      server.stop();
    }
  }

  @Test public void fetchesAndStoresTheConfigThenRefreshesBeacons() throws Exception {
    start(DATA, false);
    final BeaconManager beacons = BeaconManager.getInstanceForApplication(app);
    runUntil(new Callable<Boolean>() {
      @Override public Boolean call() {
        // Waits until the SDK monitors the beacon's region and has fetched the virtual beacons
        // list once.
        return monitors(beacons, BEACON_UUID) && server.received("/virtual_beacons_list").size() == 1;
      }
    });
    // The config request carries the server's own URL as REST_URL, which shows the module passed
    // on the config server setting.
    assertTrue(server.received("/config").get(0).contains("\"REST_URL\":\"" + server.getUrl()));
    // Beacons and virtual beacons were both fetched with the one stored config.
    assertEquals(1, server.received("/config").size());
    assertEquals(1, server.received("/beacons_list").size());
    // The config's service status is stored in the SDK's database as "on".
    assertEquals("on", new AppSettingsTableImpl(database()).get().service_status);
    // The UUID from the beacons list is stored, and the first one observed in the UUID table is
    // the beacon's.
    assertEquals(BEACON_UUID, new BeaconUuidTable(database(), new DefaultLoggerImpl())
        .observeUuids().toBlocking().first().get(0).getUuid());
  }

  @Test public void beaconInRangeSendsItsActionAndNotifiesTheCampaignWhoseClickIsReported()
      throws Exception {
    // Notifications are allowed here, because the user answers the opt-in dialog with its positive
    // button.
    start(DATA, true);
    BeaconManager.setBeaconSimulator(new BeaconSimulator() {
      @Override public java.util.List<Beacon> getBeacons() {
        // The simulated beacon has RSSI -80 and TX power -59.
        return Collections.singletonList(new Beacon.Builder().setId1(BEACON_UUID).setId2("1")
            .setId3("2").setRssi(-80).setTxPower(-59).build());
      }
    });
    final NotificationManager notifications =
        (NotificationManager) app.getSystemService(NotificationManager.class);
    runUntil(new Callable<Boolean>() {
      @Override public Boolean call() {
        // Waits until a notification is shown and the server has received exactly one /notify.
        return !shadowOf(notifications).getAllNotifications().isEmpty()
            && server.received("/notify").size() == 1;
      }
    });
    // The enter call for the beacon names its UUID.
    assertTrue(server.received("/enter").toString().contains(BEACON_UUID));
    Notification notification = shadowOf(notifications).getAllNotifications().get(0);
    assertEquals("Welcome to the studio",
        notification.extras.getString(Notification.EXTRA_TITLE));

    // Sends the notification's content intent as a tap would, which reports the click and opens
    // the campaign's URL.
    notification.contentIntent.send();
    runUntil(new Callable<Boolean>() {
      @Override public Boolean call() {
        return server.received("/click").size() == 1;
      }
    });
    // The click report names the campaign that was notified.
    assertTrue(server.received("/click").get(0).contains("\"campaignId\":\"welcome\""));
    assertEquals("https://example.com/live-show",
        shadowOf(app).getNextStartedActivity().getDataString());
  }

  /** Six beacons of six UUIDs in range together: each region's ranging counts only its own beacon. */
  @Test public void beaconsOfSeveralUuidsInRangeStayEntered() throws Exception {
    // A copy of the default data with beacons.json written anew to list six UUIDs.
    File several = Files.createTempDirectory("freckle-uuids").toFile();
    for (String name : new String[] {"config.json", "virtual_beacons.json", "actions.json"}) {
      Files.copy(new File(DATA, name).toPath(), new File(several, name).toPath());
    }
    final List<Beacon> in_range = new ArrayList<>();
    StringBuilder uuids = new StringBuilder();
    for (int i = 0; i < 6; i++) {
      // A UUID is 36 characters, so this keeps the first 35 and puts i in the last place, giving
      // six UUIDs ending in 0 to 5.
      String uuid = BEACON_UUID.substring(0, 35) + i;
      // Builds the quoted, comma-separated JSON list: the first UUID has no comma before it, and
      // each one after it has ", " before it.
      uuids.append(i == 0 ? "\"" : ", \"").append(uuid).append('"');
      in_range.add(new Beacon.Builder().setId1(uuid).setId2("1").setId3("2").setRssi(-80)
          .setTxPower(-59).build());
    }
    // The expiry options use 10000 m and 86400 s, a day, with the same latitude and longitude that
    // step starts from.
    Files.write(new File(several, "beacons.json").toPath(), ("{\"beacons_list\": [" + uuids
        + "], \"expiry_options\": {\"displacement_metres\": 10000, \"time_seconds\": 86400,"
        + " \"lat\": 51.5074, \"lng\": -0.1278}}").getBytes("UTF-8"));
    start(several, false);
    BeaconManager.setBeaconSimulator(new BeaconSimulator() {
      @Override public java.util.List<Beacon> getBeacons() {
        return in_range;
      }
    });
    runUntil(new Callable<Boolean>() {
      @Override public Boolean call() {
        // Counts only /enter calls for beacons, so the virtual beacons' calls don't add to the
        // six.
        return beaconCalls("/enter") >= 6;
      }
    });
    // Five more minutes of scanning with all six beacons still in range.
    for (int i = 0; i < 5; i++) {
      step();
    }
    // Exactly six enters and no exit: each region's ranging counts only its own beacon, so none of
    // them seems to leave and enter again.
    assertEquals(6, beaconCalls("/enter"));
    assertEquals(0, beaconCalls("/exit"));
  }

  /** The calls to the path that the server received for beacons, not virtual beacons. */
  private int beaconCalls(String path) {
    int calls = 0;
    for (String body : server.received(path)) {
      // Beacon calls are told apart from virtual beacon calls by the "type":"beacon" field in
      // their JSON body.
      if (body.contains("\"type\":\"beacon\"")) {
        calls++;
      }
    }
    return calls;
  }

  @Test public void serviceOffConfigKeepsTheBeaconsStopped() throws Exception {
    File off = Files.createTempDirectory("freckle-off").toFile();
    // This config has only the service status, set to off, and an expiry.
    Files.write(new File(off, "config.json").toPath(),
        "{\"service_status\": \"off\", \"expiry_seconds\": 3600}".getBytes("UTF-8"));
    start(off, false);
    runUntil(new Callable<Boolean>() {
      @Override public Boolean call() {
        // Waits until the SDK has stored the off status, which shows the config was read.
        return "off".equals(new AppSettingsTableImpl(database()).get().service_status);
      }
    });
    // Twenty more steps give the SDK time to start beacons if it were going to.
    for (int i = 0; i < 20; i++) {
      step();
    }
    // With the service off, BeaconManager never binds the SDK's service and neither beacons list
    // is fetched.
    assertFalse(BeaconManager.getInstanceForApplication(app).isBound(freckle_service));
    assertTrue(server.received("/beacons_list").isEmpty());
    assertTrue(server.received("/virtual_beacons_list").isEmpty());
  }

  @Test public void bluetoothOffStopsTheBeaconsAndBluetoothOnStartsThemAgain() throws Exception {
    start(DATA, false);
    final BeaconManager beacons = BeaconManager.getInstanceForApplication(app);
    runUntil(new Callable<Boolean>() {
      @Override public Boolean call() {
        return monitors(beacons, BEACON_UUID);
      }
    });
    // Bluetooth is switched off only once the region is monitored, so the test sees the SDK stop
    // something that had started.
    setBluetooth(false);
    runUntil(new Callable<Boolean>() {
      @Override public Boolean call() {
        return !beacons.isBound(freckle_service);
      }
    });
    // Switching Bluetooth back on must bind again and restore the monitoring of the region.
    setBluetooth(true);
    runUntil(new Callable<Boolean>() {
      @Override public Boolean call() {
        return beacons.isBound(freckle_service) && monitors(beacons, BEACON_UUID);
      }
    });
  }

  @Test public void offlineConfigRequestWaitsForTheConnectivityBroadcast() throws Exception {
    ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
    // The active network is Wi-Fi and disconnected before the SDK starts.
    shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
        NetworkInfo.State.DISCONNECTED));
    start(DATA, false);
    for (int i = 0; i < 20; i++) {
      step();
    }
    // Twenty steps offline bring no config request.
    assertTrue(server.received("/config").isEmpty());

    shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
        NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
        NetworkInfo.State.CONNECTED));
    // Changing the network info alone sends nothing, so the connectivity broadcast is sent by
    // hand; exactly one config request must follow.
    app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    runUntil(new Callable<Boolean>() {
      @Override public Boolean call() {
        return server.received("/config").size() == 1;
      }
    });
  }

  @Test public void deviceWithNoBrowserStillFetchesTheConfig() throws Exception {
    // Removes the only browser that setUp added for the web VIEW Intent.
    shadowOf(app.getPackageManager()).removeResolveInfosForIntent(
        new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.google.com/")), "com.example.browser");
    start(DATA, false);
    runUntil(new Callable<Boolean>() {
      @Override public Boolean call() {
        return server.received("/config").size() == 1;
      }
    });
  }

  @Test public void emptyConfigServerSettingKeepsTheBuiltInServer() throws Exception {
    startApp("");
    // An empty freckleRestUrl leaves the SDK's config URL provider on its built-in address.
    assertEquals("https://adserver.vendor.example", new Freckle(app).config_url_provider.getUrl());
  }

  /**
   * Starts the SDK as the app does, with its config server setting at the stand-in server: the
   * app's start registers the Freckle module, the user answers the module's notification opt-in
   * dialog, and the splash's call starts it.
   */
  private void start(File data, boolean allow_notifications) throws Exception {
    // Port 0 lets the server take a free port, and its getUrl becomes the config server setting.
    server = new FreckleApiServer(data, 0);
    FreckleHelper helper = startApp(server.getUrl()).getInstance(FreckleHelper.class);
    // The opt-in dialog needs an activity to show on, so a FreckleActivity is built for it.
    AlertDialog dialog = helper.createOptOutDialog(
        Robolectric.buildActivity(FreckleActivity.class).setup().get());
    dialog.show();
    // The positive button allows notifications and the negative button declines them.
    dialog.getButton(allow_notifications ? DialogInterface.BUTTON_POSITIVE
        : DialogInterface.BUTTON_NEGATIVE).performClick();
    // The SDK starts only after registration and after the dialog is answered, in the order the
    // app runs them.
    helper.start();
  }

  /**
   * The app's start registers its modules again, with Freckle among them and the given config
   * server, its settings set as StandInStation sets the station's.
   */
  private com.google.inject.Injector startApp(String rest_url) throws Exception {
    com.google.inject.Injector injector = RoboGuice.getInjector(app);
    Config config = injector.getInstance(Config.class);
    // Config keeps its settings in a private Properties field, so reflection reaches it.
    Field properties = Config.class.getDeclaredField("properties");
    properties.setAccessible(true);
    Properties settings = (Properties) properties.get(config);
    // Freckle is appended to the configured modules, so the other modules are registered as well.
    settings.setProperty("modules", settings.getProperty("modules") + " Freckle");
    settings.setProperty("freckleApiToken", "test-api-token");
    settings.setProperty("freckleRestUrl", rest_url);
    // registerModules is private in the app's Application class, so it is called through
    // reflection with the injector's module factory and the edited config.
    Method register = com.mirabex.tunekast3.Application.class.getDeclaredMethod("registerModules",
        ApplicationModuleFactory.class, Config.class);
    register.setAccessible(true);
    register.invoke(app, injector.getInstance(ApplicationModuleFactory.class), config);
    return injector;
  }

  private void runUntil(Callable<Boolean> done) throws Exception {
    // The condition is checked before each step, and there are at most 300 steps, that is 300
    // simulated minutes.
    for (int i = 0; i < 300 && !done.call(); i++) {
      step();
    }
    // Checking once more fails the test if the condition still does not hold after the last step.
    assertTrue(done.call());
  }

  /**
   * Runs the services started meanwhile, moves the device 110 m to and fro near the studio, and
   * lets a minute of scan cycles pass.
   */
  private void step() throws Exception {
    // Runs what is already posted to the main looper first, which may queue service starts.
    shadowOf(Looper.getMainLooper()).idle();
    Intent intent;
    // Started services are only queued by the shadow, so each one is built, created and sent one
    // start command here, until the queue is empty.
    while ((intent = shadowOf(app).getNextStartedService()) != null) {
      Class<? extends Service> service =
          Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
      ServiceController<? extends Service> controller = Robolectric.buildService(service, intent);
      services.add(controller);
      // The start command gets flags 0 and start id 1.
      Service started = controller.create().startCommand(0, 1).get();
      if (started instanceof FreckleService) {
        freckle_service = (FreckleService) started;
      }
    }
    Location location = new Location(LocationManager.GPS_PROVIDER);
    // The latitude alternates by 0.001 degree, about 110 m: even steps use 51.5074 and odd steps
    // 51.5084.
    location.setLatitude(51.5074 + 0.001 * (steps++ % 2));
    location.setLongitude(-0.1278);
    location.setAccuracy(10);
    // The fix is timestamped now, in both wall time and elapsed realtime.
    location.setTime(System.currentTimeMillis());
    location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
    shadowOf((LocationManager) app.getSystemService(LocationManager.class)).simulateLocation(location);
    // A simulated minute of looper time lets altbeacon's scan cycles and the SDK's timers fire.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
    // A short real sleep gives the SDK's threads off the main looper time to run.
    Thread.sleep(30);
  }

  private void setBluetooth(boolean on) {
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    // The broadcast's EXTRA_STATE matches the state just set on the adapter.
    app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(
        BluetoothAdapter.EXTRA_STATE, on ? BluetoothAdapter.STATE_ON : BluetoothAdapter.STATE_OFF));
  }

  private static boolean monitors(BeaconManager beacons, String uuid) {
    for (Region region : beacons.getMonitoredRegions()) {
      // Regions are matched by unique id, which for the SDK's beacon regions is the UUID.
      if (uuid.equals(region.getUniqueId())) {
        return true;
      }
    }
    return false;
  }

  private FreckleDatabase database() {
    // A new database handle on each call, so each read goes to the tables the SDK has written.
    return new FreckleDatabase(app);
  }

  private static void setStatic(Class<?> type, String name, Object value) throws Exception {
    Field field = type.getDeclaredField(name);
    field.setAccessible(true);
    // The null target sets the field on the class itself, which works only for static fields.
    field.set(null, value);
  }
}
