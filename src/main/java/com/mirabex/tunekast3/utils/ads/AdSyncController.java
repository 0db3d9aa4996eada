/*
 * Keeps a shared ad-sync id in preferences and updates it from two sources: media metadata
 * broadcasts and a polling controller. Broadcasts reach metadataReceiver, and updateNewMetadata
 * pulls an "ak=" token from them. Polling results reach InterstitialAdSyncUIAdapter.updateUI. Both
 * paths end in onNewAdSync, which stores a changed id and notifies the registered
 * AdMetadataReceivers. updateTargetParameters copies the current id into a caller's map under
 * "ak". initialize must run first, since it injects the preferences and helpers that nearly every
 * other method uses; dispose stops polling and drops all receivers.
 */
package com.mirabex.tunekast3.utils.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mirabex.media.MediaPlayerService;
import com.mirabex.tunekast3.controllers.BroadcastManager;
import com.mirabex.tunekast3.controllers.CurrentMasterFactory;
import com.mirabex.tunekast3.controllers.ObjectManager;
import com.mirabex.tunekast3.models.AdSyncData;
import com.mirabex.tunekast3.modules.TestingHelper;
import com.mirabex.tunekast3.polling.InterstitialAdSyncModelAdapter;
import com.mirabex.tunekast3.polling.PollingController;
import com.mirabex.tunekast3.polling.UIAdapter;
import com.mirabex.tunekast3.test.TestPoint;
import com.mirabex.tunekast3.utils.MirabexHttpUtils;
import com.mirabex.tunekast3.utils.ClosableEntity;
import com.mirabex.tunekast3.utils.HandlerWrapper;
import com.mirabex.tunekast3.utils.preferences.AdSyncPreferences;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Map;

import roboguice.RoboGuice;

@Singleton
public class AdSyncController implements ObjectManager.ManagedObject
{
	public static final String SHARED_AD_SYNC_ID = "SHARED_AD_SYNC_ID";

	private boolean initialized = false;
	private Context context;
	private InterstitialAdSyncModelAdapter adSyncModelAdapter;
	private HandlerWrapper handlerWrapper;
	private AdLoggerHelper logger;
	/**
	 * Listeners notified by fireMetadataReceived; nulls and duplicates (by equals) are never
	 * added.
	 */
	private ArrayList<AdMetadataReceiver> adMetadataReceiveds = new ArrayList<>();
	IntentFilter metadataIntentFilter = new IntentFilter(MediaPlayerService.METADATA_RECEIVED);
	/**
	 * Injected fields stay null until initialize calls RoboGuice.injectMembers.
	 */
	@Inject
	private BroadcastManager broadcastManager;
	@Inject
	private AdSyncPreferences adSyncPreferences;
	@Inject
	private MirabexHttpUtils mirabexHttpUtils;
	@Inject
	private TestingHelper testingHelper;
	@Inject
	private PollingController<AdSyncData> adSyncPollingController;
	private InterstitialAdSyncUIAdapter adSyncUIAdapter = new InterstitialAdSyncUIAdapter();

	/**
	 * Handed to HandlerWrapper; it reports closed whenever the controller is not initialized, so
	 * after dispose it reads as closed.
	 */
	private ClosableEntity entity = new ClosableEntity()
	{
		@Override
		public boolean isClosed()
		{
			return !initialized;
		}
	};

	@Override
	public void configure(Context applicationContext, Object configurator)
	{
	}

	@Override
	public void initialize(Context applicationContext, int initializationContext)
	{
		// Only these two initializer contexts set the controller up; other values are ignored.
		if (initializationContext == ObjectManager.Initializer.RESTORE_BASE_ACTIVITY || initializationContext == ObjectManager.Initializer.ON_CREATE)
		{
			// The flag makes repeated calls no-ops until dispose resets it.
			if (initialized == false)
			{
				initialized = true;
				context = applicationContext.getApplicationContext();
				this.logger = new AdLoggerHelper(AdSyncController.class);
				// Must come before building the model adapter, which receives the injected
				// mirabexHttpUtils, adSyncPreferences and testingHelper.
				RoboGuice.injectMembers(context, this);
				this.handlerWrapper = new HandlerWrapper(context, new Handler(Looper.getMainLooper()), entity);
				adSyncModelAdapter = new InterstitialAdSyncModelAdapter(mirabexHttpUtils, handlerWrapper, adSyncPreferences,
						testingHelper);
				logAdSync("initialize");
			}
		}
	}

	public AdSyncPreferences getAdSyncPreferences()
	{
		return adSyncPreferences;
	}

	/**
	 * Reads and writes of the stored id both synchronize on this controller.
	 */
	public synchronized String getAdSync()
	{
		return adSyncPreferences.adSyncId().get();
	}

	public synchronized void setAdSync(String adSync)
	{
		String oldAdSync = adSyncPreferences.adSyncId().get();
		logAdSync("set adSync from " + (oldAdSync == null ? "<null>" : oldAdSync) + ", to " + (adSync == null ? "<null>"
				: adSync));
		adSyncPreferences.adSyncId().set(adSync);
	}

	public AdSyncPreferences prefs()
	{
		return adSyncPreferences;
	}

	public void updateTargetParameters(final Map<String, Object> target, final String configTag)
	{
		String adSyncId = getAdSync();
		updateTargetParametersWihAdSync(target, adSyncId, configTag);
	}

	/**
	 * A null or empty id removes "ak", so a stale id is not left in a reused map.
	 */
	public void updateTargetParametersWihAdSync(final Map<String, Object> target, String adSyncId, final String configTag)
	{
		logAdSync("use adSync : " + adSyncId + ", current : " + getAdSync());
		if (!TextUtils.isEmpty(adSyncId))
		{
			target.put("ak", adSyncId);
		}
		else
		{
			target.remove("ak");
		}
	}

	private void updateNewMetadata(String newMetadata)
	{
		logAdSync("receive metadata =" + newMetadata);
		// The ad sync id is carried as "ak=<id>" in the first or second dash-separated part.
		String[] items = newMetadata.split("[-]");
		String newAdSync = null;
		if (items.length > 0)
		{
			String part = items[0].trim();
			int adSynkKeyPos = part.indexOf("ak=");
			if (adSynkKeyPos != -1)
			{
				// Takes the whole rest of the part, so any text after the id stays in it.
				newAdSync = part.substring(adSynkKeyPos + "ak=".length());
			}
			else if (items.length > 1)
			{
				part = items[1].trim();
				adSynkKeyPos = part.indexOf("ak=");
				if (adSynkKeyPos != -1)
				{
					newAdSync = part.substring(adSynkKeyPos + "ak=".length());
				}
			}
		}
		if (newAdSync != null)
		{
			onNewAdSync(newAdSync);
		}
		else
		{
			logAdSync("metadata is not adSync, metadata = " + newMetadata);
		}
	}

	private void onNewAdSync(String newAdSync)
	{
		// When the enabled check fails, the new id is neither stored nor announced.
		if (AdSyncPreferences.AdSyncEnabled.enabled(adSyncPreferences) == false)
		{
			return;
		}
		final String oldSyncId = getAdSync();
		// The comparison ignores case, so "ABC" replacing "abc" is not treated as a change and
		// fires nothing.
		if (newAdSync != null && !newAdSync.equalsIgnoreCase(oldSyncId))
		{
			logAdSync("receive New AdSync = " + newAdSync + ", old AdSync = " + (oldSyncId == null ? "<null>" : oldSyncId));
			setAdSync(newAdSync);
			fireMetadataReceived();
		}
	}

	private void fireMetadataReceived()
	{
		logger.i("fireMetadataReceived");
		final String adSync = getAdSync();
		// Receivers are notified only when prepareTestData returns non-null.
		String toTest = testingHelper.prepareTestData(312, adSync, this);
		if (toTest != null)
		{
			logger.i("adSync!=null");
			for (AdMetadataReceiver receiver : adMetadataReceiveds)
			{
				logger.i("receiver.onAdMetadata()");
				receiver.onAdMetadata();
			}
		}
	}

	public void registerAdMetadataReceiver(AdMetadataReceiver receiver, String toWhat)
	{
		logAdSync("register adSync listener, for : " + toWhat);
		if (receiver != null && !adMetadataReceiveds.contains(receiver))
		{
			adMetadataReceiveds.add(receiver);
		}
	}

	public void registerMetadataReceiverForActivity(final BroadcastManager.BroadcastGroupAdapter broadcastGroupAdapter)
	{
		// Broadcast registration happens only when the enabled preference is 1, while polling in
		// startAdSync and stopAdSync needs it to be 2.
		int sa_enabled = adSyncPreferences.adSyncEnabled().get();
		if (sa_enabled == 1)
		{
			broadcastManager.getAndRegister(broadcastGroupAdapter, metadataReceiver, metadataIntentFilter);
		}
	}

	/**
	 * Registers the receiver the same way registerAdMetadataReceiver does, then tries to start
	 * polling.
	 */
	public void startMetadataReceiver(BroadcastManager.BroadcastGroupAdapter adapter, AdMetadataReceiver receiver, String toWhat)
	{
		logAdSync("start metadata receiver, for : " + toWhat);
		if (receiver != null && !adMetadataReceiveds.contains(receiver))
		{
			adMetadataReceiveds.add(receiver);
		}
		testingHelper.test(TestPoint.Interstitial.START_METADATA_RECEIVER, receiver);
		startAdSync(adapter);
	}

	private void logAdSync(String logMsg)
	{
		if (testingHelper.isDebuging())
		{
			this.logger.i("Controller: " + logMsg);
		}
	}

	/**
	 * Polling is stopped before the receiver is removed, even if other receivers are still
	 * registered.
	 */
	public void stopMetadataReceier(AdMetadataReceiver receiver)
	{
		logAdSync("stop metadata receiver");
		testingHelper.test(TestPoint.Interstitial.STOP_METADATA_RECEIVER, receiver);
		stopAdSync();
		if (receiver != null)
		{
			adMetadataReceiveds.remove(receiver);
		}
	}

	private void startAdSync(final BroadcastManager.BroadcastGroupAdapter broadcastGroupAdapter)
	{
		int sa_enabled = adSyncPreferences.adSyncEnabled().get();
		// Polling starts only in mode 2 with a non-empty URL and a pool value above zero;
		// otherwise the refusal is reported to the testing helper and logged.
		if (sa_enabled == 2)
		{

			long adSyncPollingPool = adSyncPreferences.adSyncPool().get();
			String adSyncPollingUrl = adSyncPreferences.adSyncUrl().get();
			if (TextUtils.isEmpty(adSyncPollingUrl) == false && adSyncPollingPool > 0)
			{
				logger.e("AdSync : Start. pool=" + adSyncPollingPool + ", url=" + adSyncPollingUrl);
				testingHelper.test(TestPoint.Interstitial.START_AD_SYNC, true, adSyncPollingPool, adSyncPollingUrl);
				adSyncPollingController.start(adSyncModelAdapter, adSyncUIAdapter, true, 200, broadcastGroupAdapter);
			}
			else
			{
				testingHelper.test(TestPoint.Interstitial.START_AD_SYNC, false, adSyncPollingPool, adSyncPollingUrl);
				logger.e("AdSync : Do not Start. pool=" + adSyncPollingPool + ", url=" + adSyncPollingUrl);
			}
		}
	}

	private void stopAdSync()
	{
		int sa_enabled = adSyncPreferences.adSyncEnabled().get();
		if (sa_enabled == 2)
		{
			logger.e("AdSync : Stop");
			testingHelper.test(TestPoint.Interstitial.STOP_AD_SYNC);
			adSyncPollingController.finish();
		}
	}

	/**
	 * A missing "CurrentMasterIntentType" extra defaults to INTENT_DEFAULT, so such intents are
	 * parsed as plain metadata.
	 */
	private BroadcastReceiver metadataReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			testingHelper.test(TestPoint.Interstitial.METADATA_REEIVER_RECEIVE, intent);
			int intentType = intent.getIntExtra("CurrentMasterIntentType", CurrentMasterFactory.INTENT_DEFAULT);
			if (intentType == CurrentMasterFactory.INTENT_DEFAULT)
			{
				String currentMasterInfo = intent.getStringExtra(MediaPlayerService.METADATA);
				updateNewMetadata(currentMasterInfo);
			}
			else if (intentType == CurrentMasterFactory.INTENT_BREAKING_NEWS
					|| intentType == CurrentMasterFactory.INTENT_BREAKING_NEWS_FINISH)
			{
				// Breaking news intents are ignored here.
			}
			else
			{
				logAdSync("Metadata receiver, receive message, type = " + intentType + " intent: " + intent);
			}
		}
	};

	@Override
	public int getName()
	{
		return ObjectManager.Names.AD_SYNC_CONTROLLER;
	}

	@Override
	public void dispose()
	{
		// Cleared first, so the closable entity reports closed before polling stops.
		initialized = false;
		stopAdSync();
		// Receivers must register again after dispose.
		if (adMetadataReceiveds != null)
		{
			adMetadataReceiveds.clear();
		}
		logAdSync("dispose adSyncController");
	}

	@Override
	public boolean isInitialized()
	{
		return initialized;
	}

	/**
	 * Polling results come through here; the callback runs even when the data is null, so the
	 * polling controller is always told the update finished.
	 */
	private class InterstitialAdSyncUIAdapter implements UIAdapter<AdSyncData>
	{
		@Override
		public void updateUI(final AdSyncData adSyncData, Runnable callback)
		{
			testingHelper.test(TestPoint.Interstitial.AD_SYNC_UI_ADAPTER, adSyncData);
			if (adSyncData != null)
			{
				logAdSync("UpdateUI to : " + adSyncData.getAdSyncId());
				onNewAdSync(adSyncData.getAdSyncIdParam());
			}
			callback.run();
		}
	}
}
