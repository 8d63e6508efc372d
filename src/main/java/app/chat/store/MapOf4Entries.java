/*
 * Builds a fixed four-entry map. Each key/value pair is wrapped in a SimpleEntry, and the array
 * goes to EntryMapFactory.ofEntries, which keeps argument order and returns an unmodifiable map.
 */
package app.chat.store;

import app.dialogs.EntryMapFactory;

import java.util.AbstractMap;
import java.util.Map;

public abstract class MapOf4Entries {

    /**
     * Odd arguments are keys and even arguments are their values, so (k1, v1, ..., k4, v4) gives
     * four entries.
     */
    public static Map mapOf(Object k1, Object v1, Object k2, Object v2, Object k3, Object v3, Object k4, Object v4) {
        // A repeated key leaves fewer than four entries, and its last value wins.
        return EntryMapFactory.ofEntries(new Map.Entry[]{
                new AbstractMap.SimpleEntry<>(k1, v1),
                new AbstractMap.SimpleEntry<>(k2, v2),
                new AbstractMap.SimpleEntry<>(k3, v3),
                new AbstractMap.SimpleEntry<>(k4, v4)
        });
    }
}
