// Stand-in for androidx.room.RoomTrackingLiveData (AndroidX Room is not served here): the LiveData
// that InvalidationTracker.createLiveData returns. While it has active observers it watches its
// tables; each change, and each time it becomes active, reruns the query on the query executor
// and posts the result.
package androidx.room;

import androidx.lifecycle.LiveData;

import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

class RoomTrackingLiveData<T> extends LiveData<T> {
    private final RoomDatabase database;
    private final boolean inTransaction;
    private final Callable<T> computeFunction;
    private final InvalidationTracker.Observer observer;
    private final AtomicBoolean invalid = new AtomicBoolean(true);
    private final AtomicBoolean computing = new AtomicBoolean(false);

    private final Runnable refreshRunnable = this::refresh;

    RoomTrackingLiveData(RoomDatabase database, boolean inTransaction, Callable<T> computeFunction, String[] tableNames) {
        this.database = database;
        this.inTransaction = inTransaction;
        this.computeFunction = computeFunction;
        this.observer = new InvalidationTracker.Observer(tableNames) {
            @Override
            public void onInvalidated(Set<String> tables) {
                if (invalid.compareAndSet(false, true))
                    database.getQueryExecutor().execute(refreshRunnable);
            }
        };
    }

    @Override
    protected void onActive() {
        database.getInvalidationTracker().addObserver(observer);
        database.getQueryExecutor().execute(refreshRunnable);
    }

    @Override
    protected void onInactive() {
        database.getInvalidationTracker().removeObserver(observer);
        // Changes made while nobody watches are not tracked, so the next activation recomputes.
        invalid.set(true);
    }

    private void refresh() {
        boolean computed;
        do {
            computed = false;
            if (!computing.compareAndSet(false, true))
                return;
            try {
                T value = null;
                while (invalid.compareAndSet(true, false)) {
                    computed = true;
                    value = compute();
                }
                if (computed)
                    postValue(value);
            } finally {
                computing.set(false);
            }
        } while (computed && invalid.get());
    }

    private T compute() {
        try {
            if (!inTransaction)
                return computeFunction.call();
            database.beginTransaction();
            try {
                T value = computeFunction.call();
                database.setTransactionSuccessful();
                return value;
            } finally {
                database.endTransaction();
            }
        } catch (Exception e) {
            throw new RuntimeException("Exception while computing database live data.", e);
        }
    }
}
