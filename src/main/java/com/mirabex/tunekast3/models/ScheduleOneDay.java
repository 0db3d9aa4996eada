/*
 * Groups a day name with its shows, kept in the order addItem receives them. The list starts empty
 * and getScheduleItems returns it live.
 */
package com.mirabex.tunekast3.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The shows of one day of the week.
 */
public class ScheduleOneDay implements Serializable {

	private static final long serialVersionUID = 4405729099229205431L;

	private String day;
	private List<ScheduleItem> scheduleItems = new ArrayList<>();

	public void setDay(String day) {
		this.day = day;
	}

	public List<ScheduleItem> getScheduleItems() {
		return scheduleItems;
	}

	public void addItem(ScheduleItem item) {
		scheduleItems.add(item);
	}

	/**
	 * The day's index in ScheduleItem.DAYS_OF_WEEK, Monday 0 to Sunday 6; -1 for any other name.
	 */
	public int getNumOfDay() {
		// Matching is exact and case-sensitive: "Wednesday" gives 2, while "wednesday" or a null
		// day give -1.
		return Arrays.asList(ScheduleItem.DAYS_OF_WEEK).indexOf(day);
	}
}
