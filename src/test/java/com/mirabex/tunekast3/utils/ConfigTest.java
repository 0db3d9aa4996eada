/*
 * Checks that a Config built on the Robolectric application returns stored values as strings, "0"
 * rather than a number, and null rather than any default for a key the settings lack.
 */
package com.mirabex.tunekast3.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

  @Test public void readsTheSettingsFileThatShipsWithTheApp() {
    Config config = new Config(RuntimeEnvironment.getApplication());

    assertEquals("922", config.getProperty("stationId"));
    assertEquals("0", config.getProperty("multistation"));
    assertNull(config.getProperty("noSuchSetting"));
  }
}
