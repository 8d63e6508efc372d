// Stand-in for androidx.room.RoomSQLiteQuery (AndroidX Room is not served here): a SELECT text with
// its bound values, kept until the query runs. Released queries go back to a small pool, sorted by
// how many values they can hold, and acquire reuses the smallest one that is big enough.
package androidx.room;

import androidx.sqlite.db.SupportSQLiteProgram;
import androidx.sqlite.db.SupportSQLiteQuery;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Unlike Room's class, this stub binds only nulls, longs and strings, with no bindDouble,
 * bindBlob, copyFrom or clearBindings.
 */
public class RoomSQLiteQuery implements SupportSQLiteQuery {
    private static final int POOL_LIMIT = 15;
    private static final int NULL = 1, LONG = 2, STRING = 3;
    private static final TreeMap<Integer, RoomSQLiteQuery> queryPool = new TreeMap<>();

    private final int capacity;
    private final int[] bindingTypes;
    private final long[] longBindings;
    private final String[] stringBindings;
    private volatile String query;
    private int argCount;

    private RoomSQLiteQuery(int capacity) {
        this.capacity = capacity;
        // Index 0 is unused: placeholders count from 1.
        bindingTypes = new int[capacity + 1];
        longBindings = new long[capacity + 1];
        stringBindings = new String[capacity + 1];
    }

    public static RoomSQLiteQuery acquire(String query, int argumentCount) {
        RoomSQLiteQuery sqliteQuery;
        synchronized (queryPool) {
            Map.Entry<Integer, RoomSQLiteQuery> entry = queryPool.ceilingEntry(argumentCount);
            if (entry != null) {
                queryPool.remove(entry.getKey());
                sqliteQuery = entry.getValue();
            } else {
                sqliteQuery = new RoomSQLiteQuery(argumentCount);
            }
        }
        sqliteQuery.query = query;
        sqliteQuery.argCount = argumentCount;
        return sqliteQuery;
    }

    /** Returns this query to the pool; it must not be used afterwards. */
    public void release() {
        synchronized (queryPool) {
            queryPool.put(capacity, this);
            if (queryPool.size() > POOL_LIMIT) {
                Iterator<Integer> iterator = queryPool.descendingKeySet().iterator();
                for (int toRemove = queryPool.size() - 10; toRemove > 0; toRemove--) {
                    iterator.next();
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public String getSql() {
        return query;
    }

    @Override
    public void bindTo(SupportSQLiteProgram program) {
        for (int index = 1; index <= argCount; index++) {
            switch (bindingTypes[index]) {
                case NULL:
                    program.bindNull(index);
                    break;
                case LONG:
                    program.bindLong(index, longBindings[index]);
                    break;
                case STRING:
                    program.bindString(index, stringBindings[index]);
                    break;
                // Room skips an index with nothing bound, so SQLite reads that placeholder as
                // NULL; this stub throws instead.
                default:
                    throw new IllegalStateException("No value bound at index " + index + " of " + query);
            }
        }
    }

    public void bindNull(int index) {
        bindingTypes[index] = NULL;
    }

    public void bindLong(int index, long value) {
        bindingTypes[index] = LONG;
        longBindings[index] = value;
    }

    public void bindString(int index, String value) {
        bindingTypes[index] = STRING;
        stringBindings[index] = value;
    }
}
