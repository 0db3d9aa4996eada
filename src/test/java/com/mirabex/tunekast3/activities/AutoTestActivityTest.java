package com.mirabex.tunekast3.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.mirabex.tunekast3.R;
import com.mirabex.tunekast3.modules.TestingHelper;
import com.mirabex.tunekast3.test.Tester;
import com.mirabex.tunekast3.test.utils.ParallelTester;
import com.mirabex.tunekast3.test.utils.TestingSequence;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import roboguice.RoboGuice;

/**
 * The in-app tester: with auto testing on it builds its testers and lists them, and its start test
 * button runs them; its start button opens the app.
 */
@RunWith(RobolectricTestRunner.class)
public class AutoTestActivityTest {

    @Test
    public void runsTheDebugTestersWhenAutoTestingIsOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestingHelper helper = RoboGuice.getInjector(app).getInstance(TestingHelper.class);
        helper.switchFeature(TestingHelper.FEATURE_AUTO_TESTING, true);

        AutoTestActivity tests = Robolectric.buildActivity(AutoTestActivity.class).setup().get();

        ListView list = (ListView) tests.findViewById(R.id.results_list);
        assertEquals(1, list.getAdapter().getCount());
        Tester debugTests = (Tester) list.getAdapter().getItem(0);
        assertTrue(debugTests.getName().startsWith("Debug tests list: {"));
        // Built but not started until the start button: without auto start, nothing runs yet.
        Tester firstTester = ((ParallelTester) debugTests).getTestsList().get(0);
        assertEquals(0, firstTester.getStatus());
        tests.findViewById(R.id.button_start_test).performClick();
        assertEquals(1, firstTester.getStatus());
        // Running: the sequence holding it is the helper's tester, so the app's test points reach it.
        assertSame(debugTests, ((TestingSequence) helper.getCurrentTester()).getTests().get(0));
        TextView label = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.testing_item_label);
        assertEquals(debugTests.getName(), label.getText().toString());

        tests.findViewById(R.id.button_start).performClick();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
    }
}
