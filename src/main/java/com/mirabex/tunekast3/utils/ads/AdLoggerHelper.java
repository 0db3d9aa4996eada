/*
 * Sends each message to two logs, the default one from LogFactory.get() and a dedicated ad log,
 * with both tagged with the class passed to the constructor.
 */
package com.mirabex.tunekast3.utils.ads;

import com.axhive.logging.Log;
import com.axhive.logging.LogFactory;

public class AdLoggerHelper {
	private Class clazz;

	private Log adLogger;

	public AdLoggerHelper(Class clazz) {
		this.clazz = clazz;
		adLogger = LogFactory.getBy(LogFactory.LogNames.SPECIAL_AD);
		// Falls back to the DUMMY log when getBy returns null for SPECIAL_AD.
		if (adLogger == null) {
			adLogger = LogFactory.getBy(LogFactory.LogNames.DUMMY);
		}
	}

	public void e(String message, Throwable ex) {
		LogFactory.get().e(clazz, message, ex);
		adLogger.e(clazz, message, ex);
	}

	public void e(String message) {
		LogFactory.get().e(clazz, message);
		adLogger.e(clazz, message);
	}

	public void i(String message) {
		LogFactory.get().i(clazz, message);
		adLogger.e(clazz, message);
	}

	public void w(String message) {
		LogFactory.get().w(clazz, message);
		adLogger.w(clazz, message);
	}

}
