/*
 * Switches a model between two refresh modes: timed polling inherited from PollingController, and
 * reloading whenever the media player broadcasts new metadata. start picks the mode from the
 * adapter's current metadata flag and registers two receivers in the given broadcast group. The
 * metadata-enabled receiver later flips modes by stopping the base timer and then either
 * restarting it or clearing the stored metadata. The metadata receiver reloads only when the
 * broadcast text differs from the stored text, and finish unregisters both receivers and stops the
 * timer.
 */
package com.mirabex.tunekast3.polling;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mirabex.media.MediaPlayerService;
import com.mirabex.tunekast3.controllers.BroadcastManager;
import com.mirabex.tunekast3.controllers.CurrentMasterFactory;
import com.axhive.logging.LogFactory;
import com.google.inject.Inject;

import java.security.InvalidParameterException;
import java.util.Timer;
import java.util.TimerTask;

public class MetaDataDrivenPollingController<T extends MetadataDrivenModel> extends PollingController<T> {
	/**
	 * Load reason for metadata-triggered loads, distinct from the base REASON_TIMEOUT (1) and
	 * REASON_FORCE (2).
	 */
	public static final int REASON_METADATA = 10;

	@Inject protected BroadcastManager broadcastManager;
	/**
	 * Last mode seen by start or the metadata-enabled receiver; a broadcast changes the mode only
	 * when its values differ from these two flags.
	 */
	protected boolean oldValueHasMetadata;

	protected boolean oldValueHasPollTime;

	protected MetadataDrivenModelAdapter<T> modelAdapter;
	protected UIAdapter<T> uiAdapter;
	protected BroadcastManager.BroadcastGroupAdapter broadcastGroupAdapter;

	@Override
	public void start(ModelAdapter<T> modelAdapter, UIAdapter<T> UIAdapter, boolean forceRefreshOnStart, Object params) {
		// The adapter passed in must be a MetadataDrivenModelAdapter, or this cast throws
		// ClassCastException.
		this.modelAdapter = (MetadataDrivenModelAdapter<T>)modelAdapter;
		this.uiAdapter = UIAdapter;
		// The base class loads through its own adapters, also when its timer is not started here.
		super.modelAdapter = modelAdapter;
		super.UIAdapter = UIAdapter;
		this.forceRefreshOnStart = forceRefreshOnStart;
		// params must be the broadcast group used to register and later unregister the receivers;
		// anything else, including null, aborts start before any receiver is registered.
		if(params == null || !(params instanceof BroadcastManager.BroadcastGroupAdapter)){
			throw new InvalidParameterException("wait BroadcastManager.BroadcastGroupAdapter object, but have : " + params);
		}
		this.broadcastGroupAdapter = (BroadcastManager.BroadcastGroupAdapter)params;
		if(modelAdapter != null)
		{
			LogFactory.get().i(MetaDataDrivenPollingController.class, "start pooling controller - reseting metadata");
			// Clearing the stored metadata makes the first received metadata compare unequal and
			// trigger a load.
			this.modelAdapter.setMetadata(null);
		}else
		{
			LogFactory.get().i(MetaDataDrivenPollingController.class, "modelAdapter = null #2");
		}
		// A model set later is flagged by setModel instead, as long as forceRefreshOnStart is
		// still true.
		if(getModel() != null && forceRefreshOnStart)
			getModel().setNeedRefresh(true);
		broadcastManager.getAndRegister(broadcastGroupAdapter, metadataEnabledReceiver, new IntentFilter(MediaPlayerService.METADATA_ENABLED));
		broadcastManager.getAndRegister(broadcastGroupAdapter, metadataReceiver, new IntentFilter(MediaPlayerService.METADATA_RECEIVED));
		oldValueHasMetadata = this.modelAdapter.hasMetadata();
		// Example: metadata present with polling time 0 gives false, which the receiver treats as
		// metadata-only mode.
		oldValueHasPollTime = oldValueHasMetadata && modelAdapter.getPollingTime(getModel())>0;
		if(!this.modelAdapter.hasMetadata()){
			LogFactory.get().i(MetaDataDrivenPollingController.class, "start polling");
			super.start(modelAdapter, UIAdapter, forceRefreshOnStart, params);
		}else{
			//Here we don't want to start polling if we have metadata
			//But with forceRefreshOnStart we still load the content once
			if(forceRefreshOnStart){
				// One-shot load 500 ms later on its own timer thread; clearing the flag afterwards
				// stops setModel from flagging later models.
				Timer timer = new Timer("forceRefreshOnStartMetadataDrivenPollingController");
				timer.schedule(new TimerTask(){

					@Override
					public void run() {
						LogFactory.get().i(MetaDataDrivenPollingController.class, "load content on start");
						loadContentAndUpdateUI(REASON_FORCE);
						MetaDataDrivenPollingController.this.forceRefreshOnStart = false;
					}
					
				}, 500);
			}
			LogFactory.get().i(MetaDataDrivenPollingController.class, "start with metadata");
		}
	};

	@Override
	public void setModel(T model) {
		super.setModel(model);
		if(forceRefreshOnStart && model != null)
			model.setNeedRefresh(true);			
	}

	@Override
	public void finish() {
		LogFactory.get().i(MetaDataDrivenPollingController.class, "finish polling");
		// Unregistering first keeps a late broadcast from restarting the base timer that
		// super.finish cancels.
		broadcastManager.unregisterIfExist(broadcastGroupAdapter, metadataEnabledReceiver);
		broadcastManager.unregisterIfExist(broadcastGroupAdapter, metadataReceiver);
		if(modelAdapter!=null && modelAdapter.hasMetadata()){
			LogFactory.get().i(MetaDataDrivenPollingController.class, "finish with metadata");
		}
		super.finish();
	}

	/**
	 * Any change of the two flags stops the base timer, and the version bump in super.finish drops
	 * an in-flight result. Metadata present with a polling time that is not positive enters
	 * metadata-only mode; every other combination restarts timed polling.
	 */
	private BroadcastReceiver metadataEnabledReceiver = new BroadcastReceiver() {
	
			@Override
		public void onReceive(Context context, Intent intent) {
			boolean hasMetadata = intent.getBooleanExtra(MediaPlayerService.METADATA_HAS, false);
			boolean hasMetadataAndPollingTimeNotNull = hasMetadata && modelAdapter.getPollingTime(getModel())>0;;
	
			if(hasMetadata != oldValueHasMetadata || hasMetadataAndPollingTimeNotNull != oldValueHasPollTime){
				oldValueHasMetadata = hasMetadata;
				oldValueHasPollTime = hasMetadataAndPollingTimeNotNull;
				MetaDataDrivenPollingController.super.finish();
				LogFactory.get().i(MetaDataDrivenPollingController.class, "metadataEnabled: hasMetadata = " + hasMetadata + ", hasMetadataAndPollingTimeNotNull = " + hasMetadataAndPollingTimeNotNull + ", start update");
				if(hasMetadata && !hasMetadataAndPollingTimeNotNull){
					LogFactory.get().i(MetaDataDrivenPollingController.class, "reseting metadata #3");
					modelAdapter.setHasMetadata(true);
					modelAdapter.setMetadata(null);
					if(forceRefreshOnStart){
						Timer timer = new Timer("forceRefreshOnStartMetadataDrivenPollingController");
						timer.schedule(new TimerTask(){
	
							@Override
							public void run() {
								LogFactory.get().i(MetaDataDrivenPollingController.class, "load content on metadataEnabled event");
								loadContentAndUpdateUI(REASON_METADATA);
								forceRefreshOnStart = false;
							}
							
						}, 500);
					}
				}else
				{
					// super.start is called directly because this class's start would register the
					// receivers again and reset the metadata.
					modelAdapter.setHasMetadata(false);
					MetaDataDrivenPollingController.super.start(modelAdapter, uiAdapter, forceRefreshOnStart, broadcastGroupAdapter);
				}
			}
		}
	};
	
	private BroadcastReceiver metadataReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onReceiveMetadata(context, intent);
		}
	};

	protected void onReceiveMetadata(Context context, Intent intent) 
	{
		// Only intents of the default type are handled; other types are logged and ignored.
		int type = intent.getIntExtra("CurrentMasterIntentType", CurrentMasterFactory.INTENT_DEFAULT);
		if (type == CurrentMasterFactory.INTENT_DEFAULT)
		{
	
			String newMetadata = intent.getStringExtra(MediaPlayerService.METADATA);
			// A missing extra becomes an empty string, so the equals call below always has a
			// non-null receiver.
			if (newMetadata == null)
				newMetadata = "";
			LogFactory.get().i(MetaDataDrivenPollingController.class, "newMetadata = " + newMetadata+" currentMetadata = " + (modelAdapter==null?"<modelAdapter = null>":(modelAdapter.getMetadata()==null?"<null>":modelAdapter.getMetadata())) );
			// Repeated broadcasts of the same text do not reload; the new text is stored before
			// the load starts.
			if (!newMetadata.equals(modelAdapter.getMetadata())) {
				LogFactory.get().i(MetaDataDrivenPollingController.class, "Receive new metadata : load content and update UI");
				this.modelAdapter.setMetadata(newMetadata);
				loadContentAndUpdateUI(REASON_METADATA);
			}
		}else
			LogFactory.get().i(MetaDataDrivenPollingController.class, "Metadata receiver, receive message, type = " + type + " intent: " + intent);
	}

	/**
	 * Loads at once, bypassing the base timer's countdown and state.
	 */
	public void refresh() {
		loadContentAndUpdateUI(REASON_METADATA);
	}
}
