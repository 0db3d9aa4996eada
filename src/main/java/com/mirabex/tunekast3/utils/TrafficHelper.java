/*
 * Holds the traffic state that screens share: the current traffic list, the play-all position and
 * the current item id. It loads a TrafficMaster over HTTP, merges it with the order saved in
 * storage and saves it back on a background thread. It also runs a "play all" sequence and
 * forwards audio events to the registered listeners. An atomic counter acts as a request token, so
 * callbacks from superseded requests skip playback. Errors go to a registered error handler
 * through the HandlerWrapper when both are set, and are logged otherwise.
 */
package com.mirabex.tunekast3.utils;

import com.mirabex.tunekast3.activities.TrafficActivity;
import com.mirabex.tunekast3.controllers.AudioUiController;
import com.mirabex.tunekast3.models.AdRequestProperties;
import com.mirabex.tunekast3.models.TrafficItem;
import com.mirabex.tunekast3.models.TrafficMaster;
import com.mirabex.tunekast3.modules.TestingHelper;
import com.axhive.logging.LogFactory;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@Singleton
public class TrafficHelper
{
	
	@Inject
	private MirabexHttpUtils m_MirabexHttpUtils;
	@Inject
	private TestingHelper m_TestingHelper;
	
	@Inject
	private StorageDAO m_StorageDAO;

	@Inject 
	private AudioUiController audioUiController;
	
	/**
	 * Request token: startPlayAll captures an incremented value, and any later increment (another
	 * startPlayAll or updateRequestGenerator) makes the older callback see a mismatch.
	 */
	private AtomicInteger		m_RequestGenerator = new AtomicInteger();
	private ArrayList<AudioCompleteListener> m_Listeners = new ArrayList<AudioCompleteListener>();
	
	 private TrafficMaster m_TrafficMaster;
	 private boolean m_IsPlayingAll;
	 private boolean m_IsTrafficScreen;
	 private int m_PlayAllIndex;
	 private TrafficMaster m_PlayAllMaster;
	 private String m_TrafficUrl;
	 private Object m_ServiceState;
	 private String currentTrafficId;

	 
	 private TrafficActivity.ErrorRunnable m_ErrorHandler;
	 
	 
	 public String getCurrentTrafficId() {
		return currentTrafficId;
	}
	public void setCurrentTrafficId(String currentTrafficId) {
		this.currentTrafficId = currentTrafficId;
	}

	public boolean isPlayAll()
	 {
		 return m_IsPlayingAll;
	 }
	 public TrafficMaster getTrafficMaster()
	 {
		 return m_TrafficMaster;
	 }
	 
	 /**
	  * Returns null unless play-all is active and a play-all master is set; otherwise returns the
	  * item at the current index.
	  */
	 public TrafficItem getCurrentPlayAllPlaying(){
		 TrafficItem item = null;
		 if(m_IsPlayingAll && m_PlayAllMaster!=null){
			 item = m_PlayAllMaster.getTrafficItem(m_PlayAllIndex);
		 }
		 
		 return item;
	 }
	 
	 public void setPlayAll(boolean value)
	 {
		 m_IsPlayingAll = value;		 
	 }
	 
	 /**
	  * Invalidates any startPlayAll still in flight, so its onReady skips playback and only posts
	  * the caller's runnable.
	  */
	 public void updateRequestGenerator()
	 {
		 m_RequestGenerator.incrementAndGet();
	 }
	 public boolean isTrafficScreen()
	 {
		 return m_IsTrafficScreen;
	 }
	 public void setPlayAllIndex(int value)
	 {
		 m_PlayAllIndex = value;
	 }
	 public int getPlayAllIndex()
	 {
		 return m_PlayAllIndex;
	 }
	 public void setPlayAllMaster(TrafficMaster value)
	 {
		 m_PlayAllMaster = value;
	 }
	 public TrafficMaster getPlayAllMaster()
	 {
		 return m_PlayAllMaster;
	 }	 
	 public void setTrafficScreen(boolean value)
	 {
		 m_IsTrafficScreen = value;
	 }
	 public void setTrafficUrl(String value)
	 {
		 m_TrafficUrl = value;
	 }
	 public String getTrafficUrl()
	 {
		 return m_TrafficUrl;
	 }
	 
	 public void registerListener(AudioCompleteListener listener)
	 {
		 m_Listeners.add(listener);
	 }
	 
	 public void unregisterListener(AudioCompleteListener listener)
	 {
		 m_Listeners.remove(listener);
	 }
	 
	 public Object getServiceState()
	 {
		 return m_ServiceState;
	 }
	 public void setServiceState(Object state)
	 {
		 m_ServiceState = state;
	 }
	
	
	
	 public void onNeedUpdate()
	 {
		 for(AudioCompleteListener listener : m_Listeners)
		 {
			 listener.onNeedUpdate();
		 }
	 }
	 
	 public void onAudioStopped()
	 {
		 for(AudioCompleteListener listener : m_Listeners)
		 {
			 listener.onAudioStopped(currentTrafficId, m_IsPlayingAll);
		 }
	 }
	 
	 
	 /**
	  * The index is incremented before the bounds check, so it advances even when null is
	  * returned. For example, with 3 items and index 2 it becomes 3 and the call returns null. It
	  * also returns null when no play-all master is set.
	  */
	 public TrafficItem getNextPlayAllItem()
	 {
		 TrafficItem item = null;
		 m_PlayAllIndex++;
 	    	   
 	    if(m_PlayAllMaster!=null && m_PlayAllIndex<m_PlayAllMaster.getItems().size())
 	    {
 	    	item = m_PlayAllMaster.getItems().get(m_PlayAllIndex);
 	    }
 	    
 	    return item;
	 }
	 
	 public void setErrorHandler(TrafficActivity.ErrorRunnable handler)
	 {
		 m_ErrorHandler = handler;
	 }
	 
	 /**
	  * Delivery goes through handler.post only when both the handler and the error handler are
	  * non-null; in every other case the message is logged, with the throwable when one is given.
	  */
	 public void notifyError(HandlerWrapper handler, final Throwable error, final String message)
	 {
		 if(handler!=null && m_ErrorHandler!=null)
		 {
			 
	 		handler.post(new Runnable() 
			 {			 	    		 
				  public void run() 
				  { 
					  m_ErrorHandler.onError(error, message);
				  }
			  }); 
		 }
		 else
		 {
			 if(error==null)
			 {
			 	LogFactory.get().e(TrafficHelper.class, "TrafficProblem: " + message);
			 }
			 else
			 {
			 	LogFactory.get().e(TrafficHelper.class, "TrafficProblem: " + message, error);
			 }
		 }
	 }
	 
	 /**
	  * Needs m_TrafficMaster to be loaded first, because the play-all URL is generated from it.
	  */
	 public void startPlayAll(final HandlerWrapper handler, final Runnable runnable)
 	 { 
 	    final int sequence = m_RequestGenerator.incrementAndGet();
 	    String url = m_TrafficMaster.generatePlayAllUrl();
 	    
 	    m_MirabexHttpUtils.getTrafficMaster(url, handler, new DataCallback<TrafficMaster>()
 	    {
			public void onTimeout(SocketTimeoutException exception) 
			{
				notifyError(handler, exception, "Fail to get PlayAll audio, timeout");
			}
			public void onReady(TrafficMaster data) 
			{
				// Only the newest request may change play-all state; a stale result falls through
				// to the else branch.
				if(sequence == m_RequestGenerator.get())
				{
					TrafficMaster testData = m_TestingHelper.prepareTestData(1120, data);
					// Play-all starts only for non-null, non-empty data; both other cases report
					// an error and never run the runnable.
					if(testData!=null && testData.getItems().size()>0)
					{
						// State is set here, before the post, so listeners and
						// getCurrentPlayAllPlaying see the new master by the time playback starts.
						m_IsPlayingAll = true;
						m_PlayAllIndex = 0;
						m_PlayAllMaster = testData;
						
						final TrafficItem item = testData.getTrafficItem(0);
						handler.post(new Runnable() 
						  { 
							  public void run() 
							  { 
								  String url = item.getAudioUrl();
								  String id = item.getId();
								  // start playback only if no newer request was made meanwhile
								  if(sequence == m_RequestGenerator.get())
								  {
									  audioUiController.getController().playTraffic(true, id, url); 
								  }
								  
								  // Runs whether or not playback started in the check above.
								  runnable.run(); 
							  }
						  }); 
					}
					else
					{
						notifyError(handler, null, "Fail to get PlayAll audio, null or empty received data");
					}
				}
				else
				{
					// A superseded result plays nothing, but the caller's runnable is still
					// posted.
					handler.post(runnable);
				}
			}				  
			public void onError(Exception exception) 
			{
				notifyError(handler, exception, "Fail to get PlayAll audio, error");
			}
 	    });
 	 } 
	 
	 
		/**
		 * Returns null while no master is loaded; otherwise the ad list fields are copied from the
		 * master and the poll time is fixed.
		 */
		public AdRequestProperties getAdProperties()
		{
			AdRequestProperties result = null;
			
			if(m_TrafficMaster!=null)
			{	
				result = new AdRequestProperties();
				result.setAdParameters(m_TrafficMaster.getAdListParameters());
				result.setHeight(m_TrafficMaster.getAdListHeight());
				result.setWidth(m_TrafficMaster.getAdListWidth());
				result.setPartnerId(m_TrafficMaster.getAdListPartnerId());
				result.setSiteId(m_TrafficMaster.getAdListSiteId());
				result.setPollTime(60000L);
			}
			
			return result;
		}
	 
 	 /**
 	  * Merges freshly loaded items with the order saved under "TrafficEditorData". For example,
 	  * stored [A,B,C] and loaded [C,D,A] give [A,C,D]: stored order is kept for A and C, B is
 	  * dropped because it was not loaded, and D is appended. With nothing stored, the loaded order
 	  * is kept. Either way the result becomes the current master.
 	  */
 	 public TrafficMaster trafficMasterPostLoad(TrafficMaster value)
 	 {
 		TrafficMaster oldMaster = (TrafficMaster) m_StorageDAO.restoreDataFromFiles(TrafficMaster.class, "TrafficEditorData");
 	    if (oldMaster != null && oldMaster.getItems()!= null)
 	    {
 		   	ArrayList<TrafficItem> items = new ArrayList<TrafficItem>();
				
				// keep the stored order for items that are still present in the loaded list
			    for (TrafficItem oldItem : oldMaster.getItems())
			    {
		           TrafficItem newItem = value.getTrafficItem(oldItem.getId());
		           if  (newItem != null)
		           {
			       items.add(newItem);
			       }
			     }
			     // append loaded items that were not stored yet
			     for (TrafficItem newItem : value.getItems())
			     {
		             if (!TrafficMaster.hasItemWithId(items, newItem.getId()))
		             {
					    items.add(newItem);
				     }
			      }				
					value.setItems(items);				
	    }    	   
 	     
		m_TrafficMaster = value; 	     
 	     
 	    return m_TrafficMaster;     
 	 }
 	
 	public void loadTrafficMaster(final HandlerWrapper handler, final String url, final Runnable runnable)
 	{ 		
			m_MirabexHttpUtils.getTrafficMaster(url, handler, new DataCallback<TrafficMaster>()
 		{

			public void onTimeout(SocketTimeoutException exception) 
			{
				notifyError(handler, exception, "load traffic - timeout, url:" + url);
			}

			public void onReady(final TrafficMaster data) 
			{
				// Moves the storage read in trafficMasterPostLoad off the callback thread; the
				// runnable is then posted back through the handler.
				new Thread(new Runnable()
				{
					@Override
					public void run() 
					{ 			 							
						// Null or incomplete data is neither merged nor made current, yet the
						// runnable is still posted.
						if(data!=null && data.getLoadComplete())
						{							
							trafficMasterPostLoad(data);
						}	 							
						handler.post(runnable);
					}
				}).start();
	
			}				  
			public void onError(Exception exception)
			{
				notifyError(handler, exception, "load traffic - error, url:" + url);
			}
 		});
	}
 	
 	/**
 	 * Saves under the same key that trafficMasterPostLoad reads, so the order saved here becomes
 	 * the next merge order. With no master loaded, nothing is saved and the runnable never runs.
 	 */
 	public void saveData(final HandlerWrapper handler, final Runnable runnable)
 	{
		if(m_TrafficMaster != null){	
			new Thread(new Runnable()
			{
				@Override
				public void run() 
				{  
					m_StorageDAO.backupDataToFiles("TrafficEditorData", m_TrafficMaster);
					if(runnable != null)
						handler.post(runnable);
				}
			}).start();
		}
 	}
		
	 /**
	  * Callbacks fanned out by onNeedUpdate and onAudioStopped to every registered listener.
	  */
	 public static interface AudioCompleteListener
	 {
		 void onNeedUpdate();
		 void onAudioStopped(String trafficItemId, boolean isPlayingAll);
	 }

}
