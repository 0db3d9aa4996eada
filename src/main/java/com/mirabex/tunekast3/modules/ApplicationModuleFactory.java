package com.mirabex.tunekast3.modules;

import android.text.TextUtils;

import com.axhive.logging.LogFactory;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory for application modules. <br> Create an instance of some module.<br> That class provide address book for a modules.<br> When some class need to use some module - it can get an desired
 * instance via this factory. Modules may be assigned via
 * {@link #addModule(String)} method.
 */
@Singleton
public class ApplicationModuleFactory {

  /**
   * Holds every name ever requested, including ones resolved to the empty module.
   */
  private HashMap<String, ApplicationModule> modules; // address book for a already created modules
  private HashMap<String, String> moduleClasses; // address book for a modules classes
  private ApplicationModule emptyModule; // empty module

  /**
   * Default constructor
   */
  @Inject
  public ApplicationModuleFactory() {
    modules = new HashMap<String, ApplicationModule>();
    moduleClasses = new HashMap<String, String>();
    emptyModule = new EmptyModule();

    // Add empty module by default
    modules.put(ApplicationModule.MODULE_EMPTY, emptyModule);
    // Module classes are located by name in this package, so each one must keep the exact class
    // name mapped here.
    String packageName = ApplicationModule.class.getPackage().getName();
    moduleClasses.put(ApplicationModule.MODULE_EMPTY, packageName + ".EmptyModule");
  }

  /**
   * Insert module name in to modules classes addresses.<br> On first {@link #getModule(String)} call for moduleName the module will be created.
   *
   * @param moduleName -name of module that must be added to module class address, if the name is unknown - warning will be sent into log.
   */
  public void addModule(String moduleName) {
    // Only records the class name. No instance is created and initialize is not called. If
    // getModule already ran for this name, its cached result is still returned.
    String packageName = ApplicationModule.class.getPackage().getName();
    if (!TextUtils.isEmpty(moduleName)) {
      if (ApplicationModule.MODULE_COM_SCORE.equals(moduleName)) {
        moduleClasses.put(ApplicationModule.MODULE_COM_SCORE, packageName + ".ComScoreModule");
      } else if (ApplicationModule.MODULE_URBAN_AIRSHIP.equals(moduleName)) {
        moduleClasses.put(ApplicationModule.MODULE_URBAN_AIRSHIP, packageName + ".UrbanAirshipModule");
      } else if (ApplicationModule.MODULE_OMNITURE.equals(moduleName)) {
        moduleClasses.put(ApplicationModule.MODULE_OMNITURE, packageName + ".OmnitureModule");
      } else if (ApplicationModule.MODULE_TESTING.equals(moduleName)) {
        moduleClasses.put(ApplicationModule.MODULE_TESTING, packageName + ".TestingModule");
      } else if (ApplicationModule.MODULE_PARSE.equals(moduleName)) {
        moduleClasses.put(ApplicationModule.MODULE_PARSE, packageName + ".ParseModule");
      } else if (ApplicationModule.MODULE_NIELSEN.equals(moduleName)) {
        moduleClasses.put(ApplicationModule.MODULE_NIELSEN, packageName + ".NielsenModule");
      } else if (ApplicationModule.MODULE_HOCKEY_APP.equals(moduleName)) {
        moduleClasses.put(ApplicationModule.MODULE_HOCKEY_APP, packageName + ".HockeyAppModule");
      } else if (ApplicationModule.MODULE_ADID_PROVIVER.equals(moduleName)) {
        moduleClasses.put(ApplicationModule.MODULE_ADID_PROVIVER, packageName + ".AdIdProviderModule");
      } else if (ApplicationModule.MODULE_FRECKLE.equals(moduleName)) {
        moduleClasses.put(ApplicationModule.MODULE_FRECKLE, packageName + ".FreckleModule");
      } else if (ApplicationModule.MODULE_ONE_AUDIENCE.equals(moduleName)) {
        moduleClasses.put(ApplicationModule.MODULE_ONE_AUDIENCE, packageName + ".OneAudienceModule");
      } else {
        LogFactory.get().w(ApplicationModuleFactory.class, "Can`t add module: Unknown name =" + moduleName);
      }
    }
  }

  /**
   * Remove module name from modules classes address book.
   *
   * @param moduleName - name of module that must be removed from module class address.
   */
  public void removeModule(String moduleName) {
    // Only removes the class mapping. An instance already created keeps being returned by
    // getModule.
    String removed = moduleClasses.remove(moduleName);
    if (removed == null) {
      LogFactory.get().w(ApplicationModuleFactory.class, "Can`t remove module: " + moduleName + ", module not found.");
    }
  }

  /**
   * Load a {@link Class} of module by class name. And return such class<br> If no class can be found, then EmptyModule class returned.
   *
   * @param moduleName - full class name of module
   * @return - class of module
   */
  @SuppressWarnings("unchecked")
  private Class<? extends ApplicationModule> getModuleClass(String moduleName) {
    // If the class cannot be loaded, for example because its SDK is absent, EmptyModule is
    // returned instead of failing.
    Class<? extends ApplicationModule> result;
    try {
      result = (Class<? extends ApplicationModule>) Class.forName(moduleName);
    } catch (Exception ex) {
      LogFactory.get().w(ApplicationModuleFactory.class, "can`t find class `" + moduleName + "`, use default - EmptyModule");
      result = EmptyModule.class;
    }
    return result;
  }

  /**
   * Return instance of module by name or EmptyModule instance.<br> If module was not created - new instance will be created and returned. Example: first call {@link #getModule(String)} will return new
   * instance of module, second call {@link #getModule(String)} will give the same instance.
   *
   * @param name - name of module
   */
  public ApplicationModule getModule(String name) {
    // A created module is returned from the cache on every later call, so the same instance is
    // shared.
    ApplicationModule result = modules.get(name);
    if (result == null) {
      String className = moduleClasses.get(name);
      Class<? extends ApplicationModule> moduleClass;
      if (TextUtils.isEmpty(className)) { // check for empty class name
        result = emptyModule;
        } else { // if module class name - not empty
        // Unknown names, unloadable classes and failed construction all resolve to the one shared
        // empty module.
        moduleClass = getModuleClass(className); // retrieve a module class and create instance
        if (moduleClass == null || EmptyModule.class.equals(moduleClass)) {
          result = emptyModule;
          } else {
          try {
            // Needs an accessible no-argument constructor. initialize is not called here, so
            // callers must do it once on the returned instance.
            result = moduleClass.newInstance();
          } catch (Throwable th) {
            LogFactory.get().e(ApplicationModuleFactory.class, "Problems while create new module. Name=" + name + ", class=" + className + ", error: " + th.toString());
            result = emptyModule;
            }
          }
        }
      if (result == null) {
        result = emptyModule;
        }
      // Failures are cached too, so creation is not retried for this name.
      modules.put(name, result);
      }
    return result;
  }

  /**
   * Return all created modules names.
   */
  public String listModuleNames() {
    // Lists created modules only, each as "{name : SimpleClassName}, ", trailing separator
    // included. For example: "{Empty : EmptyModule}, ".
    StringBuilder result = new StringBuilder("");
    for (Map.Entry<String, ApplicationModule> map : modules.entrySet()) {
      result.append("{" + map.getKey() + " : " + map.getValue().getClass().getSimpleName() + "}, ");
      }
    return result.toString();
  }
}
