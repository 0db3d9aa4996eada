/*
 * Base Tester whose test does nothing, holding a status code and a result message. Status is 0
 * after construction, 1 after startTest, 2 after stopTest or Success and 3 after Fail.
 */
package com.mirabex.tunekast3.test.utils;

import com.mirabex.tunekast3.modules.TestingHelper;
import com.mirabex.tunekast3.test.Tester;
import com.axhive.utils.RunnableWithParams;

public class SimpleTester implements Tester{

	protected TestingHelper testingHelper;
	protected int status;
	protected String resultMessage;
	protected RunnableWithParams<Tester> onCompleteListener;

	public SimpleTester(TestingHelper testingHelper) {
		super();
		this.testingHelper = testingHelper;
		status = 0;
		resultMessage = "This is just dummy - no results";
	}
	
	@Override
	public Object prepareTestData(int testId, Object model, Object... args) {
		return model;
	}

	@Override
	public void executeTest(int id, Object... args) {
		
	}

	@Override
	public String getName() {
		return "SimpleTest";
	}

	@Override
	public String getDescription() {
		return "This is just dummy class for testing. This test does doing nothing";
	}

	@Override
	public String getResult() {
		return resultMessage;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public void setListener(RunnableWithParams<Tester> onComplete) {
		onCompleteListener = onComplete;
	}

	@Override
	public void startTest() {
		status = 1;
	}
	
	@Override
	public void stopTest() {
		status = 2;
	}

	/**
	 * stopTest runs first so overriding subclasses still stop, and the status is then set to 3, so
	 * the final status stays 3 even though stopTest set 2.
	 */
	protected void Fail(String errorMessage, Object... args) {
		stopTest();
		resultMessage = "Fail: " + errorMessage;
		status = 3;
	}

	protected void Success(String message) {
		stopTest();
		resultMessage = "Success : " + message;
		status = 2;
	}
}
