/*
 * Builds the settings screen: onCreate wires a back button and then runs six setup steps, each of
 * which either hides a section or attaches listeners to its views. The buffer radio buttons store
 * a mode index of 0, 1 or 2 in the inherited preferences. They also write three numbers, read from
 * parallel string-array resources at that index, into the default shared preferences. The sections
 * for nielsenHelper, freckleHelper, oneAudienceHelper and logging appear only when their helper or
 * flags allow it. The inherited autoCloseController gets startTimer on resume and reset on each
 * key or touch dispatch, and is paused while a log upload runs.
 */
package com.mirabex.tunekast3.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.modules.FreckleHelper;
import com.mirabex.tunekast3.modules.NielsenHelper;
import com.mirabex.tunekast3.modules.OneAudienceHelper;
import com.mirabex.tunekast3.modules.TestingHelper;
import com.mirabex.tunekast3.parsers.UploadAudioResultParser;
import com.mirabex.tunekast3.utils.MirabexAppUtils;
import com.mirabex.tunekast3.utils.DialogUtils;
import com.axhive.logging.LogFactory;
import com.axhive.logging.ToFileLoggerNoEncrypt;
import com.axhive.utils.RunnableWithParams;
import com.axhive.utils.TesterServiceAccessor;
import com.google.inject.Inject;

import java.io.File;
import java.util.List;

public class SettingsActivity extends BaseActivity
{
    @Inject private NielsenHelper nielsenHelper;
    @Inject private FreckleHelper freckleHelper;
    @Inject private OneAudienceHelper oneAudienceHelper;
    /**
     * Kept as fields so the shared click listener can compare the clicked view against each button
     * and clear all three; they are assigned in setupAudio before any button can be tapped.
     */
    private RadioButton radioButtonSmallBuffer;
    private RadioButton radioButtonNormalBuffer;
    private RadioButton radioButtonLargeBuffer;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        ((TextView)findViewById(R.id.header_title_textview)).setText(R.string.settings_screen_title);

        // Closing saves nothing here, because each control writes its own value when it changes.
        View backButton = findViewById(R.id.header_back_button);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                SettingsActivity.this.finish();
            }
        });

        // Every setup step needs the layout set above, since each one looks up its views with
        // findViewById.
        setupAudio();
        setupAutoPlay();
        setupNielsen();
        setupFreckle();
        setupOneAudience();
        setupLogging();
    }

    private void setupAudio()
    {
        // One listener serves all three buttons; it unchecks every button and then checks the
        // clicked one, so the code itself keeps exactly one checked.
        View.OnClickListener listener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                radioButtonSmallBuffer.setChecked(false);
                radioButtonNormalBuffer.setChecked(false);
                radioButtonLargeBuffer.setChecked(false);

                int size, startValue, downloadValue;

                // The clicked view selects the array index: small uses 0, large uses 2, and
                // anything else, including the normal button, uses 1. The same index is stored as
                // the mode so the choice is restored on the next visit.
                if (v == radioButtonSmallBuffer)
                {
                    // The three arrays hold integers as strings at matching positions, so one
                    // index yields a consistent set; for the large choice, entry 2 of each array
                    // is read.
                    size = getArrayValue(R.array.total_buffer_size_values, 0);
                    startValue = getArrayValue(R.array.buffer_start_play_values, 0);
                    downloadValue = getArrayValue(R.array.buffer_resume_download_values, 0);

                    radioButtonSmallBuffer.setChecked(true);
                    // commit writes synchronously, so the mode is stored before setAudioSettings
                    // writes the derived values.
                    preferences.edit().putInt(getString(R.string.pref_buffer_size_mode), 0).commit();
                }
                else if (v == radioButtonLargeBuffer)
                {
                    size = getArrayValue(R.array.total_buffer_size_values, 2);
                    startValue = getArrayValue(R.array.buffer_start_play_values, 2);
                    downloadValue = getArrayValue(R.array.buffer_resume_download_values, 2);

                    radioButtonLargeBuffer.setChecked(true);
                    preferences.edit().putInt(getString(R.string.pref_buffer_size_mode), 2).commit();
                }
                else
                {
                    size = getArrayValue(R.array.total_buffer_size_values, 1);
                    startValue = getArrayValue(R.array.buffer_start_play_values, 1);
                    downloadValue = getArrayValue(R.array.buffer_resume_download_values, 1);

                    radioButtonNormalBuffer.setChecked(true);
                    preferences.edit().putInt(getString(R.string.pref_buffer_size_mode), 1).commit();
                }

                // The mode index and the three values go to different preference objects: the
                // index to the inherited preferences, the values to the default shared
                // preferences.
                setAudioSettings(size, startValue, downloadValue);
            }
        };

        // The listener is created first but only runs on clicks, so assigning the fields here is
        // early enough.
        radioButtonSmallBuffer = (RadioButton)findViewById(R.id.radioButton1);
        radioButtonNormalBuffer = (RadioButton)findViewById(R.id.radioButton2);
        radioButtonLargeBuffer = (RadioButton)findViewById(R.id.radioButton3);
        radioButtonSmallBuffer.setOnClickListener(listener);
        radioButtonNormalBuffer.setOnClickListener(listener);
        radioButtonLargeBuffer.setOnClickListener(listener);

        // A missing mode defaults to 1, and any stored value other than 0 or 2 (say 5) also checks
        // the normal button. Restoring the check only updates the buttons and does not rewrite the
        // buffer values.
        int value = preferences.getInt(getString(R.string.pref_buffer_size_mode), 1);
        radioButtonSmallBuffer.setChecked(false);
        radioButtonNormalBuffer.setChecked(false);
        radioButtonLargeBuffer.setChecked(false);
        if (value == 0)
            radioButtonSmallBuffer.setChecked(true);
        else if (value == 2)
            radioButtonLargeBuffer.setChecked(true);
        else
            radioButtonNormalBuffer.setChecked(true);
    }

    private void setupAutoPlay()
    {
        // The row stays visible only when this flag was stored as true; with no stored value it is
        // hidden.
        boolean support = preferences.getBoolean("SUPPORT_AUTO_PLAY_PODCASTS", false);
        if (!support)
        {
            findViewById(R.id.settings_auto_play_layout).setVisibility(View.GONE);
        }
    }

    private void setupNielsen()
    {
        // The section needs both a valid nielsenHelper and a non-empty opt-out URL;
        // showNielsenOptOut reads the URL again at click time.
        String optOutUrl = nielsenHelper.getOupOutUrl();
        if (!nielsenHelper.isValid() || TextUtils.isEmpty(optOutUrl))
        {
            findViewById(R.id.settings_nielsen_layout).setVisibility(View.GONE);
        }
        else
        {
            findViewById(R.id.settings_nielsen_button).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    showNielsenOptOut();
                }
            });

        }
    }

    private void setupFreckle()
    {
        if (!freckleHelper.hasModule())
        {
            findViewById(R.id.settings_freckle_layout).setVisibility(View.GONE);
        }
        else
        {
            findViewById(R.id.settings_freckle_button).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // createOptOutDialog may return null; in that case a plain cancelable message
                    // with a single OK button is shown instead.
                    AlertDialog builder = freckleHelper.createOptOutDialog(SettingsActivity.this);
                    if (builder != null)
                    {
                        builder.show();
                    }
                    else
                    {
                        new android.app.AlertDialog.Builder(SettingsActivity.this)
                            .setMessage(getString(R.string.freckle_no_opt_out_dialog))
                            .setCancelable(true)
                            .setPositiveButton(R.string.sms_ok_button, new DialogInterface.OnClickListener()
                            {
                                public void onClick(DialogInterface dialog, int id)
                                {
                                    dialog.cancel();
                                }
                            })
                            .show();
                    }
                }
            });
        }
    }

    /**
     * Makes the whole row act as the toggle: a tap on the layout flips the check box and passes
     * the new state to listener. A null startValue leaves the box in whatever state the layout
     * gives it.
     */
    private void setupCheckBoxLayout(int checkBoxId, int checkBoxLayoutId, int checkBoxTextId, Boolean startValue, final CheckBoxLayoutClickListenerInterface listener)
    {
        final CheckBox checkBox = (CheckBox)findViewById(checkBoxId);
        if (startValue != null)
            checkBox.setChecked(startValue);

        View layout = findViewById(checkBoxLayoutId);
        layout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The new state is derived from the current one, so two quick taps report true and
                // then false, or the reverse.
                boolean checked = !checkBox.isChecked();
                checkBox.setChecked(checked);

                listener.onCheck(checked);
            }
        });
    }

    private void setupOneAudience()
    {
        // A null result hides the section; true or false becomes the starting check state, and
        // each tap passes the new state to setOupOut.
        Boolean isOptOut = oneAudienceHelper.isOptOut();
        if (isOptOut == null)
        {
            findViewById(R.id.settings_one_audience_layout).setVisibility(View.GONE);
        }
        else
        {
            setupCheckBoxLayout(R.id.settings_one_audience_check_box, R.id.settings_one_audience_check_box_layout, R.id.settings_one_audience_check_box_text, isOptOut, new CheckBoxLayoutClickListenerInterface()
            {
                @Override
                public void onCheck(boolean checked)
                {
                    oneAudienceHelper.setOupOut(checked);
                }
            });
        }
    }

    private void setupLogging()
    {
        // The debug section is hidden only when both the testing feature and remote debugging are
        // off; either one alone shows it.
        boolean inCollectLogsEnabled = testingHelper.isEnabled(TestingHelper.FEATURE_CONFIGURE_LOGS);
        boolean remoteAppDebugEnabled = TesterServiceAccessor.get().isDebugEnabled();

        if (!inCollectLogsEnabled && !remoteAppDebugEnabled)
        {
            findViewById(R.id.settings_debug_layout).setVisibility(View.GONE);
        }
        else
        {
            // One helper instance supplies the starting check state and is then used by the
            // callback to switch the SAVE_TO_FILE_NO_ENCRYPT logger on or off.
            final LogFactory.ConfigurationHelper logHelper = new LogFactory.ConfigurationHelper();

            setupCheckBoxLayout(R.id.settings_debug_save_logs, R.id.settings_debug_save_logs_layout, R.id.settings_debug_save_logs_text, logHelper.isLoggerEnabled(LogFactory.LogNames.SAVE_TO_FILE_NO_ENCRYPT), new CheckBoxLayoutClickListenerInterface()
            {
                @Override
                public void onCheck(boolean checked)
                {
                    logHelper.changeLoggerState(LogFactory.LogNames.SAVE_TO_FILE_NO_ENCRYPT, checked);
                }
            });

            View buttonSendLogs = findViewById(R.id.settings_debug_send_logs);
            buttonSendLogs.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    final ProgressDialog waitDialog = new ProgressDialog(SettingsActivity.this);
                    waitDialog.setTitle(getString(R.string.settings_send_wait_title));
                    waitDialog.setMessage(getString(R.string.settings_send_wait_message));
                    waitDialog.setCancelable(true);
                    waitDialog.show();

                    // The timer is cancelled for the duration of the upload; the result callback
                    // and the failure callback each dismiss the wait dialog and restart it.
                    autoCloseController.cancelTimer();
                    // Uploads to the station profile's app log URL with the label "user"; the
                    // first runnable receives the parsed UploadAudioResult and the second runs on
                    // failure.
                    mirabexHttpUtils.uploadLogs(handlerWrapper, dataManager.getStationProfile().getAppLogUrl(), "user",
                            new RunnableWithParams<UploadAudioResultParser.UploadAudioResult>()
                            {
                                @Override
                                public void run()
                                {
                                    String message;
                                    // On success, an empty reference number selects the message
                                    // without a reference; otherwise the reference is inserted
                                    // into the format string with String.format.
                                    if (getParam().isSuccess())
                                    {
                                        String id = getParam().getRefNumber();
                                        if (TextUtils.isEmpty(id))
                                        {
                                            message = getString(R.string.settings_send_log_success_without_ref);
                                        }
                                        else
                                        {
                                            String format = getString(R.string.settings_send_log_success_with_ref);
                                            message = String.format(format, id);
                                        }
                                    }
                                    else
                                    {
                                        message = getString(R.string.settings_send_log_fail);
                                    }

                                    waitDialog.dismiss();
                                    DialogUtils.showMessageBox(SettingsActivity.this, message);
                                    autoCloseController.startTimer();
                                }
                            },
                            new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    // This path shows the same failure text as an unsuccessful
                                    // parsed result.
                                    waitDialog.dismiss();
                                    DialogUtils.showMessageBox(SettingsActivity.this, getString(R.string.settings_send_log_fail));
                                    autoCloseController.startTimer();
                                }
                            });
                }
            });

            View buttonClearLogs = findViewById(R.id.settings_debug_clear_logs);
            buttonClearLogs.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Deletes every file the unencrypted file logger lists. The cast requires the
                    // logger registered under that name to be a ToFileLoggerNoEncrypt. The boolean
                    // returned by delete is not read, and no message is shown afterwards.
                    ToFileLoggerNoEncrypt fileLogger = (ToFileLoggerNoEncrypt)LogFactory.getBy(LogFactory.LogNames.SAVE_TO_FILE_NO_ENCRYPT);
                    List<File> files = fileLogger.listLogFiles();
                    for (File file : files)
                    {
                        file.delete();
                    }
                }
            });
        }
    }

    /**
     * Nothing is loaded, saved or restored here; every setting goes to preferences as soon as its
     * control changes.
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

    /**
     * Callback for setupCheckBoxLayout; it receives the check state after the tap.
     */
    private interface CheckBoxLayoutClickListenerInterface
    {
        public void onCheck(boolean checked);
    }

    /**
     * Reads the string array with the given id and parses the entry at index as an int. An index
     * past the end throws ArrayIndexOutOfBoundsException, and a non-numeric entry throws
     * NumberFormatException.
     */
    private int getArrayValue(int id, int index)
    {
        String[] array = getResources().getStringArray(id);
        String value = array[index];
        return Integer.parseInt(value);
    }

    /**
     * Each value is stored as its decimal string rather than as an int, so a size of 4096 is saved
     * as "4096"; all three are written in one commit.
     */
    private void setAudioSettings(int totalBufferSize, int bufferStartPlay, int resumeDownloadPeriod)
    {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        prefs.edit()
            .putString(getString(R.string.pref_total_buffer_size), Integer.toString(totalBufferSize))
            .putString(getString(R.string.pref_start_buff), Integer.toString(bufferStartPlay))
            .putString(getString(R.string.pref_buffer_resume_download), Integer.toString(resumeDownloadPeriod))
            .commit();
    }

    /**
     * An empty URL gets a cancelable message. Otherwise the intent carries the URL as content_url
     * and a title as content_title, targets NielsenSetupActivity in this package, and is passed to
     * MirabexAppUtils.openActivity.
     */
    private void showNielsenOptOut()
    {
        String url = nielsenHelper.getOupOutUrl();
        if (TextUtils.isEmpty(url))
        {
            new android.app.AlertDialog.Builder(this)
                .setMessage(getString(R.string.nielsen_no_opt_out_url))
                .setCancelable(true)
                .setPositiveButton(R.string.sms_ok_button, new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        dialog.cancel();
                    }
                }).show();
        }
        else
        {
            Intent intent = new Intent();
            intent.putExtra("content_url", url);
            intent.putExtra("content_title", getString(R.string.nielsen_no_opt_out_title));
            intent.setClass(this, NielsenSetupActivity.class);
            intent.setPackage(this.getPackageName());

            MirabexAppUtils.openActivity(this, NielsenSetupActivity.class, intent);
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Starts the inherited auto-close timer each time the screen comes back to the foreground.
        autoCloseController.startTimer();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Every key and touch event calls reset before normal dispatch, so any interaction reaches
        // the auto-close controller; the event itself is still delivered as usual.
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
