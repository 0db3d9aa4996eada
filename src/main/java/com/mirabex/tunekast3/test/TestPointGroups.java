/*
 * Registry of TestPointGroup objects keyed by group id, shared as one injected singleton; in()
 * checks whether a test point belongs to a registered group.
 */
package com.mirabex.tunekast3.test;

import android.util.SparseArray;

import com.google.inject.Inject;
import com.google.inject.Singleton;

@Singleton
public class TestPointGroups {

	public static class GroupIds {
		public static final int NO_GROUP_ID = 0;
		public static final int INTERSTITIALS = 1;
		public static final int PLAYLIST = 2;
	}
	
	private SparseArray<TestPointGroup> groups = new SparseArray<TestPointGroup>();
	
	@Inject
	public TestPointGroups(){
		
	}

	public void add(TestPointGroup item){
		// SparseArray.append falls back to put for a key not above the last one, so a duplicate id
		// replaces the earlier group.
		groups.append(item.getId(), item);
	}
	
	public void remove(int groupId){
		groups.remove(groupId);
	}
	
	public TestPointGroup get(int groupId){
		return groups.get(groupId);
	}
	
	/**
	 * An unregistered group id yields false instead of an error.
	 */
	public boolean in(int groupId, int point){
		TestPointGroup group = get(groupId);
		boolean result = false;
		if(group != null){
			result = group.in(point);
		}
		
		return result;
	}
	
	
}
