/*
 * Lets a waiter catch the event it waits for: when the event id equals the waiter's state and its
 * check accepts the arguments, the waiter gets the owning tester.
 */
package com.mirabex.tunekast3.test.utils;

import com.mirabex.tunekast3.test.Tester;

public class StateAndArgumentController implements TestingUtility.TesterFilter {

	private TestingUtility.StateAndArgumentsWaiter waiter;
	private Tester owner;

	public StateAndArgumentController(TestingUtility.StateAndArgumentsWaiter _waiter,
			Tester _owner) {
		waiter = _waiter;
		owner = _owner;
	}

	public void setWaiter(TestingUtility.StateAndArgumentsWaiter _waiter) {
		waiter = _waiter;
	}

	@Override
	public boolean handleTest(int id, Object... args) {
		boolean handled = false;
		if (waiter != null) {
			if (waiter.state() == id && waiter.check(args)) {
				waiter.onFound(owner);
			}
			// Reports the event as handled whenever a waiter is set, even on a mismatch; only a
			// null waiter returns false.
			handled = true;
		}
		return handled;
	}

}
