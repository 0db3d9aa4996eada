package com.mirabex.tunekast3.models;

import android.text.TextUtils;

import com.mirabex.tunekast3.parsers.DownloadItemParser;
import com.mirabex.tunekast3.utils.JsonStorable;

import java.io.File;
import java.io.Serializable;

import org.json.JSONObject;

/**
 * One downloadable episode plus its local file state. Unlike other stored models, its JSON is
 * always rebuilt from the fields.
 */
public class DownloadItem implements Serializable, JsonStorable {

	private static final long serialVersionUID = 7896660012312666621L;
	
	/**
	 * When this is null, getId() returns null and the item cannot be matched by id.
	 */
	private Episode episode = null;

	private boolean isDownloadComplete = false;

	private String fileMd5 = null;

	private String filePath = null;

	private long totalBytes = 0;

	private long downloadedBytes = 0;
	
	private String jsonData = null; 
	private int errorCode;
	private String podcastImgUrl;
	private String podcastImgMd5;
	private String podcastImgWidth;
	private String podcastImgHeight;
	private String podcastName, podcastDescription ,trackName;

	
	
	/**
	 * constructor of DownloadItem object
	 */
	public DownloadItem() {		
	}
	
	/**
	 * Shallow copy. The Episode reference is shared, so changing the episode through the copy also
	 * changes it for the source.
	 */
	public DownloadItem(DownloadItem item) {
		// copy all fields from the other object to newly created
		this.episode = item.episode;
		this.isDownloadComplete = item.isDownloadComplete;
		this.errorCode = item.errorCode;
		this.fileMd5 = item.fileMd5;
		this.filePath = item.filePath;
		this.totalBytes = item.totalBytes;
		this.downloadedBytes = item.downloadedBytes;
		this.jsonData = item.jsonData;
		this.podcastImgUrl = item.podcastImgUrl;
		this.podcastImgMd5 = item.podcastImgMd5;
		this.podcastImgWidth = item.podcastImgWidth;
		this.podcastImgHeight = item.podcastImgHeight;
		this.podcastName = item.podcastName;
		this.podcastDescription = item.podcastDescription;
		this.trackName = item.trackName;
	}
	

	/**
	 * get download error code set in manager
	 * @return
	 */
	public int getErrorCode() {
		return errorCode;
	}

	/**
	 * set download error code in manager
	 * @param errorCode
	 */
	public void setErrorCode(int errorCode) {
		this.errorCode = errorCode;
	}

	@Override
	public String getJsonData() {
		// Ignores the stored jsonData field and serializes the current field values on every call.
		// Returns null when the parser yields no object.
		DownloadItemParser downloadItemParser = new DownloadItemParser();
	    JSONObject downloadItemObject = downloadItemParser.serialize(this);
	    
	    if (downloadItemObject == null)
	    	return null;
	    
	    return downloadItemObject.toString();	
		
	}

	@Override
	public void setJsonData(String jsonData) {
		// Stored but never read back by getJsonData().
		this.jsonData = jsonData;
		
	}

	@Override
	public boolean getLoadComplete() {
		// Always true. There is no partial-load state for this type, so setLoadComplete below does
		// nothing.
		return true;
	}

	@Override
	public void setLoadComplete(boolean isLoadComplete) {
	
		
	}

	/**
	 * set episode for download item
	 * @param episode
	 */
	public void setEpisode(Episode episode) {
		this.episode = episode;
	}

	/**
	 * get episode for download item
	 * @return
	 */
	public Episode getEpisode() {
		return episode;
	}


	/**
	 * get download completeness for download item
	 * @return
	 */
	public boolean isDownloadComplete() {
		return isDownloadComplete;
	}


	/**
	 * set download completeness for download item
	 * @param isDownloadComplete
	 */
	public void setDownloadComplete(boolean isDownloadComplete) {
		this.isDownloadComplete = isDownloadComplete;
	}

	/**
	 * check whether there have been any errors while download item
	 * @return
	 */
	public boolean hasDownloadErrors() {
		// Any non-zero code counts as an error, and 0 means no error.
		return errorCode != 0;
	}
	
	/**
	 * check if downloaded file exists
	 * @return
	 */
	public boolean checkFileExist() {
		// filePath must be non-null, because new File(null) throws NullPointerException.
		File fileToCheck = new File(filePath);
		return fileToCheck.exists();
	}

	/**
	 * get md5 for downloaded file
	 * @return
	 */
	public String getFileMd5() {
		return fileMd5;
	}


	/**
	 * set md5 for downloaded file
	 * @param fileMd5
	 */
	public void setFileMd5(String fileMd5) {
		this.fileMd5 = fileMd5;
	}


	/**
	 * get file path for downloaded file
	 * @return
	 */
	public String getFilePath() {
		return filePath;
	}


	/**
	 * set file path for downloaded file
	 * @param filePath
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}


	/**
	 * get total length of download item file being downloaded
	 * @return
	 */
	public long getTotalBytes() {
		return totalBytes;
	}


	/**
	 * set total length of download item file being downloaded
	 * @param totalBytes
	 */
	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}


	/**
	 * get downloaded length of download item file being downloaded
	 * @return
	 */
	public long getDownloadedBytes() {
		return downloadedBytes;
	}


	/**
	 * set downloaded length of download item file being downloaded
	 * @param downloadedBytes
	 */
	public void setDownloadedBytes(long downloadedBytes) {
		this.downloadedBytes = downloadedBytes;
	}	

	public String getPodcastImgUrl() {
		return podcastImgUrl;
	}

	public void setPodcastImgUrl(String podcastImgUrl) {
		this.podcastImgUrl = podcastImgUrl;
	}

	public String getPodcastImgMd5() {
		return podcastImgMd5;
	}

	public void setPodcastImgMd5(String podcastImgMd5) {
		this.podcastImgMd5 = podcastImgMd5;
	}

	public String getPodcastImgWidth() {
		return podcastImgWidth;
	}

	public void setPodcastImgWidth(String podcastImgWidth) {
		this.podcastImgWidth = podcastImgWidth;
	}

	public String getPodcastImgHeight() {
		return podcastImgHeight;
	}

	public void setPodcastImgHeight(String podcastImgHeight) {
		this.podcastImgHeight = podcastImgHeight;
	}
	

	public String getPodcastName() {
		return podcastName;
	}

	public void setPodcastName(String podcastName) {
		this.podcastName = podcastName;
	}

	public String getPodcastDescription() {
		return podcastDescription;
	}

	public void setPodcastDescription(String podcastDescription) {
		this.podcastDescription = podcastDescription;
	}


	public String getTrackName() {
		return trackName;
	}

	public void setTrackName(String trackName) {
		this.trackName = trackName;
	}

	/**
	 * Builds a share label. Name "Show" with title "Ep 1" gives "Show : Ep 1", only a name gives
	 * "Show", only a title gives "Ep 1", and neither gives "".
	 */
	public String getSharedTrackName() {
		String sharedName = "";
		if (TextUtils.isEmpty(podcastName)){
			if(episode!=null && !TextUtils.isEmpty(episode.getEpisodeTitle())) {
				sharedName = episode.getEpisodeTitle();
			}
		}else{
			if(episode!=null && !TextUtils.isEmpty(episode.getEpisodeTitle())) {
				sharedName = podcastName +" : "+ episode.getEpisodeTitle();
				}else {
					sharedName = podcastName;
				}
		}
		return sharedName;
	}
	
	/**
	 * Gets unique identified of podcast holden in this item 
	 * @return
	 */
	public String getId() {
		// Null when no episode is attached.
		return episode == null ? null : episode.getId();  
	}

	@Override
	public String toString() {
		// Prints "<no-episode>" in place of the audio URL when the episode is null.
		return "DownloadItem [id= " + getId() + ", isDownloadComplete=" + isDownloadComplete + ", filePath=" + filePath + ", totalBytes=" + totalBytes
				+ ", downloadedBytes=" + downloadedBytes + ", errorCode=" + errorCode + ", podcastImgUrl=" + podcastImgUrl
				+ ", podcastName=" + podcastName+", podcastDescription="+podcastDescription
				+ (episode == null ? "<no-episode>" : ( "audio_url=" + episode.getAudioUrl() )) + "]";
	}
}
