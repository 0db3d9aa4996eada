/*
 * Fetches a preroll audio description from the URL given by the audio service controller and
 * reports the outcome by posting a runnable to the caller's HandlerWrapper. A static counter tags
 * each request, and the HTTP callbacks act only while their tag still equals the counter. A newer
 * request or a call to incrementRequestCounter therefore silently drops the responses to earlier
 * ones. An empty URL is reported as a failure at once, without a network call.
 */
package com.mirabex.tunekast3.utils.ads;

import android.content.Context;
import android.text.TextUtils;

import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.models.PrerollAudio;
import com.mirabex.tunekast3.modules.TestingHelper;
import com.mirabex.tunekast3.utils.MirabexHttpUtils;
import com.mirabex.tunekast3.utils.DataCallback;
import com.mirabex.tunekast3.utils.HandlerWrapper;
import com.axhive.utils.RunnableWithParams;
import com.google.inject.Inject;

import java.net.SocketTimeoutException;

public class PrerollAudioHelper {

    /**
     * Id of the latest issued request; a callback whose captured id differs from this value posts
     * nothing.
     */
    private static int requestId = 0;


    @Inject
    private AudioServiceController audioServiceController;

    @Inject
    private MirabexHttpUtils mirabexHttpUtils;

    @SuppressWarnings("unused")
    @Inject
    private TestingHelper testingHelper;

    private AdLoggerHelper logger = new AdLoggerHelper(PrerollAudioHelper.class);


    private synchronized int getNextRequestId(){
        requestId++;
        return requestId;
    }

    private synchronized int getCurrentRequestId(){
        return requestId;
    }

    /**
     * Invalidates any request still in flight: its callback will see a different current id and
     * neither runnable is posted.
     */
    public synchronized void incrementRequestCounter(){
        requestId++;
    }


    public void requestPrerollAudio(Context context, final HandlerWrapper handlerWrapper, final Runnable onFailToReceive, final RunnableWithParams<PrerollAudio> onReceived){

        final String url = audioServiceController.getPrerollAudioUrl();
        if(TextUtils.isEmpty(url)){
            logger.e("Fail to request preroll audio: url is empty");
            handlerWrapper.post(onFailToReceive);
            return;
        }


        // Captured by the callbacks below. For example, if this is request 3 and another request
        // or incrementRequestCounter moves the counter to 4 before the response arrives, neither
        // onReceived nor onFailToReceive runs for request 3.
        final int rId = getNextRequestId();

        mirabexHttpUtils.getPrerollAudio(url, handlerWrapper, new DataCallback<PrerollAudio>() {
            @Override
            public void onTimeout(SocketTimeoutException e) {
                if(rId == getCurrentRequestId()) {
                    logger.e("Fail to request preroll audio: Timeout", e);
                    handlerWrapper.post(onFailToReceive);
                }
            }

            @Override
            public void onReady(PrerollAudio data) {
                if(rId == getCurrentRequestId()) {
                    // A response that succeeds but carries no data is reported the same way as a
                    // timeout or an error.
                    if (data == null) {
                        logger.e("Fail to request preroll audio: Reeived data is null");
                        handlerWrapper.post(onFailToReceive);
                    } else {
                        // The result reaches the receiver as the runnable's parameter, set just
                        // before it is posted.
                        onReceived.setParam(data);
                        handlerWrapper.post(onReceived);
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                if(rId == getCurrentRequestId()) {
                    logger.e("Fail to request preroll audio: Error", e);
                    handlerWrapper.post(onFailToReceive);
                }
            }
        });
    }



}
