package app.chat.store;

import app.dialogs.EntryMapFactory;

import java.util.AbstractMap;
import java.util.Map;

public abstract class MapOf8Entries {

    /**
     * Odd arguments are keys and even arguments are their values, so (k1, v1, ..., k4, v4) gives
     * four entries.
     */
    public static Map mapOf(Object p1, Object p2, Object p3, Object p4, Object p5, Object p6, Object p7, Object p8) {
        return EntryMapFactory.ofEntries(new Map.Entry[]{
                new AbstractMap.SimpleEntry<>(p1, p2),
                new AbstractMap.SimpleEntry<>(p3, p4),
                new AbstractMap.SimpleEntry<>(p5, p6),
                new AbstractMap.SimpleEntry<>(p7, p8)
        });
    }
}
