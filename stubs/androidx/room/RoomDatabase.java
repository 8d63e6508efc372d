// Stand-in for androidx.room.RoomDatabase (AndroidX Room is not served here): the base of a Room
// database. It runs its SQL on one android.database.sqlite.SQLiteDatabase; the schema comes from
// the Callback's onCreate, since no annotation processor generates it here. Transactions are the
// framework's (per thread, nestable); when the outermost one ends, the InvalidationTracker looks
// for changed tables and refreshes the LiveData that query them.
package androidx.room;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.CancellationSignal;
import android.os.Looper;

import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteQuery;
import androidx.sqlite.db.SupportSQLiteStatement;
import androidx.sqlite.db.framework.FrameworkSQLiteDatabase;
import androidx.sqlite.db.framework.FrameworkSQLiteProgram;
import androidx.sqlite.db.framework.FrameworkSQLiteStatement;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class RoomDatabase {
    private static final String[] NO_ARGS = new String[0];

    private SQLiteDatabase database;
    private Executor queryExecutor;
    private boolean allowMainThreadQueries;
    private final InvalidationTracker invalidationTracker = new InvalidationTracker(this);

    public RoomDatabase() {
    }

    private void init(SQLiteDatabase database, Executor queryExecutor, boolean allowMainThreadQueries) {
        this.database = database;
        this.queryExecutor = queryExecutor;
        this.allowMainThreadQueries = allowMainThreadQueries;
        invalidationTracker.install(database);
    }

    SQLiteDatabase getSqliteDatabase() {
        return database;
    }

    public InvalidationTracker getInvalidationTracker() {
        return invalidationTracker;
    }

    public Executor getQueryExecutor() {
        return queryExecutor;
    }

    /** Throws on the main thread unless the builder allowed main-thread queries. */
    public void assertNotMainThread() {
        if (!allowMainThreadQueries && Looper.myLooper() == Looper.getMainLooper())
            throw new IllegalStateException("Cannot access database on the main thread since it may potentially lock the UI for a long period of time.");
    }

    /**
     * Room uses this to stop a coroutine from using a connection another coroutine's transaction
     * holds. Java callers have no suspending transactions, and a framework transaction belongs to
     * the thread that began it, so the check always holds here.
     */
    public void assertNotSuspendingTransaction() {
    }

    public void beginTransaction() {
        assertNotMainThread();
        database.beginTransaction();
    }

    public void setTransactionSuccessful() {
        database.setTransactionSuccessful();
    }

    public void endTransaction() {
        database.endTransaction();
        if (!inTransaction())
            invalidationTracker.refreshVersionsAsync();
    }

    /** Whether the calling thread is inside a transaction. */
    public boolean inTransaction() {
        return database.inTransaction();
    }

    public SupportSQLiteStatement compileStatement(String sql) {
        assertNotMainThread();
        return new FrameworkSQLiteStatement(database.compileStatement(sql));
    }

    /** Runs a SELECT, binding the query's values with their own types. */
    public Cursor query(SupportSQLiteQuery query, CancellationSignal signal) {
        assertNotMainThread();
        SQLiteDatabase.CursorFactory factory = (db, driver, editTable, sqliteQuery) -> {
            query.bindTo(new FrameworkSQLiteProgram(sqliteQuery));
            return new SQLiteCursor(driver, editTable, sqliteQuery);
        };
        return database.rawQueryWithFactory(factory, query.getSql(), NO_ARGS, null, signal);
    }

    /** Told about the database's creation, so it can create the schema. */
    public abstract static class Callback {
        /**
         * Room's Callback also offers onOpen and onDestructiveMigration; this stub's has only
         * onCreate, run once when the file is first created.
         */
        public void onCreate(SupportSQLiteDatabase db) {
        }
    }

    /**
     * This builder lacks Room's migration options, such as addMigrations and
     * fallbackToDestructiveMigration, and always opens the file at schema version 1.
     */
    public static class Builder<T extends RoomDatabase> {
        private final Context context;
        private final Class<T> klass;
        private final String name;
        private final List<Callback> callbacks = new ArrayList<>();
        private Executor queryExecutor;
        private boolean allowMainThreadQueries;

        Builder(Context context, Class<T> klass, String name) {
            this.context = context;
            this.klass = klass;
            this.name = name;
        }

        public Builder<T> addCallback(Callback callback) {
            callbacks.add(callback);
            return this;
        }

        /** The executor that reruns LiveData queries; by default a background thread of its own. */
        public Builder<T> setQueryExecutor(Executor executor) {
            queryExecutor = executor;
            return this;
        }

        public Builder<T> allowMainThreadQueries() {
            allowMainThreadQueries = true;
            return this;
        }

        /** Opens (creating on first use) the database file and makes the database object. */
        public T build() {
            SQLiteOpenHelper helper = new SQLiteOpenHelper(context, name, null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    SupportSQLiteDatabase supportDb = new FrameworkSQLiteDatabase(db);
                    for (Callback callback : callbacks)
                        callback.onCreate(supportDb);
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                    throw new IllegalStateException("No migration from version " + oldVersion + " to " + newVersion);
                }
            };
            T db;
            try {
                // Room instantiates the generated implementation named after klass with an _Impl
                // suffix; this stub instantiates klass itself through its no-argument constructor,
                // so klass must be concrete.
                db = klass.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException("Cannot create an instance of " + klass.getName(), e);
            }
            // Room defaults to its shared architecture-components I/O thread pool; this stub gives
            // each built database a fresh single-thread executor of its own.
            Executor executor = queryExecutor != null ? queryExecutor : Executors.newSingleThreadExecutor();
            ((RoomDatabase) db).init(helper.getWritableDatabase(), executor, allowMainThreadQueries);
            return db;
        }
    }
}
