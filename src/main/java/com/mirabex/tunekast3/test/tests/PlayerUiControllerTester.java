/*
 * Debug dialogs for inspecting player UI controls and editing a view's layout while the app runs.
 * Each picker wraps a ListView fed by HashMapListAdapter, which shows one map entry per row. A
 * CustomDialogListOnClickListener closes the dialog on a tap and posts the chosen value to a
 * RunnableWithParams through the HandlerWrapper; cancelling posts the same runnable with a null
 * param. editViewSizes chains two steps: choose a parameter from a snapshot of the view's current
 * values, then type a new value, which is parsed and applied. The tester gets its UiManager by
 * RoboGuice field injection and returns prepared data unchanged.
 */
package com.mirabex.tunekast3.test.tests;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.util.Pair;
import android.text.InputType;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mirabex.tunekast3.modules.TestingHelper;
import com.mirabex.tunekast3.test.Tester;
import com.mirabex.tunekast3.test.utils.SimpleTester;
import com.mirabex.tunekast3.ui.UiControl;
import com.mirabex.tunekast3.ui.UiController;
import com.mirabex.tunekast3.ui.UiManager;
import com.mirabex.tunekast3.utils.CustomToast;
import com.mirabex.tunekast3.utils.HandlerWrapper;
import com.axhive.logging.LogFactory;
import com.axhive.utils.RunnableWithParams;
import com.google.inject.Inject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Random;

import roboguice.RoboGuice;

public class PlayerUiControllerTester extends SimpleTester {
	/**
	 * Set by RoboGuice.injectMembers in the constructor, not by callers.
	 */
	@Inject
	private UiManager controller;

	private Random rand = new Random();

	public PlayerUiControllerTester(TestingHelper testingHelper,
			Context context) {
		super(testingHelper);

		RoboGuice.injectMembers(context, this);
	}

	/**
	 * Test 6003 casts params[0] to UiController and params[1] to Integer, so other types throw
	 * ClassCastException; other ids take no action.
	 */
	@Override
	public void executeTest(int testId, Object... params) {
		switch (testId) {
		case 6003: {
			UiController player = (UiController)params[0];
			int controlType = (Integer)params[1];
		}
			break;
		}

	}

	@Override
	public Object prepareTestData(int testId, Object sender, Object... params) {
		return sender;
	}

	@Override
	public String getName() {
		return "Updated ui Test";
	}

	@Override
	public String getDescription() {
		return "Testing features for Update Ui";
	}

	private ColorDrawable randomBackground() {
		int r = this.randomColor();
		ColorDrawable bg = new ColorDrawable(r);
		return bg;
	}

	/**
	 * Each channel comes from rand.nextInt(255), so 0 to 254, and Color.rgb makes the color fully
	 * opaque.
	 */
	private int randomColor() {
		int r = Color.rgb(rand.nextInt(255), rand.nextInt(255), rand.nextInt(255));

		return r;
	}
	
	/**
	 * Lists each entry of player.getControls(): line one shows the key and the control's class,
	 * line two its getName(). A tap posts the chosen UiControl to onSelect on handler, and
	 * cancelling posts onSelect with a null param, so onSelect must accept null. Rows follow
	 * HashMap iteration order, not key order.
	 */
	public static void showSelectPlayerControlDialog(final UiController player, Context c, final RunnableWithParams<UiControl> onSelect, final HandlerWrapper handler) {
		final HashMap<Integer, UiControl> controls = player.getControls();

		AlertDialog.Builder builder = new AlertDialog.Builder(c);  
		builder.setTitle("List controls").setMessage("Player , category: (" + player.getCategory() + ") " + UiController.Category.asString(player.getCategory()) + ", class : " + player.getClass().getSimpleName() + ", controls : " + controls.size());  

		HashMapListAdapter<Integer, UiControl> adapter = new HashMapListAdapter<Integer, UiControl>(c, android.R.layout.simple_list_item_2, controls) {
			@Override
			protected void setup(Entry<Integer, UiControl> item, View v) {
				UiControl c = item.getValue();
				String id = "Id : " + String.valueOf(item.getKey()) + ", class : " + c.getClass().getSimpleName(); 
				((TextView)v.findViewById(android.R.id.text1)).setText(id);
				String clsName = c.getName();
				((TextView)v.findViewById(android.R.id.text2)).setText(clsName);
			}
		};

		ListView listView = new ListView(c);
		listView.setAdapter(adapter);

		CustomDialogListOnClickListener<Integer, UiControl> onClickListener = new CustomDialogListOnClickListener<Integer, UiControl>(adapter, onSelect, handler);
		listView.setOnItemClickListener(onClickListener);
		builder.setView(listView);

		//Implementing CANCEL event.  
		builder.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// The param is reset before posting, so a value left from an earlier pick is never
				// passed on as a selection.
				onSelect.setParam(null);
				handler.post(onSelect);
			}
		});  

		//Displaying dialog.  
		Dialog alertDialog = builder.create();  
		// The listener needs the dialog so it can dismiss it on a tap, so it is attached after
		// create() and before show(), before any click can arrive.
		onClickListener.setDialog(alertDialog);
		alertDialog.show();
	}
	
	/**
	 * Same flow as showSelectPlayerControlDialog, over control.listUsedViews(): rows show the map
	 * key and the view's class, a tap posts the chosen View to onSelect, and cancel posts null.
	 */
	public static void showSelectViewControlDialog(final UiControl control, Context c, final RunnableWithParams<View> onSelect, final HandlerWrapper handler) {
		final HashMap<String, View> views = control.listUsedViews();

		AlertDialog.Builder builder = new AlertDialog.Builder(c);  
		builder.setTitle("List views").setMessage("Ui control views, id : " + control.getId() + ", name : " + control.getName() + ", class : " + control.getClass().getSimpleName() + ", views : " + views.size());  

		HashMapListAdapter<String, View> adapter = new HashMapListAdapter<String, View>(c, android.R.layout.simple_list_item_2, views) {
			@Override
			protected void setup(Entry<String, View> item, View v) {
				View c = item.getValue();
				String id = item.getKey();
				((TextView)v.findViewById(android.R.id.text1)).setText(id);
				String clsName = "class : " + c.getClass().getSimpleName();
				((TextView)v.findViewById(android.R.id.text2)).setText(clsName);
			}
		};

		ListView listView = new ListView(c);
		listView.setAdapter(adapter);

		CustomDialogListOnClickListener<String, View> onClickListener = new CustomDialogListOnClickListener<String, View>(adapter, onSelect, handler);
		listView.setOnItemClickListener(onClickListener);
		builder.setView(listView);

		//Implementing CANCEL event.  
		builder.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				onSelect.setParam(null);
				handler.post(onSelect);
			}
		});  

		//Displaying dialog.  
		Dialog alertDialog = builder.create();  
		onClickListener.setDialog(alertDialog);
		alertDialog.show();
	}
	
	/**
	 * Edits a view in two dialogs. The current values are stored in params under display labels,
	 * and those labels are also what onEditComplete matches on, so renaming a label means changing
	 * its branch too. onEditCompelte is posted after a cancelled pick, after the Cancel button,
	 * and after each attempted edit, whether it worked or failed.
	 */
	@SuppressLint("NewApi")
	public static void editViewSizes(final View view, final HandlerWrapper handler, final Runnable onEditCompelte) {
		
		final HashMap<String, Object> params  = new HashMap<String, Object>();
		// Width and height can hold the negative layout constants (-1 MATCH_PARENT, -2
		// WRAP_CONTENT), and they are shown and edited as those raw ints.
		ViewGroup.LayoutParams lparams = view.getLayoutParams();
		
		//  width
		params.put("Width", lparams.width);
		// height
		params.put("Height", lparams.height);
		// margins if RelativeLayout
		if (lparams instanceof RelativeLayout.LayoutParams) {
			// Margin entries exist only for RelativeLayout params, which is what lets the margin
			// branches cast to RelativeLayout.LayoutParams.
			RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)lparams;
			params.put("Left margin", rlp.leftMargin);
			params.put("Top margin", rlp.topMargin);
			params.put("Right margin", rlp.rightMargin);
			params.put("Bottom margin", rlp.bottomMargin);
		}
		
		params.put("Padding left", view.getPaddingLeft());
		params.put("Padding right", view.getPaddingRight());
		params.put("Padding top", view.getPaddingTop());
		params.put("Padding bottom", view.getPaddingBottom());
		
		if (view.getBackground() == null) {
			// This key's long label tells the user the two special values; the edit branch matches
			// it by the Background prefix, as it does the plain Background color key.
			params.put("Background color or #null set nul bg, #not-edit not edit.", "#null");
		} else if (view.getBackground() instanceof ColorDrawable) {
			// ColorDrawable.getColor needs API 11, so older platforms show #not-edit.
			if (android.os.Build.VERSION.SDK_INT >= 11) {				
				ColorDrawable bgCd = (ColorDrawable)view.getBackground(); 
				int rgba = bgCd.getColor();
				// Alpha is masked off and the color printed as six hex digits; for example
				// 0x8000E430 becomes #00E430, which Color.parseColor later reads back as the
				// opaque 0xFF00E430.
				int rgb = rgba & 0xFFFFFF;
				String bgcolor = String.format("#%06X", rgb);
				params.put("Background color", bgcolor);
			} else {
				params.put("Background color", "#not-edit");
			}
		} else {
			params.put("Background color", "#not-edit");
		}
		
		if (view instanceof TextView) { // if TextView
			params.put("Text",  ((TextView)view).getText().toString());
			// getTextSize returns pixels, the same unit as the COMPLEX_UNIT_PX edit below, so an
			// unchanged value keeps the same size.
			params.put("Text size",  ((TextView)view).getTextSize());
		}
		
		params.put("Visibility: visible (0), invisible (4), gone (8)", view.getVisibility());
		
		AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());  
		builder.setTitle("View parameters").setMessage("Select parameter to edit");
		// Line one shows the label and line two the value's toString(); each put above stores a
		// boxed number or a string, so no value is null.
		HashMapListAdapter<String, Object> adapter = new HashMapListAdapter<String, Object>(view.getContext(), android.R.layout.simple_list_item_2, params) {
			@Override
			protected void setup(Entry<String, Object> item, View v) {
				String type = item.getKey();
				String value = item.getValue().toString();
				((TextView)v.findViewById(android.R.id.text1)).setText(type);
				((TextView)v.findViewById(android.R.id.text2)).setText(value);
			}
		};

		ListView listView = new ListView(view.getContext());
		listView.setAdapter(adapter);
		
		// onEditComplete with a pair representing parameter type and parameter value
		final RunnableWithParams<Pair<String, String>> onEditComplete = new RunnableWithParams<Pair<String, String>>() {
			@Override
			public void run()  {
				String type = getParam().first;
				String value = getParam().second;
				
				try {
					if ("Width".equalsIgnoreCase(type)) {
						int newVal = Integer.parseInt(value);
						view.getLayoutParams().width = newVal;
					} else if ("Height".equalsIgnoreCase(type)) {
						int newVal = Integer.parseInt(value);
						view.getLayoutParams().height = newVal;
					} else if ("Left margin".equalsIgnoreCase(type)) {
						int newVal = Integer.parseInt(value);
						((RelativeLayout.LayoutParams)view.getLayoutParams()).leftMargin = newVal;
					} else if ("Top margin".equalsIgnoreCase(type)) {
						int newVal = Integer.parseInt(value);
						((RelativeLayout.LayoutParams)view.getLayoutParams()).topMargin = newVal;
					} else if ("Right margin".equalsIgnoreCase(type)) {
						int newVal = Integer.parseInt(value);
						((RelativeLayout.LayoutParams)view.getLayoutParams()).rightMargin = newVal;
					} else if ("Bottom margin".equalsIgnoreCase(type)) {
						int newVal = Integer.parseInt(value);
						((RelativeLayout.LayoutParams)view.getLayoutParams()).bottomMargin = newVal;
					} else if ("Padding left".equalsIgnoreCase(type)) {
						int newVal = Integer.parseInt(value);
						// setPadding replaces all four sides, so the other three are read back
						// from the view to keep them as they were.
						view.setPadding(newVal, view.getPaddingTop(), view.getPaddingRight(), view.getPaddingBottom());
					} else if ("Padding right".equalsIgnoreCase(type)) {
						int newVal = Integer.parseInt(value);
						view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), newVal, view.getPaddingBottom());
					} else if ("Padding top".equalsIgnoreCase(type)) {
						int newVal = Integer.parseInt(value);
						view.setPadding(view.getPaddingLeft(), newVal, view.getPaddingRight(), view.getPaddingBottom());
					} else if ("Padding bottom".equalsIgnoreCase(type)) {
						int newVal = Integer.parseInt(value);
						view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), view.getPaddingRight(), newVal);
					} else if (type.startsWith("Background")) {
						// #null clears the background, #not-edit leaves it alone, and anything
						// else goes to Color.parseColor, which accepts #RRGGBB or #AARRGGBB and
						// throws IllegalArgumentException for other input, landing in the catch.
						// setBackground needs API 16, so older platforms use
						// setBackgroundDrawable.
						if ("#null".equals(value)) {
							if (android.os.Build.VERSION.SDK_INT >= 16) {
								view.setBackground(null);
							} else {
								view.setBackgroundDrawable(null);
							}
						} else if ("#not-edit".equals(value)) {
							// do nothing, it's not editable
						} else {
							// #00e430
							int bgColor = Color.parseColor(value);
							ColorDrawable cd = new ColorDrawable(bgColor);
							if (android.os.Build.VERSION.SDK_INT >= 16) {
								view.setBackground(cd);
							} else {
								view.setBackgroundDrawable(cd);
							}
						}
					} else if ("Text".equalsIgnoreCase(type)) {
						((TextView)view).setText(value);
					} else if ("Text size".equalsIgnoreCase(type)) {
						// Interpreted as pixels, matching the getTextSize value shown in the list.
						float newVal = Float.parseFloat(value);
						((TextView)view).setTextSize(TypedValue.COMPLEX_UNIT_PX, newVal);
					} else if (type.startsWith("Visibility")) {
						int visibility = Integer.parseInt(value);
						view.setVisibility(visibility);
					} else {
						throw new RuntimeException("Unsupported parameter. Type : " + type);
					}
					// Setting LayoutParams fields does not start a new layout pass by itself, so
					// one is requested after each successful change.
					view.requestLayout();
				} catch (Exception ex) {
					String errorMsg = "Fail to edit, type : " + type + ", value : " + value;
					LogFactory.get().e(Tester.class, errorMsg, ex);
					CustomToast.showToast(view.getContext(), errorMsg);
				}
				
				handler.post(onEditCompelte);
			}
		};

		
		// onParameterSelected with arbitrary type
		final RunnableWithParams<Object> onParameterSelected = new RunnableWithParams<Object>() {
			@Override
			public void run() {
				if (getParam() == null) {
					CustomToast.showToast(view.getContext(), "Edit Canceled");
					handler.post(onEditCompelte);
				} else {
					// onEditComplete with type and value
					AlertDialog.Builder editDialogBuilder = new AlertDialog.Builder(view.getContext());
					@SuppressWarnings("unchecked")
					final String type =  ((Entry<String, Object>)getParam()).getKey();
					@SuppressWarnings("unchecked")
					Object value = ((Entry<String, Object>)getParam()).getValue();

					editDialogBuilder.setTitle("Edit");
					editDialogBuilder.setMessage("Edit " + type);
					final EditText input = new EditText(view.getContext());

					// Background and Text size get free text input so characters such as # can be
					// typed; all other labels use TYPE_NUMBER_FLAG_DECIMAL.
					if (type.startsWith("Background") || type.startsWith("Text size")) {
						input.setInputType(InputType.TYPE_CLASS_TEXT);  
					} else {
						input.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
					}

					editDialogBuilder.setView(input);
					// The field starts with the current value, so pressing Ok without changes
					// applies the same value again.
					input.setText(value.toString());

					editDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Posts the local onEditComplete, which applies the value; the Cancel
							// button below posts the caller's onEditCompelte directly and applies
							// nothing.
							onEditComplete.setParam(new Pair<String, String>(type, input.getText().toString()));
							handler.post(onEditComplete);
						}
					});

					editDialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							handler.post(onEditCompelte);
						}
					});

					editDialogBuilder.create().show();
				}
			}
		};

		// Passes the whole Entry instead of entry.getValue(), as onParameterSelected needs; this
		// compiles because onComplete here is a RunnableWithParams<Object>.
		CustomDialogListOnClickListener<String, Object> onClickListener = new CustomDialogListOnClickListener<String, Object>(adapter, onParameterSelected, handler) {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View itemView, int position, long itemId) {
				Entry<String, Object> item = adapter.getItem(position);
				if (item != null) {
					onComplete.setParam(item);
				} else {
					onComplete.setParam(null);
				}
				dialog.dismiss();
				handler.post(onComplete);
			}
		};
		listView.setOnItemClickListener(onClickListener);
		builder.setView(listView);

		//Implementing CANCEL event.  
		builder.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				// Leads into the null branch of onParameterSelected, which shows a toast and posts
				// onEditCompelte.
				onParameterSelected.setParam(null);
				handler.post(onParameterSelected);
			}
		});  

		//Displaying dialog.  
		Dialog alertDialog = builder.create();  
		onClickListener.setDialog(alertDialog);
		alertDialog.show();
	}
		
	/**
	 * ArrayAdapter over a map's entries; a subclass fills each row in setup. The entries are
	 * copied into list once, at construction, so entries added to or removed from the map later
	 * are not shown. They are also added to ArrayAdapter's own storage, while getCount and getItem
	 * read list.
	 */
	public static abstract class HashMapListAdapter<K, V> extends ArrayAdapter<Entry<K, V>> {
		protected Map<K,V> map;
		protected int layoutResourceId;
		protected ArrayList<Entry<K, V>> list;
		
		public HashMapListAdapter(Context context, int layoutResourceId, Map<K,V> map) {
			super(context, layoutResourceId);
			this.map = map;
			this.layoutResourceId = layoutResourceId;
			this.list = new ArrayList<Entry<K,V>>(map.entrySet());
			for (Entry<K, V> item : this.list) {
				this.add(item);
			}
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Entry<K, V> getItem(int position) {
			Entry<K, V> item = null;

			if (position >= 0 && position <= list.size()) {
				item = this.list.get(position);
			}

			return item;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses convertView when the ListView offers one and inflates layoutResourceId otherwise;
		 * setup must set every field it uses, because a reused row still shows the previous
		 * entry's text.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View row = convertView;

			if (row == null) {
				LayoutInflater inflater = LayoutInflater.from(parent.getContext());
				row = inflater.inflate(layoutResourceId, parent, false);
			}

			Entry<K, V> v = getItem(position);
			setup(v, row);

			return row;
		}

		protected abstract void setup(Entry<K, V> item, View v);
	}
	
	/**
	 * Shared tap handler for the pickers: it looks up the tapped position through the adapter,
	 * sets the entry's value (or null) as onComplete's param, dismisses the dialog and posts
	 * onComplete. setDialog must be called before any tap, because dialog is used without a null
	 * check.
	 */
	private static class CustomDialogListOnClickListener<K, V> implements AdapterView.OnItemClickListener {
		protected Dialog dialog;
		protected RunnableWithParams<V> onComplete;
		protected HandlerWrapper handler;
		protected HashMapListAdapter<K, V> adapter;

		public CustomDialogListOnClickListener(HashMapListAdapter<K, V> adapter, RunnableWithParams<V> onComplete, HandlerWrapper handler) {
			this.onComplete = onComplete;
			this.handler = handler;
			this.adapter = adapter;
		}

		public void setDialog(Dialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
			Entry<K, V> item = adapter.getItem(position);
			if (item != null) {
				onComplete.setParam(item.getValue());
			} else {
				onComplete.setParam(null);
			}

			// onComplete runs later from the handler queue, after this dismissal, so it can open
			// the next dialog without the list dialog still on screen.
			dialog.dismiss();

			handler.post(onComplete);
		}
	}

}
