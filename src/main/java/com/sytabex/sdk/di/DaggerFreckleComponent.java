/*
 * Builds and holds the SDK's object graph with Dagger library types: a Builder takes one
 * FreckleModule, and the constructor wires every provider and members injector once, in dependency
 * order, before any inject call can run. Providers wrapped in ScopedProvider create their object
 * on the first get and return that same instance for the life of this component. The rest go back
 * to their factory on each get. Each inject overload hands its target to a members injector, which
 * fills the target's fields from these providers. Targets injected through one component therefore
 * share its scoped objects, such as the logger, database, HTTP client and config store.
 */
package com.sytabex.sdk.di;

import android.app.IntentService;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;

import com.sytabex.sdk.Freckle;
import com.sytabex.sdk.FreckleInitializer;
import com.sytabex.sdk.FreckleService;
import com.sytabex.sdk.FreckleService_MembersInjector;
import com.sytabex.sdk.FreckleStartRunnable;
import com.sytabex.sdk.FreckleStopRunnable;
import com.sytabex.sdk.Freckle_MembersInjector;
import com.sytabex.sdk.advertising.AdInfoProvider;
import com.sytabex.sdk.appsettings.AppSettingsProvider;
import com.sytabex.sdk.appsettings.InstallTracker;
import com.sytabex.sdk.beacon.ExpiryHandler;
import com.sytabex.sdk.beacon.alt.AltBeaconManager;
import com.sytabex.sdk.beacon.alt.AltBeaconManager_Factory;
import com.sytabex.sdk.beacon.alt.BeaconEventManager;
import com.sytabex.sdk.beacon.alt.BeaconEventManager_Factory;
import com.sytabex.sdk.beacon.alt.BeaconProvider;
import com.sytabex.sdk.beacon.alt.BeaconRefreshService;
import com.sytabex.sdk.beacon.alt.BeaconRefreshService_MembersInjector;
import com.sytabex.sdk.beacon.refresh.RefreshDelayProvider;
import com.sytabex.sdk.beacon.refresh.RefreshStore;
import com.sytabex.sdk.beacon.virtual.GeofenceEventService;
import com.sytabex.sdk.beacon.virtual.GeofenceEventService_MembersInjector;
import com.sytabex.sdk.beacon.virtual.GeofenceRefreshService;
import com.sytabex.sdk.beacon.virtual.GeofenceRefreshService_MembersInjector;
import com.sytabex.sdk.beacon.virtual.VirtualBeaconManager;
import com.sytabex.sdk.beacon.virtual.VirtualBeaconManager_Factory;
import com.sytabex.sdk.bluetooth.BluetoothSettingsProvider;
import com.sytabex.sdk.campaign.CampaignClickService;
import com.sytabex.sdk.campaign.CampaignClickService_MembersInjector;
import com.sytabex.sdk.campaign.CampaignNotifier;
import com.sytabex.sdk.config.ConfigProvider;
import com.sytabex.sdk.config.ConfigRequestProvider;
import com.sytabex.sdk.config.ConfigStore;
import com.sytabex.sdk.config.ConfigUrlProvider;
import com.sytabex.sdk.config.ConfigUrlProvider_Factory;
import com.sytabex.sdk.database.ApiTokenTable;
import com.sytabex.sdk.database.AppSettingsTableImpl;
import com.sytabex.sdk.database.AppSettingsTableImpl_Factory;
import com.sytabex.sdk.database.BeaconUuidTable;
import com.sytabex.sdk.database.BeaconUuidTable_Factory;
import com.sytabex.sdk.database.FreckleDatabase;
import com.sytabex.sdk.database.FreckleDatabase_Factory;
import com.sytabex.sdk.detectedactivity.ActivityContextIntentService;
import com.sytabex.sdk.detectedactivity.ActivityContextIntentService_MembersInjector;
import com.sytabex.sdk.detectedactivity.DetectedActivityProvider;
import com.sytabex.sdk.fingerprint.FingerprintProviderImpl;
import com.sytabex.sdk.geofence.GeofenceSetter;
import com.sytabex.sdk.integrationdata.IntegrationDataProvider;
import com.sytabex.sdk.location.LocationProvider;
import com.sytabex.sdk.log.Logger;
import com.sytabex.sdk.notification.NotificationIconProvider;
import com.sytabex.sdk.notification.Notifier;
import com.sytabex.sdk.system.BootCompleteBrRec;
import com.sytabex.sdk.system.BootCompleteBrRec_MembersInjector;
import com.sytabex.sdk.system.ConnectivityChangeBrRec;
import com.sytabex.sdk.system.ConnectivityChangeBrRec_MembersInjector;
import com.sytabex.sdk.system.ConnectivityStateProvider;
import com.sytabex.sdk.system.GMSInfoProvider;
import com.sytabex.sdk.webapi.ApiTokenProvider;
import com.sytabex.sdk.webapi.WebApiResponseInterceptor;
import com.sytabex.sdk.webapi.WebApiResponseInterceptor_Factory;
import com.sytabex.sdk.webapi.config.ConfigAdapterProvider;
import com.sytabex.sdk.webapi.config.ConfigAdapterProvider_Factory;
import com.sytabex.sdk.webapi.config.model.DeviceInfo;
import com.sytabex.sdk.webapi.config.model.DeviceInfo_Factory;
import com.sytabex.sdk.webapi.freckle.api.BeaconRequestProvider;
import com.sytabex.sdk.webapi.freckle.api.BeaconRequestProvider_Factory;
import com.sytabex.sdk.webapi.freckle.provider.BeaconActionRequestProvider;
import com.sytabex.sdk.webapi.freckle.provider.BeaconActionRequestProvider_Factory;
import com.sytabex.sdk.webapi.freckle.provider.CampaignActionRequestProvider;
import com.sytabex.sdk.webapi.freckle.provider.CampaignActionRequestProvider_Factory;
import com.sytabex.sdk.webapi.freckle.provider.FreckleWebApiProvider;
import com.google.android.gms.location.LocationRequest;

import dagger.MembersInjector;
import dagger.internal.MembersInjectors;
import dagger.internal.ScopedProvider;

import javax.inject.Provider;

import org.altbeacon.beacon.BeaconManager;

import retrofit.RequestInterceptor;
import retrofit.client.OkClient;

/**
 * Implements FreckleComponent. All state lives in the provider and injector fields below, which
 * only initialize assigns, once, during construction.
 */
@SuppressWarnings("unchecked")
public final class DaggerFreckleComponent implements FreckleComponent {
  /**
   * One members injector per inject overload. Each is built in initialize after every provider it
   * reads, because it captures those provider fields when created.
   */
  private MembersInjector<FreckleService> freckleServiceMembersInjector;
  private MembersInjector<Freckle> freckleMembersInjector;
  private MembersInjector<BeaconRefreshService> beaconRefreshServiceMembersInjector;
  private MembersInjector<GeofenceRefreshService> geofenceRefreshServiceMembersInjector;
  private MembersInjector<GeofenceEventService> geofenceEventServiceMembersInjector;
  private MembersInjector<CampaignClickService> campaignClickServiceMembersInjector;
  private MembersInjector<ConnectivityChangeBrRec> connectivityChangeBrRecMembersInjector;
  private MembersInjector<BootCompleteBrRec> bootCompleteBrRecMembersInjector;
  private MembersInjector<ActivityContextIntentService>
      activityContextIntentServiceMembersInjector;
  /**
   * Root of the graph: most platform-facing factories take this provider, so initialize assigns it
   * first. It is unscoped, so each get asks the module again.
   */
  private Provider<Context> provideContextProvider;
  /**
   * Scoped, so the request interceptor, config request and response, web API client, campaign
   * notifier and initializer all receive one shared AdInfoProvider.
   */
  private Provider<AdInfoProvider> googleAdInfoProvider;
  private Provider<GMSInfoProvider> gmsInfoProvider;
  private Provider<Logger> provideLoggerProvider;
  private Provider<RefreshStore> provideRefreshStoreProvider;
  private Provider<VirtualBeaconManager> virtualBeaconManagerProvider;
  private Provider<BluetoothSettingsProvider> bluetoothSettingsProvider;
  private Provider<FreckleDatabase> freckleDatabaseProvider;
  private Provider<IntegrationDataProvider> integrationDataProvider;
  private Provider<ConfigUrlProvider> configUrlProvider;
  private Provider<FreckleStopRunnable> stopRunnableProvider;
  private Provider<WebApiResponseInterceptor> webApiResponseInterceptorProvider;
  private Provider<OkClient> httpClientProvider;
  /**
   * appIdProvider and platformProvider are both Provider<String>. The factory each was created
   * from, not its type, decides which value it yields, so swapping them in a create call would
   * still compile but send the wrong values.
   */
  private Provider<String> appIdProvider;
  private Provider<String> platformProvider;
  private Provider<ApiTokenTable> apiTokenTableProvider;
  private Provider<ApiTokenProvider> apiTokenProvider;
  private Provider<RequestInterceptor> requestInterceptorProvider;
  private Provider<ConfigAdapterProvider> configAdapterProvider;
  private Provider<Integer> sdkIntProvider;
  /**
   * Three Provider<Boolean> fields (here, the next line, and locationCapableProvider) differ only
   * by the factory behind them. Keep each one in its own argument slot.
   */
  private Provider<Boolean> bluetoothLeCapableProvider;
  private Provider<Boolean> bluetoothOnProvider;
  private Provider<String> deviceModelProvider;
  private Provider<String> osVersionProvider;
  private Provider<DeviceInfo> deviceInfoProvider;
  private Provider<AppSettingsTableImpl> appSettingsTableImplProvider;
  private Provider<ConfigStore> configStoreProvider;
  private Provider<InstallTracker> installTrackerProvider;
  private Provider<AppSettingsProvider> appSettingsProvider;
  private Provider<LocationRequest> provideLocationRequestProvider;
  private Provider<LocationProvider> provideLocationProvider;
  private Provider<DetectedActivityProvider> detectedActivityProvider;
  private Provider<FingerprintProviderImpl> fingerprintProvider;
  private Provider<ConfigRequestProvider> configRequestProvider;
  private Provider<ConnectivityManager> connectivityManagerProvider;
  private Provider<ConnectivityStateProvider> connectivityStateProvider;
  private Provider<ConfigProvider> configResponseProvider;
  private Provider<FreckleWebApiProvider> provideWebApiClientProvider;
  private Provider<NotificationIconProvider> notificationIconProvider;
  private Provider<Notifier> notifierProvider;
  private Provider<CampaignActionRequestProvider> campaignActionRequestProvider;
  private Provider<CampaignNotifier> provideCampaignNotifierProvider;
  private Provider<BeaconActionRequestProvider> beaconActionRequestProvider;
  private Provider<BeaconEventManager> beaconEventManagerProvider;
  private Provider<BeaconManager> provideAltBeaconManagerProvider;
  private Provider<BeaconUuidTable> beaconUuidTableProvider;
  /**
   * Three GeofenceSetter providers (this, the next line, and provideGeofenceSetterProvider) share
   * a type and the same context and logger inputs. Only their module factories tell them apart.
   */
  private Provider<GeofenceSetter> provideBeaconExpiryGeofenceSetterProvider;
  private Provider<GeofenceSetter> provideVirtualBeaconExpiryGeofenceSetterProvider;
  private Provider<ExpiryHandler> provideExpiryHandlerProvider;
  private Provider<BeaconRequestProvider> beaconRequestProvider;
  private Provider<RefreshDelayProvider> refreshDelayProvider;
  private Provider<BeaconProvider> provideBeaconProvider;
  private Provider<AltBeaconManager> altBeaconManagerProvider;
  private Provider<PackageManager> packageManagerProvider;
  private Provider<Boolean> locationCapableProvider;
  private Provider<FreckleInitializer> freckleInitializerProvider;
  private Provider<GeofenceSetter> provideGeofenceSetterProvider;
  private Provider<FreckleStartRunnable> startRunnableProvider;
  private Provider<Intent> virtualBeaconRefreshServiceIntentProvider;

  /**
   * Reached only through Builder.build, which has already rejected a missing module. The assert is
   * a second check and runs only when assertions are enabled.
   */
  private DaggerFreckleComponent(Builder builder) {
    assert builder != null;
    initialize(builder);
  }

  /**
   * Entry point: call freckleModule(...) and then build(). Skipping the module makes build throw.
   */
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Order is the contract here. Every field must be assigned before any create call that takes it.
   * A field read too early is still null, and the factory given it would hold null and fail only
   * later, on get. When adding a binding, insert it after all of its inputs and before all of its
   * consumers.
   */
  private void initialize(final Builder builder) {
    this.provideContextProvider = FreckleModule_ProvideContextFactory.create(builder.freckleModule);
    // ScopedProvider caches the first object its wrapped factory returns, so the context is read
    // only when the ad info provider is first requested.
    this.googleAdInfoProvider =
        ScopedProvider.create(
            FreckleModule_GoogleAdInfoProviderFactory.create(
                builder.freckleModule, provideContextProvider));
    this.gmsInfoProvider =
        FreckleModule_GmsInfoProviderFactory.create(builder.freckleModule);
    // Scoped: nearly every binding below takes this provider, so the whole graph logs through one
    // Logger instance.
    this.provideLoggerProvider =
        ScopedProvider.create(FreckleModule_ProvideLoggerFactory.create(builder.freckleModule));
    // Unscoped, so each consumer's get goes to the module again. Here that means the virtual
    // beacon manager, beacon provider and geofence refresh service.
    this.provideRefreshStoreProvider =
        FreckleModule_ProvideRefreshStoreFactory.create(
            builder.freckleModule, provideContextProvider, provideLoggerProvider);
    this.virtualBeaconManagerProvider =
        ScopedProvider.create(
            VirtualBeaconManager_Factory.create(
                provideContextProvider, provideRefreshStoreProvider, provideLoggerProvider));
    this.bluetoothSettingsProvider =
        FreckleModule_BluetoothSettingsProviderFactory.create(
            builder.freckleModule, provideContextProvider, provideLoggerProvider);
    // A single FreckleDatabase is shared by the integration data, API token, app settings and
    // beacon UUID tables. The noOp injector means the database has no injected fields of its own.
    this.freckleDatabaseProvider =
        ScopedProvider.create(
            FreckleDatabase_Factory.create(
                MembersInjectors.<FreckleDatabase>noOp(), provideContextProvider));
    // Unscoped wrapper over the scoped database. It feeds the config URL, the config request and
    // the Freckle injector.
    this.integrationDataProvider =
        FreckleModule_IntegrationDataProviderFactory.create(
            builder.freckleModule, freckleDatabaseProvider);
    this.configUrlProvider =
        ScopedProvider.create(
            ConfigUrlProvider_Factory.create(integrationDataProvider, provideLoggerProvider));
    // Unscoped. It is handed to the response interceptor, location provider and web API client
    // provider, each of which gets what the module returns.
    this.stopRunnableProvider =
        FreckleModule_StopRunnableFactory.create(builder.freckleModule, provideContextProvider);
    // Chain: stop runnable feeds the response interceptor, which feeds the OkClient. Both are
    // scoped, so the config adapter and web API client share one HTTP client and one interceptor.
    this.webApiResponseInterceptorProvider =
        ScopedProvider.create(
            WebApiResponseInterceptor_Factory.create(stopRunnableProvider, provideLoggerProvider));
    this.httpClientProvider =
        ScopedProvider.create(
            FreckleModule_HttpClientFactory.create(
                builder.freckleModule, webApiResponseInterceptorProvider));
    this.appIdProvider =
        ScopedProvider.create(FreckleModule_AppIdFactory.create(builder.freckleModule));
    this.platformProvider =
        ScopedProvider.create(FreckleModule_PlatformFactory.create(builder.freckleModule));
    // The token table and the token provider are both scoped. The same ApiTokenProvider goes to
    // the request interceptor and into the Freckle injector.
    this.apiTokenTableProvider =
        ScopedProvider.create(
            FreckleModule_ApiTokenTableFactory.create(builder.freckleModule, freckleDatabaseProvider));
    this.apiTokenProvider =
        ScopedProvider.create(
            FreckleModule_ApiTokenProviderFactory.create(builder.freckleModule, apiTokenTableProvider));
    // Scoped request interceptor fed ad info, app id, platform, API token and logger. This one
    // instance is passed to both the config adapter and the web API client provider.
    this.requestInterceptorProvider =
        ScopedProvider.create(
            FreckleModule_RequestInterceptorFactory.create(
                builder.freckleModule,
                googleAdInfoProvider,
                appIdProvider,
                platformProvider,
                apiTokenProvider,
                provideLoggerProvider));
    // Combines the config URL, shared HTTP client and shared request interceptor. It is used only
    // by the config response provider.
    this.configAdapterProvider =
        ScopedProvider.create(
            ConfigAdapterProvider_Factory.create(
                configUrlProvider,
                httpClientProvider,
                requestInterceptorProvider,
                provideLoggerProvider));
    // Unscoped. It is read by the Bluetooth LE capability check and by the initializer.
    this.sdkIntProvider =
        FreckleModule_SdkIntFactory.create(builder.freckleModule);
    // Scoped, so the capability answer is computed once and then reused. bluetoothOnProvider on
    // the next binding is unscoped and is asked afresh.
    this.bluetoothLeCapableProvider =
        ScopedProvider.create(
            FreckleModule_BluetoothLeCapableFactory.create(
                builder.freckleModule, provideContextProvider, sdkIntProvider));
    this.bluetoothOnProvider =
        FreckleModule_BluetoothOnFactory.create(builder.freckleModule);
    this.deviceModelProvider =
        ScopedProvider.create(FreckleModule_DeviceModelFactory.create(builder.freckleModule));
    this.osVersionProvider =
        ScopedProvider.create(FreckleModule_OsVersionFactory.create(builder.freckleModule));
    // Unscoped: each get builds a new DeviceInfo from the cached LE capability, model and OS
    // version, plus a freshly requested bluetoothOn value.
    this.deviceInfoProvider =
        DeviceInfo_Factory.create(
            bluetoothLeCapableProvider,
            bluetoothOnProvider,
            deviceModelProvider,
            osVersionProvider);
    this.appSettingsTableImplProvider =
        ScopedProvider.create(AppSettingsTableImpl_Factory.create(freckleDatabaseProvider));
    // Scoped, so app settings, config response and initializer all work against the same
    // ConfigStore.
    this.configStoreProvider =
        ScopedProvider.create(
            FreckleModule_ConfigStoreFactory.create(builder.freckleModule, provideLoggerProvider));
    this.installTrackerProvider =
        FreckleModule_InstallTrackerFactory.create(
            builder.freckleModule, provideContextProvider, provideLoggerProvider);
    // Unscoped, built from the scoped settings table, shared config store and unscoped install
    // tracker. Its consumers are the config request, config response, campaign notifier and
    // Freckle injector.
    this.appSettingsProvider =
        FreckleModule_AppSettingsProviderFactory.create(
            builder.freckleModule,
            appSettingsTableImplProvider,
            configStoreProvider,
            installTrackerProvider);
    // Location request feeds the location provider, and both are unscoped. The location provider
    // also takes the stop runnable, and it feeds the config request plus the beacon, campaign and
    // beacon-action request providers.
    this.provideLocationRequestProvider =
        FreckleModule_ProvideLocationRequestFactory.create(builder.freckleModule);
    this.provideLocationProvider =
        FreckleModule_ProvideLocationProviderFactory.create(
            builder.freckleModule,
            provideContextProvider,
            provideLocationRequestProvider,
            stopRunnableProvider,
            provideLoggerProvider);
    // Scoped detected-activity source. The same instance reaches the config request, the three
    // request providers and ActivityContextIntentService.
    this.detectedActivityProvider =
        ScopedProvider.create(
            FreckleModule_DetectedActivityProviderFactory.create(
                builder.freckleModule, provideContextProvider));
    this.fingerprintProvider =
        ScopedProvider.create(
            FreckleModule_FingerprintProviderFactory.create(
                builder.freckleModule, provideContextProvider));
    // Scoped, so its eight inputs are gathered only once, on first use by the config response
    // provider.
    this.configRequestProvider =
        ScopedProvider.create(
            FreckleModule_ConfigRequestProviderFactory.create(
                builder.freckleModule,
                integrationDataProvider,
                deviceInfoProvider,
                appSettingsProvider,
                provideLocationProvider,
                googleAdInfoProvider,
                detectedActivityProvider,
                fingerprintProvider,
                provideLoggerProvider));
    // The connectivity manager is unscoped, but the state provider built from it is scoped.
    // ConnectivityChangeBrRec and the config response provider therefore hold the same state
    // object.
    this.connectivityManagerProvider =
        FreckleModule_ConnectivityManagerFactory.create(
            builder.freckleModule, provideContextProvider);
    this.connectivityStateProvider =
        ScopedProvider.create(
            FreckleModule_ConnectivityStateProviderFactory.create(
                builder.freckleModule, connectivityManagerProvider));
    // Scoped config response with the widest fan-in in the graph. It feeds both the web API client
    // provider and the initializer.
    this.configResponseProvider =
        ScopedProvider.create(
            FreckleModule_ConfigResponseProviderFactory.create(
                builder.freckleModule,
                provideContextProvider,
                googleAdInfoProvider,
                configAdapterProvider,
                configRequestProvider,
                configStoreProvider,
                appSettingsProvider,
                installTrackerProvider,
                connectivityStateProvider,
                provideLoggerProvider));
    // Unscoped. Each consumer's get rebuilds the web API client from the shared config response,
    // HTTP client, interceptor, ad info and stop runnable.
    this.provideWebApiClientProvider =
        FreckleModule_ProvideWebApiClientProviderFactory.create(
            builder.freckleModule,
            configResponseProvider,
            httpClientProvider,
            requestInterceptorProvider,
            googleAdInfoProvider,
            stopRunnableProvider,
            provideLoggerProvider);
    this.notificationIconProvider =
        FreckleModule_NotificationIconProviderFactory.create(
            builder.freckleModule, provideContextProvider);
    this.notifierProvider =
        FreckleModule_NotifierFactory.create(
            builder.freckleModule, provideContextProvider, provideLoggerProvider);
    // A class with an injectable constructor and no injected fields, hence the noOp injector. It
    // is used by the campaign notifier and CampaignClickService.
    this.campaignActionRequestProvider =
        CampaignActionRequestProvider_Factory.create(
            MembersInjectors.<CampaignActionRequestProvider>noOp(),
            provideLocationProvider,
            detectedActivityProvider);
    // Scoped, so BeaconEventManager and GeofenceEventService share one CampaignNotifier.
    this.provideCampaignNotifierProvider =
        ScopedProvider.create(
            FreckleModule_ProvideCampaignNotifierFactory.create(
                builder.freckleModule,
                provideContextProvider,
                provideWebApiClientProvider,
                appSettingsProvider,
                notificationIconProvider,
                googleAdInfoProvider,
                notifierProvider,
                campaignActionRequestProvider,
                provideLoggerProvider));
    this.beaconActionRequestProvider =
        BeaconActionRequestProvider_Factory.create(
            MembersInjectors.<BeaconActionRequestProvider>noOp(),
            provideLocationProvider,
            detectedActivityProvider);
    // Unscoped, but its only consumer here is the scoped AltBeaconManager, so in practice one
    // BeaconEventManager exists per component.
    this.beaconEventManagerProvider =
        BeaconEventManager_Factory.create(
            provideWebApiClientProvider,
            provideCampaignNotifierProvider,
            beaconActionRequestProvider,
            provideLoggerProvider);
    // Supplies the library's org.altbeacon BeaconManager. This is a different type from the SDK's
    // AltBeaconManager built further down, which consumes it.
    this.provideAltBeaconManagerProvider =
        FreckleModule_ProvideAltBeaconManagerFactory.create(
            builder.freckleModule, provideContextProvider);
    this.beaconUuidTableProvider =
        BeaconUuidTable_Factory.create(freckleDatabaseProvider, provideLoggerProvider);
    this.provideBeaconExpiryGeofenceSetterProvider =
        FreckleModule_ProvideBeaconExpiryGeofenceSetterFactory.create(
            builder.freckleModule, provideContextProvider, provideLoggerProvider);
    this.provideVirtualBeaconExpiryGeofenceSetterProvider =
        FreckleModule_ProvideVirtualBeaconExpiryGeofenceSetterFactory.create(
            builder.freckleModule, provideContextProvider, provideLoggerProvider);
    // Argument order matters: the beacon expiry setter comes before the virtual beacon expiry
    // setter. Both are GeofenceSetter, so a swap would compile.
    this.provideExpiryHandlerProvider =
        FreckleModule_ProvideExpiryHandlerFactory.create(
            builder.freckleModule,
            provideContextProvider,
            provideBeaconExpiryGeofenceSetterProvider,
            provideVirtualBeaconExpiryGeofenceSetterProvider,
            provideLoggerProvider);
    this.beaconRequestProvider =
        BeaconRequestProvider_Factory.create(provideLocationProvider, detectedActivityProvider);
    // Unscoped delay source, shared by the beacon provider, initializer and geofence refresh
    // service.
    this.refreshDelayProvider =
        FreckleModule_RefreshDelayProviderFactory.create(builder.freckleModule);
    // Unscoped. It is used by the scoped AltBeaconManager and, separately, by
    // BeaconRefreshService, so these two may get different BeaconProvider objects.
    this.provideBeaconProvider =
        FreckleModule_ProvideBeaconProviderFactory.create(
            builder.freckleModule,
            beaconUuidTableProvider,
            provideExpiryHandlerProvider,
            provideRefreshStoreProvider,
            beaconRequestProvider,
            provideWebApiClientProvider,
            provideLocationProvider,
            refreshDelayProvider,
            provideLoggerProvider);
    // Scoped, so the initializer always receives the same AltBeaconManager.
    this.altBeaconManagerProvider =
        ScopedProvider.create(
            AltBeaconManager_Factory.create(
                provideContextProvider,
                bluetoothSettingsProvider,
                beaconEventManagerProvider,
                provideAltBeaconManagerProvider,
                provideBeaconProvider,
                provideLoggerProvider));
    this.packageManagerProvider =
        FreckleModule_PackageManagerFactory.create(
            builder.freckleModule, provideContextProvider);
    // Derived from the PackageManager provider. It is consumed only by the initializer.
    this.locationCapableProvider =
        FreckleModule_LocationCapableFactory.create(
            builder.freckleModule, packageManagerProvider);
    // Unscoped, so each FreckleService injection asks the module for an initializer again. Its
    // scoped inputs are still shared across those calls.
    this.freckleInitializerProvider =
        FreckleModule_FreckleInitializerFactory.create(
            builder.freckleModule,
            googleAdInfoProvider,
            gmsInfoProvider,
            virtualBeaconManagerProvider,
            altBeaconManagerProvider,
            configResponseProvider,
            refreshDelayProvider,
            configStoreProvider,
            sdkIntProvider,
            locationCapableProvider,
            provideLoggerProvider);
    // Service contributes no injected fields, so its supertype injector is noOp. Only the
    // initializer and logger are set on FreckleService.
    this.freckleServiceMembersInjector =
        FreckleService_MembersInjector.create(
            MembersInjectors.<Service>noOp(),
            freckleInitializerProvider,
            provideLoggerProvider);
    // Takes no supertype injector, unlike the service and receiver injectors. It sets six fields
    // on Freckle.
    this.freckleMembersInjector =
        Freckle_MembersInjector.create(
            apiTokenProvider,
            appSettingsProvider,
            integrationDataProvider,
            notificationIconProvider,
            configUrlProvider,
            provideLoggerProvider);
    this.beaconRefreshServiceMembersInjector =
        BeaconRefreshService_MembersInjector.create(
            MembersInjectors.<IntentService>noOp(),
            provideBeaconProvider,
            provideLoggerProvider);
    // Built here, just before its only consumer, the geofence refresh service injector. Moving it
    // earlier is harmless, but moving it after that injector would pass null.
    this.provideGeofenceSetterProvider =
        FreckleModule_ProvideGeofenceSetterFactory.create(
            builder.freckleModule, provideContextProvider, provideLoggerProvider);
    // Receives the unscoped web API client, refresh store and expiry handler, so each injection
    // draws its own instances of these.
    this.geofenceRefreshServiceMembersInjector =
        GeofenceRefreshService_MembersInjector.create(
            MembersInjectors.<IntentService>noOp(),
            provideWebApiClientProvider,
            beaconRequestProvider,
            provideRefreshStoreProvider,
            provideExpiryHandlerProvider,
            refreshDelayProvider,
            provideLoggerProvider,
            provideGeofenceSetterProvider);
    this.geofenceEventServiceMembersInjector =
        GeofenceEventService_MembersInjector.create(
            MembersInjectors.<IntentService>noOp(),
            provideWebApiClientProvider,
            beaconActionRequestProvider,
            provideCampaignNotifierProvider,
            provideLoggerProvider);
    this.campaignClickServiceMembersInjector =
        CampaignClickService_MembersInjector.create(
            MembersInjectors.<IntentService>noOp(),
            provideWebApiClientProvider,
            campaignActionRequestProvider,
            provideLoggerProvider);
    // Gets the scoped connectivity state, which is the same object the config response provider
    // uses.
    this.connectivityChangeBrRecMembersInjector =
        ConnectivityChangeBrRec_MembersInjector.create(
            MembersInjectors.<BroadcastReceiver>noOp(),
            connectivityStateProvider);
    // The start runnable and the refresh-service Intent exist only for the boot receiver, so they
    // are assigned right before its injector.
    this.startRunnableProvider =
        FreckleModule_StartRunnableFactory.create(builder.freckleModule, provideContextProvider);
    this.virtualBeaconRefreshServiceIntentProvider =
        FreckleModule_VirtualBeaconRefreshServiceIntentFactory.create(
            builder.freckleModule, provideContextProvider);
    this.bootCompleteBrRecMembersInjector =
        BootCompleteBrRec_MembersInjector.create(
            MembersInjectors.<BroadcastReceiver>noOp(),
            startRunnableProvider,
            virtualBeaconRefreshServiceIntentProvider);
    // IntentService adds no injected fields here, so noOp covers it. Only the scoped
    // detected-activity provider is set.
    this.activityContextIntentServiceMembersInjector =
        ActivityContextIntentService_MembersInjector.create(
            MembersInjectors.<IntentService>noOp(), detectedActivityProvider);
  }

  /**
   * Fills the service's injected fields. Call it before the service reads any of them; each call
   * draws new values from the unscoped providers.
   */
  @Override
  public void inject(FreckleService freckleService) {
    freckleServiceMembersInjector.injectMembers(freckleService);
  }

  /**
   * Repeating this on the same Freckle overwrites its fields, with unscoped providers such as app
   * settings re-requested each time.
   */
  @Override
  public void inject(Freckle freckle) {
    freckleMembersInjector.injectMembers(freckle);
  }

  @Override
  public void inject(BeaconRefreshService beaconRefreshService) {
    beaconRefreshServiceMembersInjector.injectMembers(beaconRefreshService);
  }

  @Override
  public void inject(GeofenceRefreshService geofenceRefreshService) {
    geofenceRefreshServiceMembersInjector.injectMembers(geofenceRefreshService);
  }

  @Override
  public void inject(GeofenceEventService geofenceEventService) {
    geofenceEventServiceMembersInjector.injectMembers(geofenceEventService);
  }

  @Override
  public void inject(CampaignClickService campaignClickService) {
    campaignClickServiceMembersInjector.injectMembers(campaignClickService);
  }

  @Override
  public void inject(ConnectivityChangeBrRec connectivityChangeBrRec) {
    connectivityChangeBrRecMembersInjector.injectMembers(connectivityChangeBrRec);
  }

  @Override
  public void inject(BootCompleteBrRec bootCompleteBrRec) {
    bootCompleteBrRecMembersInjector.injectMembers(bootCompleteBrRec);
  }

  /**
   * Like the other overloads, this only forwards to the injector that initialize prepared.
   */
  @Override
  public void inject(ActivityContextIntentService activityContextIntentService) {
    activityContextIntentServiceMembersInjector.injectMembers(activityContextIntentService);
  }

  /**
   * Collects the single module needed before the component can be built.
   */
  public static final class Builder {
    private FreckleModule freckleModule;

    private Builder() {}

    /**
     * Fails with IllegalStateException if freckleModule(...) was never called. Otherwise it
     * returns a fully wired component.
     */
    public FreckleComponent build() {
      if (freckleModule == null) {
        throw new IllegalStateException("freckleModule must be set");
      }
      return new DaggerFreckleComponent(this);
    }

    /**
     * Rejects null immediately with NullPointerException. A later call replaces the earlier
     * module, and the builder is returned for chaining.
     */
    public Builder freckleModule(FreckleModule freckleModule) {
      if (freckleModule == null) {
        throw new NullPointerException("freckleModule");
      }
      this.freckleModule = freckleModule;
      return this;
    }
  }
}
