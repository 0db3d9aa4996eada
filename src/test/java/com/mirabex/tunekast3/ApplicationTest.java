/*
 * Both tests use the RoboGuice injector of the app under Robolectric. The first scans the compiled
 * classes for any with a com.google.inject @Inject member, asks Guice for each one's members
 * injector, and asks for a binding of those it could also construct, so any unsatisfiable
 * dependency fails the test. The second checks which module classes ApplicationModuleFactory hands
 * out.
 */
package com.mirabex.tunekast3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.mirabex.tunekast3.modules.ApplicationModule;
import com.mirabex.tunekast3.modules.ApplicationModuleFactory;
import com.mirabex.tunekast3.modules.EmptyModule;
import com.mirabex.tunekast3.modules.AdIdProviderModule;

import java.io.File;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {

  /** Every class of the app that has an @Inject member gets all of them from the injector. */
  @Test public void theInjectorAnswersEveryInjectOfTheAppsClasses() throws Exception {
    assertTrue(RuntimeEnvironment.getApplication() instanceof Application);
    Injector injector = RoboGuice.getInjector(RuntimeEnvironment.getApplication());
    List<Class<?>> injected = new ArrayList<Class<?>>();
    // The folder is relative to the working directory, so this only finds classes when the test
    // runs from the module root after compiling.
    collect(new File("target/classes/com/mirabex/tunekast3"), "com.mirabex.tunekast3", injected);

    for (Class<?> type : injected) {
      // Guice throws here if any @Inject field or method of the class cannot be satisfied.
      injector.getMembersInjector(type);
      // Activities are left out since Android creates them, as are interfaces, abstract classes
      // and classes with no constructor Guice can call; for the rest getBinding makes Guice check
      // the constructor's dependencies too.
      if (!type.isInterface() && !Modifier.isAbstract(type.getModifiers())
          && !android.app.Activity.class.isAssignableFrom(type) && builtByInjector(type)) {
        injector.getBinding(type);
      }
    }
    // Makes sure the scan found the app's classes at all, so an empty scan cannot pass silently.
    assertTrue(injected.contains(ApplicationModuleFactory.class));
  }

  @Test public void theModuleFactoryCreatesTheModulesTheApplicationRegistered() {
    ApplicationModuleFactory factory =
        RoboGuice.getInjector(RuntimeEnvironment.getApplication()).getInstance(ApplicationModuleFactory.class);

    ApplicationModule adIdProvider = factory.getModule(ApplicationModule.MODULE_ADID_PROVIVER);
    assertEquals(AdIdProviderModule.class, adIdProvider.getClass());
    // Asking again for the same module key must give an equal module.
    assertEquals(adIdProvider, factory.getModule(ApplicationModule.MODULE_ADID_PROVIVER));
    assertEquals(EmptyModule.class, factory.getModule(ApplicationModule.MODULE_OMNITURE).getClass());
  }

  /** Classes made with new (a constructor with arguments, none @Inject) only get their members. */
  private static boolean builtByInjector(Class<?> type) {
    for (java.lang.reflect.Constructor<?> constructor : type.getDeclaredConstructors()) {
      // A no-argument or @Inject constructor is one Guice can call itself.
      if (constructor.getParameterTypes().length == 0 || constructor.isAnnotationPresent(Inject.class)) {
        return true;
      }
    }
    return false;
  }

  private static void collect(File folder, String pkg, List<Class<?>> found) throws ClassNotFoundException {
    for (File file : folder.listFiles()) {
      String name = file.getName();
      if (file.isDirectory()) {
        collect(file, pkg + "." + name, found);
      } else if (name.endsWith(".class") && !name.contains("$")) {
        // Stripping ".class" (6 characters) gives the simple name; loading with initialize false
        // keeps static initializers from running.
        Class<?> type = Class.forName(pkg + "." + name.substring(0, name.length() - 6), false,
            ApplicationTest.class.getClassLoader());
        if (hasInject(type.getDeclaredFields()) || hasInject(type.getDeclaredConstructors())
            || hasInject(type.getDeclaredMethods())) {
          found.add(type);
        }
      }
    }
  }

  private static boolean hasInject(AccessibleObject[] members) {
    for (AccessibleObject member : members) {
      // Only com.google.inject.Inject counts here; a member carrying only javax.inject.Inject is
      // not found.
      if (member.isAnnotationPresent(Inject.class)) {
        return true;
      }
    }
    return false;
  }
}
