package com.mirabex.tunekast3.modules;

import android.content.Context;

/**
 * Parent class for all modules.<br> Module is a object that encapsulate specific function, for example a third party library integration.
 */
public class ApplicationModule {

  // list of supported modules
  public static final String MODULE_OMNITURE = "Omniture";
  /**
   * These names are the keys for ApplicationModuleFactory.addModule and getModule. A name without
   * a case in addModule is only logged.
   */
  public static final String MODULE_COM_SCORE = "ComScore";
  public static final String MODULE_ADID_PROVIVER = "AdIdProvider";
  public static final String MODULE_HOCKEY_APP = "HockeyApp";
  public static final String MODULE_NIELSEN = "Nielsen";
  public static final String MODULE_TESTING = "Testing";
  public static final String MODULE_PARSE = "Parse";
  public static final String MODULE_URBAN_AIRSHIP = "UrbanAirship";
  /**
   * The factory registers this module in its constructor.
   */
  public static final String MODULE_EMPTY = "Empty";
  public static final String MODULE_FRECKLE = "Freckle";
  public static final String MODULE_ONE_AUDIENCE = "OneAudience";

  /**
   * Initialize function.<br> Must be called once for module instance.
   *
   * @param params - params to module, that are necessary for initialize.
   */
  public void initialize(Object... params) {
  }

  /**
   * Return module name.
   */
  public String getName() {
    // Subclasses return their own module name. "Abstract" shows up for any that do not override.
    return "Abstract";
  }

  /**
   * Call when application onResume event is happened.<br> That function will allow to call appropriate methods for third party modules.
   */
  public void onResume(Context context) {
  }

  /**
   * Call when application onPause event is happened.<br> That function will allow to call appropriate methods for third party modules.
   */
  public void onPause(Context context) {
  }
}
