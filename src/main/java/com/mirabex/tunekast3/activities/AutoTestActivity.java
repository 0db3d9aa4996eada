/*
 * Builds a debug test sequence, shows each tester as a list row colored by its status, and lets
 * the user run the tests, open the splash screen, email logs or close the screen. On creation the
 * views and helper are injected, and the sequence is built and bound to the adapter. If the helper
 * reports auto testing off, the splash opens and this activity finishes. Otherwise the tests are
 * created and may be started at once. Every change to the sequence or its statuses is followed by
 * notifyDataSetChanged so the rows repaint.
 */
package com.mirabex.tunekast3.activities;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.mirabex.tunekast3.Application;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.modules.TestingHelper;
import com.mirabex.tunekast3.test.Tester;
import com.mirabex.tunekast3.test.tests.AudioServiceControllerLoggerTest;
import com.mirabex.tunekast3.test.tests.PlayerUiControllerTester;
import com.mirabex.tunekast3.test.tests.WeatherAudioSequenceTester;
import com.mirabex.tunekast3.test.utils.ParallelTester;
import com.mirabex.tunekast3.test.utils.TestingSequence;
import com.mirabex.tunekast3.utils.MirabexHttpUtils;
import com.mirabex.tunekast3.utils.Config;
import com.mirabex.tunekast3.utils.CustomToast;
import com.mirabex.tunekast3.utils.DialogUtils;
import com.axhive.logging.LogFactory;
import com.axhive.logging.SaveLastLogger;
import com.axhive.logging.ToFileLogger;
import com.google.inject.Inject;

import java.io.File;
import java.util.List;

import roboguice.activity.RoboActivity;
import roboguice.inject.InjectView;

public class AutoTestActivity extends RoboActivity {

	@InjectView(R.id.button_send_logs)
	private Button sendLogsButton;

	@InjectView(R.id.button_start_test)
	private Button startTestButton;

	@InjectView(R.id.button_start)
	private Button startAppButton;

	@InjectView(R.id.button_close)
	private Button closeButton;

	@InjectView(R.id.results_list)
	private ListView listView;

	// ===========================================================
	// Fields
	// ===========================================================

	@Inject
	private TestingHelper helper;

	@Inject
	private Config config;

	private TestersListAdapter adapter;
	private TestingSequence testingSequence;

	// ===========================================================
	// Methods for/from Superclass/Interfaces
	// ===========================================================

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.auto_test_layout);

		LogFactory.setContextGetter((Application) getApplication());

		testingSequence = new TestingSequence(helper);

		adapter = new TestersListAdapter(this, R.layout.tester_list_item,
				R.id.testing_item_label, testingSequence.getTests());
		listView.setAdapter(adapter);

		// The first click only starts the tests and then swaps in a listener that clears and
		// rebuilds the sequence before each later run, so a rerun starts from fresh testers.
		startTestButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startTests();

				startTestButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						resetTests();
						startTests();
					}
				});
			}
		});
		
		startAppButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startSplash(false);
			}
		});
		
		sendLogsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendLogs();
			}
		});

		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Passing true to startSplash finishes this activity, so it does not stay beneath the
		// splash.
		if (!helper.isAutoTesting()) {
			CustomToast.showToast(this,
					"Auto testing Disabed - just open Splash");
			startSplash(true);
		} else {
			// The tests must exist before the adapter is notified, or the list stays empty.
			createTests();

			adapter.notifyDataSetChanged();

			// With auto start on, the splash opens without closing this screen, so returning from
			// it shows the test statuses.
			if (helper.isEnabled(TestingHelper.FEATURE_AUTO_START_TESTING)) {
				startTests();
				startSplash(false);
			}
		}
	}
	
	private void sendLogs() {
		try {
			// The active logger is closed before the file and last-log loggers are read for their
			// files and text.
			LogFactory.get().close();

			ToFileLogger fl = (ToFileLogger) LogFactory
					.getBy(LogFactory.LogNames.SAVE_TO_FILE);
			SaveLastLogger sl = (SaveLastLogger) LogFactory
					.getBy(LogFactory.LogNames.SAVE_LAST);

			List<File> files = fl.listLogFiles();
			String text = sl.getLastLogs();

			PackageInfo packageInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			// The subject reads like "name, package, ver:1.2, code:12", built from the package
			// info.
			StringBuffer sb = new StringBuffer();

			sb.append(packageInfo.applicationInfo.name).append(", ");
			sb.append(packageInfo.packageName).append(", ");
			sb.append("ver:").append(packageInfo.versionName).append(", ");
			sb.append("code:").append(packageInfo.versionCode);

			String subject = sb.toString();

			// The recipient comes from the config property reportAddress; a false return from the
			// email helper is only logged.
			String address = config.getProperty("reportAddress");

			if (!MirabexHttpUtils.sendEmailWithFiles(this,
					new String[] { address }, subject, text, files)) {
				LogFactory.get().e(SettingsActivity.class,
						"fail to send logs");
			}
		} catch (Exception e) {
			LogFactory.get().e(SettingsActivity.class, "fail to send logs", e);
		}
	}

	private void startTests() {
		// The sequence is registered as the helper's current tester before it starts.
		helper.setCurrentTester(testingSequence);

		testingSequence.startTest();

		adapter.notifyDataSetChanged();
	}

	private void resetTests() {
		// createTests appends to the sequence, so without this clear each rerun would add another
		// copy of the tests.
		testingSequence.clear();

		createTests();

		adapter.notifyDataSetChanged();
	}

	private void addTest(Tester tester) {
		testingSequence.appendTest(tester);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Statuses can change while another activity is in front, so the rows are redrawn on every
		// resume.
		adapter.notifyDataSetChanged();
	}

	private void createTests() {
		// Switches on the helper's debug feature, then groups three testers into one
		// ParallelTester added as a single item, so the list shows one row for the group.
		helper.switchFeature(TestingHelper.FEATURE_DEBUG, true);

		ParallelTester debugging = new ParallelTester(helper, "Debug tests",
				"List  of few tests using in debug");

		final PlayerUiControllerTester playerUIController = new PlayerUiControllerTester(
				helper, this);
		debugging.appendTest(playerUIController);

		AudioServiceControllerLoggerTest logger = new AudioServiceControllerLoggerTest(
				helper);
		WeatherAudioSequenceTester monitor = new WeatherAudioSequenceTester(
				helper);

		debugging.appendTest(logger);
		debugging.appendTest(monitor);

		addTest(debugging);
	}

	// ===========================================================
	// Methods
	// ===========================================================

	private void startSplash(boolean closeThisActivity) {
		// Opens SplashActivity with an explicit intent and finishes this one only when asked.
		Intent intent = new Intent();
		intent.setClass(this, SplashActivity.class);
		startActivity(intent);
		
		if (closeThisActivity) {
			finish();
		}
	}

	// ===========================================================
	// Inner and Anonymous Classes
	// ===========================================================

	public static class TestersListAdapter extends ArrayAdapter<Tester> {

		/**
		 * Obtained once, on the first row inflated without a recycled view, and reused after that.
		 */
		private LayoutInflater layoutInflater;

		public TestersListAdapter(Context context, int resource,
				int textViewResourceId, List<Tester> objects) {
			super(context, resource, textViewResourceId, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			if (v == null) {
				if (layoutInflater == null) {
					layoutInflater = (LayoutInflater) getContext()
							.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				}

				v = layoutInflater.inflate(R.layout.tester_list_item, null);
			}

			// A recycled view already carries its holder, so the lookups and the click listener
			// are set up only once per view.
			Holder holder = (Holder) v.getTag();
			if (holder == null) {
				holder = new Holder();

				holder.labelTextView = (TextView) v
						.findViewById(R.id.testing_item_label);
				holder.backgroundView = v
						.findViewById(R.id.testing_item_background);

				// The listener receives backgroundView as its argument, which is why the same
				// holder is also set as that view's tag.
				holder.backgroundView
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Holder h = (Holder) v.getTag();

								if (h != null && h.tester != null) {
									showDislog(h.tester);
								} else {
									CustomToast
											.showToast(getContext(),
													"Fail to show information. No Tester");
								}
							}
						});

				v.setTag(holder);
				holder.backgroundView.setTag(holder);
			}

			// The tester is rebound on every call, so a recycled row's click shows the tester now
			// at that position.
			Tester tester = getItem(position);

			int statusColor = getColorForStatus(tester.getStatus());

			holder.backgroundView.setBackgroundColor(statusColor);

			holder.labelTextView.setText(tester.getName());
			holder.tester = tester;

			return v;
		}

		private int getColorForStatus(int status) {
			// Statuses 0 to 3 get their own colors; any other value leaves the row white.
			int ret = Color.WHITE;
			switch (status) {
			case 3:
				ret = Color.rgb(255, 95, 66);
				break;
			case 0:
				ret = Color.rgb(255, 249, 132);
				break;
			case 2:
				ret = Color.rgb(122, 238, 45);
				break;
			case 1:
				ret = Color.rgb(251, 152, 32);
				break;
			}

			return ret;
		}

		private void showDislog(Tester tester) {
			if (tester != null) {
				// The message holds the description, the status name from TesterStatus and the
				// tester's result text, with the tester's name as the title.
				StringBuffer sb = new StringBuffer();

				sb.append("Description: \n").append(tester.getDescription())
						.append("\n\n");
				sb.append("Result: ").append(
						Tester.TesterStatus.toString(tester.getStatus()));
				sb.append("\n").append(tester.getResult());

				DialogUtils.showMessageBox(getContext(), tester.getName(),
						sb.toString());
			}
		}

		/**
		 * Caches the row's views and the tester currently shown in it.
		 */
		private static class Holder {
			public TextView labelTextView;
			public View backgroundView;
			public Tester tester;
		}
	}
}
