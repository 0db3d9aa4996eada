/*
 * Drives a UI test of the playlist screen and defines a small state-machine toolkit for such
 * tests. executeTest receives numbered test points with the firing activity as the first argument.
 * It moves the int field state through the States phases: it opens PlaylistActivity from
 * MainActivity after a delay, marks initialization once the playlist is up, and finishes
 * activities during FINISHING_WORK. For the toolkit, StateProcessor keeps State objects keyed by
 * id and forwards each test point to the current State. That State resolves the point through its
 * next, error and continue StatePoints tables, then either switches state or notifies its
 * StateListener. startTest builds a fresh processor through createStates and enters its start
 * state.
 */
package com.mirabex.tunekast3.test.tests;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import com.mirabex.tunekast3.activities.MainActivity;
import com.mirabex.tunekast3.activities.PlaylistActivity;
import com.mirabex.tunekast3.modules.TestingHelper;
import com.mirabex.tunekast3.test.utils.DataGenerators;
import com.mirabex.tunekast3.test.utils.TesterWithTimeout;
import com.mirabex.tunekast3.utils.MirabexAppUtils;
import com.axhive.logging.ToFileLogger;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The int field state, not the StateProcessor, decides which test points executeTest acts on.
 */
public class PlaylistDataTester extends TesterWithTimeout {

    /**
     * Passed as the delay to the main activity's handler wrapper postDelayed in
     * openPlaylistActivity.
     */
    public static final int OPEN_PLAYLIST_FROM_MAIN_ACTIVTIY_DELAY = 5000;

    /**
     * Starts at OPEN_PLAYLIST; executeTest advances it to WAIT_OPEN_PLAYLIST and then
     * INITIALIZATION, so each transition fires once even if a test point repeats.
     */
    int state = States.OPEN_PLAYLIST;
    ToFileLogger log = new ToFileLogger();

    public StateProcessor processor;
    public int testsIndex;
    public ArrayList<StetedTest> tests = new ArrayList<>();

    /**
     * The banner lines mark the start of a run in the file log.
     */
    public PlaylistDataTester(TestingHelper testingHelper) {
        super(testingHelper);
        log.i(PlaylistDataTester.class, "\n\n\n------------------------------------------");
        log.i(PlaylistDataTester.class, "\t\t\tInitialize testing");
        log.i(PlaylistDataTester.class, "------------------------------------------\n\n\n");
    }

    @Override
    protected long getTimeout() {
        return 120000;
    }

    @Override
    protected void onTimeout() {
        switch (state){
            case States.OPEN_PLAYLIST:
                break;
            case States.WAIT_OPEN_PLAYLIST:
                break;
            case States.FINISHING_WORK:
                break;
            case States.INITIALIZATION:
                break;
        }
    }

    @Override
    public Object prepareTestData(int testId, Object model, Object... args) {
        // Every test id reaches the default branch, so the model passes through unchanged.
        switch (testId) {
            default:
                return model;
        }
    }

    /**
     * Posts a delayed task on the main activity's handler wrapper that builds an explicit intent
     * for PlaylistActivity with URL, title and station extras, then opens it through
     * MirabexAppUtils with the main activity as the starting context.
     */
    private void openPlaylistActivity(final MainActivity mainActivity) {
        mainActivity.getHandlerWrapper().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(mainActivity, PlaylistActivity.class);
                intent.putExtra("nxt_scrn_url", "TestPlayListUrl");
                intent.putExtra("nxt_scrn_title", "Testing playlist");
                intent.putExtra("station_name", "Testing playlist");
                MirabexAppUtils.openActivity(mainActivity, PlaylistActivity.class, intent);
            }
        }, PlaylistDataTester.OPEN_PLAYLIST_FROM_MAIN_ACTIVTIY_DELAY);
    }


    private void testInitialization() {
    }

    /**
     * Creates a new StateProcessor and builds the named states; state0 gets id 0 through the
     * fluent id and name setters and becomes the start state.
     */
    private void createStates() {
        processor = new StateProcessor();

        State state0 = new State();
        state0.id(0).name("Start playlist state");
        new ArrayStatePoints(new int[0], 1);
        processor.setStartState(state0);

        State state1 = new State();
        state1.setName("Wait main activity loaded, to open playlist");

        State state2 = new State();
        state2.setName("Wait open playlist activity");

        State state3 = new State();
        state3.setName("Initialization of Test");

        State stateSelectTestSequence = new State();
        stateSelectTestSequence.setName("Select testing sequence");

        State stateFinishSeequenceSuccessful = new State();
        stateFinishSeequenceSuccessful.setName("Testing sequence successful");

        State stateFinishSeequenceFailCanUseNext = new State();
        stateFinishSeequenceFailCanUseNext.setName("Testing sequence fail, run next sequence");

        State stateFinishSeequenceFailNeedRestartActivity = new State();
        stateFinishSeequenceFailNeedRestartActivity.setName("Testing sequence fail, restart activity, run next sequence");

        State statecloseAppImmedeatlly = new State();
        statecloseAppImmedeatlly.setName("Testing sequence critical failure - close app.");

        State stateNoMoreSequencesCloseActivityAndFinishLog = new State();
        stateNoMoreSequencesCloseActivityAndFinishLog.setName("Test complete, no more sequences");

        State stateCloseActivitiesResetValuesAndEnd = new State();
        stateCloseActivitiesResetValuesAndEnd.setName("Close all activities, finishing test");

        State endTest = new State();
        endTest.setName("Test complete");
    }

    @Override
    public void startTest() {
        // The base class setup runs before the processor is built, and each call replaces any
        // earlier processor with a new one.
        super.startTest();

        createStates();
        // Enters state0 with a null from-state, which reaches the listener's onStarted if one is
        // set.
        processor.start();
    }

    @Override
    public void executeTest(int id, Object... args) {
        // Cases 5400, 100 and 101 read args[0] directly, so callers must pass the activity as the
        // first argument; other ids are ignored.
        switch (id) {
            // main activity is ready, open the playlist
            case 5400:
                if (state == States.OPEN_PLAYLIST) {
                    // The phase changes before the open is posted, so a repeated 5400 finds
                    // WAIT_OPEN_PLAYLIST and the playlist is opened once.
                    state = States.WAIT_OPEN_PLAYLIST;
                    MainActivity mainActivity = (MainActivity) args[0];
                    openPlaylistActivity(mainActivity);
                }
                break;

            // playlist activity opened
            case 100:
                // Point 100 may come from other activities; only a PlaylistActivity, arriving
                // while the test waits for it, moves the phase to INITIALIZATION.
                if (args[0] instanceof PlaylistActivity) {
                    if (state == States.WAIT_OPEN_PLAYLIST) {
                        state = States.INITIALIZATION;
                    }
                }
                break;
            case 101:
                // Acts only in FINISHING_WORK; the cast assumes args[0] is an Activity and throws
                // ClassCastException otherwise.
                if (state == States.FINISHING_WORK) {
                    Activity activity = (Activity) args[0];
                    finishActivity(activity);
                }
                break;
        }
    }


    @Override
    protected void Fail(String message, Object... args) {
        super.Fail(message, args);
    }

    /**
     * Playlist and main activities are finished 3000 after being posted on their own handler
     * wrapper, with an info log line; any other Activity is finished at once and logged as an
     * error.
     */
    private void finishActivity(final Activity activity) {
        if (activity instanceof PlaylistActivity) {
            ((PlaylistActivity) activity).getHandlerWrapper().postDelayed(new Runnable() {
                @Override
                public void run() {
                    log.i(PlaylistDataTester.class, "Finishing activitiy : " + activity.getClass().getSimpleName());
                    activity.finish();
                }
            }, 3000);
        } else if (activity instanceof MainActivity) {
            ((MainActivity) activity).getHandlerWrapper().postDelayed(new Runnable() {
                @Override
                public void run() {
                    log.i(PlaylistDataTester.class, "Finishing activitiy : " + activity.getClass().getSimpleName());
                    activity.finish();
                }
            }, 3000);
        } else {
            log.e(PlaylistDataTester.class, "Finishing unknown activity");
            activity.finish();
        }
    }

    /**
     * Simple test processor
     */
    public static class StateProcessor {

        /**
         * States are keyed by int id; putState, getFor, getState and switchTo all read this array,
         * and SparseArray.get returns null for an absent id.
         */
        protected SparseArray<State> states = new SparseArray<>();
        /**
         * Supplies ids to putState when the caller passes a negative id; it starts at 0, so the
         * first generated id is 1.
         */
        protected IdGenerator genId = new IdGenerator();

        protected State startState = null;
        /**
         * Receives every execute call; start, switchTo and the setter are the only ways it
         * changes.
         */
        protected State currentState = null;
        protected State successState = null;
        protected State failureState = null;

        /**
         * A negative id is replaced by the next generated id, e.g. putState(-1, s) on a fresh
         * processor stores s under 1; a non-negative id overwrites any state already stored there.
         */
        public void putState(int id, State state) {
            if (id < 0) {
                id = genId.next();
            }
            states.put(id, state);
        }

        /**
         * Returns null when points is null, when the point maps to a negative id such as -1, or
         * when no state is stored under the mapped id.
         */
        public State getFor(StatePoints points, int testPoint) {
            State result = null;
            if (points != null) {
                int id = points.getStateId(testPoint);
                if (id >= 0) {
                    result = states.get(id);
                }
            }
            return result;
        }

        public State getState(int id) {
            State s = states.get(id);
            return s;
        }

        /**
         * Does nothing without a start state; otherwise makes it current and starts it with a null
         * from-state, which State.start treats as a fresh start rather than a switch.
         */
        public void start(Object... args) {
            if (startState != null) {
                currentState = startState;
                currentState.start(null, args);
            }
        }

        public SparseArray<State> getStates() {
            return states;
        }

        public void setStates(SparseArray<State> states) {
            this.states = states;
        }

        public State getStartState() {
            return startState;
        }

        public void setStartState(State startState) {
            this.startState = startState;
        }

        public State getCurrentState() {
            return currentState;
        }

        public void setCurrentState(State currentState) {
            this.currentState = currentState;
        }

        public State getSuccessState() {
            return successState;
        }

        public void setSuccessState(State successState) {
            this.successState = successState;
        }

        public State getFailureState() {
            return failureState;
        }

        public void setFailureState(State failureState) {
            this.failureState = failureState;
        }

        /**
         * An id with no stored state leaves currentState unchanged and fires no callback;
         * otherwise the new state becomes current before its start receives the previous id and
         * reaches onSwitch.
         */
        public void switchTo(int previd, int id, Object... args) {
            State s = states.get(id);
            if (s != null) {
                currentState = s;
                s.start(previd, args);
            }
        }

        /**
         * Ignored while no state is current; otherwise the current state decides whether the point
         * switches state.
         */
        public void execute(int testPoint, Object... args) {
            if (currentState != null) {
                currentState.check(testPoint, this, args);
            }
        }
    }

    /**
     * One node of the state machine: three StatePoints tables route incoming test points, and the
     * listener receives the outcome.
     */
    public static class State {

        protected int pointId;
        protected int type;
        /**
         * Passed to switchTo as the previous id when this state is left; set by id() or setId.
         */
        protected int id;
        protected String name;
        protected StatePoints nextPoints;
        protected StatePoints errorPoints;
        protected StatePoints continuePoints;
        protected StateListener listener;

        /**
         * A null fromState means the processor's initial start and calls onStarted; any other
         * value is a switch and calls onSwitch with that id unboxed. Without a listener nothing
         * happens.
         */
        public void start(Integer fromState, Object... args) {
            if (fromState == null) {
                if (listener != null) {
                    listener.onStarted(this, args);
                }
            } else {
                if (listener != null) {
                    listener.onSwitch(this, fromState, args);
                }
            }
        }

        /**
         * Tables are tried in order next, error, continue, so a point listed in nextPoints
         * switches state even if errorPoints also lists it. Error and continue matches only notify
         * the listener and keep this state current. A point found in no table, or one that maps to
         * an id with no stored state, falls through to onUnknow.
         */
        public void check(int testId, StateProcessor sProc, Object... args) {
            State s = sProc.getFor(nextPoints, testId);
            if (s != null) {
                // switchTo looks states up by id, so nextPoints is asked again; the
                // implementations here return the same id for the same point.
                sProc.switchTo(id, nextPoints.getStateId(testId), args);
            } else {
                s = sProc.getFor(errorPoints, testId);
                if (s != null) {
                    if (listener != null) {
                        listener.onError(this, testId, args);
                    }
                } else {
                    s = sProc.getFor(continuePoints, testId);
                    if (s != null) {
                        if (listener != null) {
                            listener.onContinue(this, testId, args);
                        }
                    } else {
                        if (listener != null) {
                            listener.onUnknow(this, testId, args);
                        }
                    }
                }
            }
        }

        /**
         * The fluent variants of setName and setId return this so calls chain, as with state0 in
         * createStates.
         */
        public State name(String name) {
            this.name = name;
            return this;
        }

        public State id(int id) {
            this.id = id;
            return this;
        }

        public int getPointId() {
            return pointId;
        }

        public void setPointId(int pointId) {
            this.pointId = pointId;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public StatePoints getNextPoints() {
            return nextPoints;
        }

        public void setNextPoints(StatePoints nextPoints) {
            this.nextPoints = nextPoints;
        }

        public StatePoints getErrorPoints() {
            return errorPoints;
        }

        public void setErrorPoints(StatePoints errorPoints) {
            this.errorPoints = errorPoints;
        }

        public StatePoints getContinuePoints() {
            return continuePoints;
        }

        public void setContinuePoints(StatePoints continuePoints) {
            this.continuePoints = continuePoints;
        }

        public StateListener getListener() {
            return listener;
        }

        public void setListener(StateListener listener) {
            this.listener = listener;
        }
    }

    /**
     * onStarted and onSwitch come from State.start; onError, onContinue and onUnknow come from
     * State.check.
     */
    public interface StateListener {
        void onStarted(State state, Object... args);

        void onSwitch(State state, int fromState, Object... args);

        void onContinue(State state, int testPoint, Object... args);

        void onUnknow(State state, int testPoint, Object... args);

        void onError(State state, int errorPoint, Object... args);
    }

    /**
     * A no-op adapter, so a subclass overrides only the callbacks it needs.
     */
    public static class SimpleStateListener implements StateListener {

        @Override
        public void onStarted(State state, Object... args) {

        }

        @Override
        public void onSwitch(State state, int fromState, Object... args) {

        }

        @Override
        public void onContinue(State state, int testPoint, Object... args) {

        }

        @Override
        public void onUnknow(State state, int testPoint, Object... args) {

        }

        @Override
        public void onError(State state, int errorPoint, Object... args) {

        }
    }

    /**
     * A StateProcessor that also records a test's id, name and results.
     */
    public static class StetedTest extends StateProcessor {
        //id
        public int id;
        //name
        public String testName;
        //test result;
        public String testResult;
        public SparseArray<Object> testResults;

        public int state = 0;

        @Override
        public void start(Object... args) {
            // Marks the test as started (1, against the default 0) before the start state is
            // entered.
            state = 1;
            super.start(args);
        }
    }

    /**
     * Phases of the int state field read by executeTest and onTimeout, separate from the
     * processor's State objects.
     */
    public static class States {
        public static final int OPEN_PLAYLIST = 0;
        public static final int WAIT_OPEN_PLAYLIST = 1;
        public static final int FINISHING_WORK = 2;
        public static final int INITIALIZATION = 3;
    }

    /**
     * Simple generator of sequences numbers, not multi-thread-safe
     */
    public static class IdGenerator {

        private int id = 0;

        /**
         * Increments before returning, so after reset or on a fresh generator the first id is 1,
         * and after setTo(n) the next is n+1; past Integer.MAX_VALUE the value wraps to negative.
         */
        public int next() {
            id++;
            return id;
        }

        public void reset() {
            id = 0;
        }

        public void setTo(int to) {
            id = to;
        }
    }

    /**
     * Returns the target state id for a test point, or -1 when the point is not listed;
     * StateProcessor.getFor treats any negative id as no match.
     */
    public static interface StatePoints {
        int getStateId(int testPoint);
    }

    /**
     * Every listed point leads to the one target state.
     */
    public static class ArrayStatePoints implements StatePoints {

        private int stateId;
        private int[] points;

        /**
         * The caller's array is kept and sorted in place, because binarySearch needs sorted input.
         */
        public ArrayStatePoints(int[] points, int toStateId) {
            stateId = toStateId;
            this.points = points;
            Arrays.sort(points);
        }

        /**
         * Copies the list into a new array, unboxing each Integer, then sorts it; a null element
         * throws NullPointerException while unboxing.
         */
        public ArrayStatePoints(ArrayList<Integer> points, int toStateId) {
            stateId = toStateId;
            this.points = new int[points.size()];
            for (int i = 0; i < points.size(); i++) {
                this.points[i] = points.get(i);
            }
            Arrays.sort(this.points);
        }

        @Override
        public int getStateId(int testPoint) {
            int result = -1;
            // binarySearch gives a non-negative index only when the point is present; e.g. with
            // points {3, 7, 9}, 7 gives index 1 and the target id, while 5 gives a negative value
            // and -1.
            int i = Arrays.binarySearch(points, testPoint);
            if (i >= 0) {
                result = stateId;
            }
            return result;
        }
    }

    /**
     * Unlike ArrayStatePoints, each test point can lead to its own state id.
     */
    public static class HashedStatePoints implements StatePoints {

        private SparseArray<Integer> stateIds;

        public HashedStatePoints() {
            stateIds = new SparseArray<>();
        }

        /**
         * Keeps the given array itself, so later changes made through the caller's reference show
         * here.
         */
        public HashedStatePoints(SparseArray<Integer> ids) {
            stateIds = ids;
        }

        /**
         * Stores the state's id as it is at this call; a later change to the State's id is not
         * reflected.
         */
        public void add(int testPoint, State state) {
            stateIds.append(testPoint, state.getId());
        }

        public void add(int testPoint, int stateId) {
            stateIds.append(testPoint, stateId);
        }

        public SparseArray<Integer> getPoints() {
            return stateIds;
        }

        public void setPoints(SparseArray<Integer> ids) {
            stateIds = ids;
        }

        /**
         * A point with no entry yields -1, because get returns null for an absent key.
         */
        @Override
        public int getStateId(int testPoint) {
            int result;
            Integer resultId = stateIds.get(testPoint);
            if (resultId != null) {
                result = resultId;
            } else {
                result = -1;
            }
            return result;
        }
    }

    /**
     * Сегментированные точки относящиеся к состоянию.
     */
    public static class SegmentStatePoints implements StatePoints {

        /**
         * Segments are checked in list order and the first that contains the point wins, so
         * overlapping ranges resolve to the earlier one.
         */
        private ArrayList<SegmentStatePoint> points = new ArrayList<>();

        @Override
        public int getStateId(int testPoint) {
            int result = -1;
            Iterator<SegmentStatePoint> iter = points.iterator();
            while (iter.hasNext()) {
                SegmentStatePoint p = iter.next();
                if (p.isIn(testPoint)) {
                    result = p.getStateId();
                    break;
                }
            }
            return result;
        }

        public static class SegmentStatePoint {

            private int from;
            private int to;
            private int stateId;

            /**
             * Bounds given in reverse are swapped, so (9, 3, s) covers the same range as (3, 9,
             * s).
             */
            public SegmentStatePoint(int from, int to, int stateId) {
                if (to >= from) {
                    this.from = from;
                    this.to = to;
                } else {
                    this.to = from;
                    this.from = to;
                }
                this.stateId = stateId;
            }

            public boolean isIn(int testPoint) {
                // Both ends are inclusive: a segment 3..9 contains both 3 and 9.
                boolean result = testPoint >= from && testPoint <= to;
                return result;
            }

            public int getStateId() {
                return stateId;
            }
        }
    }

    /**
     * Holds a test id together with a data generator and a model generator from DataGenerators.
     */
    public static class TestDataProcessor {

        protected int id;
        protected DataGenerators.DataGenerator dataGenerator;
        protected DataGenerators.DataGenerator modelGenerator;

        protected HashMap<Integer, Object> states;

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public DataGenerators.DataGenerator getDataGenerator() {
            return dataGenerator;
        }

        public void setDataGenerator(DataGenerators.DataGenerator dataGenerator) {
            this.dataGenerator = dataGenerator;
        }

        public DataGenerators.DataGenerator getModelGenerator() {
            return modelGenerator;
        }

        public void setModelGenerator(DataGenerators.DataGenerator modelGenerator) {
            this.modelGenerator = modelGenerator;
        }
    }
}
