/*
 * Pre-fills an editable tweet with the text passed under ShareController.TRACK_NAME_PARAMETER and
 * keeps a live count of characters left against MAX_TWEET_LENGTH. On send it opens the Twitter
 * intent URL with the text appended, then closes. Every edit goes through the text watcher to
 * updateCharsLeft, which also decides whether sending is allowed.
 */
package com.mirabex.tunekast3.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.ui.ShareController;

import roboguice.inject.InjectView;

/**
 * Composes the tweet that the share menu built (extra ShareController.TRACK_NAME_PARAMETER) and
 * hands it to Twitter's tweet page.
 */
public class TwitterActivity extends BaseActivity {

	public static final int MAX_TWEET_LENGTH = 140;
	public static final String TWEET_URL = "https://twitter.com/intent/tweet?text=";

	@InjectView(R.id.header_title_textview)
	private TextView titleTextView;
	@InjectView(R.id.header_back_button)
	private View backButton;
	@InjectView(R.id.twitter_text)
	private EditText tweetText;
	@InjectView(R.id.twitter_chars_left)
	private TextView charsLeft;
	@InjectView(R.id.twitter_send)
	private View sendButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.twitter_activity);

		titleTextView.setText(R.string.twitter_title);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tweetText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				updateCharsLeft();
			}
		});
		tweetText.setText(getIntent().getStringExtra(ShareController.TRACK_NAME_PARAMETER));
		// Called directly as well, so the counter and send button match the starting text right
		// after creation.
		updateCharsLeft();

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is percent-encoded with Uri.encode, so spaces, "&" and "#" stay inside
				// the text parameter.
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse(TWEET_URL + Uri.encode(tweetText.getText().toString())));
				startActivity(intent);
				finish();
			}
		});
	}

	private void updateCharsLeft() {
		// For example, a 150-character text leaves -10, which is shown as such with send disabled.
		// An empty text leaves 140, but send stays disabled because nothing would be tweeted.
		int left = MAX_TWEET_LENGTH - tweetText.length();
		charsLeft.setText(String.format(getString(R.string.sms_characters), left));
		sendButton.setEnabled(left >= 0 && tweetText.length() > 0);
	}
}
