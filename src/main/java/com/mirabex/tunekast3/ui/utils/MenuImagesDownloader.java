/*
 * Loads menu item images one at a time on a background thread and hands each result to the UI
 * thread. addRequest queues a RequestRunnable, which loads the item's enabled image through the
 * menu controller's loader and decoder. It caches the image by item name and then posts it to the
 * controller's handler. The posted code applies the image only if the helper's version still
 * equals the request id, so a helper reused for another item ignores results that arrive late;
 * getNextCounter supplies rising ids for that check.
 */
package com.mirabex.tunekast3.ui.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.mirabex.tunekast3.models.MenuItem;
import com.mirabex.tunekast3.optimization.SimpleHorizontalCompressionDrawable;
import com.mirabex.tunekast3.ui.MenuController;
import com.axhive.utils.RunnableWithParams;

import java.util.HashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class MenuImagesDownloader 
{
  private MenuController menu;
  private HashMap<String, Drawable> images = new HashMap<String, Drawable>();
  private AtomicInteger counter = new AtomicInteger();  
  private Drawable defaultDrawable = null;
  private Executor executor;
  private Context context;

  public MenuImagesDownloader(Context context, MenuController menu)
  {
    this.menu = menu;
    this.context = context;
    // A single-thread executor runs requests one after another, in the order addRequest submitted
    // them.
    executor = Executors.newSingleThreadExecutor();
  }
  
  public int getNextCounter()
  {
    return counter.incrementAndGet();
  }
  
  public synchronized Drawable getByName(String menuItemName)
  {
    return images.get(menuItemName);
  }
  
  /**
   * Called from the executor thread, while getByName may run on others, so both methods lock this
   * object around the plain HashMap.
   */
  public synchronized void putDrawable(String menuItemName, Drawable drawable)
  {
    images.put(menuItemName, drawable);
  }
  
  public Drawable getDefaultDrawable()
  {
    return defaultDrawable;
  }
  
  public void addRequest(MenuDownloadImageHelper helper, MenuItem menuItem, int requestId)
  {
    RequestRunnable request = new RequestRunnable(helper, menuItem, requestId);
    executor.execute(request);
  }
  
  private class RequestRunnable implements Runnable
  {
    private int requestId;
    private MenuDownloadImageHelper helper;
    private MenuItem item;
    
    public RequestRunnable(MenuDownloadImageHelper helper, MenuItem item, int requestId) 
    {
      this.helper = helper;
      this.item = item;
      this.requestId = requestId;
    }
    
    @Override
    public void run() 
    {
      
      Drawable loadedDrawable = SimpleHorizontalCompressionDrawable.loadSimpleHorizontalCompressionDrawable(context, item.getEnableUrl(), item.getName() + "_enabled", item.getEnableMd5(), menu.getImageLoader(), menu.getImageDecoder());
      // A null load caches and posts nothing, so the view keeps whatever drawable it already had.
      if(loadedDrawable != null)
      {
        putDrawable(item.getName(), loadedDrawable);
        menu.getHandler().post(new RunnableWithParams<Drawable>(loadedDrawable) 
        {
          @Override
          public void run() 
          {
            // Evaluated on the handler's thread when the post runs; for example, a helper whose
            // version moved from 5 to 6 drops the drawable from request 5.
            if(helper.version == requestId) 
            {
              helper.image.setImageDrawable(getParam());
            }
          }
        });
      }
    }
  }
}
