/*
 * Debug control that gathers every view the player uses into one map: the player root, two layout
 * containers, and the maps returned by each other registered control, with keys prefixed by "ui-",
 * that control's name and a dash.
 */
package com.mirabex.tunekast3.ui.controls;

import android.view.View;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.ui.UiControl;
import com.mirabex.tunekast3.ui.UiController;

import java.util.HashMap;
import java.util.Map;

public class PlayerDebugControl extends UiControl {
    public PlayerDebugControl(UiController player, int offset) {
        super(player, offset);
    }

    @Override
    public String getName() {
        return "Test control, can give all used view";
    }

    @Override
    public HashMap<String, View> listUsedViews() {
        HashMap<String, View> list = new HashMap<String, View>();
        View root = player.getView();
        list.put("Player root", root);
        list.put("Text controls layout", root.findViewById(R.id.player_text_controls_layout));
        list.put("Player controls layout", root.findViewById(R.id.player_play_controls_layout));
        for (UiControl ctrl : player.getControls().values())
            if (ctrl != this) {
                HashMap<String, View> subList = ctrl.listUsedViews();
                if (subList != null)
                    for (Map.Entry<String, View> ctrlEntry : subList.entrySet())
                        list.put("ui-" + ctrl.getName() + "-" + ctrlEntry.getKey(), ctrlEntry.getValue());
            }
        return list;
    }
}
