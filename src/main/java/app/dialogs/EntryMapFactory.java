/*
 * Turns an array of entries into an ordered, read-only map for the fixed-size map builders.
 */
package app.dialogs;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class EntryMapFactory {

    /**
     * An unmodifiable map of the entries that keeps their order, so a map written out entry by
     * entry (file transfer headers) comes out in argument order. A later entry with the same key
     * replaces an earlier one.
     */
    public static Map ofEntries(Map.Entry[] entries) {
        // A capacity of twice the entry count stays under the default 0.75 load factor, so no
        // resize happens while filling. Four entries get capacity 8.
        Map map = new LinkedHashMap(entries.length * 2);
        for (Map.Entry e : entries) {
            map.put(e.getKey(), e.getValue());
        }
        return Collections.unmodifiableMap(map);
    }
}
