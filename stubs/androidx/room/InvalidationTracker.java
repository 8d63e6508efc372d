// Stand-in for androidx.room.InvalidationTracker (AndroidX Room is not served here): finds out which
// tables a finished transaction changed and tells the observers of those tables. As in Room, temp
// triggers on every table mark the table in a temp log table on INSERT, UPDATE and DELETE; after
// the outermost transaction ends, the log is read and cleared on the query executor.
package androidx.room;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

public class InvalidationTracker {
    private static final String UPDATE_TABLE_NAME = "room_table_modification_log";
    private static final String[] TRIGGERS = {"UPDATE", "DELETE", "INSERT"};

    private final RoomDatabase database;
    /** Table names by the id their triggers write into the log. */
    private final Map<Integer, String> tableNames = new HashMap<>();
    private final List<Observer> observers = new CopyOnWriteArrayList<>();
    private final AtomicBoolean pendingRefresh = new AtomicBoolean(false);

    InvalidationTracker(RoomDatabase database) {
        this.database = database;
    }

    /** Creates the log table and the triggers of every table in the schema. */
    void install(SQLiteDatabase db) {
        db.execSQL("CREATE TEMP TABLE IF NOT EXISTS " + UPDATE_TABLE_NAME
                + " (table_id INTEGER PRIMARY KEY, invalidated INTEGER NOT NULL DEFAULT 0)");
        List<String> names = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT name FROM sqlite_master WHERE type = 'table'"
                + " AND name NOT LIKE 'sqlite_%' AND name NOT LIKE 'android_%'", null)) {
            while (c.moveToNext())
                names.add(c.getString(0));
        }
        for (int id = 0; id < names.size(); id++) {
            String table = names.get(id);
            tableNames.put(id, table);
            db.execSQL("INSERT OR IGNORE INTO " + UPDATE_TABLE_NAME + " VALUES(" + id + ", 0)");
            for (String trigger : TRIGGERS) {
                db.execSQL("CREATE TEMP TRIGGER IF NOT EXISTS `room_table_modification_trigger_" + table + "_" + trigger
                        + "` AFTER " + trigger + " ON `" + table + "` BEGIN UPDATE " + UPDATE_TABLE_NAME
                        + " SET invalidated = 1 WHERE table_id = " + id + " AND invalidated = 0; END");
            }
        }
    }

    /**
     * Room rejects an observer of an unknown table with IllegalArgumentException and expands views
     * to their tables; this stub adds the observer unchecked, so an unknown name is simply never
     * reported.
     */
    public void addObserver(Observer observer) {
        observers.add(observer);
    }

    public void removeObserver(Observer observer) {
        observers.remove(observer);
    }

    /** Checks the log for changed tables on the query executor; one check covers many calls. */
    public void refreshVersionsAsync() {
        if (pendingRefresh.compareAndSet(false, true))
            database.getQueryExecutor().execute(this::refreshVersions);
    }

    private void refreshVersions() {
        pendingRefresh.set(false);
        Set<String> changed = new HashSet<>();
        SQLiteDatabase db = database.getSqliteDatabase();
        db.beginTransaction();
        try {
            try (Cursor c = db.rawQuery("SELECT table_id FROM " + UPDATE_TABLE_NAME + " WHERE invalidated = 1", null)) {
                while (c.moveToNext())
                    changed.add(tableNames.get(c.getInt(0)).toLowerCase(Locale.US));
            }
            if (!changed.isEmpty())
                db.execSQL("UPDATE " + UPDATE_TABLE_NAME + " SET invalidated = 0 WHERE invalidated = 1");
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        if (changed.isEmpty())
            return;
        for (Observer observer : observers) {
            Set<String> hit = new HashSet<>();
            for (String table : observer.tables) {
                if (changed.contains(table.toLowerCase(Locale.US)))
                    hit.add(table);
            }
            if (!hit.isEmpty())
                observer.onInvalidated(hit);
        }
    }

    /**
     * A LiveData holding computeFunction's result, computed on the query executor while it has
     * active observers and computed again whenever one of the tables changes.
     */
    public <T> LiveData<T> createLiveData(String[] tableNames, boolean inTransaction, Callable<T> computeFunction) {
        return new RoomTrackingLiveData<>(database, inTransaction, computeFunction, tableNames);
    }

    public abstract static class Observer {
        final String[] tables;

        protected Observer(String[] tables) {
            this.tables = tables.clone();
        }

        /** Called on the query executor with the observed tables that changed. */
        public abstract void onInvalidated(Set<String> tables);
    }
}
