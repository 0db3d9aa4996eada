/*
 * Keeps an ordered list of live activities by reacting to numbered lifecycle events passed to
 * executeTest, and forwards each event to an optional TestActivityController. Events 100 and 105
 * add and remove the activity. Event 104 removes a finishing activity and tells the controller
 * whether the list became empty. Events 101 and 103 only update the current activity, and every
 * other id goes to onCustomTest. setActivityController links the controller back to this tester
 * through setTester, so the controller can read the list and the current activity.
 */
package com.mirabex.tunekast3.test.utils;

import android.app.Activity;
import android.os.Bundle;

import com.mirabex.tunekast3.modules.TestingHelper;
import com.axhive.logging.LogFactory;

import java.util.ArrayList;

public class ActivityControllerTester extends SimpleTester {

	/**
	 * Kept in creation order, so the last element is the most recently created activity that is
	 * still listed.
	 */
	private ArrayList<Activity> activities = new ArrayList<Activity>();
	private TestActivityController activityController = null;
	private Activity currentActivity = null;

	private String description = "Activity controller tester";
	private String name = "ActivityController";

	public ActivityControllerTester(TestingHelper testingHelper) {
		super(testingHelper);
	}

	public Activity getCurrentActivity() {
		return currentActivity;
	}
	
	/**
	 * A null controller is accepted; every event is then tracked and logged but not forwarded.
	 */
	public void setActivityController(TestActivityController _activityController){
		activityController = _activityController;
		if(activityController != null){
			activityController.setTester(this);
		}
	}

	/**
	 * The loop stops one short of the end so the last name is added without a trailing separator,
	 * for example A, B for two activities; an empty list gives the placeholder text.
	 */
	public String getActivityClasses() {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < activities.size() - 1; ++i)
			result.append(activities.get(i).getClass().getSimpleName() + ", ");
		if (activities.size() > 0)
			result.append(activities.get(activities.size() - 1).getClass().getSimpleName());
		else
			result.append("<no activities>");
		return result.toString();
	}

	@Override
	public void executeTest(int id, Object... args) {
		switch (id) {
		case 100: { // activity created
			// args[0] must be the Activity and args[1] the saved-state Bundle, or the casts throw.
			currentActivity = (Activity) args[0];
			LogFactory.get().i(ActivityControllerTester.class,
					"TEST : OnCreate for "
							+ currentActivity.getClass().getSimpleName());
			// Only creation adds to the list. A finishing pause or destroy removes it.
			activities.add(currentActivity);
			if (activityController != null)
				activityController.onCreate(currentActivity,
						(Bundle) args[1]);
		}
			break;

		case 101: // activity resumed
			currentActivity = (Activity) args[0];
			LogFactory.get().i(ActivityControllerTester.class,
					"TEST : OnResume for "
							+ currentActivity.getClass().getSimpleName());
			if (activityController != null)
				activityController.onResume((Activity) args[0]);
			break;

		case 103: // activity paused
			currentActivity = (Activity) args[0];
			LogFactory.get().i(ActivityControllerTester.class,
					"TEST : OnPause for "
							+ currentActivity.getClass().getSimpleName());
			if (activityController != null)
				activityController.onPause((Activity) args[0]);
			break;

		case 104: { // activity paused while finishing
			currentActivity = (Activity) args[0];
			// Stays false when the list was already empty or the activity is not found, so in
			// those cases the controller is told this was not the last activity.
			boolean isLast = false;
			LogFactory.get().i(
					ActivityControllerTester.class,
					"TEST : OnPause, Finishing for "
							+ currentActivity.getClass().getSimpleName());
			if (activities.size() <= 0) {
				LogFactory
						.get()
						.i(ActivityControllerTester.class,
								"TEST : OnPause, Finishing, but there is no activities in statck.");
			} else {
				Activity lastActivity = activities.get(activities.size() - 1);

				if (!lastActivity.equals(currentActivity)) {
					LogFactory.get().i(
							ActivityControllerTester.class,
							"TEST : OnPause, Finishing, but last in stack not equals current, Current : "
									+ currentActivity.getClass()
											.getSimpleName()
									+ ", Last : "
									+ lastActivity.getClass()
											.getSimpleName());
					// The finishing activity is not on top, so it is looked up by equals and
					// removed from wherever it sits.
					int currentIndex = activities.indexOf(currentActivity);
					if (currentIndex < 0) {
						LogFactory
								.get()
								.i(ActivityControllerTester.class,
										"TEST : OnPause, Finishing, can`t find current activity in stack.");

					} else {
						int was = activities.size();
						activities.remove(currentIndex);
						LogFactory.get().i(
								ActivityControllerTester.class,
								"TEST : OnPause, Finishing, removed at : " + currentIndex + ", of : " + was);
						if (activities.size() <= 0)
							isLast = true;
					}
				} else {
					// Example: with list [A, B], B finishing removes B and leaves size 1, so
					// isLast is false; then A finishing leaves size 0 and isLast is true.
					activities.remove(activities.size() - 1);
					LogFactory
							.get()
							.i(ActivityControllerTester.class,
									"TEST : OnPause, Finishing, removed last");
					if (activities.size() <= 0)
						isLast = true;
				}
			}

			if (activityController != null) {
				activityController.onPauseFinishing(
						(Activity) args[0], isLast);
			}
		}
			break;

		case 105: // activity destroyed
			currentActivity = (Activity) args[0];
			LogFactory.get().i(ActivityControllerTester.class,
					"TEST : OnDestroy for "
							+ currentActivity.getClass().getSimpleName());
			// remove(Object) matches by equals and does nothing when case 104 already removed this
			// activity.
			activities.remove(currentActivity);
			if (activityController != null) {
				activityController.onDestroy((Activity) args[0]);
			}
			break;
			
		// Any id without its own case, 102 included, is passed through with its arguments
		// unchanged.
		default: {
			if (activityController != null) {
				activityController.onCustomTest(id, args);
			}
		}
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

	public void setDescription(String _description) {
		description = _description;
	}

	public void setName(String _name) {
		name = _name;
	}

	/**
	 * Callbacks run synchronously inside executeTest, after the tester has updated its list for
	 * that event.
	 */
	public static interface TestActivityController {
		public void setTester(ActivityControllerTester activityControllerTester);

		public void onCreate(Activity activity, Bundle savedInstanceState);

		public void onPause(Activity activity);
		
		public void onPauseFinishing(Activity activity, boolean isLastActivityInStack);

		public void onResume(Activity activity);

		public void onDestroy(Activity activity);

		public void onCustomTest(int testId, Object... args);
	}

}
