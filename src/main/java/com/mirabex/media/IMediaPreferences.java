/*
 * Lets MediaPlayerService read the user's playback settings and their defaults across the binder.
 * The service reads the total, resume-download and start-play buffer sizes and the audio mode when
 * a stream starts.
 */
package com.mirabex.media;

import android.os.IInterface;
import android.os.RemoteException;

/**
 * Playback settings that the app hands to MediaPlayerService. Buffer sizes are in KB.
 */
public interface IMediaPreferences extends IInterface {
	String getAudioModeDefault() throws RemoteException;

	/**
	 * MediaPlayerService compares this with the decimal text of StreamPlayer.LQ_AUDIO_MODE; any
	 * other value, null included, keeps high quality.
	 */
	String getPrefAudioMode() throws RemoteException;

	String getDefaultPlayContext() throws RemoteException;

	boolean getPrefExtraBuff() throws RemoteException;

	String getTextTotalBuffer() throws RemoteException;

	String getPrefStartBuff() throws RemoteException;

	String getTextStartDefault() throws RemoteException;

	String getPrefRestartThreshold() throws RemoteException;

	String getTextRestartDefault() throws RemoteException;

	String getPrefPauseThreshold() throws RemoteException;

	String getTextPauseDefault() throws RemoteException;

	String getPrefChunkSize() throws RemoteException;

	String getTextChunkDefault() throws RemoteException;

	/**
	 * MediaPlayerService multiplies this by 1024 to get bytes, so 512 gives 524288.
	 */
	int getPrefTotalBufferSize() throws RemoteException;

	int getDefaultTotalBufferSize() throws RemoteException;

	int getPrefBufferStartPlay() throws RemoteException;

	int getDefaultBufferStartPlay() throws RemoteException;

	int getPrefBufferResumeDownload() throws RemoteException;

	int getDefaultBufferResumeDownload() throws RemoteException;
}
