// Stand-in for Google Analytics' HitBuilders: build a hit as the parameter map a Tracker sends.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

public final class HitBuilders {

    public static class HitBuilder<T extends HitBuilder> {
        private final Map<String, String> hit = new HashMap<>();

        HitBuilder(String type) {
            hit.put("&t", type);
        }

        @SuppressWarnings("unchecked")
        public T set(String paramName, String paramValue) {
            // A null paramName is stored here as a key, while Google Analytics' HitBuilder skips
            // it and logs a warning.
            hit.put(paramName, paramValue);
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder(String category, String action) {
            super("event");
            set("&ec", category);
            set("&ea", action);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            super("screenview");
        }
    }
}
