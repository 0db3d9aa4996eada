/*
 * Exposes player buffering and audio settings through IMediaPreferences. The getPref methods read
 * user values from the app's default SharedPreferences, using keys taken from string resources.
 * The default and text getters return resource strings. The string getters hand back raw values,
 * and the caller pairs each with its default. The three int getters parse the stored string and
 * fall back to their resource default.
 */
package com.mirabex.tunekast3.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.mirabex.media.IMediaPreferences;
import com.mirabex.tunekast3.R;
import com.google.inject.Inject;
import com.google.inject.Provider;

public class MediaPreferences implements IMediaPreferences {
	/**
	 * Default preferences file, the same one that standard preference screens write to, so values
	 * saved there are seen here.
	 */
	private SharedPreferences sharedPreferences;
	private Context context;
	
	@Inject
	public MediaPreferences(Provider<Context> contextProvider){
		context = contextProvider.get();
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(contextProvider.get());
	}

	@Override
	public IBinder asBinder() {
		return null;
	}

	@Override
	public String getAudioModeDefault() throws RemoteException {
		return context.getString(R.string.audio_mode_default);
	}

	@Override
	public String getPrefAudioMode() throws RemoteException {
		// An unset key returns an empty string, not the default; getAudioModeDefault supplies
		// that, and the other string preferences follow the same pattern.
		return sharedPreferences.getString(context.getString(R.string.pref_audio_mode), "");
	}

	@Override
	public String getDefaultPlayContext() throws RemoteException {
		return context.getString(R.string.default_play_context);
	}

	@Override
	public boolean getPrefExtraBuff() throws RemoteException {
		// Unlike the string settings, an unset extra-buffer flag reads as true.
		return sharedPreferences.getBoolean(context.getString(R.string.pref_extra_buff), true);
	}

	@Override
	public String getTextTotalBuffer() throws RemoteException {
		return context.getString(R.string.text_total_buffer);
	}

	@Override
	public String getPrefStartBuff() throws RemoteException {
		return sharedPreferences.getString(context.getString(R.string.pref_start_buff), "");
	}

	@Override
	public String getTextStartDefault() throws RemoteException {
		return context.getString(R.string.text_start_default);
	}

	@Override
	public String getPrefRestartThreshold() throws RemoteException {
		return sharedPreferences.getString(context.getString(R.string.pref_restart_threshold), "");
	}

	@Override
	public String getTextRestartDefault() throws RemoteException {
		return context.getString(R.string.text_restart_default);
	}

	@Override
	public String getPrefPauseThreshold() throws RemoteException {
		return sharedPreferences.getString(context.getString(R.string.pref_pause_threshold), "");
	}

	@Override
	public String getTextPauseDefault() throws RemoteException {
		return context.getString(R.string.text_pause_default);
	}

	@Override
	public String getPrefChunkSize() throws RemoteException {
		return sharedPreferences.getString(context.getString(R.string.pref_chunk_size), "");
	}

	@Override
	public String getTextChunkDefault() throws RemoteException {
		return context.getString(R.string.text_chunk_default);
	}

	@Override
	public int getPrefTotalBufferSize() {
		// The -1 is always overwritten. A stored "512" gives 512, while "" or "abc" gives the
		// resource default. A negative value such as "-5" parses and is returned unchanged.
		int result = -1;
		String value = sharedPreferences.getString(context.getString(R.string.pref_total_buffer_size), "");
		if(TextUtils.isEmpty(value)){
			result = getDefaultTotalBufferSize();
		} else {
			try {
				result = Integer.parseInt(value);
			} catch(NumberFormatException ex){
				result = getDefaultTotalBufferSize();
			}
		}
		
		return result;
	}

	@Override
	public int getDefaultTotalBufferSize() {
		// A non-integer resource string throws NumberFormatException here, and nothing in this
		// class catches it, including the fallbacks in the pref getters.
		return Integer.parseInt(context.getResources().getString(R.string.total_buffer_size_default));
	}

	@Override
	public int getPrefBufferStartPlay() {
		int result = -1;
		String value = sharedPreferences.getString(context.getString(R.string.pref_buffer_start_play), "");
		if(TextUtils.isEmpty(value)){
			result = getDefaultBufferStartPlay();
		} else {
			try {
				result = Integer.parseInt(value);
			} catch(NumberFormatException ex){
				result = getDefaultBufferStartPlay();
			}
		}
		
		return result;
	}

	@Override
	public int getDefaultBufferStartPlay() {
		return Integer.parseInt(context.getResources().getString(R.string.buffer_start_play_default));
	}

	@Override
	public int getPrefBufferResumeDownload() {
		int result = -1;
		// The null default behaves like "" because TextUtils.isEmpty treats both as empty, so
		// unset keys fall back as in the other int getters.
		String value = sharedPreferences.getString(context.getString(R.string.pref_buffer_resume_download), null);
		if(TextUtils.isEmpty(value)){
			result = getDefaultBufferResumeDownload();
		} else {
			try{
				result = Integer.parseInt(value);
			} catch (NumberFormatException ex){
				result = getDefaultBufferResumeDownload();
			}
		}
		
		return result;
	}

	@Override
	public int getDefaultBufferResumeDownload() {
		return Integer.parseInt(context.getResources().getString(R.string.buffer_resume_download_default));
	}
}
