/*
 * Shows the current programme's title and subtitle on the main player, switches to a buffering
 * percentage while loading, and manages one stream error dialog. setupView binds the text views
 * and registers a listener with the RadioPlayer's current-playing manager, so the controller must
 * be a RadioPlayer. That listener and onMessage only update fields and then post
 * updateTitleRunnable to the handler, so the text is changed only inside updateTitle. The flags
 * isPlayOrStop and isBuffering decide whether the stored lines or the percentage are shown.
 */
package com.mirabex.tunekast3.ui.controls;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mirabex.media.MediaPlayerService;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.models.CurrentMaster;
import com.mirabex.tunekast3.models.CurrentMasterItem;
import com.mirabex.tunekast3.ui.RadioPlayer;
import com.mirabex.tunekast3.ui.UiControl;
import com.mirabex.tunekast3.ui.UiController;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;
import com.axhive.logging.LogFactory;
import com.axhive.utils.RunnableWithParams;

import java.util.HashMap;

public class MainPlayerCurrentText extends UiControl {
	private ViewGroup textLayoout;
	private TextView titleTextView;
	private TextView subtitleTextView;
	private String currentTitle = "";
	private String currentSubtitle = "";
	private int bufferingPercent = 0;
	private boolean isBuffering = false;
	private boolean isPlayOrStop = false;

	public MainPlayerCurrentText(UiController player, int id) {
		super(player, id);
	}

	@Override
	public void setupView(UiCalculations uiCalculations, View parentView) {
		super.setupView(uiCalculations, parentView);

		textLayoout = (ViewGroup) parentView.findViewById(R.id.player_text_layout);
		titleTextView = (TextView) textLayoout.findViewById(R.id.player_title_text_view);
		subtitleTextView = (TextView) textLayoout.findViewById(R.id.player_subtitle_text_view);

		uiCalculations.setup(R.id.player_text_layout, textLayoout);
		uiCalculations.setup(R.id.player_title_text_view, titleTextView);
		uiCalculations.setup(R.id.player_subtitle_text_view, subtitleTextView);
		
		((RadioPlayer)player).getCurrentPlayingManager().registerListener(currentMasterListener);
	}
	
	/**
	 * Only the first item is read, and the update is ignored when the master is null or empty. If
	 * both line2 and line3 are empty, the previous text stays; if only one has content, the other
	 * is stored as it is, which may be empty.
	 */
	private RunnableWithParams<CurrentMaster> currentMasterListener = new RunnableWithParams<CurrentMaster>() {
		@Override
		public void run() {
			if (getParam() != null && getParam().getSize() > 0) {
				CurrentMasterItem item = getParam().getCurrentMasterItem(0);
				if (!TextUtils.isEmpty(item.getLine2()) || !TextUtils.isEmpty(item.getLine3())) {
					currentTitle = item.getLine2();
					currentSubtitle = item.getLine3();
					((RadioPlayer)player).getHandler().post(updateTitleRunnable);
				}
			}
		}
	};
	
	private Runnable updateTitleRunnable = new Runnable() {
		@Override
		public void run() {
			updateTitle();
		}
	};
	
	private void updateTitle() {
		// The stored lines win after a play or stop action, or whenever buffering is off.
		// Otherwise the percentage shows: 130 is clamped to and stored as 100 and shows "100%",
		// while a negative value such as -1 shows "0%".
		if (isPlayOrStop || !isBuffering) {
			setText(currentTitle, currentSubtitle);
		} else {
			if (bufferingPercent >= 0) {
				if (bufferingPercent > 100) {
					bufferingPercent = 100;
				}
				setText(bufferingPercent + "%", "");
			} else {
				setText("0%", "");
			}
		}
	}

	@Override
	public void onMessage(int category, int action, Bundle data) {
		super.onMessage(category, action, data);
		switch (action) {
			case 10:
				player.getHandler().post(hideErrorRunnable);
				isPlayOrStop = true;
				isBuffering = false;
				player.getHandler().post(updateTitleRunnable);
				break;
			case 30:
				isPlayOrStop = true;
				isBuffering = false;
				player.getHandler().post(updateTitleRunnable);
				break;
			case 50:
				isPlayOrStop = false;
				isBuffering = true;
				// -1 marks buffering with no progress yet, so updateTitle shows 0% until action 40
				// brings a value.
				bufferingPercent = -1;
				player.getHandler().post(updateTitleRunnable);
				break;
			case 40:
				// data must not be null here. For example, 60 shows "60%" only if no play or stop
				// action arrived after the last 50, while 100 or more clears isBuffering and
				// brings the stored lines back.
				bufferingPercent = data.getInt(MediaPlayerService.BUFFER_PERCENT);
				if (bufferingPercent >= 100) {
					isBuffering = false;
				} else {
					isBuffering = true;
				}
				player.getHandler().post(updateTitleRunnable);
				break;
			case 100:
				player.getHandler().post(showErrorRunnable);
				break;
			case 300:
				player.getHandler().post(hideErrorRunnable);
				break;
			case 301:
				player.getHandler().post(hideErrorRunnable);
				break;
		}
	}

	/**
	 * Null whenever no error dialog is open, so a later error can create a new one.
	 */
	private AlertDialog errorDialog;

	private Runnable showErrorRunnable = new Runnable() {
		@Override
		public void run() {
			synchronized (this) {
				// At most one dialog is shown; a further error while it is open is only logged.
				if (errorDialog == null) {
					errorDialog = new AlertDialog.Builder(player.getView().getContext()).setTitle(R.string.stream_error_title).setMessage(R.string.stream_error_message)
							.setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									player.getHandler().post(hideErrorRunnable);
								}
							}).create();
					errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
						@Override
						public void onDismiss(DialogInterface dialog) {
							synchronized (MainPlayerCurrentText.this) {
								errorDialog = null;
							}
						}
					});
					errorDialog.show();
				} else {
					LogFactory.get().e(MainPlayerCurrentText.class, "Need to show Stream connection error, but looks like dialog already on screen");
				}
			}
		}
	};

	private Runnable hideErrorRunnable = new Runnable() {
		@Override
		public void run() {
			synchronized (this) {
				// Dismissing also triggers the dismiss listener, which sets the field to null
				// again. The null check means repeated hide actions (10, 300, 301) do nothing.
				if (errorDialog != null) {
					errorDialog.dismiss();
					errorDialog = null;
				}
			}
		}
	};

	public void setTitle(String title) {
		titleTextView.setText(title);
	}

	public void setSubtitle(String subtitle) {
		subtitleTextView.setText(subtitle);
	}

	public void setText(String title, String subtitle) {
		setTitle(title);
		setSubtitle(subtitle);
	}

	@Override
	public HashMap<String, View> listUsedViews() {
		HashMap<String, View> views = new HashMap<String, View>();
		views.put("Root layout", textLayoout);
		views.put("Title text", titleTextView);
		views.put("Subtitle text", subtitleTextView);
		return views;
	}

	@Override
	public String getName() {
		return "Current playing Text";
	}
}
