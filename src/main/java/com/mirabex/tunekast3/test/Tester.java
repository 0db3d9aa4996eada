package com.mirabex.tunekast3.test;

import com.axhive.utils.RunnableWithParams;

/**
 * A test driven through numbered hooks; its status is one of the TesterStatus codes 0–3.
 */
public interface Tester {

	public class TesterStatus {

		/**
		 * int value of indicated not started test
		 */
		public static final int NOT_STARTED = 0;

		/**
		 * int value of executing test
		 */
		public static final int EXECUTE = 1;

		/**
		 * int value of successful test
		 */
		public static final int SUCCESSFUL = 2;

		/**
		 * int value of failed test
		 */
		public static final int FAIL = 3;

		/**
		 * Codes outside 0–3 print "unknown" instead of throwing.
		 */
		public static String toString(int statusCode) {
			switch (statusCode) {
			case Tester.TesterStatus.NOT_STARTED:
				return "not started";
			case Tester.TesterStatus.EXECUTE:
				return "executing";
			case Tester.TesterStatus.SUCCESSFUL:
				return "successful";
			case Tester.TesterStatus.FAIL:
				return "fail";
			default:
				return "unknown";
			}
		}

		/**
		 * Only NOT_STARTED and EXECUTE allow further steps. SUCCESSFUL, FAIL and any unknown code
		 * end the run.
		 */
		public static boolean canContinue(int status) {
			return status == EXECUTE || status == NOT_STARTED;
		}
	}

	/**
	 * randan name of test
	 */
	public String getName();

	/**
	 * description of test
	 */
	public String getDescription();

	/**
	 * Currewnt status of test
	 */
	public int getStatus();

	/**
	 * Resul of test execution.<br/>
	 * returns empty string by default or message if {@link Tester#getStatus()}  return FAIL
	 */
	public String getResult();
	

	/**
	 * Receives this tester so the listener can read its status and result.
	 */
	public void setListener(RunnableWithParams<Tester> listener);
	/**
	 * Start running.<br/>
	 * Invoked after creating included test
	 */
	public void startTest();

	/**
	 * Test Execution in test id
	 */
	public void executeTest(int id, Object ... params);
	
	/**
	 * Called to stop executing.<br/>
	 * After invoked next action it is need restart test. Start test invocation - {@link #startTest()}
	 */
	public void stopTest();
	
	/**
	 * Called to prepare data for test
	 * @return object with prepared test data
	 */
	public Object prepareTestData(int id, Object model, Object ... params);
}
