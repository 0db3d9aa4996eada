package com.mirabex.tunekast3.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mirabex.media.MediaPlayerService;
import com.mirabex.tunekast3.polling.CurrentPlayingPollingController;
import com.axhive.logging.LogFactory;
import com.axhive.utils.StringUtils;

import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Receiver. Catch {@link MediaPlayerService#METADATA} changes and than updates the current master UI
 *
 */
public class MetadataChangedReceiver extends BroadcastReceiver {
    /**
     * Link to current play station master activity
     */
    private CurrentMasterAccess currentMasterAccess;

    /**
     * @param currentMasterAccess the {@link #currentMasterAccess} to set
     */
    public void setCurrentMasterAccess(CurrentMasterAccess currentMasterAccess) {
        this.currentMasterAccess = currentMasterAccess;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // extract metadata value
        String metadata = intent.getStringExtra(MediaPlayerService.METADATA);
        LogFactory.get().i(CurrentPlayingPollingController.class, "metadata = " + metadata);
        // Needs at least two characters. A single character or empty metadata is ignored.
        if (StringUtils.isNotEmpty(metadata) && metadata.length() > 1) {
            // Any one of these characters starts a new word: space , ; = ' . ( (the repeated
            // commas add nothing). The hyphen is not a separator. "ARTIST - SONG" becomes "Artist
            // - Song", but "AC-DC" becomes "Ac-dc".
            Pattern p = Pattern.compile("[ ,;,=,'',.,,,(]");
            StringBuilder sb = new StringBuilder(metadata);
            boolean wordChanging = true;
            // we must make the first character of the new word, uppercase
            for (int i = 0; i < sb.length(); i++) {
                String k = String.valueOf(sb.charAt(i));
                if (p.matcher(k).find()) {
                    wordChanging = true;
                } else if (wordChanging) {
                    StringBuilder sb1 = new StringBuilder(sb.substring(i, i + 1));
                    sb.replace(i, i + 1, sb1.toString().toUpperCase(Locale.US));

                    wordChanging = false;
                } else {
                    StringBuilder sb1 = new StringBuilder(sb.substring(i, i + 1));
                    sb.replace(i, i + 1, sb1.toString().toLowerCase(Locale.US));
                }
            }
            // Splits on every hyphen and only the first two parts are used. "A - B - C" gives name
            // "A" and title "B". "---" yields an empty array, hence the length check.
            String[] data = sb.toString().split("[-]");
            if (data.length > 0 && currentMasterAccess != null) {
                // check, if ui ready, then cancel, than update and restart
                boolean isUiReady = currentMasterAccess.isUIReady();
                // if ui ready - cancel timer
                if (isUiReady) {
                    // When the UI is ready, the text timer is stopped before the update and
                    // restarted after it. Otherwise the UI is updated without touching the timer.
                    currentMasterAccess.cancelTimerForText();
                }
                final String mainStreamerNameValue = data[0].trim();
                // Metadata without a hyphen gives an empty title.
                final String titleValue = data.length > 1 ? data[1].trim() : "";
                // update ui
                currentMasterAccess.updateUi(mainStreamerNameValue, titleValue, 0);
                // if ui ready - start timer
                if (isUiReady) {
                    currentMasterAccess.startTimerForText();
                }
            }
        }

    }

    /**
     * Interface for master activity, that we need for metadataChangedReceiver
     *
     */
    public interface CurrentMasterAccess {
        /**
         * Return true all elementes ready for ui update
         */
        boolean isUIReady();

        /**
         * Update ui with values
         * @param mainStreamerNameValue
         * @param titleValue
         */
        void updateUi(String mainStreamerNameValue, String titleValue, int delay);

        /**
         * Stop text info timer
         */
        void cancelTimerForText();

        /**
         * Start text info timer
         */
        void startTimerForText();
    }
}
