/*
 * Fans each Tester call out to a list of child testers, in the order they were appended.
 * prepareTestData chains the children: model M with children T1 and T2 becomes T2's result on T1's
 * result on M. startTest only starts the children and leaves this tester's own status as it was.
 * Name and description list the children, for example Group list: {A, B,  } for children A and B.
 */
package com.mirabex.tunekast3.test.utils;

import com.mirabex.tunekast3.modules.TestingHelper;
import com.mirabex.tunekast3.test.Tester;

import java.util.ArrayList;

public class ParallelTester extends SimpleTester{
	
	protected ArrayList<Tester> testsList = new ArrayList<Tester>();
	protected String name;
	protected String description;
	
	public ParallelTester(TestingHelper testingHelper, String name, String description) {
		super(testingHelper);
		this.name = name;
		this.description = description;
	}
	
	public void appendTest(Tester tester){
		testsList.add(tester);
	}
	
	public ArrayList<Tester> getTestsList(){
		return testsList;
	}
	
	@Override
	public Object prepareTestData(int testId, Object model, Object... args) {
		Object result = model;
		for(Tester tester : testsList){
			result = tester.prepareTestData(testId, result, args);
		}
		// With no children the model comes back unchanged.
		return result;
	}
	
	@Override
	public void executeTest(int id, Object... args) {
		for(Tester tester : testsList){
			tester.executeTest(id, args);
		}
	}
	
	@Override
	public String getName() {
		StringBuilder builder = new StringBuilder(name);
		builder.append(" list: {");
		for(Tester tester : testsList){
			builder.append(tester.getName()).append(", ");
		}
		builder.append(" }");
		return builder.toString();
	}
	
	@Override
	public String getDescription() {
		StringBuilder builder = new StringBuilder(description);
		builder.append(" list: {");
		for(Tester tester : testsList){
			builder.append(tester.getDescription()).append(", ");
		}
		builder.append(" }");
		return builder.toString();
	}
	
	public void setDescription(String _description) {
		description = _description;
	}
	
	public void setName(String _name) {
		name = _name;
	}
	
	@Override
	public void startTest() {
		for(Tester tester : testsList){
			tester.startTest();
		}
	}
}
