/*
 * Shares one active AudioTrack among many clients and caches one track per sample-rate and
 * channel-count pair. Each client gets an AudioTrackFacade with a unique id. Calling init through
 * a facade makes that facade the owner and switches the current track, pausing the previous one.
 * The play, write and release calls act only when the caller's id matches the owner id, so a
 * facade that has lost ownership has no effect on playback. All shared state is guarded by the
 * pool's monitor, and onDestroy releases every cached track and turns later calls into no-ops.
 */
package com.mirabex.media;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

import com.axhive.logging.LogFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * Pool of AudioTrack
 */
public class AudioTrackPool {
  private static final boolean ADDITIONAL_LOGS = false;

  /**
   * Holds the id of the owning facade. The value -1 means no owner, and issued ids start at 0, so
   * -1 never matches a facade.
   */
  private int currentFacadeId = -1;
  private int nextFacadeId = 0;

  private AudioTrack currentAudioTrack = null;
  private AudioTrackParams currentAudioTrackParams = null;

  /**
   * Cache keyed by value, using the equals and hashCode of AudioTrackParams, so two init calls
   * with equal rate and channel count reuse one track.
   */
  private Map<AudioTrackParams, AudioTrack> tracks = new HashMap<AudioTrackParams, AudioTrack>();

  private boolean destroyed = false;

  private final int sampleBufferSize;
  private final int maxSamplesToWrite;
  private int sessionId;


  public AudioTrackPool(int sampleBufferSize, int maxSamplesToWrite) {
    this.sampleBufferSize = sampleBufferSize;
    this.maxSamplesToWrite = maxSamplesToWrite;
  }

  /**
   * Pauses whatever is playing, then makes the track for these params current, building and
   * caching it if needed.
   */
  private void activateAudioTrack(AudioTrackParams params) {
    if (currentAudioTrack != null) {
      stopAudioTrack(currentAudioTrack);
    }
    // With equal params the already-current track is kept, left paused and flushed, and no lookup
    // or state check runs.
    if (currentAudioTrackParams != null && currentAudioTrackParams.equals(params)) {
      return;
    }
    // On API 16 and above the stored session id is passed to the track.
    if (!tracks.containsKey(params)) {
      if (Build.VERSION.SDK_INT >= 16) {
        tracks.put(params, new AudioTrack(
            AudioManager.STREAM_MUSIC,
            params.sampleRate,
            params.channelsCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO,
            AudioFormat.ENCODING_PCM_16BIT,
            sampleBufferSize,
            AudioTrack.MODE_STREAM,
            sessionId));
      } else {
        tracks.put(params, new AudioTrack(
            AudioManager.STREAM_MUSIC,
            params.sampleRate,
            params.channelsCount == 1 ? AudioFormat.CHANNEL_CONFIGURATION_MONO : AudioFormat.CHANNEL_CONFIGURATION_STEREO,
            AudioFormat.ENCODING_PCM_16BIT,
            sampleBufferSize,
            AudioTrack.MODE_STREAM));
      }
    }

    currentAudioTrack = tracks.get(params);
    currentAudioTrackParams = params;

    // check state
    if (currentAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
      // When the chosen track failed to initialize, every cached track is stopped if it was
      // initialized and then released, and the cache is emptied. A single fresh track is then
      // built, without the session id.
      LogFactory.get().w(AudioTrackPool.class, "AudioTrack problem: state = STATE_UNINITIALIZED, try re-create AudioTrack. Params=" + params);
      // release all audio
      for (AudioTrack audioTrack : tracks.values()) {
        if (audioTrack.getState() == AudioTrack.STATE_INITIALIZED) {
          audioTrack.stop();
        }
        audioTrack.release();
      }
      tracks.clear();
      // get new one
      currentAudioTrack.release();
      AudioTrack audioTrack;
      if (Build.VERSION.SDK_INT >= 16) {
        audioTrack = new AudioTrack(
            AudioManager.STREAM_MUSIC,
            params.sampleRate,
            params.channelsCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO,
            AudioFormat.ENCODING_PCM_16BIT,
            sampleBufferSize,
            AudioTrack.MODE_STREAM);
      } else {
        audioTrack = new AudioTrack(
            AudioManager.STREAM_MUSIC,
            params.sampleRate,
            params.channelsCount == 1 ? AudioFormat.CHANNEL_CONFIGURATION_MONO : AudioFormat.CHANNEL_CONFIGURATION_STEREO,
            AudioFormat.ENCODING_PCM_16BIT,
            sampleBufferSize,
            AudioTrack.MODE_STREAM);
      }
      // On failure no track is current, so play and write do nothing, and the next init retries
      // because currentAudioTrack is null.
      if (audioTrack.getState() != AudioTrack.STATE_UNINITIALIZED) {
        currentAudioTrack = audioTrack;
        tracks.put(params, audioTrack);
        LogFactory.get().e(AudioTrackPool.class, "AudioTrack re-created successfuly");
      } else {
        LogFactory.get().e(AudioTrackPool.class, "AudioTrack re-created fail: state = STATE_UNINITIALIZED, again. Params=" + params);
        currentAudioTrack = null;
        currentAudioTrackParams = null;
      }
    }
  }

  private void stopAudioTrack(AudioTrack audioTrack) {
    audioTrack.flush();
    audioTrack.pause();
  }

  /**
   * The session id is stored on every call but only affects tracks built later.
   */
  private synchronized void init(int facadeId, int sampleRate, int channelsCount, int sessionId){
    if (!destroyed) {
      this.sessionId = sessionId;
      // Repeated init by the owner with a live track is ignored, even if the rate or channel count
      // changed.
      if (currentFacadeId != facadeId || currentAudioTrack == null) {
        activateAudioTrack(new AudioTrackParams(sampleRate, channelsCount));
        currentFacadeId = facadeId;
      }
    }
  }


  private synchronized void play(int facadeId) {
    if (destroyed || currentAudioTrack == null) {
      return;
    }
    // Only logs; play is still attempted.
    if (currentAudioTrack.getState() == AudioTrack.STATE_UNINITIALIZED) {
        LogFactory.get().e(AudioTrackPool.class, "Play, TRACK IS UNINITIALIZED!!!");
    }
    if (currentFacadeId == facadeId) {
      currentAudioTrack.play();
    }
  }

  private synchronized int write(int facadeId, short[] audioData, int offsetInShorts, int sizeInShorts){
    // Defaults to the requested size, so a non-owner or a destroyed pool reports every sample as
    // written.
    int result = sizeInShorts;
    if (!destroyed && currentFacadeId == facadeId && currentAudioTrack != null) {
      result = currentAudioTrack.write(audioData, offsetInShorts, sizeInShorts);
      // Negative values are AudioTrack error codes and are returned to the caller unchanged.
      if (result < 0) {
          LogFactory.get().w(AudioTrackPool.class,  "write of facadeId=" + facadeId + " returns " + result);
      }
    }
    return result;
  }

  /**
   * The track stays cached and paused. For example, if facade 0 releases and then calls init with
   * the same params, the owner check fails, activation finds equal params and returns early, and
   * facade 0 owns the same track again.
   */
  private synchronized void release(int facadeId) {
    if (!destroyed && currentFacadeId == facadeId) {
      if (currentAudioTrack != null) {
        stopAudioTrack(currentAudioTrack);
      }
      currentFacadeId = -1;
    }
  }

  public synchronized AudioTrackFacade getFacade(){
    return new AudioTrackFacade(nextFacadeId++);
  }

  public synchronized void onDestroy(){
    if (!destroyed) {
      destroyed = true;
      if (currentAudioTrack != null) {
        stopAudioTrack(currentAudioTrack);
      }
      // clear all audio
      for(AudioTrack audioTrack : tracks.values()){
        stopAudioTrack(audioTrack);
        audioTrack.release();
      }
      tracks.clear();
    }
  }

  public class AudioTrackFacade {
    private int facadeId;

    private AudioTrackFacade(int facadeId){
      this.facadeId = facadeId;
    }

    public void init(int sampleRate, int channelsCount, int sessionId){
      AudioTrackPool.this.init(facadeId, sampleRate, channelsCount, sessionId);
    }

    public void play() {
      AudioTrackPool.this.play(facadeId);
    }

    public int getMaxSamplesToWrite(){
      return maxSamplesToWrite;
    }

    /**
     * Locks the facade and then the pool.
     */
    public synchronized int write(short[] audioData, int offsetInShorts, int sizeInShorts){
      return AudioTrackPool.this.write(facadeId, audioData, offsetInShorts, sizeInShorts);
    }

    public synchronized void release(){
      AudioTrackPool.this.release(facadeId);
    }
  }

  private static class AudioTrackParams {
    private int sampleRate;
    private int channelsCount;

    public AudioTrackParams(int sampleRate, int channelsCount) {
      this.sampleRate = sampleRate;
      this.channelsCount = channelsCount;
    }

    @Override
    public int hashCode() {
      // Integer hash codes are the values themselves, so 44100 Hz stereo hashes to 44102.
      return Integer.valueOf(sampleRate).hashCode() + Integer.valueOf(channelsCount).hashCode();
    }

    @Override
    public boolean equals(Object object) {
      // Also accepts subclasses.
      if (AudioTrackParams.class.isAssignableFrom(object.getClass())) {
        AudioTrackParams audioTrackParams = (AudioTrackParams) object;
        return audioTrackParams.channelsCount == channelsCount
            && audioTrackParams.sampleRate == sampleRate;
      }
      return false;
    }

    @Override
    public String toString() {
      return "Samplerate=" + sampleRate + " channels=" + channelsCount;
    }
  }

}
