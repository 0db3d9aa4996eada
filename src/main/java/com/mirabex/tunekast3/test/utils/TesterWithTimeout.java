/*
 * Runs a one-shot timeout on its own Timer thread, which calls onTimeout after getTimeout
 * milliseconds unless cancelled. The default throws on that timer thread.
 */
package com.mirabex.tunekast3.test.utils;

import com.mirabex.tunekast3.modules.TestingHelper;

import java.util.Timer;
import java.util.TimerTask;

public class TesterWithTimeout extends SimpleTester {
	
	protected Timer timer;

	public TesterWithTimeout(TestingHelper testingHelper) {
		super(testingHelper);
	}

	protected long getTimeout(){
		return 60000L;
	}
	
	protected void onTimeout(){
		throw new RuntimeException("TesterWithTimeout : Timeout exception. timeout was = " + getTimeout());
	}
	
	protected synchronized void resetTimer(){
		if(timer != null){
			// Cancelling first leaves only one pending timeout.
			timer.cancel();
		}
		
		// A cancelled Timer cannot schedule again, so a fresh one is made, named after getName.
		timer = new Timer("TimerFor_" + getName());
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				onTimeout();
			}
		}, getTimeout());
	}
	
	protected synchronized void cancelTimer(){
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}
}
