/*
 * Drains pending database work by alternating a wait on AppDatabase.executor with an idle of the
 * Robolectric main looper, throwing AssertionError on failure.
 */
package core;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.norbevo.softroslanmessenger.data.room.roomDB.AppDatabase;

/**
 * Lets queued database work finish: the repositories' executor tasks, the LiveData refreshes they
 * queue after each write, and the values those post to the main thread.
 */
public final class DataIdle {
    private DataIdle() {
    }

    public static void settle() {
        try {
            for (int round = 0; round < 4; round++) {
                // An empty task submitted and awaited returns only after the executor reaches it,
                // and the four rounds cover work that hops back and forth between it and the main
                // looper.
                AppDatabase.executor.submit(() -> { }).get();
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
