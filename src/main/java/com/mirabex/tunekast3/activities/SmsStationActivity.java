/*
 * Shares a station by text message once the SEND_SMS permission is settled. onCreate runs the
 * permission request, and its callback posts one of three actions to handlerWrapper: initialize
 * the form, finish, or offer the system app settings. initialize reads the recipient address and
 * station name from intent extras, wires the lazily created views, and focuses the text box with
 * the keyboard after a short delay. Typing updates a count against 240 and enables the send button
 * only for non-empty text. Sending strips any sms or tel prefix from the address, splits the text
 * and hands the parts to SmsManager.
 */
package com.mirabex.tunekast3.activities;

import android.Manifest;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.utils.DialogUtils;
import com.axhive.logging.LogFactory;
import com.axhive.utils.RunnableWithParams;
import com.axhive.utils.StringUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Lets the user share a station via an SMS text message.
 */
public class SmsStationActivity extends BaseAdActivity
{
    /**
     * Intent extra keys for the recipient address, which may carry an sms or tel prefix, and for
     * the station name shown in the title.
     */
    public static final String CONTENT_URL_PARAMETER = "contentUrl";
    public static final String STATION_NAME_PARAMETER = "stationName";
    /**
     * Action and extra name put on each per-part sent PendingIntent; the extra holds the total
     * number of parts.
     */
    public static final String SMS_SENT_ACTION = "sms_sent";
    public static String SMS_PARTS_COUNT = "sms_parts_count";

    /**
     * Recipient address from the intent extras; onTextSend overwrites it with the stripped form.
     */
    private String url;
    private LinearLayout textStationLayout;
    private ImageView imgTextClose;
    /**
     * Set by the first close tap, so later taps do not call finish again.
     */
    private boolean viewClosing;
    private EditText smsText;
    private TextView charsLeft;
    private Button sendText;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_station);

        // Saved after the first request; once it is true, permission is asked with showExplanation
        // 1 instead of 0.
        final boolean requested = preferences.getBoolean("SMS_PERMISSION_REQUESTED", false);

        final int showExplanation = requested ? 1 : 0;
        permission(showExplanation, Manifest.permission.SEND_SMS, getString(R.string.permission_sms_title), getString(R.string.permission_sms_message), new RunnableWithParams<Integer>()
        {
            @Override
            public void run()
            {
                // The flag is saved on the first callback whatever the result, so only the very
                // first request uses 0.
                if (!requested)
                {
                    preferences.edit().putBoolean("SMS_PERMISSION_REQUESTED", true).commit();
                }

                // 0: granted, 1: denied, 2: denied before, offer the settings screen
                switch (getParam())
                {
                    // A result outside 0 to 2 matches no case and leaves the form uninitialized.
                    case 0:
                        // Each outcome is posted through handlerWrapper rather than run inside the
                        // permission callback.
                        handlerWrapper.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                initialize();
                            }
                        });
                        break;
                    case 1:
                        handlerWrapper.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                finish();
                            }
                        });
                        break;
                    case 2:
                        handlerWrapper.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                DialogUtils.showOkCancelMessageBox(SmsStationActivity.this, getString(R.string.permission_sms_disabled_title),
                                    getString(R.string.permission_sms_disabled_message),
                                    getString(R.string.permission_disabled_ok),
                                    getString(R.string.permission_disabled_settings),
                                    false,
                                    new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            finish();
                                        }
                                    },
                                    new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            // Opens the system list of installed applications in a
                                            // new task and then closes this screen.
                                            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            startActivity(intent);
                                            finish();
                                        }
                                    },
                                    handlerWrapper).show();
                            }
                        });
                        break;
                }
            }
        });
    }

    private void initialize()
    {
        url = getIntent().getStringExtra(CONTENT_URL_PARAMETER);

        // The station name fills the title's format string as its argument.
        String stationName = getIntent().getStringExtra(STATION_NAME_PARAMETER);
        ((TextView)findViewById(R.id.title)).setText(getString(R.string.sms_station_title, stationName));

        // Called for their side effect: the first call finds each view and attaches its click
        // listener.
        getTxtClose();
        getSendTextStation();
        viewClosing = false;
        // The counter starts at the full 240 because the box is still empty.
        getCharsLeft().setText(String.format(getString(R.string.sms_characters), 240));

        // Focus and the soft keyboard are requested 500 ms later, not straight away.
        handlerWrapper.postDelayed(new Runnable()
        {
            public void run()
            {
                getSmsText().requestFocus();
                toggleKbd(true);
            }
        }, 500);

        // Send starts disabled; the text watcher enables it once any text is entered.
        getSendTextStation().setEnabled(false);
    }

    /**
     * Looks up the text_station layout on the first call and returns the cached view after that.
     */
    private View getTextStationLayout()
    {
        if (null == textStationLayout)
        {
            textStationLayout = (LinearLayout)findViewById(R.id.text_station);
        }

        return textStationLayout;
    }

    private ImageView getTxtClose()
    {
        if (null == imgTextClose)
        {
            imgTextClose = (ImageView)findViewById(R.id.closeText);

            imgTextClose.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View arg0)
                {
                    // Only the first tap finishes the activity; later taps see viewClosing already
                    // set and do nothing.
                    if (!viewClosing)
                    {
                        viewClosing = true;

                        finish();
                    }
                }
            });
        }

        return imgTextClose;
    }

    /**
     * Showing targets the text box; hiding uses the text box's window token.
     */
    private void toggleKbd(boolean show)
    {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        if (show)
        {
            imm.showSoftInput(getSmsText(), 0);
        }
        else
        {
            imm.hideSoftInputFromWindow(getSmsText().getWindowToken(), 0);
        }
    }

    private void onTextSend()
    {
        // Empty text shows a notice whose OK button only closes the dialog; nothing is sent.
        if (StringUtils.isEmpty(getSmsText().getText().toString()))
        {
            new AlertDialog.Builder(this)
                .setMessage(R.string.sms_message_text_required)
                .setCancelable(true)
                .setPositiveButton(getString(R.string.sms_ok_button), new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {

                    }
                })
                .create().show();
        }
        else
        {
            // Logs the send time, then the message text.
            LogFactory.get().i(SmsStationActivity.class, new Date().toString());
            LogFactory.get().i(SmsStationActivity.class, getSmsText().getText().toString());

            // Prefixes are stripped in this order, each at most once, with a trim around each
            // step: "sms:", "sms", "tel:", "tel". The colon forms are checked first, so "sms:
            // 12345" becomes "12345" rather than ": 12345". "tel:+15550100" passes the first two
            // checks and ends as "+15550100".
            url = url.trim();
            if (url.startsWith("sms:"))
                url = url.substring(4);
            url = url.trim();
            if (url.startsWith("sms"))
                url = url.substring(3);
            url = url.trim();
            if (url.startsWith("tel:"))
                url = url.substring(4);
            url = url.trim();
            if (url.startsWith("tel"))
                url = url.substring(3);
            url = url.trim();

            SmsManager smsManager = SmsManager.getDefault();

            // divideMessage splits text too long for one message into several parts; a short text
            // gives a single part.
            ArrayList<String> messageParts = smsManager.divideMessage(getSmsText().getText().toString());
            ArrayList<PendingIntent> sentIntents = new ArrayList<PendingIntent>();

            // One sent PendingIntent per part, each carrying SMS_SENT_ACTION and the part count,
            // such as 3 for a three-part message.
            for (int i = 0; i < messageParts.size(); i++)
            {
                // Intent for per-part "sent" feedback
                Intent sentIntent = new Intent(SMS_SENT_ACTION);
                sentIntent.putExtra(SMS_PARTS_COUNT, messageParts.size());
                PendingIntent pi = PendingIntent.getBroadcast(this, 0, sentIntent, PendingIntent.FLAG_IMMUTABLE);
                sentIntents.add(pi);
            }

            // The null service-center argument selects the default one, and the null delivery list
            // requests no delivery reports.
            smsManager.sendMultipartTextMessage(url, null, messageParts, sentIntents, null);

            // The share is reported to omnitureHelper only after the send call, and then the
            // screen closes.
            omnitureHelper.onShared(this);
            finish();
        }
    }

    /**
     * Finds the send button on the first call and attaches onTextSend once; later calls return the
     * cached button.
     */
    private Button getSendTextStation()
    {
        if (null == sendText)
        {
            sendText = (Button)findViewById(R.id.sms_send);
            sendText.setOnClickListener(new View.OnClickListener()
            {
                public void onClick(View arg0)
                {
                    onTextSend();
                }
            });
        }
        return sendText;
    }

    /**
     * Finds the text box on the first call and attaches the watcher once, so repeated calls do not
     * add more watchers.
     */
    private EditText getSmsText()
    {
        if (null == smsText)
        {
            smsText = (EditText)findViewById(R.id.sms_text);
            smsText.addTextChangedListener(new TextWatcher()
            {
                public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
                {
                }

                public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3)
                {
                }

                public void afterTextChanged(final Editable input)
                {
                    // left holds the current length; the label shows 240 minus it, so 25
                    // characters display 215.
                    final int left = input.length();

                    // The label update is posted to handlerWrapper instead of being set inside the
                    // watcher.
                    handlerWrapper.post(new Runnable()
                    {
                        public void run()
                        {
                            getCharsLeft().setText(String.format(getString(R.string.sms_characters), 240 - left));
                        }
                    });

                    // The send button is enabled exactly when the text is non-empty, so clearing
                    // the box disables it again.
                    if (StringUtils.isEmpty(input.toString()))
                    {
                        getSendTextStation().setEnabled(false);
                    }
                    else
                    {
                        getSendTextStation().setEnabled(true);
                    }
                }
            });
        }

        return smsText;
    }

    /**
     * Finds the counter label on the first call and returns the cached view after that.
     */
    private TextView getCharsLeft()
    {
        if (null == charsLeft)
            charsLeft = (TextView)findViewById(R.id.chars_left);

        return charsLeft;
    }

    /**
     * Nothing is loaded, saved or restored for this screen.
     */
    @Override
    protected void onLoad()
    {
    }

    @Override
    protected void onSave()
    {
    }

    @Override
    protected void onRestore()
    {
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Starts the inherited auto-close timer each time the screen returns to the foreground.
        autoCloseController.startTimer();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Every key and touch event calls reset before normal dispatch, so any interaction reaches
        // the auto-close controller.
        autoCloseController.reset();
        return super.dispatchKeyEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        autoCloseController.reset();
        return super.dispatchTouchEvent(ev);
    }
}
