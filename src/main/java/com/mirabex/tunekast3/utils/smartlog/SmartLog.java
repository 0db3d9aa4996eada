/*
 * Sends info, error and warning messages to the LogFactory logger. Each entry is tagged with the
 * caller's simple class name, and its message is prefixed with the caller's file, line, class and
 * method. Both helpers find the caller on the current thread's stack at a fixed depth. They
 * therefore give the right frame only when called directly from one of the public logging methods.
 */
package com.mirabex.tunekast3.utils.smartlog;

import com.axhive.logging.LogFactory;
import com.google.inject.Singleton;

import java.util.Locale;

@Singleton
public class SmartLog {

	public void i(String message) {
		LogFactory.get().i(getTag(), formatMessage(message));
	}

	public void i(String message, Throwable e) {
		LogFactory.get().i(getTag(), formatMessage(message), e);
	}

	public void e(String message) {
		LogFactory.get().e(getTag(), formatMessage(message));
	}

	public void e(String message, Throwable e) {
		LogFactory.get().e(getTag(), formatMessage(message), e);
	}

	public void w(String message) {
		LogFactory.get().w(getTag(), formatMessage(message));
	}

	public void w(String message, Throwable e) {
		LogFactory.get().w(getTag(), formatMessage(message), e);
	}
	
	private String formatMessage(String message) {
		StackTraceElement[] steArray = Thread.currentThread().getStackTrace();
		// Index 4 skips the stack-walk frames, this helper and the public logging method. Calling
		// this helper from any other depth picks the wrong frame.
		StackTraceElement caller = steArray[4];
		// The output has three lines, for example "Player.java:42", then "com.x.Player.play", then
		// the message.
		String messageStr = String.format(Locale.US, "%s:%d\n%s.%s\n%s",
	            caller.getFileName(),
	            caller.getLineNumber(),
	            caller.getClassName(),
	            caller.getMethodName(),
	            message
		);
		return messageStr;
	}

	private String getTag() {
		StackTraceElement[] steArray = Thread.currentThread().getStackTrace();
		StackTraceElement caller = steArray[4];
		
		String tag = caller.getClassName();
		int dotPosition = tag.lastIndexOf('.');
		int dollarPosition = tag.indexOf('$', dotPosition + 1);
		// The tag keeps the text after the last dot and before any following '$'. For example,
		// "com.x.Player$1" becomes "Player", and "com.x.Player" also becomes "Player".
		tag = tag.substring(dotPosition + 1, dollarPosition != -1 ? dollarPosition : tag.length());
		return tag;
	}

}
