/*
 * Builds a weekly Schedule from JSON whose "items" array holds one inner array per day, each
 * listing show objects. Each inner array becomes a ScheduleOneDay filled with ScheduleItems. That
 * day is stored in the Schedule under the number it derives from its first item's day_of_week. On
 * malformed JSON the stack trace is printed and whatever was built so far is returned.
 */
package com.mirabex.tunekast3.parsers;

import com.mirabex.tunekast3.models.Schedule;
import com.mirabex.tunekast3.models.ScheduleItem;
import com.mirabex.tunekast3.models.ScheduleOneDay;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleParser implements Parser<Schedule> {
    @Override
    public Schedule parse(String input) {
        final Schedule schedule = new Schedule();
        try {
            final JSONObject object = new JSONObject(input);
            schedule.setPageName(object.optString("page_name", ""));
            final JSONArray inputByDays = object.optJSONArray("items");
            if (inputByDays != null) {
                final int countOfNonEmptyDays = inputByDays.length();
                for (int indexOfDays = 0; indexOfDays < countOfNonEmptyDays; indexOfDays++) {
                    final ScheduleOneDay scheduleOneDay = new ScheduleOneDay();
                    // An entry that is not an array gives a day with no items, and the loop goes
                    // on to the next entry.
                    final JSONArray inputForCurrentDay = inputByDays.optJSONArray(indexOfDays);
                    if (inputForCurrentDay != null) {
                        final int countOfItems = inputForCurrentDay.length();
                        for (int indexOfItems = 0; indexOfItems < countOfItems; indexOfItems++) {
                            final JSONObject currentItemJSON = inputForCurrentDay.optJSONObject(indexOfItems);
                            // Entries that are not objects are skipped without notice, so a day
                            // can hold fewer items than its array has entries.
                            if (currentItemJSON != null) {
                                final ScheduleItem currentItem = new ScheduleItem();
                                currentItem.setScheduleId(currentItemJSON.optString("station_schedule_id", ""));
                                currentItem.setStationId(currentItemJSON.optString("station_id", ""));
                                currentItem.setShowName(currentItemJSON.optString("show_name", ""));
                                currentItem.setImageFile(currentItemJSON.optString("image_file", ""));
                                currentItem.setShowURL(currentItemJSON.optString("show_url", ""));
                                currentItem.setStartTime(currentItemJSON.optString("start_time", ""));
                                currentItem.setEndTime(currentItemJSON.optString("end_time", ""));
                                currentItem.setLastEditedUserId(currentItemJSON.optString("last_edited_user_id", ""));
                                currentItem.setDayOfWeek(currentItemJSON.optString("day_of_week", ""));
                                currentItem.setActive(currentItemJSON.optString("active", ""));
                                // Each parsed entry is marked with the plain "item" view type.
                                currentItem.setTypeOfView("item");
                                scheduleOneDay.addItem(currentItem);
                            }
                        }
                    }
                    // A day with no items goes to slot 0, since there is no first item to take a
                    // day of week from.
                    int currentDay = 0;
                    if (scheduleOneDay.getScheduleItems().size() > 0) {
                        // Only the first item sets the day, so later items with a different
                        // day_of_week still stay in this same day.
                        scheduleOneDay.setDay(scheduleOneDay.getScheduleItems().get(0).getDayOfWeek());
                        currentDay = scheduleOneDay.getNumOfDay();
                    }
                    schedule.setScheduleForDay(scheduleOneDay, currentDay);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        System.gc();
        return schedule;
    }


}
