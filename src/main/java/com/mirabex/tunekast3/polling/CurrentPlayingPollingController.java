/*
 * Extends the metadata-driven poller for the current playing item with a breaking-news mode driven
 * by broadcast intents. start and finish are guarded, so repeated calls are forwarded only once. A
 * breaking-news intent parses its JSON into a one-item CurrentMaster, shows it, and sets a flag
 * that blocks normal loading. The model shown before the news is saved once and restored when the
 * finish intent arrives; metadata is then cleared and content reloaded. Default intents go to the
 * parent handler.
 */
package com.mirabex.tunekast3.polling;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.mirabex.tunekast3.controllers.CurrentMasterFactory;
import com.mirabex.tunekast3.models.BreakingNewsItem;
import com.mirabex.tunekast3.models.CurrentMaster;
import com.mirabex.tunekast3.models.CurrentMasterItem;
import com.mirabex.tunekast3.parsers.BreakingNewsItemJsonParser;
import com.mirabex.tunekast3.parsers.ParserFactory;
import com.axhive.logging.LogFactory;
import com.google.inject.Inject;

public class CurrentPlayingPollingController extends MetaDataDrivenPollingController<CurrentMaster> {

    @Inject
    private Context context;

    @Inject
    private ParserFactory parserFactory;

    /**
     * Guards start and finish so the parent's start runs once until finish is called.
     */
    private boolean isStarted = false;

    /**
     * Model that was showing before breaking news began. It is saved only on the first of
     * consecutive breaking-news intents, so later updates do not overwrite it.
     */
    private CurrentMaster previousCurrentMaster = null;
    /**
     * While true, loadContentAndUpdateUI does nothing, so polling cannot replace the breaking news
     * on screen.
     */
    private boolean waitEndOfBreakingNews = false;

    @Override
    public void start(final ModelAdapter<CurrentMaster> model, final UIAdapter<CurrentMaster> UI, final boolean forceRefresh, final Object customSettings) {
        if (!isStarted) {
            super.start(model, UI, forceRefresh, customSettings);
            isStarted = true;
        }
    }

    @Override
    public void finish() {
        if (isStarted) {
            isStarted = false;
            super.finish();
        }
    }

    @Override
    protected void loadContentAndUpdateUI(final int caseOfLoading) {
        if (!waitEndOfBreakingNews) {
            super.loadContentAndUpdateUI(caseOfLoading);
        }
    }


    @Override
    protected void onReceiveMetadata(final Context context, final Intent intent) {
        // An intent without this extra is treated as default metadata.
        int intentType = intent.getIntExtra("CurrentMasterIntentType", CurrentMasterFactory.INTENT_DEFAULT);

        if (intentType == CurrentMasterFactory.INTENT_DEFAULT) {
            super.onReceiveMetadata(context, intent);
        } else if (intentType == CurrentMasterFactory.INTENT_BREAKING_NEWS) {
            waitEndOfBreakingNews = true;
            String breakingNewsDataJSON = intent.getStringExtra("BREAING_NEWS_DATA");
            boolean needRefresh = true;
            // If the JSON matches the last applied breaking news, the UI is left unchanged; the
            // wait flag has still been set above.
            if (modelAdapter != null
                    && TextUtils.equals(((CurrentMasterModelAdapter) modelAdapter).getCurrentBreakingNewsJSON(), breakingNewsDataJSON)) {
                needRefresh = false;
            }

            LogFactory.get().i(CurrentPlayingPollingController.class, "receive breaking news metadata: needRefresh = " + needRefresh);

            if (needRefresh) {
                if (modelAdapter != null) {
                    ((CurrentMasterModelAdapter) modelAdapter).setCurrentBreakingNewsJSON(breakingNewsDataJSON);
                }
                // The casts assume the factory returns a BreakingNewsItemJsonParser for
                // BreakingNewsItem and that modelAdapter is a CurrentMasterModelAdapter.
                BreakingNewsItemJsonParser paresr = (BreakingNewsItemJsonParser) parserFactory.getParser(BreakingNewsItem.class);
                BreakingNewsItem breakingNewsData = paresr.parse(breakingNewsDataJSON);

                LogFactory.get().i(CurrentPlayingPollingController.class, "updated breaking news = " + breakingNewsData);

                CurrentMasterItem currentMasterItem = new CurrentMasterItem();
                currentMasterItem.setBreakingNews(true);
                currentMasterItem.setCellImageUrl(breakingNewsData.getImageUrl());
                currentMasterItem.setCellImageMd5(breakingNewsData.getImageMd5());
                for (int i = 0; i < breakingNewsData.getLines().size() && i < 4; i++) {
                    String text = (String) breakingNewsData.getLines().get(i);
                    switch (i) {
                        case 0:
                            currentMasterItem.setLine2(text);
                            break;
                        case 1:
                            currentMasterItem.setLine3(text);
                            break;
                    }
                }

                CurrentMaster currentMaster = new CurrentMaster();
                currentMaster.addCurrentMasterItem(currentMasterItem);

                // Saving the pre-news model only once means a chain of breaking-news updates still
                // restores the original.
                if (previousCurrentMaster == null) {
                    previousCurrentMaster = getModel();
                }
                setModel(currentMaster);

                // Nothing needs to run after the UI shows the breaking news.
                uiAdapter.updateUI(currentMaster, new Runnable() {

                    @Override
                    public void run() {
                    }
                });
            }

        } else if (intentType == CurrentMasterFactory.INTENT_BREAKING_NEWS_FINISH) {
            // The flag is cleared first, otherwise the loadContentAndUpdateUI call below would be
            // ignored.
            waitEndOfBreakingNews = false;
            if (previousCurrentMaster != null) {
                setModel(previousCurrentMaster);
                previousCurrentMaster = null;
            }
            LogFactory.get().i(CurrentPlayingPollingController.class, "breaking news finish.");
            // Marks the restored model for refresh; getModel must not return null here.
            getModel().setNeedRefresh(true);
            if (modelAdapter != null) {
                LogFactory.get().i(CurrentPlayingPollingController.class, "reseting metadata");
                // Clearing the stored breaking-news JSON lets the same news count as new if it
                // arrives again.
                modelAdapter.setMetadata(null);
                LogFactory.get().i(CurrentPlayingPollingController.class, "reseting breaking news json");
                ((CurrentMasterModelAdapter) modelAdapter).setCurrentBreakingNewsJSON(null);
            } else {
                LogFactory.get().i(CurrentPlayingPollingController.class, "modelAdapter = null");
            }
            // Reloads with loading case 2 through the override, which now passes the call to the
            // parent because the flag is false.
            loadContentAndUpdateUI(2);
        } else {
            // Any other intent type is only logged.
            LogFactory.get().i(CurrentPlayingPollingController.class, "Metadata receiver, receive message, type = " + intentType + " intent: " + intent);
        }

    }


}
