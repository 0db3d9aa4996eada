/*
 * Fills the menu footer with up to three image buttons, one for each MenuController item at
 * positions "1", "2" and "3". Each item that exists gets its button shown, the controller's shared
 * click listener and a MenuDownloadImageHelper as its tag. The image comes from the downloader's
 * cache by item name, or, on a miss, from a default drawable plus a queued download. Positions
 * without an item hide their button, and the whole footer is hidden when no position has one. The
 * three blocks repeat the same steps and differ only in position and button.
 */
package com.mirabex.tunekast3.ui.controls;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.models.MenuItem;
import com.mirabex.tunekast3.ui.MenuController;
import com.mirabex.tunekast3.ui.UiControl;
import com.mirabex.tunekast3.ui.UiController;
import com.mirabex.tunekast3.ui.utils.MenuDownloadImageHelper;
import com.mirabex.tunekast3.ui.utils.MenuImagesDownloader;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;

import java.util.HashMap;

public class MenuFooterControl extends UiControl {
	
	private ViewGroup layout;
	private ImageView button1;
	private ImageView button2;
	private ImageView button3;
	
	public MenuFooterControl(UiController player, int id) {
		super(player, id);
	}

	@Override
	public String getName() {
		return "Menu footer";
	}
	
	@Override
	public void setupView(UiCalculations calculations, View root) {
		super.setupView(calculations, root);
		layout = (ViewGroup) root.findViewById(R.id.menu_footer);
		button1 = (ImageView) root.findViewById(R.id.menu_under_button_1);
		button2 = (ImageView) root.findViewById(R.id.menu_under_button_2);
		button3 = (ImageView) root.findViewById(R.id.menu_under_button_3);
		
		// Set once any position has an item; at the end it decides whether the footer is shown.
		boolean hasButtons = false;
		
		// Shadows the player field with its MenuController cast. A controller of another type
		// fails here with a ClassCastException.
		MenuController player = (MenuController)this.player;
		
		MenuImagesDownloader imagesDownloader = player.getImagesDownloader();
		
		MenuItem item;
		MenuDownloadImageHelper helper;
		int requestId;
		
		item = player.getMenuItemWithPosition("1");
		if (item != null) {
			button1.setVisibility(View.VISIBLE);
			button1.setOnClickListener(player.getOnMenuItemClickListener());
			
			// Each button gets a fresh request id. The helper stored as the tag carries the item,
			// this id and the button.
			requestId = imagesDownloader.getNextCounter();
			helper = new MenuDownloadImageHelper(item, requestId, button1);
			button1.setTag(helper);
			
			Drawable d = imagesDownloader.getByName(item.getName()); 
			
			// On a cache miss the default drawable is first stored under the item name, then a
			// download is queued with the helper and the id, and the button shows the default
			// meanwhile.
			if (d == null) {
				imagesDownloader.putDrawable(item.getName(), imagesDownloader.getDefaultDrawable());
				imagesDownloader.addRequest(helper, item, requestId);
				button1.setImageDrawable(imagesDownloader.getDefaultDrawable());
			} else {
				button1.setImageDrawable(d);
			}
			hasButtons = true;
		} else {
			// Removes any listener left by an earlier setup, so a hidden button has none.
			button1.setOnClickListener(null);
			button1.setVisibility(View.GONE);
		}

		item = player.getMenuItemWithPosition("2");
		if (item != null) {
			button2.setVisibility(View.VISIBLE);
			button2.setOnClickListener(player.getOnMenuItemClickListener());
			
			requestId = imagesDownloader.getNextCounter();
			helper = new MenuDownloadImageHelper(item, requestId, button2);
			button2.setTag(helper);
			
			Drawable d = imagesDownloader.getByName(item.getName()); 
			
			if (d == null) {
				imagesDownloader.putDrawable(item.getName(), imagesDownloader.getDefaultDrawable());
				imagesDownloader.addRequest(helper, item, requestId);
				button2.setImageDrawable(imagesDownloader.getDefaultDrawable());
			} else {
				button2.setImageDrawable(d);
			}
			hasButtons = true;
		} else {
			button2.setOnClickListener(null);
			button2.setVisibility(View.GONE);
		}
		
		item = player.getMenuItemWithPosition("3");
		if (item != null) {
			button3.setVisibility(View.VISIBLE);
			button3.setOnClickListener(player.getOnMenuItemClickListener());
			
			requestId = imagesDownloader.getNextCounter();
			helper = new MenuDownloadImageHelper(item, requestId, button3);
			button3.setTag(helper);
			
			Drawable d = imagesDownloader.getByName(item.getName()); 
			
			if (d == null) {
				imagesDownloader.putDrawable(item.getName(), imagesDownloader.getDefaultDrawable());
				imagesDownloader.addRequest(helper, item, requestId);
				button3.setImageDrawable(imagesDownloader.getDefaultDrawable());
			} else {
				button3.setImageDrawable(d);
			}
			hasButtons = true;
		} else {
			button3.setOnClickListener(null);
			button3.setVisibility(View.GONE);
		}
		
		// Sizing applies to all three buttons, hidden ones included.
		calculations.setup(R.id.menu_footer, layout);
		calculations.setup(R.id.ui_menu_footer_button, button1);
		calculations.setup(R.id.ui_menu_footer_button, button2);
		calculations.setup(R.id.ui_menu_footer_button, button3);
		
		// With no item at positions 1 to 3, the footer is GONE and takes no space.
		if (!hasButtons) {
			layout.setVisibility(View.GONE);
		} else {
			layout.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public HashMap<String, View> listUsedViews() {
		HashMap<String, View> views = new HashMap<String, View>();
		views.put("layout", layout);
		views.put("sub_1", button1);
		views.put("sub_2", button2);
		views.put("sub_3", button3);
		return views;
	}
}
