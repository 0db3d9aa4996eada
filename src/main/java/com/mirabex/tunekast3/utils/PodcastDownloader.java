/*
 * Downloads podcast episode audio over HTTP into an app-specific external "temp" directory, one
 * item at a time, and remembers the list of downloads in a persisted DownloadMaster. initialize()
 * starts the task executor and restores the master on a single-thread IO executor. The restore
 * callback then queues a CheckDownloadsCancelableTask, which picks the first unfinished,
 * error-free item and queues a DownloadCancelableTask for it. That task runs as a state machine,
 * one stage per step() call, and when it closes it queues a new check task, so downloads chain
 * until nothing is left. downloadMaster and activeTasks are guarded by the downloader's own
 * monitor, and each listener collection by its own. Listener callbacks are posted to the main
 * looper through the handler.
 */
package com.mirabex.tunekast3.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.Pair;

import com.mirabex.tunekast3.controllers.ObjectManager;
import com.mirabex.tunekast3.models.DownloadItem;
import com.mirabex.tunekast3.models.DownloadMaster;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.LaxRedirectStrategy;
import org.apache.http.impl.conn.BasicHttpClientConnectionManager;
import com.axhive.logging.LogFactory;
import com.axhive.utils.RunnableWithParams;
import com.axhive.utils.StringUtils;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

@Singleton
public class PodcastDownloader implements ObjectManager.ManagedObject, ClosableEntity{
	
	/**
	 * Size in bytes of the shared read buffer, so each copyData() call moves at most 8192 bytes.
	 */
	public static final int MAX_BUFFER_SIZE = 8192;
	
	/**
	 * When the content length is unknown, listeners get onUpdated only after more than 10240 bytes
	 * have arrived since the last notification.
	 */
	public static final int NOTIFY_DATA_CAHNGED_INTERVAL = 1024*10;

	public static final String STORE_DOWNLOADED_TEMP = "temp";
	
	public static final String STORE_DOWNLOADED_COMPLETE = "podcasts";
 	
	/*
	 * base directories for storing downloaded podcasts.
	 * We have two directories, one is temporary one is permanent.
	 * For this class purposes all files are kept in temporary directory.
	 */
	private File baseTempDirectory;
	/**
	 * Created next to the temp directory, but downloads in this class are written only to
	 * baseTempDirectory.
	 */
	private File baseCompletedDirectory;
	
	@Inject
	private StorageDAO storageDAO;
	
	/**
	 * Null until the restore request finishes; isReady() and the add, status and check paths test
	 * it, and no shown code sets it back to null.
	 */
	private DownloadMaster downloadMaster = null;

	/*
	 * this thread is used for basic operations with list of files to be downloaded,it contains queue
	 * and process it one item after one.
	 */
	private CancelableTaskExecutor executor = new CancelableTaskExecutor();
	
	/*
	 * this thread is used to save and restore the download master in storage.
	 */
	private Executor downloadMasterIOExecutor = Executors.newSingleThreadExecutor();
	
	/**
	 * Receives lifecycle events for every item; access is synchronized on the set itself, so
	 * callbacks can be registered from any thread.
	 */
	private HashSet<StatusListener> statusListeners = new HashSet<StatusListener>();
	
	/**
	 * Progress listeners keyed by item id; a key is dropped once its last listener is
	 * unregistered.
	 */
	private HashMap<String,HashSet<ProgressListener>> progressListeners = 
			new HashMap<String,HashSet<ProgressListener>>();
	
	/**
	 * Posts every listener callback and the restore result to the main looper, so listeners run on
	 * the UI thread and not on executor threads.
	 */
	private HandlerWrapper handler;
	
	/**
	 * Set as soon as initialize() has run, before the master is restored; use isReady() to know
	 * whether the list is loaded.
	 */
	private boolean initialized = false;
	
	private Context context;
	
	/**
	 * Runs only for the ON_CREATE or RESTORE_BASE_ACTIVITY contexts and only while not yet
	 * initialized, so repeated calls are ignored until dispose() resets the flag.
	 */
	@Override
	public void initialize(Context context, int initContext) {
		if((initContext == ObjectManager.Initializer.ON_CREATE ||
				initContext == ObjectManager.Initializer.RESTORE_BASE_ACTIVITY) &&
				!initialized){
			
			this.context = context; 
			
	        // The handler must exist before restoreDownloadMaster(), because the restore result is
	        // delivered through it.
	        handler = new HandlerWrapper(
	        		context,
	        		new Handler(Looper.getMainLooper()),this);
			
			// Started before the restore so that the CheckDownloadsCancelableTask queued by the
			// restore callback has a running executor.
			executor.start();
			
			checkOrInitStorageDirectories();
			
			// Asynchronous: downloadMaster stays null, and addItem returns ADD_MANAGER_NOT_READY,
			// until the IO thread delivers the restored master.
			restoreDownloadMaster();
			
			initialized = true;
		}
	}
	
	/**
	 * Persists a master on the single IO thread, so stores and restores run in submission order.
	 * With clone set, a new DownloadMaster is built from the request; a null request stores an
	 * empty master. onComplete is posted only when both it and handler are given.
	 */
	public void addStoreMasterRequest(DownloadMaster masterRequest, Runnable onComplete, boolean clone, HandlerWrapper handler){
		
		final DownloadMaster master1 = clone
				? masterRequest == null ? new DownloadMaster() : new DownloadMaster(masterRequest)
				: masterRequest == null ? new DownloadMaster() : masterRequest;
		
		downloadMasterIOExecutor.execute( new Runnable(){
			@Override
			public void run() {

				// Runs on the IO thread just before the write, so the stored copy has already
				// passed the item consistency check.
				master1.checkItemsLoadingCompleteCorrectly();
				
				storageDAO.backupDataToPersistence(master1);
				
				if(handler!=null && onComplete !=null){
					handler.post(onComplete);
				}
			}
		});
	}
	
	/**
	 * Both arguments are used without null checks. If nothing was stored,
	 * restoreDataFromPersistence yields null and an empty master is delivered instead, after the
	 * same consistency check used when storing.
	 */
	public void addRestoreMasterRequest(final RunnableWithParams<DownloadMaster> onComplete, final HandlerWrapper handler){
		
		downloadMasterIOExecutor.execute( new Runnable(){
			@Override
			public void run() {

				DownloadMaster master = storageDAO.restoreDataFromPersistence(DownloadMaster.class);
				
				if(master==null){
					master = new DownloadMaster();
				}
				master.checkItemsLoadingCompleteCorrectly();
				
				onComplete.setParam(master);
				handler.post(onComplete);
			}
		});
	}
	
	/**
	 * Stops the task executor and drops all listeners; the restored master and the directories
	 * stay in place. initialized is cleared either way, so a later initialize() runs again.
	 */
	@Override
	public void dispose(){
		if(initialized){
			executor.stop();
			
			synchronized (statusListeners){
				statusListeners.clear();
			}
			
			synchronized (progressListeners){
				progressListeners.clear();
			}
		}
		initialized = false;
	}
	
	@Override
	public void configure(Context context, Object data) {}
	
	/**
	 * Becomes true only once the restore callback has assigned downloadMaster.
	 */
	public boolean isReady(){
		synchronized(this){
			return downloadMaster!=null;
		}
	}

	@Override
	public boolean isInitialized() {
		return initialized;
	}
	
	@Override
	public int getName() {
		return ObjectManager.Names.PODCAST_DOWNLOADER;
	}
	
	/**
	 * Create base directory for saving files, make sure it exists.
	 * @return true if both the temp and the completed directories exist
	 */
	private boolean checkOrInitStorageDirectories(){

		if(baseTempDirectory==null){
			baseTempDirectory = new File(context. getExternalFilesDir(null), STORE_DOWNLOADED_TEMP);
			
			if(baseTempDirectory!=null) {
				baseTempDirectory.mkdirs();
			}
		}

		if(baseCompletedDirectory==null){
			baseCompletedDirectory = new File(context. getExternalFilesDir(null), STORE_DOWNLOADED_COMPLETE);
			
			if(baseCompletedDirectory!=null) {
				baseCompletedDirectory.mkdirs();
			}
		}
		
		return baseCompletedDirectory!=null && baseCompletedDirectory.exists() &&
				baseTempDirectory!=null && baseTempDirectory.exists();
	}

	/**
	 * Checks space on the external storage root, not on the app directory. Before API 18 it
	 * multiplies blocks by block size in long arithmetic, which avoids int overflow for large
	 * cards. The free space must exceed fileSize strictly, and an unmounted card always gives
	 * false.
	 */
	@SuppressLint("NewApi")
	private boolean checkFreeStorage(long fileSize) {

		boolean result = false;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

			StatFs statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
			int version = android.os.Build.VERSION.SDK_INT;
			long avalable = version >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2
					? statFs.getFreeBytes()
					: ((long) statFs.getAvailableBlocks() * (long)statFs.getBlockSize());
			
			result = avalable > fileSize;
			if (!result) {
				LogFactory.get().w(PodcastDownloader.class,
						"Ckeck free space: Not enough free space on SD Card. Need-" + fileSize + ", have=" + avalable);
			}
		} else {
			LogFactory.get().w(PodcastDownloader.class, "Ckeck free space: SD Card not mounted!");
		}

		return result;
	}

	/**
	 * Return codes of addItem().
	 */
	public static class Results{
		public static final int ADD_MANAGER_NOT_READY = 0;
		public static final int ADD_ALREADY_ADDED = 1;
		public static final int ADD_SUCCESS = 2;
	}
	
	/**
	 * Error codes stored on a DownloadItem and passed to StatusListener.onItemError.
	 */
	public static class Errors{
		public static final int NO_ERRORS = 0;
		public static final int INVALID_AUDIO_URL = 10;
		public static final int NETWORK_ERROR = 11;
		public static final int SD_CARD_PROBLEM = 12;
	}

	/**
	 * Snapshot returned by getItemStatus(); progress is a percentage from 0 to 100 and is filled
	 * in only for the running task when its content length is known.
	 */
	public static class DownloadStatus{
		public static final int STATUS_NOT_LOADED = 0;
		public static final int STATUS_CURRENT = 1;
		public static final int STATUS_LOAD_ERROR = 2;
		public static final int STATUS_IN_QUEUE = 3;
		public static final int STATUS_COMPLETE = 4;
		
		public int state = STATUS_NOT_LOADED;
		public float progress;
	}
	
	/**
	 * Returns a new list holding the master's items, so callers can iterate without holding the
	 * lock; it is empty before the restore finishes.
	 */
	public ArrayList<DownloadItem> getDownloads() {
		
		ArrayList<DownloadItem> result = new ArrayList<DownloadItem>();
		synchronized (this) {
			if(downloadMaster!=null){
				result.addAll(downloadMaster.getItems());
			}
		}
		return result;
	}

	/**
	 * Rejects ids already running, queued or present in the master. Otherwise it records the task
	 * in activeTasks before handing it to the executor, so a CheckDownloadsCancelableTask running
	 * at the same moment sees the id and does not queue a duplicate.
	 */
	public int addItem(DownloadItem item) {
		int result = Results.ADD_MANAGER_NOT_READY;
		
		if(isReady()){
			synchronized (this) {
				if(isItemProcessed(item.getId())){
					result = Results.ADD_ALREADY_ADDED;
				}else{
					DownloadCancelableTask task = new DownloadCancelableTask(item);
					activeTasks.put(item.getId(), task);
					executor.execute(task);
					result = Results.ADD_SUCCESS;
					
					// Listeners get onItemAdded here at queue time, and again when parseData()
					// starts the download.
					this.notifyStartDownload(item);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * A queued or running task takes priority: its item is taken from the task and the task is
	 * canceled outside the lock. The item is removed from the master too, once it has been restored.
	 * Returns false when neither holds the id.
	 */
	public boolean removeItem(String itemId) {

		boolean result = false;

		RemoveDownloadsCancelable removeTask = null;
		DownloadCancelableTask runningTask = null;
		DownloadItem item = null;

		// Done under one lock, so the id leaves activeTasks and the master together. When a task
		// exists, its item replaces the master's copy, because that is the object whose filePath
		// the download sets.
		synchronized (this) {

			runningTask = activeTasks.remove(itemId);

			if(downloadMaster!=null){
				item = downloadMaster.removeItemWithId(itemId);
			}
			if(runningTask!=null){
				item = runningTask.donwloadItem;
			}
		}

		// Canceled after the lock is released, so the executor is not called while the
		// downloader's monitor is held.
		if(runningTask!=null){
			executor.cancelTask(runningTask);
		}
		
		// File deletion and the store run as a task on the executor, and listeners hear
		// onItemCanceled from its complete().
		if(item!=null){
			result = true;
			removeTask = new RemoveDownloadsCancelable(item);
			executor.executeNow(removeTask);
		}

		return result;
	}

	/**
	 * Reads the master without the lock; returns null before the restore or when the id is
	 * unknown.
	 */
	public DownloadItem findItemInDownloads(String itemId) {
		
		DownloadItem result = null;
		if(downloadMaster!=null){
			result = downloadMaster.getItemById(itemId);
		}
		
		return result;
	}
	
	/**
	 * Callers must hold the downloader's lock, and downloadMaster must be set, as addItem ensures
	 * through isReady(). The running task's id is compared without case, while the map and master
	 * lookups use the id as given.
	 */
	private boolean isItemProcessed(String id) {
		
		boolean result = false;
		
		CancelableTaskExecutor.CancelableTask currentTast = executor.getCurrent();
		if(currentTast!=null && currentTast instanceof DownloadCancelableTask){
			
			DownloadCancelableTask task = (DownloadCancelableTask)currentTast;
			if(id.equalsIgnoreCase(task.donwloadItem.getId())){
				result = true;
			}
		}
		
		if(!result){
			result = activeTasks.containsKey(id);
		}
		
		if(!result){
			DownloadItem item = downloadMaster.getItemById(id);
			if(item!=null){
				result = true;
			}
		}
		
		return result;
	}


	/**
	 * Priority order: the running task (CURRENT or LOAD_ERROR), then a queued entry in activeTasks
	 * (IN_QUEUE), then the stored item (LOAD_ERROR or COMPLETE). For example, 500,000 of 1,000,000
	 * bytes read gives CURRENT at 50.0; a stored item with no errors that is not complete stays
	 * NOT_LOADED.
	 */
	public DownloadStatus getItemStatus(String id) {
		DownloadStatus status = new DownloadStatus();
		
		synchronized (this) {
			CancelableTaskExecutor.CancelableTask currentTast = executor.getCurrent();
			if(currentTast!=null && currentTast instanceof DownloadCancelableTask){

				DownloadCancelableTask task = (DownloadCancelableTask)currentTast;
				if(id.equalsIgnoreCase(task.donwloadItem.getId())){
					if(!task.hasError){
						status.state = DownloadStatus.STATUS_CURRENT;
						
						if(task.contentLength>0){
							status.progress = ((float)task.totalRead)/((float)task.contentLength)*100.0f;
						}
					}else{
						status.state = DownloadStatus.STATUS_LOAD_ERROR;
					}
				}
			}
			
			if(status.state==DownloadStatus.STATUS_NOT_LOADED){
				if(activeTasks.containsKey(id)){
					status.state = DownloadStatus.STATUS_IN_QUEUE;
				}
			}
			
			if(status.state==DownloadStatus.STATUS_NOT_LOADED && downloadMaster!=null){

				DownloadItem item = downloadMaster.getItemById(id);
				if(item!=null){
					if(item.hasDownloadErrors()){
						status.state = DownloadStatus.STATUS_LOAD_ERROR;
					}else if(item.isDownloadComplete()){
						status.state = DownloadStatus.STATUS_COMPLETE;
					}
				}
			}
		}
		
		return status;
	}

	/**
	 * Runs on the main looper once the IO thread has restored the master. It installs the master,
	 * announces onReady, and queues the first check task, which starts downloading any unfinished
	 * items.
	 */
	private void restoreDownloadMaster(){
		this.addRestoreMasterRequest(new RunnableWithParams<DownloadMaster>(){

			@Override
			public void run() {
				synchronized(this){
					downloadMaster = getParam();
					
					initialized = true;
					
					notifyDownloaderReady();
					executor.execute(new CheckDownloadsCancelableTask());
				}
			}
		}, handler);
	}
	
	/**
	 * Maps item id to its queued or running download task. Entries are added by addItem and the
	 * check task, and removed by removeItem or a completed task; status and duplicate checks read
	 * it.
	 */
	private HashMap<String,DownloadCancelableTask> activeTasks = new HashMap<String,DownloadCancelableTask>();
	/*
	 * helper class for cancable tasks, we will need to parse initial items
	 * and then copy content from http loader to local file system.
	 */
	private static class DownloaderStates{
		/**
		 * WAIT makes step() do nothing; every stage method sets the next stage itself.
		 */
		public static final int WAIT = -1;
		public static final int PARSE_DATA = 1;
		public static final int OPEN_CONNECTIONS = 2;
		public static final int COPY_DATA = 3;
		public static final int CLOSE_CONNECTIONS = 4;
	}
	
	/**
	 * Single read buffer used by every DownloadCancelableTask's copyData().
	 */
	private byte[] buffer = new byte[MAX_BUFFER_SIZE];
	
	/*
	 * this task opens a connection for one download item, downloads the content
	 *  and saves the file on SD.
	 *  We use DownloadMaster just to save state of progress.
	 *  In order to track progress ID of item is used.
	 * 
	 */
	private class DownloadCancelableTask extends CancelableTaskExecutor.CancelableTask{

				
		/*
		 * true if some errors happened, also set when the task is switched to the error state.
		 */
		private boolean hasError = false;
		
		/*
		 * step to start from
		 */
		private int donwloadState = DownloaderStates.PARSE_DATA;
		
		private DownloadItem donwloadItem;
		
		private HttpGet getRequest;
		private CloseableHttpResponse responce;
		private CloseableHttpClient httpclient; 
		
		private FileOutputStream outputStream = null;
		private InputStream inputStream = null;	
		
		/**
		 * Taken from the response entity: negative when the server sends no length, zero is
		 * treated as an error, positive enables percentage progress.
		 */
		private long contentLength = 0;
		
		/**
		 * Bytes copied so far. It is an int, so the percentage uses a float division against the
		 * long contentLength.
		 */
		private int totalRead = 0;
		/**
		 * Value of totalRead at the last progress notification; the difference from it decides
		 * when to notify again.
		 */
		private int lastRead = 0;
		
		private BasicHttpClientConnectionManager connectionManager = null;
		
		public DownloadCancelableTask(DownloadItem item){
			donwloadItem = item;
		}
		
		/**
		 * Once the inherited state leaves 0, the next step() only marks the task complete.
		 * Otherwise the current stage is first set to WAIT and then run, and the stage method
		 * picks the following stage. PARSE_DATA leads to OPEN_CONNECTIONS, then COPY_DATA repeats
		 * one buffer per step, then CLOSE_CONNECTIONS; any error jumps straight to
		 * CLOSE_CONNECTIONS.
		 */
		@Override
		public void step() {

			if(state==0){
				switch(donwloadState){
					case DownloaderStates.PARSE_DATA:{
						donwloadState = DownloaderStates.WAIT;
						parseData();
						break;
					}
					case DownloaderStates.OPEN_CONNECTIONS:{
						donwloadState = DownloaderStates.WAIT;
						openConnections();
						break;
					}
					case DownloaderStates.COPY_DATA:{
						donwloadState = DownloaderStates.WAIT;
						copyData();
						break;
					}
					case DownloaderStates.CLOSE_CONNECTIONS:{
						donwloadState = DownloaderStates.WAIT;						
						closeConnections();
						break;
					}
				}
			}else{
				isComplete = true;
			}
		}
		
		public int getLastRead(){
			return lastRead;
		}
		
		public int getTotalRead(){
			return totalRead;
		}
		
		public long getContentLength(){
			return contentLength;
		}

		private void parseData(){
			
			notifyStartDownload(donwloadItem);
			
			String objectUrl = donwloadItem.getEpisode().getAudioUrl();

			LogFactory.get().i(PodcastDownloader.class,"Prepare to load podcast, url : " + objectUrl);
			
			// Each task gets its own connection manager and client; closeConnections() releases
			// both.
			connectionManager = new BasicHttpClientConnectionManager();
			
			// Read timeout is 30 s and connect timeout is 20 s. LaxRedirectStrategy follows
			// redirects for more methods than the default strategy, which helps podcast hosts that
			// redirect audio URLs.
			httpclient = HttpClientBuilder.create()
					.setConnectionManager(connectionManager)
					.setDefaultRequestConfig(RequestConfig.custom()
							.setSocketTimeout(30000)
							.setConnectTimeout(20000)
							.setRedirectsEnabled(true)
							.build())
						.setRedirectStrategy(new LaxRedirectStrategy())
						.build();
					
			getRequest = new HttpGet(objectUrl);
			responce = null;
			
			
			// No network I/O happens here; the request runs on the next step.
			donwloadState = DownloaderStates.OPEN_CONNECTIONS;
		}
		
		private void openConnections(){
			
			try {
				responce = httpclient.execute(getRequest);
				// Only status 200 is accepted; any other code, or a missing status line, becomes
				// NETWORK_ERROR and closes the connection.
				if(responce.getStatusLine()==null || responce.getStatusLine().getStatusCode()!=200){
					hasError = true;
					donwloadState = DownloaderStates.CLOSE_CONNECTIONS;
					
					LogFactory.get().e(PodcastDownloader.class,
							"Load: responce code !=200, item : " + donwloadItem
							+ ", code="+(responce.getStatusLine()==null ? "<null>" : Integer.toString(responce.getStatusLine().getStatusCode())));
					
					donwloadItem.setErrorCode(Errors.NETWORK_ERROR);
					
					notifyDownloadError(donwloadItem, Errors.NETWORK_ERROR);
					
					return;
				}
				
				contentLength = responce.getEntity().getContentLength();

				LogFactory.get().i(PodcastDownloader.class,
						"Connection open for : '"
						+getRequest.getURI()+"' status : "
						+ responce.getStatusLine() + ", length : " + contentLength);

				// A positive length needs enough free space. An unknown (negative) length is
				// downloaded without a space check. A zero length is rejected as NETWORK_ERROR.
				boolean canDownoad = contentLength!=0;
				
				if(contentLength>0){
					canDownoad = checkFreeStorage(contentLength);
					if(!canDownoad){
						LogFactory.get().e(PodcastDownloader.class,
								"Load: Not enough disk space to save file. Need in kb: "+((float)contentLength)/(1024)+", url :"+donwloadItem.getEpisode().getAudioUrl());
						hasError = true;
						donwloadState = DownloaderStates.CLOSE_CONNECTIONS;
						
						donwloadItem.setErrorCode(Errors.SD_CARD_PROBLEM);
						notifyDownloadError(donwloadItem, Errors.SD_CARD_PROBLEM);

					}
				}else if (contentLength<0){
					canDownoad = true;
				}else{
					LogFactory.get().e(PodcastDownloader.class,
							"Load: nothing to download content length == 0, url : "+donwloadItem.getEpisode().getAudioUrl());
					
					donwloadItem.setErrorCode(Errors.NETWORK_ERROR);
					hasError = true;
					donwloadState = DownloaderStates.CLOSE_CONNECTIONS;
					notifyDownloadError(donwloadItem, Errors.NETWORK_ERROR);
				}
				
				if(canDownoad){

					// Re-checked here because the directories may have disappeared since
					// initialize().
					if(!checkOrInitStorageDirectories()){
						LogFactory.get().e(PodcastDownloader.class,
								"Load: can't create Temp or Completed directories url: "+getRequest.getURI());
						
						donwloadItem.setErrorCode(Errors.SD_CARD_PROBLEM);
						notifyDownloadError(donwloadItem, Errors.SD_CARD_PROBLEM);
						
						hasError = true;
						donwloadState = DownloaderStates.CLOSE_CONNECTIONS;
					}else{
						// The file name is the URL-encoded item id, so separators cannot escape
						// the temp directory. For example, the id "a/b" becomes the file "a%2Fb".
						String resultOutFileName = donwloadItem.getId();
						resultOutFileName = URLEncoder.encode(resultOutFileName);
						
						File resultOutFile = new File(baseTempDirectory, resultOutFileName);
						
						// The path is recorded before any data is written, so a later removal can
						// delete a partial file.
						donwloadItem.setFilePath(resultOutFile.getAbsolutePath());
						
						outputStream = new FileOutputStream(resultOutFile);
						inputStream = responce.getEntity().getContent();

						donwloadState = DownloaderStates.COPY_DATA;


						LogFactory.get().i(PodcastDownloader.class,
								"Start copy data for: '" + getRequest.getURI());
					}
				}
			} catch (IOException ex) {
				LogFactory.get().e(PodcastDownloader.class,
						"Load: open connections problem item : "+donwloadItem, ex);
				hasError = true;
				donwloadState = DownloaderStates.CLOSE_CONNECTIONS;

				donwloadItem.setErrorCode(Errors.NETWORK_ERROR);
				notifyDownloadError(donwloadItem, Errors.NETWORK_ERROR);
			}
		}
		
		/**
		 * Copies one buffer per call and sets COPY_DATA again to continue. Read failures record
		 * NETWORK_ERROR and write failures SD_CARD_PROBLEM, and both move to CLOSE_CONNECTIONS.
		 * End of stream marks the item complete.
		 */
		private void copyData() {
			
			int read;
			
			try {
				read = inputStream.read(buffer);
			} catch (IOException e) {
				LogFactory.get().e(PodcastDownloader.class,
						"Load: Read error for item = "+donwloadItem, e);	
				
				donwloadItem.setErrorCode(Errors.NETWORK_ERROR);
				notifyDownloadError(donwloadItem, Errors.NETWORK_ERROR);
			
				hasError = true;
				donwloadState = DownloaderStates.CLOSE_CONNECTIONS;
				
				return;
			}
			
			if (read > 0) {
				try {
					outputStream.write(buffer, 0, read);
				} catch (IOException e) {
					LogFactory.get().e(PodcastDownloader.class,
							"Load: Write error for item : "+donwloadItem, e);
					
					donwloadItem.setErrorCode(Errors.SD_CARD_PROBLEM);
					
					notifyDownloadError(donwloadItem, Errors.SD_CARD_PROBLEM);
					
					donwloadState = DownloaderStates.CLOSE_CONNECTIONS;
					
					return;
				}

				totalRead += read;
				// delta counts the bytes since the last notification.
				float delta = totalRead-lastRead;
				
				if(contentLength>0){
					
					if(totalRead==contentLength){
						LogFactory.get().i(PodcastDownloader.class,
								"All data was read total == contentLength == "+contentLength+", for url: "+donwloadItem.getEpisode().getAudioUrl());
					}
					
					// With a known length, progress is sent once more than 1% has arrived. For a
					// 1,000,000-byte file, two 8192-byte reads give 16384 / 1,000,000 = 0.016, so
					// listeners get onProgress(1.6384) and lastRead moves to 16384.
					if(delta/contentLength>0.01f){
						lastRead = totalRead;
						float progress = ((float)totalRead)/((float)contentLength)*100.0f;
						
						notifyProgressChanged(donwloadItem, progress);
					}
				}else{
					// With an unknown length, the absolute bytes loaded are reported after more
					// than 10240 new bytes. Two full reads (16384 bytes) trigger the first
					// onUpdated.
					if(delta>NOTIFY_DATA_CAHNGED_INTERVAL){
						lastRead = totalRead;
						notifySomeDataLoaded(donwloadItem, lastRead);
					}
				}
				
				donwloadState = DownloaderStates.COPY_DATA;
			} else if (read < 0) {
				LogFactory.get().i(PodcastDownloader.class,
						"Read data complete, read < 0, url : "+donwloadItem.getEpisode().getAudioUrl());
				
				donwloadItem.setDownloadComplete(true);
				donwloadState = DownloaderStates.CLOSE_CONNECTIONS;
			}
		}

		/**
		 * Releases the output file, the response, which also ends its content stream, the client
		 * and the connection manager, in that order. Each is null-checked and cleared, so a
		 * repeated call skips what is already released. It then finishes the task and queues a new
		 * check task, which continues with the next unfinished item.
		 */
		private void closeConnections() {
			
			try {
				if (outputStream != null) {
					outputStream.close();
				}
			} catch (IOException ex) {
				LogFactory.get().e(PodcastDownloader.class,
						"Load: fail to close output stream for : "+donwloadItem,ex);
			}finally{
				outputStream = null;
			}
			
			try {
				if (responce != null) {
					responce.close();
				}
			} catch (IOException ex) {
				LogFactory.get().e(PodcastDownloader.class,
						"Load: fail to close http response for : "+donwloadItem,ex);
			}finally{
				inputStream = null;				
				responce = null;				
			}
			
			try {
				if (httpclient != null) {
					httpclient.close();
				}
			} catch (IOException ex) {
				LogFactory.get().e(PodcastDownloader.class,
						"Load: fail to close http client. for : "+donwloadItem,ex);
			}finally{	
				httpclient = null;				
			}
			
			
			if(connectionManager!=null){
				connectionManager.shutdown();
				connectionManager = null;
			}
			
			donwloadState = DownloaderStates.WAIT;
			isComplete = true;	
			// restart perpetual loading
			executor.execute(new CheckDownloadsCancelableTask());
		}
		
		/**
		 * Entering state 3, the value complete() logs as a download error, also sets hasError, so
		 * a task stopped from outside is never reported as finished successfully.
		 */
		@Override
		public void setState(int value){
			super.setState(value);
			
			if(value == 3){
				hasError=true;
			}
		}
		
		/**
		 * closeConnections() is called again here in case the task ends before reaching that
		 * stage. In state 1 the item is added to the master, the master is stored without waiting,
		 * and onItemComplete is sent only for an error-free complete item. Only this branch
		 * removes the id from activeTasks.
		 */
		@Override
		public void complete() {
			closeConnections();
			// store download item into storage.
			if(state == 1){
				
				// The master reference is captured under the lock and stored outside it, so
				// persistence does not block other callers.
				DownloadMaster temp;
				synchronized(PodcastDownloader.this){
					downloadMaster.addItem(donwloadItem);
					temp = downloadMaster;
				}

				addStoreMasterRequest(temp,null, false, null); //no need to wait for completion of storing
				if(!hasError && donwloadItem.isDownloadComplete() && !donwloadItem.hasDownloadErrors()){
					
					notifyDownloadComplete(donwloadItem);
				}
				
				synchronized(PodcastDownloader.this){
					activeTasks.remove(donwloadItem.getId());
				}
				
				LogFactory.get().i(PodcastDownloader.class, "Download complete "+donwloadItem);
				
			}else if(state==2){

				LogFactory.get().i(PodcastDownloader.class, "Download canceled "+donwloadItem);
				
			}else if(state==3){

				LogFactory.get().e(PodcastDownloader.class, "Download error "+donwloadItem);
				
			}
		}
	}
	
	/**
	 * This task checks items one by one and starts loading the first one
	 * that is not complete and has no errors.
	 */
	private class CheckDownloadsCancelableTask extends CancelableTaskExecutor.CancelableTask{

		/**
		 * Finishes in a single step. It picks the first item in master order that is neither
		 * complete nor marked with errors, and starts it only if no task for that id is already
		 * queued or running. When every item is done or failed, it queues nothing and the chain
		 * stops.
		 */
		@Override
		public void step() {

			// find first uncompleted downloads item, start download task
			
			DownloadItem itemToLoad = null;
			
			synchronized(PodcastDownloader.this){
				if(downloadMaster!=null){
					for(DownloadItem item : downloadMaster.getItems()){
						if(!item.isDownloadComplete() && !item.hasDownloadErrors()){
							itemToLoad = item;
							break;
						}
					}
				}
				
				if(itemToLoad!=null){
					synchronized(PodcastDownloader.this){
						// make sure nothing added to executor in the same moment.
						if(!activeTasks.containsKey(itemToLoad.getId())){
							DownloadCancelableTask task = new DownloadCancelableTask(itemToLoad);
							activeTasks.put(itemToLoad.getId(), task);
							executor.execute(task);
						}
					}
				}
			}
			isComplete=true;
		}
	}
	
	/**
	 * Runs on the task executor after removeItem() has taken the item out of activeTasks and the
	 * master.
	 */
	private class RemoveDownloadsCancelable extends CancelableTaskExecutor.CancelableTask{

		private DownloadItem item;
		
		public RemoveDownloadsCancelable(DownloadItem item) {
			this.item = item;
		}

		/**
		 * The file is deleted and the path and checksum reset only when a path was recorded. The
		 * master, which no longer holds the item, is stored either way.
		 */
		@Override
		public void step() {
			// have to clear old files
			if (!TextUtils.isEmpty(item.getFilePath())) {
				File oldFile = new File(item.getFilePath());
				if(oldFile.exists()){
					oldFile.delete();
				}
				// reset status
				item.setFilePath("");
				item.setFileMd5("");
			}
			addStoreMasterRequest(downloadMaster,null, false, null);
			isComplete = true;
		}
		
		/**
		 * Listeners learn of the removal only when the executor completes this task, after the
		 * file work.
		 */
		@Override
		public void complete(){	
			notifyRemovedItem(item);
		}
	}
	
	
	/**
	 * Callbacks are delivered on the main looper through the handler.
	 */
	public static interface  StatusListener{
		
		public void onReady();
		
		public void onItemAdded(DownloadItem item);
		
		public void onItemCanceled(DownloadItem item);
		
		public void onItemComplete(DownloadItem item);
		
		public void onItemError(DownloadItem item, Object error);
		
	}
	
	/**
	 * onProgress carries a percentage when the length is known; onUpdated carries total bytes when
	 * it is not.
	 */
	public static interface ProgressListener{

		public void onProgress(DownloadItem item,float progress);
		public void onUpdated(DownloadItem item,int dataLoaded);
	}
	
	public void registerStatusListener(StatusListener listener) {
		synchronized (statusListeners) {
			statusListeners.add(listener);
		}
	}

	public void unregisterStatusListener(StatusListener listener) {
		synchronized (statusListeners) {
			statusListeners.remove(listener);
		}
	}

	/**
	 * Listeners are stored per item id; an empty id is logged and ignored. The set makes
	 * registering the same listener twice a no-op.
	 */
	public void registerProgressListeer(String itemId,ProgressListener listener) {
		
		if(!StringUtils.isEmpty(itemId)){
			
			synchronized(progressListeners){
				HashSet<ProgressListener> listeners = progressListeners.get(itemId);
				if(listeners==null){
					listeners = new HashSet<ProgressListener>();
					progressListeners.put(itemId, listeners);
				}
				listeners.add(listener);
			}
		}else{
			LogFactory.get().e(PodcastDownloader.class, "Fail to register progress listener, Episode Id is empty");
		}
	}

	public void unregisterProgressListener(String itemId,ProgressListener listener) {

		if(!StringUtils.isEmpty(itemId)){
			synchronized(progressListeners){
				HashSet<ProgressListener> listeners = progressListeners.get(itemId);
				if(listeners==null){
					LogFactory.get().w(PodcastDownloader.class, "Fail to unregister progress listener, there is no episode with such Id");
				}else{
					if(!listeners.remove(listener)){
						LogFactory.get().w(PodcastDownloader.class,
								"Fail to unregister progress listener thrre is no such listener for id = "+itemId);
					}
					// Drops the id's entry once its last listener is gone, so notifications for
					// that id skip the loop.
					if(listeners.size()==0){
						progressListeners.remove(itemId);
					}
				}
			}
		}else{
			LogFactory.get().e(PodcastDownloader.class, "Fail to unregister progress listener, Episode Id is empty");
		}
	}
	
	/**
	 * One runnable is posted per listener, and the listener travels inside it as a parameter. The
	 * set is locked only while posting, so the callbacks themselves run on the main looper without
	 * the lock.
	 */
	private void notifyDownloaderReady() {	
		synchronized (statusListeners) {
			for(StatusListener listener: statusListeners){
				handler.post(new RunnableWithParams<StatusListener>(listener){
					@Override
					public void run() {
						getParam().onReady();
					}
				});
			}
		}
	}

	/**
	 * Pairs the listener with the item so each posted runnable keeps its own pair.
	 */
	private void notifyStartDownload(DownloadItem item) {
		synchronized (statusListeners) {
			for(StatusListener listener: statusListeners){
				Pair<StatusListener,DownloadItem> pair= new Pair<StatusListener, DownloadItem>(listener, item);
				handler.post(new RunnableWithParams<Pair<StatusListener,DownloadItem>>(pair){
					@Override
					public void run() {
						getParam().first.onItemAdded(getParam().second);
					}
				});
			}
		}
	}
	
	private void notifyRemovedItem(DownloadItem item) {
		synchronized (statusListeners) {
			for(StatusListener listener: statusListeners){
				Pair<StatusListener,DownloadItem> pair= new Pair<StatusListener, DownloadItem>(listener, item);
				handler.post(new RunnableWithParams<Pair<StatusListener,DownloadItem>>(pair){
					@Override
					public void run() {
						getParam().first.onItemCanceled(getParam().second);
					}
				});
			}
		}
	}

	private void notifyDownloadComplete(DownloadItem item) {
		synchronized (statusListeners) {
			for(StatusListener listener: statusListeners){
				Pair<StatusListener,DownloadItem> pair= new Pair<StatusListener, DownloadItem>(listener, item);
				handler.post(new RunnableWithParams<Pair<StatusListener,DownloadItem>>(pair){
					@Override
					public void run() {
						getParam().first.onItemComplete(getParam().second);
					}
				});
			}
		}
	}

	/**
	 * Holds item, listener and error code together for a single posted onItemError callback.
	 */
	private static class DownloadErrorParam{
		public DownloadItem item;
		public StatusListener listener;
		public int error;

		public DownloadErrorParam(DownloadItem item, StatusListener listener, int error) {
			this.item = item;
			this.listener = listener;
			this.error = error;
		}
	};
	
	private void notifyDownloadError(DownloadItem item, int error) {
		synchronized (statusListeners) {
			for(StatusListener listener: statusListeners){
				DownloadErrorParam params = new DownloadErrorParam(item, listener, error);
				handler.post(new RunnableWithParams<DownloadErrorParam>(params){
					@Override
					public void run() {
						getParam().listener.onItemError(getParam().item, getParam().error);
					}
				});
			}
		}
	}
	

	/**
	 * Parameter for one posted progress callback; each constructor fills either progress or
	 * bytesLoaded and zeroes the other.
	 */
	private static class DownloadProgressParam{
		public DownloadItem item;
		public ProgressListener listener;
		public float progress;
		public int bytesLoaded;

		public DownloadProgressParam(DownloadItem item,ProgressListener listener, float progress) {
			this.item = item;
			this.listener = listener;
			this.progress = progress;
			bytesLoaded = 0;
		}
		
		public DownloadProgressParam(DownloadItem item,ProgressListener listener, int bytesLoaded) {
			this.item = item;
			this.listener = listener;
			this.progress = 0;
			this.bytesLoaded = bytesLoaded;
		}
	};
	
	/**
	 * Called from the task thread during copyData(); only listeners registered for this item's id
	 * are notified.
	 */
	private void notifyProgressChanged(DownloadItem item,final float progress) {
		synchronized (progressListeners) {
			HashSet<ProgressListener> listeners = progressListeners.get(item.getId());
			if(listeners!=null){
				for(ProgressListener listener: listeners){
					DownloadProgressParam params = new DownloadProgressParam(item,listener, progress);
					handler.post(new RunnableWithParams<DownloadProgressParam>(params){
						@Override
						public void run() {
							getParam().listener.onProgress(getParam().item, getParam().progress);
						}
					});
				}
			}
		}
	}
	
	/**
	 * Reports cumulative bytes, the lastRead value, for downloads of unknown length.
	 */
	private void notifySomeDataLoaded(DownloadItem item,final int bytesLoaded) {
		synchronized (progressListeners) {
			HashSet<ProgressListener> listeners = progressListeners.get(item.getId());
			if(listeners!=null){
				for(ProgressListener listener: listeners){
					DownloadProgressParam params = new DownloadProgressParam(item,listener, bytesLoaded);
					handler.post(new RunnableWithParams<DownloadProgressParam>(params){
						@Override
						public void run() {
							getParam().listener.onUpdated(getParam().item, getParam().bytesLoaded);
						}
					});
				}
			}
		}
	}

	/**
	 * Closed whenever the downloader is not initialized, that is, before initialize() and after
	 * dispose().
	 */
	@Override
	public boolean isClosed() {
		return !initialized;
	}
}
