/*
 * Adds a block of developer buttons to the vertical list. createView builds one view holding a
 * vertical column of buttons and sizes it by the button count returned from createTestingItems.
 * One button walks the user through dialogs that pick a radio player control, then a view inside
 * it, then edit that view's sizes; the other sends a metadata broadcast. The block reports itself
 * complete at once and ignores lifecycle events.
 */
package com.mirabex.tunekast3.verticalui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mirabex.tkapptester.TKTesterServiceInterface;
import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.data.DataManager;
import com.mirabex.tunekast3.modules.TestingHelper;
import com.mirabex.tunekast3.test.tests.MetadataTester;
import com.mirabex.tunekast3.test.tests.PlayerUiControllerTester;
import com.mirabex.tunekast3.ui.RadioPlayer;
import com.mirabex.tunekast3.ui.UiControl;
import com.mirabex.tunekast3.ui.UiManager;
import com.mirabex.tunekast3.utils.MirabexHttpUtils;
import com.mirabex.tunekast3.utils.Config;
import com.mirabex.tunekast3.utils.CustomToast;
import com.mirabex.tunekast3.utils.calculations.CalculationTypes;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;
import com.axhive.utils.RunnableWithParams;
import com.google.inject.Inject;

import roboguice.RoboGuice;

public class TestingBlock extends BlockItem implements VerticalUiController.ActivityListener {
	@Inject
	private VerticalUiController controller;
	@Inject
	private DataManager dataManager;
	@Inject
	private UiCalculations uiCalculations;
	@Inject
	private MirabexHttpUtils mirabexHttpUtils;
	@Inject
	private TestingHelper testingHelper;
	@Inject
	private Config config;
	@Inject
	private UiManager uiManager;
	private TKTesterServiceInterface dsBinder;
	private ServiceConnection dsConnection;
	private Intent dsIntent;
	@Override
	public boolean isComplete() {
		// There is nothing to load, so the block is always ready to display.
		return true;
	}
	
	@Override
	public void initialize(Context context) {
		super.initialize(context);
		// The listener is registered even though onResume and onPause do nothing.
		controller.registerActivityListener(this);
	}
	
	
	@Override
	public VerticalItemView createView(VerticalViewFactory factory, BlockLine blockPosition) {
		VerticalItemView result = null;
		if (blockPosition.getViewContentType() == BlockTypes.TYPE_TESTING_BLOCK) {
			VerticalItemView view = new VerticalItemView(context);
			int count = createTestingItems(view);
			int lineHeight = controller.getCalculations().get(R.id.block_view_testing_line_id, CalculationTypes.Height);
			// The view height is the button count times the configured button line height, e.g. 2
			// buttons at 120 px gives 240 px.
			int viewHeight = (count * lineHeight);
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(controller.getCalculations().getScreenWidth(), viewHeight);
			view.setLayoutParams(params);
			view.initialize();
			// setSize is given the same width and height as the layout params.
			view.setSize(controller.getCalculations().getScreenWidth(), viewHeight);
			result = view;
		}
		return result;
	}
	
	/**
	 * Returns the number of buttons added, which createView uses for the height, so each new
	 * button must be followed by an increment.
	 */
	private int createTestingItems(VerticalItemView owner) {
		int items = 0;
		LinearLayout itemsOwner = new LinearLayout(context);
		itemsOwner.setOrientation(LinearLayout.VERTICAL);
		itemsOwner.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		owner.addView(itemsOwner);
		createTestingItem(itemsOwner, "Change Radio player height", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Auto-scroll stays off while the dialogs are open; each path that exits the
				// dialog chain, including cancelling at either step, runs callback to restart it.
				controller.cancelAutoScrollTimer();
				final Runnable callback = new Runnable() {
					@Override
					public void run() {
						controller.startAutoScrollTimer();
					}
				};
				RadioPlayer radioPlayer = (RadioPlayer)uiManager.getPlayer(10);
				PlayerUiControllerTester.showSelectPlayerControlDialog(radioPlayer, context, new RunnableWithParams<UiControl>() {
					@Override
					public void run() {
						if (getParam() != null) {
							PlayerUiControllerTester.showSelectViewControlDialog(getParam(), context, new RunnableWithParams<View>() {
								@Override
								public void run() {
									if (getParam() != null) {
										// After a control and a view are both chosen, restarting
										// auto-scroll is left to editViewSizes through callback.
										PlayerUiControllerTester.editViewSizes(getParam(), controller.getHandler(), callback);
									} else {
										CustomToast.showToast(context, "View not selected");
										callback.run();
									}
								}
							}, controller.getHandler());
						} else {
							CustomToast.showToast(context, "Control not selected");
							callback.run();
						}
					}
				}, controller.getHandler());
			}
		});
		items++;
		createTestingItem(itemsOwner, "Send metadata broadcast", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tester is fetched from the injector on each click instead of being injected
				// as a field.
				RoboGuice.getInjector(context).getInstance(MetadataTester.class).sendMetadataBroadcast(context);
			}
		});
		items++;
		return items;
	}
	
	private void createTestingItem(LinearLayout owner, String title, View.OnClickListener clickListener) {
		Button textView = new Button(context);
		textView.setText(title);
		textView.setOnClickListener(clickListener);
		textView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		// Applying the testing-line calculations to each button keeps button heights consistent
		// with the line height createView multiplies by.
		controller.getCalculations().setup(R.id.block_view_testing_line_id, textView);
		owner.addView(textView);
	}
	
	@Override
	public int getType() {
		return BlockTypes.TYPE_TESTING_BLOCK;
	}

	@Override
	public void onResume(Activity activity) {
	}
	
	@Override
	public void onPause(Activity activity) {
	}
	
	@SuppressWarnings("serial")
	private static class CustomTestAppException extends Exception {
		public CustomTestAppException(String detailMessage) {
			super(detailMessage);
		}
	}
	
}
