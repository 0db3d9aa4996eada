/*
 * Pins down two MirabexAppUtils helpers: turning an ad-parameter string of key=>value pairs joined
 * by || into a map, and comparing dotted version strings part by part.
 */
package com.mirabex.tunekast3.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;

import org.junit.Test;

public class MirabexAppUtilsTest {

  @Test public void adParametersBecomeAMapAndPairsWithoutArrowAreSkipped() {
    // KEYWORDS keeps its one-space value, so values are not trimmed.
    Map<String, Object> map = MirabexAppUtils.createMapFromAdParameters("POSTAL_CODE=>85034||BROKEN||KEYWORDS=> ");

    assertEquals(2, map.size());
    assertEquals("85034", map.get("POSTAL_CODE"));
    assertEquals(" ", map.get("KEYWORDS"));
    assertTrue(MirabexAppUtils.createMapFromAdParameters(null).isEmpty());
  }

  @Test public void versionsCompareNumberByNumber() {
    assertTrue(MirabexAppUtils.compareVersions("3.0", "3.0.1") < 0);
    assertTrue(MirabexAppUtils.compareVersions("10.0", "9.9") > 0);
    // Missing parts count as zero here, so 3.0 equals 3.0.0, and an empty string ranks below any
    // real version.
    assertEquals(0, MirabexAppUtils.compareVersions("3.0", "3.0.0"));
    assertTrue(MirabexAppUtils.compareVersions("3.0", "") > 0);
  }
}
