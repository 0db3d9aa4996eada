/*
 * Finds test point ids by reflection. getTestPointsWithTags walks TestPoint and all of its nested
 * classes depth-first. Any class whose TestPointTag tag is among the requested tags contributes
 * the values of its public static int or Integer fields, read through extractStaticIntFromFiled. A
 * shared HashSet removes duplicates before the ids are copied into an array. Two callback
 * interfaces and a TestPointGroup built from a given list of points sit alongside these helpers.
 */
package com.mirabex.tunekast3.test.utils;

import com.mirabex.tunekast3.test.TestPoint;
import com.mirabex.tunekast3.test.TestPointGroup;
import com.mirabex.tunekast3.test.TestPointTag;
import com.mirabex.tunekast3.test.Tester;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class TestingUtility {

	
	/**
	 * Collects the values of the public static int fields of the given class, using reflection
	 */
	public static ArrayList<Integer> getTestPointsValues(Class<?> clazz) {
		Integer value;
		ArrayList<Integer> result = new ArrayList<>();
		// getFields returns public fields only, including inherited ones; fields that are not
		// static int or Integer give null and are skipped.
		Field[] currentFields = clazz.getFields();

		for (int i = 0; i < currentFields.length; i++) {

			Field currentField = currentFields[i];
			value = extractStaticIntFromFiled(currentField);
			if (value != null) {				
				result.add(value);
			}
		}
		return result;
	}

	
	public static int[] getTestPointsWithTag(int tag) {
		int[] arr = new int[1];
		arr[0] = tag;
		// A one-element array is always sorted, so the binary search in the recursive walk works
		// for it.
		return getTestPointsWithTags(arr);
	}

	public static int[] getTestPointsWithTags(int[] tags) {
		HashSet<Integer> allPoints = new HashSet<Integer>();
		Class<?> rootClazz = TestPoint.class;
		getTestPointsWithTag(allPoints, rootClazz, tags);

		// The array follows HashSet iteration order, not ascending order.
		int[] result = new int[allPoints.size()];
		int index = 0;
		Iterator<Integer> itr = allPoints.iterator();
		while (itr.hasNext()) {
			Integer cur = itr.next();
			result[index] = cur;
			++index;
		}
		return result;
	}

	public static void getTestPointsWithTag(HashSet<Integer> allPoints, Class<?> classNode, int[] tags) {
		Class<?>[] nested;
		int length;
		Annotation[] ann;

		if (classNode != null) {
			ann = classNode.getAnnotations();
			if (ann != null) {
				for (Annotation cur : ann) {
					if (cur instanceof TestPointTag) {
						int tag = ((TestPointTag) cur).tag();
						// binarySearch needs tags sorted ascending; for example, tags {3, 7} and a
						// class tagged 7 add that class's values, and the break stops after the
						// first matching TestPointTag.
						if (Arrays.binarySearch(tags, tag) >= 0) {
							ArrayList<Integer> values = TestingUtility.getTestPointsValues(classNode);
							allPoints.addAll(values);
							break;
						}
					}
				}
			}

			// Nested classes are searched whether or not the current class matched.
			nested = classNode.getDeclaredClasses();
			if (nested != null) {
				length = nested.length;
				for (int i = 0; i < length; ++i) {
					getTestPointsWithTag(allPoints, nested[i], tags);				
				}
			}

		}
	}

	public static Integer extractStaticIntFromFiled(Field field) {


		Integer result = null;
		int modifiers = field.getModifiers();

		if (Modifier.isStatic(modifiers) == true) { // check if static declared
			// True only for a field declared as int.
			if (field.getType().isAssignableFrom(int.class)) {
				try {
					int value = field.getInt(null);
					result = value;
				} catch (Throwable t) {
				}
			} else if (field.getType().isAssignableFrom(Integer.class)) {

				try {
					// This branch also accepts fields typed as a supertype such as Object or
					// Number; a null or non-Integer value throws inside the try and leaves the
					// result null.
					result = ((Integer) field.get(null)).intValue();
				} catch (Throwable t) {
				}
			}
		}

		return result;
	}
	
	public static interface TesterFilter{
		public boolean handleTest(int missionId, Object... actionParams);
	}

	public static interface StateAndArgumentsWaiter {
		public int state();
		public boolean check(Object state);
		public void onFound(Tester found);
	}

	public static class SimpleTestPointGroup extends TestPointGroup {
		protected int id;

		/**
		 * Both constructors only copy the points into the inherited unsorted list; createGroup
		 * adds nothing to it.
		 */
		public SimpleTestPointGroup(int idS, int[] points) {
			id = idS;
			unsorted.ensureCapacity(points.length);
			for (int i = 0; i < points.length; i++) {
				unsorted.add(points[i]);
			}
		}
		
		public SimpleTestPointGroup(int idS, List<Integer> points) {
			id = idS;
			unsorted.addAll(points);
		}

		
		@Override
		public void createGroup() {
			
		}
		
		@Override
		public int getId() {
			return id;
		}

	}
}
