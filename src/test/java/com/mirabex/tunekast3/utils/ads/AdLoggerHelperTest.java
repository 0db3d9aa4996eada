/*
 * Drives AdLoggerHelper through the logging library's switchable loggers. An error line logged
 * while SAVE_TO_FILE_NO_ENCRYPT is on must reach one of that logger's files. A line logged after
 * it is switched off must not. The SPECIAL_AD logger still keeps that later line, whatever the
 * file switch says.
 */
package com.mirabex.tunekast3.utils.ads;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.axhive.logging.LogFactory;
import com.axhive.logging.LogFactory.LogNames;
import com.axhive.logging.SaveLastLogger;
import com.axhive.logging.ToFileLoggerNoEncrypt;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class AdLoggerHelperTest {

  /** The settings screen's switch, its list of log files, and the ad log that the upload reads. */
  @Test public void linesReachTheListedLogFileOnlyWhileItsSwitchIsOn() throws Exception {
    // Gives LogFactory its way to the application context before any logger is switched or written
    // to.
    LogFactory.setContextGetter(RuntimeEnvironment.getApplication()::getApplicationContext);
    LogFactory.ConfigurationHelper settings = new LogFactory.ConfigurationHelper();
    AdLoggerHelper log = new AdLoggerHelper(AdLoggerHelperTest.class);

    settings.changeLoggerState(LogNames.SAVE_TO_FILE_NO_ENCRYPT, true);
    log.e("interstitial failed");
    settings.changeLoggerState(LogNames.SAVE_TO_FILE_NO_ENCRYPT, false);
    log.e("banner failed");

    StringBuilder files = new StringBuilder();
    // Joins the text of every file the logger lists, so the check does not depend on which file a
    // line landed in.
    for (File file : ((ToFileLoggerNoEncrypt) LogFactory.getBy(LogNames.SAVE_TO_FILE_NO_ENCRYPT)).listLogFiles()) {
      files.append(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
    }
    // The level letter E and the simple name of the class given to AdLoggerHelper's constructor
    // prefix the message.
    assertTrue(files.toString().contains("E/AdLoggerHelperTest: interstitial failed"));
    assertFalse(files.toString().contains("banner failed"));
    assertTrue(((SaveLastLogger) LogFactory.getBy(LogNames.SPECIAL_AD)).getLastLogs().contains("banner failed"));
  }
}
