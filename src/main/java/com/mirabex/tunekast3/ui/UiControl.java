/*
 * Base for a single player control, holding the owning controller and the numeric id it is keyed
 * by; every hook has an empty or null-returning default for subclasses to override.
 */
package com.mirabex.tunekast3.ui;

import android.os.Bundle;
import android.view.View;

import com.mirabex.tunekast3.utils.calculations.UiCalculations;

import java.util.HashMap;

public abstract class UiControl {

    protected UiController player;

    private int id;

    public UiControl(UiController player, int id) {
        this.player = player;
        this.id = id;
    }

    public void initialize(){
        //override to fill action data from controller parameters
    }


    public int getId() {
        return id;
    }

    public void setupView(UiCalculations uiCalculations, View view){
        //override for init controller and setup
    }

    public void onMessage(int context, int type, Bundle data) {

    }

    @Override
    public void finalize(){
        //override for finish your control

    }

    public View createView(View view){
        return null;
    }

    public void setView(View view){

    }

    public HashMap<String, View> listUsedViews() {
        return null;
    }

    public View getView(){
        return null;
    }

    public String getName() {
        return null;
    }


    @Override
    public String toString() {
        String string_id = "(" + getId() + ") ";
        // Falls back to the simple class name when getName is null, as it is in this base class,
        // so a MainPlayerMuteButton that does not override getName prints as MainPlayerMuteButton.
        String name = getName() == null ? getClass().getSimpleName() : getName();
        return name;
    }
}
