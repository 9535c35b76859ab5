// Stand-in for the Google Tag Manager DataLayer (com.google.android.gms.tagmanager), which no
// registry serves. Only the members the kit calls, plus get to read a kept value: it keeps what
// is pushed (a null value removes the key) and logs each pushed event; no tag fires.
package com.google.android.gms.tagmanager;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class DataLayer {

    private final Map<String, Object> values = new TreeMap<>();
    boolean verbose;

    DataLayer() {
    }

    public synchronized void push(String key, Object value) {
        if (value == null) {
            values.remove(key);
        } else {
            values.put(key, value);
        }
        if (verbose) {
            Log.v(TagManager.TAG, "push " + key + "=" + value);
        }
    }

    /** Keeps the event's values like push, then logs the event with the whole data layer. */
    public synchronized void pushEvent(String eventName, Map<String, Object> update) {
        for (Map.Entry<String, Object> entry : update.entrySet()) {
            push(entry.getKey(), entry.getValue());
        }
        Log.i(TagManager.TAG, "event " + eventName + " " + update + " dataLayer=" + values);
    }

    public synchronized Object get(String key) {
        return values.get(key);
    }

    /** Builds a map from key, value pairs; keys must be Strings. */
    public static Map<String, Object> mapOf(Object... keysAndValues) {
        if (keysAndValues.length % 2 != 0) {
            throw new IllegalArgumentException("odd number of arguments");
        }
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            if (!(keysAndValues[i] instanceof String)) {
                throw new IllegalArgumentException("key is not a String: " + keysAndValues[i]);
            }
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
