// Stands in for the outside library com.axhive (utils), which is not served. The library reaches a
// separate tester app on the device; that app is not here, so no tester is ever connected and the
// features it switches on stay off.
package com.axhive.utils;

public class TesterServiceAccessor {
    private static final TesterServiceAccessor instance = new TesterServiceAccessor();

    public static TesterServiceAccessor get() {
        return instance;
    }

    /** Whether a connected tester asked for the app's debug tools. */
    public boolean isDebugEnabled() {
        return false;
    }

    /** Whether a connected tester asked for the received stream to be saved. */
    public boolean isSaveStreamEnabled() {
        return false;
    }
}
