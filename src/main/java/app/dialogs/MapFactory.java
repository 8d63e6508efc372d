/*
 * Builds a raw Map from three key-value pairs by wrapping each pair in a SimpleEntry and passing
 * them to EntryMapFactory.ofEntries.
 */
package app.dialogs;

import java.util.AbstractMap;
import java.util.Map;

public abstract class MapFactory {

    /**
     * Returns a map containing the three given key-value pairs.
     */
    public static Map mapOf(Object k1, Object v1,
                            Object k2, Object v2,
                            Object k3, Object v3) {
        return EntryMapFactory.ofEntries(new Map.Entry[]{new AbstractMap.SimpleEntry<>(k1, v1),
                new AbstractMap.SimpleEntry<>(k2, v2),
                new AbstractMap.SimpleEntry<>(k3, v3)});
    }
}
