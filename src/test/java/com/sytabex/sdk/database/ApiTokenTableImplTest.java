/*
 * Checks that ApiTokenTableImpl over a fresh FreckleDatabase starts empty, returning null, and
 * that a second save replaces the first, so get returns only the newest token.
 */
package com.sytabex.sdk.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ApiTokenTableImplTest {

  @Test public void storesAndReplacesTheToken() {
    ApiTokenTableImpl table =
        new ApiTokenTableImpl(new FreckleDatabase(RuntimeEnvironment.getApplication()));
    assertNull(table.get());

    table.save(new ApiTokenDao("first"));
    table.save(new ApiTokenDao("second"));

    assertEquals("second", table.get().token);
  }
}
