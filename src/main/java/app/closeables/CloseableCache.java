/*
 * Keeps AutoCloseable objects under string keys and closes them when they are replaced or when the
 * cache shuts down. putCloseable swaps the map entry under the lock and closes any displaced value
 * after the lock is released. Once closeAll has set the volatile closed flag, putCloseable closes
 * a new value at once instead of storing it. closeAll closes the mapped values, then the pending
 * ones, then empties the pending set; the map keeps its entries. Failures from close reach callers
 * as RuntimeException.
 */
package app.closeables;

import androidx.annotation.NonNull;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class CloseableCache {

    @NonNull
    private final LockObject lock = new LockObject();

    // ---- Guarded by lock: closeables, pending ----
    @NonNull
    private final Map closeables = new LinkedHashMap<String, Object>();
    @NonNull
    private final Set pending = new LinkedHashSet<Object>();

    /**
     * Volatile because it is read outside the lock, so a put on another thread sees the value
     * closeAll wrote.
     */
    private volatile boolean closed;

    public static final void closeOne(CloseableCache cache, AutoCloseable closeable) {
        cache.closeQuietly(closeable);
    }

    public static final Set getPending(CloseableCache cache) {
        return cache.pending;
    }

    public static final Map getCloseables(CloseableCache cache) {
        return cache.closeables;
    }

    /**
     * A null argument is ignored, so a put that replaced nothing closes nothing. A checked
     * exception from close is wrapped, so put and closeAll pass it on unchecked.
     */
    private final void closeQuietly(final AutoCloseable closeable) {
        if (closeable == null) return;
        try {
            closeable.close();
        } catch (final Exception e) {
            // rethrow as an unchecked exception
            throw new RuntimeException(e);
        }
    }

    public final void putCloseable(@NonNull String key, @NonNull AutoCloseable closeable) {
        if (closed) {
            closeQuietly(closeable);
        } else {
            final AutoCloseable previous;
            synchronized (lock) {
                // Map.put returns the value that was under the key, or null for a new key. For
                // example, putting "a" twice returns the first closeable, which is then closed.
                previous = (AutoCloseable) getCloseables(this).put(key, closeable);
            }
            // The replaced closeable is closed outside the lock
            closeQuietly(previous);
        }
    }

    public final void closeAll() {
        // Short-circuit if already closed
        if (closed) return;

        // The flag is set before the lock is taken, so a put that checks it after this point
        // closes its argument instead of adding it.
        closed = true;
        synchronized (lock) {
            // Close all the AutoCloseables in the map
            for (final var autoCloseable : (Collection<AutoCloseable>) getCloseables(this).values()) {
                closeOne(this, autoCloseable);
            }
            // Close all the AutoCloseables in the set
            for (final var autoCloseable : (Set<AutoCloseable>) getPending(this)) {
                closeOne(this, autoCloseable);
            }
            // Clear the pending set
            getPending(this).clear();
        }
    }

    /**
     * Returns null when nothing is stored under the key.
     */
    public final AutoCloseable getCloseable(@NonNull String key) {
        synchronized (lock) {
            return (AutoCloseable) getCloseables(this).get(key);
        }
    }
}
