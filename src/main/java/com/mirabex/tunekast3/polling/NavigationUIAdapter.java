/*
 * Refreshes navigation menus when the polling controller delivers a new navigation model, then
 * hands control back through the callback.
 */
package com.mirabex.tunekast3.polling;

import android.content.Context;
import android.os.Handler;
import android.widget.ViewSwitcher;

import com.mirabex.tunekast3.controllers.ViewSwitchController;
import com.mirabex.tunekast3.models.NavigationControl;
import com.google.inject.Inject;

public class NavigationUIAdapter implements UIAdapter<NavigationControl> {
    
	private Context context;
	private Handler handler;
	private ViewSwitchController firstMenuController; 
	private ViewSwitchController menuController; 
	private ViewSwitcher menuViewSwitcher; 

 	
    @Inject
	public NavigationUIAdapter(Context context){
		this.context = context;
		handler = new Handler(context.getMainLooper());
	}
	
    /**
     * The callback runs synchronously at the end; it is what returns PollingController to WAITING,
     * so it must run on every path.
     */
    @Override
	public void updateUI(final NavigationControl navigationControl, final Runnable callBack) {
    	firstMenuController.clean();
    	if (menuController != null) {
    		menuController.initilize();
    	}
		callBack.run();
	}


	/**
	 * Must be called before the first updateUI, which uses this controller without a null check.
	 */
	public void setFirstMenuController(ViewSwitchController firstMenuController) {
		this.firstMenuController = firstMenuController;
	}
	
	
}
