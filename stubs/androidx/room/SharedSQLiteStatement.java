// Stand-in for androidx.room.SharedSQLiteStatement (AndroidX Room is not served here): a write
// statement compiled once and reused. acquire hands out the cached statement when no other caller
// holds it, and a fresh one otherwise; release gives the cached one back.
package androidx.room;

import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class SharedSQLiteStatement {
    private final AtomicBoolean lock = new AtomicBoolean(false);
    private final RoomDatabase database;
    private volatile SupportSQLiteStatement stmt;

    public SharedSQLiteStatement(RoomDatabase database) {
        this.database = database;
    }

    /** The SQL this statement runs. */
    protected abstract String createQuery();

    public SupportSQLiteStatement acquire() {
        database.assertNotMainThread();
        if (!lock.compareAndSet(false, true))
            return database.compileStatement(createQuery());
        if (stmt == null)
            stmt = database.compileStatement(createQuery());
        return stmt;
    }

    public void release(SupportSQLiteStatement statement) {
        if (statement == stmt)
            lock.set(false);
    }
}
