// Stand-in for Umeng analytics' com.umeng.analytics.MobclickAgent (not served on Maven Central):
// instead of sending to an analytics service it keeps the events the app records, in this JVM,
// for a test or the start command to read.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    /** One recorded event: its id and its parameters (empty when none were given). */
    public static final class Event {
        public final String id;
        public final Map<String, String> map;

        Event(String id, Map<String, String> map) {
            this.id = id;
            this.map = Collections.unmodifiableMap(map);
        }

        @Override
        public String toString() {
            return "Event{" + id + ", " + map + '}';
        }
    }

    private static final List<Event> events = new ArrayList<>();

    public static void onEvent(Context context, String eventId) {
        record(eventId, new HashMap<>());
    }

    public static void onEvent(Context context, String eventId, Map<String, String> map) {
        record(eventId, new HashMap<>(map));
    }

    /** Page sessions are not recorded by this stand-in. */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    private static void record(String eventId, Map<String, String> map) {
        synchronized (events) {
            events.add(new Event(eventId, map));
        }
    }

    /** The events recorded so far, oldest first (a copy). */
    public static List<Event> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public static void clear() {
        synchronized (events) {
            events.clear();
        }
    }
}
