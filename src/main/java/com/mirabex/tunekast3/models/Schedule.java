/*
 * Keeps a week schedule as a seven-slot ScheduleOneDay array plus a page name, filling it with
 * empty days on first access.
 */
package com.mirabex.tunekast3.models;

import java.io.Serializable;

public class Schedule implements Serializable {
    private static final long serialVersionUID = -2532709263396677422L;
	
    private ScheduleOneDay[] scheduleByDaysList;
    private String pageName;
	
    public ScheduleOneDay[] getScheduleByDaysList() {
    	if(scheduleByDaysList == null){
    		scheduleByDaysList = new ScheduleOneDay[7];
    		for(int i = 0; i<7; i++){
    			scheduleByDaysList[i] = new ScheduleOneDay();
    		}
    	}
        return scheduleByDaysList;
    }
    
	/**
	 * The passed array replaces the one just built, so its length applies, and a null argument
	 * makes the next get rebuild seven empty days.
	 */
	public void setScheduleByDaysList(ScheduleOneDay[] scheduleByDaysList) {
		if(this.scheduleByDaysList == null){
    		this.scheduleByDaysList = new ScheduleOneDay[7];
    		for(int i = 0; i<7; i++){
    			this.scheduleByDaysList[i] = new ScheduleOneDay();
    		}
    	}
		this.scheduleByDaysList = scheduleByDaysList;
	}

	public void setScheduleForDay(ScheduleOneDay day, int dayIndex) {
		if(scheduleByDaysList == null){
    		scheduleByDaysList = new ScheduleOneDay[7];
    		for(int i = 0; i<7; i++){
    			scheduleByDaysList[i] = new ScheduleOneDay();
    		}
    	}
		// dayIndex must lie inside the array (0 to 6 for a built one), or
		// ArrayIndexOutOfBoundsException is thrown.
		scheduleByDaysList[dayIndex] = day;
	}	

	public String getPageName() {
		return pageName;
	}

	public void setPageName(String pageName) {
		this.pageName = pageName;
	}
	
}
