/*
 * Writes one log line per audio playback event that arrives through numbered test points. Each
 * line shows the time elapsed since the previous event, the previous event's text and the new
 * event's text. executeTest maps each point id to a message, pulling stopping or error contexts
 * and positions out of data. update formats the transition, then stores the current time and
 * message for the next call.
 */
package com.mirabex.tunekast3.test.tests;

import com.mirabex.tunekast3.broadcastfilters.MediaServiceFilter;
import com.mirabex.tunekast3.controllers.AudioServiceController;
import com.mirabex.tunekast3.modules.TestingHelper;
import com.mirabex.tunekast3.test.utils.SimpleTester;
import com.axhive.logging.LogFactory;

import java.util.Calendar;

public class AudioServiceControllerLoggerTest extends SimpleTester {

    public AudioServiceControllerLoggerTest(TestingHelper testingHelper) {
        super(testingHelper);
        // Field initialisers run before this line, so the timestamp set here is the one the first
        // update measures from.
        lastActionTime =  Calendar.getInstance().getTimeInMillis();
    }


    private long lastActionTime = Calendar.getInstance().getTimeInMillis();
    private String lastMessage = "";

    @Override
    public String getName() {
        return "AudioServiceController events logger";
    }


    private void update(String message)
    {
        // Locking on the instance keeps the read and the rewrite of lastActionTime and lastMessage
        // together when events arrive from several threads.
        synchronized (this)
        {
            long currentTime = Calendar.getInstance().getTimeInMillis();
            long delta = currentTime - lastActionTime;

            // The delta is shown as minutes:seconds and milliseconds are dropped. For example,
            // 125500 ms gives 125 s, which prints as "2:05".
            String text = String.format("%d:%03d",
                    delta/1000/60,
                    (delta/1000) % 60);

            LogFactory.get().i(AudioServiceControllerLoggerTest.class, "("+text+") : "+lastMessage+" -> "+ message);

            lastActionTime = currentTime;
            lastMessage = message;
        }
    }


    /**
     * Formats a position in milliseconds the same way. For example, 61000 gives "1:01" and 3599999
     * gives "59:59".
     */
    public static String positionToTime(long pos)
    {
        String toReturn = String.format("%d:%02d",
                pos/1000/60,
                (pos/1000) % 60);
        return toReturn;
    }


    @Override
    public void executeTest(int pointId, Object... data) {
        switch (pointId) {

            case 6110:
                update("Start Native");
                break;

            case 6111:
                // data[0] is not read. data[1] holds the stopping context and data[2] the
                // position, which must be a boxed Integer here and is widened to long.
                int context = (Integer) data[1];
                long pos = (Integer) data[2];
                update("Stop Native by "+ MediaServiceFilter.stoppingContextToText(context) +" at "+ positionToTime(pos));
                break;
            case 6112:
                int pauseContext = (int) data[1];
                // Here data[2] must be a boxed Long, because casting an Object to long unboxes
                // through Long.
                long pausePos = (long) data[2];
                update("Pause Native by "+ MediaServiceFilter.stoppingContextToText(pauseContext) +" at "+ positionToTime(pausePos));
                break;
            case 6113:
                update("Resume Native");
                break;
            case 6114:
                update("Start Radio");
                break;
            case 6115:
                int stopContext = (int) data[1];
                update("Stop Radio by "+ MediaServiceFilter.stoppingContextToText(stopContext));
                break;
            case 6116:
                int reconnectContext = (int) data[1];
                update("Stream Reconnected "+ AudioServiceController.contextToStr(reconnectContext));
                break;
            case 6117:
                int errorContext = (int) data[1];
                update("Error - "+ AudioServiceController.contextToStr(errorContext));
                break;
            case 6118:
                // data[1] is the attempt count and data[2] the context, the reverse of the slots
                // used for contexts in the cases above.
                int attempts = (int) data[1];
                int errorHandlContext = (int) data[2];
                update("Need Restart - "+ AudioServiceController.contextToStr(errorHandlContext)+ " after " + attempts);

                break;
            case 6119:
                update("Start Video");
                break;
            case 6120:
                update("Stop Video");
                break;
        }
    }
}
