/*
 * Forwards Freckle calls to whatever module the factory registers under MODULE_FRECKLE, so callers
 * need not know whether that integration is present. Each method fetches the module on first use
 * and caches it. When the module is not a FreckleExtention, such as the factory's EmptyModule,
 * calls do nothing and the dialog is null.
 */
package com.mirabex.tunekast3.modules;

import android.app.Activity;
import android.support.v7.app.AlertDialog;

import com.google.inject.Inject;

public class FreckleHelper {

  /**
   * Field-injected and set by no constructor, so it must be injected before any method runs.
   */
  @Inject
  private ApplicationModuleFactory applicationModuleFactory;
  /**
   * Never re-fetched once set. The factory also caches EmptyModule under the name, so a Freckle
   * module registered after the first lookup is not picked up.
   */
  private ApplicationModule module;

  public void start() {
    if (module == null) {
      module = applicationModuleFactory.getModule(ApplicationModule.MODULE_FRECKLE);
    }
    if (module instanceof FreckleExtention) {
      FreckleExtention extention = (FreckleExtention) module;
      extention.start();
    }
  }

  public void stop() {
    if (module == null) {
      module = applicationModuleFactory.getModule(ApplicationModule.MODULE_FRECKLE);
    }
    if (module instanceof FreckleExtention) {
      FreckleExtention extention = (FreckleExtention) module;
      extention.stop();
    }
  }

  public boolean hasModule() {
    if (module == null) {
      module = applicationModuleFactory.getModule(ApplicationModule.MODULE_FRECKLE);
    }
    return module instanceof FreckleExtention;
  }

  public AlertDialog createOptOutDialog(Activity activity) {
    AlertDialog dialog = null;
    if (module == null) {
      module = applicationModuleFactory.getModule(ApplicationModule.MODULE_FRECKLE);
    }
    if (module instanceof FreckleExtention) {
      FreckleExtention extention = (FreckleExtention) module;
      dialog = extention.createOptOutDialog(activity);
    }
    return dialog;
  }

  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (module == null) {
      module = applicationModuleFactory.getModule(ApplicationModule.MODULE_FRECKLE);
    }
    if (module instanceof FreckleExtention) {
      FreckleExtention extention = (FreckleExtention) module;
      extention.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  public interface FreckleExtention {
    public void start();

    public void stop();

    AlertDialog createOptOutDialog(Activity activity);

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
  }
}
