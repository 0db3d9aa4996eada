/*
 * Runs a list of testers one after another and forwards test callbacks to whichever one is
 * current. appendTest registers a test and hooks the sequence's completion listener into it.
 * startTest copies the registered tests into a work queue and starts its head. A test completes
 * either through that listener or when executeTest receives mission id 200, and both paths lead to
 * completeCurrent. completeCurrent drops the queue head and starts the next test, or stops the
 * whole sequence once the queue is empty.
 */
package com.mirabex.tunekast3.test.utils;

import com.mirabex.tunekast3.modules.TestingHelper;
import com.mirabex.tunekast3.test.Tester;
import com.axhive.logging.LogFactory;
import com.axhive.utils.RunnableWithParams;

import java.util.ArrayList;

/**
 * - добавление тестов в последовательность<br>
 * - старт последовательности. выполнение текущего теста. вызов переопределяемого prepareTestData, проверяется<br>
 *   узлы теста с получившимися данными. затем executeTest. Когда current тест завершился, список пытается переключиться на новый тест. <br>
 *   Если новый тест, есть, стартует его. Если нет тестов, то вызывается stopTest. 
 */
public class TestingSequence extends SimpleTester {
	
	
	/**
	 * Test that receives the forwarded prepareTestData and executeTest calls; completeCurrent
	 * treats it as the head of testsQueue, and null means no test is running.
	 */
	protected Tester currentTest;
	
	/**
	 * allTests keeps every registered test across runs, while testsQueue is refilled from it by
	 * startTest and shrinks from the front as tests finish.
	 */
	protected ArrayList<Tester> allTests = new ArrayList<>();
	protected ArrayList<Tester> testsQueue = new ArrayList<>();
	
	protected String description = "This is squence of many tests";
	
	protected String name = "Test sequence";	
	
	public TestingSequence(TestingHelper testingHelper) {
		super(testingHelper);		
	}
	
	public void appendTest(Tester test) {
		allTests.add(test);
		// Without this listener a test reporting its own completion would not advance the sequence
		// to the next one.
		test.setListener(onCurrentTestComplete);
	}
	
	public ArrayList<Tester> getTests(){
		return allTests;
	}
	
	public void clear() {
		allTests.clear();
		testsQueue.clear();		
		currentTest = null;
	}
	
	/**
	 * Stops the current test, then removes index 0 on the assumption that it holds the test that
	 * just finished.
	 */
	public void completeCurrent() {
		if(currentTest!=null)
			currentTest.stopTest();
		
		if(testsQueue.size()>0)
			testsQueue.remove(0);
		
		if(testsQueue.size()>0){
			currentTest = testsQueue.get(0);
			currentTest.startTest();
		}
		else{
			currentTest = null;
			stopTest();
		}
	}
	
	
	@Override
	public Object prepareTestData(int missionId, Object model, Object... actionParams) {
		Object result = model;
		// With no current test the model is returned unchanged.
		if(currentTest!=null)
		result = currentTest.prepareTestData(missionId, model, actionParams);
		return result;
	}

	@Override
	public void executeTest(int missionId, Object... actionParams) {
		// The current test sees the mission first, so on id 200 it handles it before
		// completeCurrent stops it.
		if(currentTest!=null)
			currentTest.executeTest(missionId, actionParams);
		
		switch(missionId){
		case 200: // test finished
			this.completeCurrent();
			break;
		}
	}	
	
	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getDescription() {
		return description;
	}


	
	public void setDescription(String description) {
		this.description = description;
	}

	public void setName(String name) {
		this.name = name;
	}


	@Override
	public void startTest() {
		testsQueue.clear();
		testsQueue.addAll(allTests);
		// A current test left over from an earlier run is restarted instead of taking the queue
		// head.
		if(currentTest!=null)
			currentTest.startTest();
		else{
			if(testsQueue.size()>0){
				currentTest = testsQueue.get(0);
				currentTest.startTest();
			}
			else{
				stopTest();
			}
		}
	}


	private RunnableWithParams<Tester> onCurrentTestComplete = new RunnableWithParams<Tester>() {		
		
		@Override
		public void run() {
			
			if(getParam()!=null){
				// A completion from a test that is not current only removes it from the queue, so
				// it is skipped later without disturbing the running one.
				if(currentTest!=getParam()) {
					LogFactory.get().e(TestingSequence.class, "OnCurrentComplete, but current test!=getParam, remove test and continue");
					testsQueue.remove(getParam());
				}
				else {
					completeCurrent();
				}
			}
			else{
				LogFactory.get().e(TestingSequence.class, "OnCurrentComplete, but getParam == null");
			}
		}

	};
}
