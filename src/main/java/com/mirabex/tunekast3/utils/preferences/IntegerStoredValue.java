/*
 * Wraps one integer key of a SharedPreferences as a StoredValue. get returns 0 when the key is
 * missing, and set and remove write with commit, which is synchronous.
 */
package com.mirabex.tunekast3.utils.preferences;

import android.content.SharedPreferences;

	public class IntegerStoredValue implements StoredValue<Integer> {
		private SharedPreferences preferences;
		private String sharedPreferencesConstant;

		public IntegerStoredValue(String sharedPreferencesConstant, SharedPreferences preferences) {
			this.preferences = preferences;
			this.sharedPreferencesConstant = sharedPreferencesConstant;
		}

		@Override
		public Integer get() {
			int value = preferences.getInt(sharedPreferencesConstant, 0);
			return value;
		}

		@Override
		public void set(Integer value) {
			// Passing null throws a NullPointerException, because the Integer is unboxed for
			// putInt.
			preferences.edit().putInt(sharedPreferencesConstant, value).commit();
		}

		@Override
		public void remove() {
			preferences.edit().remove(sharedPreferencesConstant).commit();
		}
	}
