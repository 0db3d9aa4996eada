package com.mirabex.tunekast3.modules;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.mirabex.tunekast3.utils.HandlerWrapper;
import com.google.inject.Inject;

import java.util.Random;

/**
 * Gives access to the ad-id provider module, falling back to defaults when the configured module
 * does not implement AdIdProviderExtention.
 */
public class AdIdProviderHelper {

  /**
   * Interface that must be implemented by Ad Id module.
   */
  public interface AdIdProviderExtention {
    /**
     * Return cached AD identifier that was fetched during {@link #requestAdId(HandlerWrapper, Runnable, Context)} request.
     *
     * @param context - application context
     * @return - Ad Id
     */
    String getAdId(Context context);

    /**
     * Request Ad Id from appropriate store or device id and call callback function after it.
     *
     * @param asyncHandler - Handler which can execute {@link Runnable}
     * @param target       - Callback function that must be executed after Ad Id fetch completion
     * @param context      - application context
     */
    void requestAdId(HandlerWrapper asyncHandler, Runnable target, Context context);
  }


  public static final String SHARED_GENERATED_APP_ID = "SHARED_GENERATED_APP_ID";
  @Inject
  private ApplicationModuleFactory applicationModuleFactory;
  @Inject
  private Context context;
  private ApplicationModule module; // module which provide functionality to retrieve AD identifier
  private String generatedId;

  /**
   * Inject constructor
   */
  @Inject
  public AdIdProviderHelper(Context context) {
    this.context = context;
  }

  /**
   * Get cached AD Id.<br> Method do not allow to update cache, this cache may be empty if update event has never been happened.
   */
  public String getAdId() {
    // Empty when no provider is present. The provider itself may still return null if its cache
    // was never filled.
    String id = "";
    // The factory is field-injected, so the module is looked up on first use rather than in the
    // constructor.
    if (module == null) {
      module = applicationModuleFactory.getModule(ApplicationModule.MODULE_ADID_PROVIVER);
    }
    if (module instanceof AdIdProviderExtention) {
      id = ((AdIdProviderExtention) module).getAdId(context);
    }
    return id;
  }

  /**
   * Create or retrieve already generated id. The id is stored in shared preferences once generated. Format of generated id will be: [AppId][RandomNumber]
   *
   * @param AppId - prefix of the result id
   * @return generated id
   */
  public String getGeneratedId(String AppId) {
    // Checks the in-memory copy first, then preferences. Once stored, the same id is returned even
    // if a different AppId is passed later.
    if (TextUtils.isEmpty(generatedId)) {
      SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
      generatedId = preferences.getString(SHARED_GENERATED_APP_ID, "");
      if (TextUtils.isEmpty(generatedId)) {
        Random rand = new Random();
        // For example, AppId "abc" and random 12345 give "abc12345". The random part is in the
        // range 0..Integer.MAX_VALUE-1.
        generatedId = AppId + String.valueOf(rand.nextInt(Integer.MAX_VALUE));
        // commit writes synchronously, so the id is already persisted when this returns.
        preferences.edit().putString(SHARED_GENERATED_APP_ID, generatedId).commit();
      }
    }
    return generatedId;
  }

  /**
   * Update AD identifier, the result is fetched in background thread and the callback is posted afterwards.
   *
   * @param asyncHandler - handler that can post {@link Runnable} events
   * @param target       - function that will be executed after ad id wil be updated
   */
  public void requestUpdate(Runnable target, HandlerWrapper asyncHandler) {
    if (module == null) {
      module = applicationModuleFactory.getModule(ApplicationModule.MODULE_ADID_PROVIVER);
    }
    if (module instanceof AdIdProviderExtention) {
      ((AdIdProviderExtention) module).requestAdId(asyncHandler, target, context);
    } else {
      // The callback is still posted without a provider, so callers waiting on it always continue.
      asyncHandler.post(target);
    }
  }

  /**
   * Update Ad Identifier.
   */
  public void onResume(Context context) {
    if (module == null) {
      module = applicationModuleFactory.getModule(ApplicationModule.MODULE_ADID_PROVIVER);
    }
    // Only a provider module is resumed here; other module types are left alone.
    if (module instanceof AdIdProviderExtention) {
      module.onResume(context);
    }
  }
}
