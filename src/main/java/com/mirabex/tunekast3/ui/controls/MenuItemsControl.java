/*
 * Shows the navigation menu as a list. setupView takes the controller's menu items, keeps those
 * with an empty base menu position that are not ads, and binds that filtered copy to a ListView
 * through the nested adapter. The adapter reuses row views through a holder kept in each row's tag
 * and sizes new rows through the menu's UiCalculations. It fills each icon from the menu's image
 * downloader, showing a default drawable and queueing a request when no drawable is stored under
 * the item name. A click on a list entry hands the clicked item to the MenuController.
 */
package com.mirabex.tunekast3.ui.controls;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.models.MenuItem;
import com.mirabex.tunekast3.ui.MenuController;
import com.mirabex.tunekast3.ui.UiControl;
import com.mirabex.tunekast3.ui.UiController;
import com.mirabex.tunekast3.ui.utils.MenuDownloadImageHelper;
import com.mirabex.tunekast3.ui.utils.MenuImagesDownloader;
import com.mirabex.tunekast3.utils.calculations.UiCalculations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MenuItemsControl extends UiControl {
    private ListView list;
    private ViewGroup layout;
    private ArrayList<MenuItem> items;
    private MenuItemsAdapter adapter;

    public MenuItemsControl(UiController player, int offset) {
        super(player, offset);
    }

    @Override
    public void setupView(UiCalculations uiCalculations, View root) {
        super.setupView(uiCalculations, root);
        layout = (ViewGroup) root.findViewById(R.id.menu_elements);
        list = (ListView) root.findViewById(R.id.menu_items_list);
        // The listener reads the item through the adapter, which is assigned further down in this
        // method; it runs only on a click, after setupView has finished.
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                MenuItem item = adapter.getItem(position);
                ((MenuController) player).sendClick(view.getContext(), item);
            }
        });
        MenuController menu = (MenuController) player;
        ArrayList<MenuItem> items = menu.getNavigationControl().getMenuItems();
        // A new list sized to the source is filled, so the adapter works on its own filtered copy
        // and the navigation control's list is left unchanged; for example, items [A, ad B, C with
        // a base position set] leave only [A].
        this.items = new ArrayList<MenuItem>(items.size());
        for (MenuItem item : items)
            if (TextUtils.isEmpty(item.getBaseMenuPosition()) && !item.isAd())
                this.items.add(item);
        adapter = new MenuItemsAdapter(root.getContext(), this.items, menu);
        list.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    @Override
    public String getName() {
        return "Menu Items";
    }

    /**
     * Returns the views this control uses, keyed by a short label; the debug control collects
     * these maps under this control's name.
     */
    @Override
    public HashMap<String, View> listUsedViews() {
        HashMap<String, View> res = new HashMap<String, View>();
        res.put("layout", layout);
        res.put("list", list);
        return res;
    }

    private static class MenuItemsAdapter extends ArrayAdapter<MenuItem> {
        private LayoutInflater inflater;
        private MenuController menu;

        public MenuItemsAdapter(Context context, List<MenuItem> objects, MenuController menu) {
            super(context, R.layout.menu_item, objects);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            this.menu = menu;
        }

        /**
         * Row holder: image, item and version come from MenuDownloadImageHelper, while layout and
         * text are added here; one instance is kept in both the row's tag and its layout's tag.
         */
        private static class LocalView extends MenuDownloadImageHelper {
            public ViewGroup layout;
            public TextView text;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuItem item = getItem(position);
            LocalView current;

            if (convertView == null) {
                // Inflated without a parent, so the XML root's layout params are not kept; the
                // AbsListView params set below give the row full width and content height.
                convertView = inflater.inflate(R.layout.menu_item, null);
                current = new LocalView();
                current.layout = (ViewGroup) convertView.findViewById(R.id.menu_item_layout);
                current.image = (ImageView) convertView.findViewById(R.id.menu_item_image);
                current.text = (TextView) convertView.findViewById(R.id.menu_item_label);
                convertView.setTag(current);
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
                UiCalculations uiCalculations = menu.getUiCalculations();
                uiCalculations.setup(R.id.ui_menu_item, current.layout);
                uiCalculations.setup(R.id.ui_menu_item_image, current.image);
                // Row layout clicks go to the menu's shared listener, and tagging the layout with
                // the holder lets that listener reach the item bound to the row.
                current.layout.setOnClickListener(menu.getOnMenuItemClickListener());
                current.layout.setTag(current);
            } else {
                current = (LocalView) convertView.getTag();
            }

            setParameters(current, item);
            return convertView;
        }

        private void setParameters(LocalView holder, MenuItem item) {
            MenuImagesDownloader helper = menu.getImagesDownloader();
            // Each bind takes a fresh counter value, which is stored on the holder and passed with
            // any image request, so the holder and its request carry the same value.
            int count = helper.getNextCounter();
            holder.item = item;
            holder.version = count;
            holder.text.setText(item.getName());
            Drawable drawable = helper.getByName(item.getName());
            // On a miss the default drawable is stored under the item name before the request is
            // added; a later bind that gets that drawable back by name takes the else branch and
            // queues no second request.
            if (drawable == null) {
                helper.putDrawable(item.getName(), helper.getDefaultDrawable());
                helper.addRequest(holder, item, count);
                holder.image.setImageDrawable(helper.getDefaultDrawable());
            } else {
                holder.image.setImageDrawable(drawable);
            }
        }


    }
}
