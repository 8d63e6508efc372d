/*
 * Stores items by position, queues each page at most once, and parks callbacks in pending until
 * their page arrives in onPageLoaded. A generation number is captured when a page is queued and
 * checked when it arrives, so pages loaded before a shrink or clear are thrown away. All loaders
 * share one background thread, so their queries run one at a time in the order queued.
 */
package loading;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.function.BiFunction;
import java.util.function.Consumer;

/**
 * Paged loader for a list of {@code count} items: a page is fetched through the query function
 * (offset, limit) on a background thread, kept, and every item asked for through
 * {@link #request} is handed to its callback on the UI thread. Used for a chat's messages and
 * for the files of one transfer. Apart from the query, everything runs on the UI thread.
 */
public class ThumbnailLoader {
    static final Executor executor = Executors.newSingleThreadExecutor();

    final Activity activity;
    final int pageSize;
    final BiFunction query;
    int count;

    final Map<Integer, Object> items = new HashMap<>();
    final Set<Integer> loadingPages = new HashSet<>();
    /** Callbacks waiting for their position to be loaded, by position. */
    public final Map<Integer, List<Consumer>> pending = new HashMap<>();
    /** Raised whenever the kept items become stale, so pages loaded before are dropped. */
    int generation;

    public ThumbnailLoader(Activity activity, int count, int pageSize, BiFunction query) {
        this.activity = activity;
        this.count = count;
        // Kept at 1 or more so position / pageSize never divides by zero.
        this.pageSize = Math.max(1, pageSize);
        this.query = query;
    }

    /** The item at this position if its page is loaded, otherwise null. */
    public Object get(int position) {
        return items.get(position);
    }

    /**
     * Hands the item at this position to the callback: at once when it is loaded, otherwise once
     * its page has been loaded.
     */
    public void request(int position, Consumer callback) {
        Object item = items.get(position);
        if (item != null) {
            callback.accept(item);
            return;
        }
        // Positions outside 0 to count-1 are dropped without a callback and never queue a query.
        if (position < 0 || position >= count)
            return;
        pending.computeIfAbsent(position, p -> new ArrayList<>()).add(callback);
        // Example: with pageSize 20, position 45 gives page 2, which loadPage queries at offset
        // 40.
        loadPage(position / pageSize);
    }

    /**
     * Takes a new item count. New items come at the end, so a larger count keeps the kept items
     * (shown rows keep their objects) and only loads again; a smaller one drops them. Waiting
     * requests are loaded again. The callback runs once the last item of the new count is loaded.
     */
    public void setCount(int count, Runnable onReady) {
        // A count equal or larger only forgets which pages are queued, so the pages asked for next
        // are queried again even while an earlier load is in flight.
        if (count < this.count)
            dropItems();
        else
            loadingPages.clear();
        this.count = count;
        // Iterates over a copy because positions past the new count are removed inside the loop;
        // their callbacks are never called.
        for (Integer position : new ArrayList<>(pending.keySet())) {
            if (position < count)
                loadPage(position / pageSize);
            else
                pending.remove(position);
        }
        // Example: count 25 to 27 with pageSize 10 requests position 26, which is page 2 at offset
        // 20. With count 0, request returns at its range check and onReady does not run.
        request(count - 1, item -> onReady.run());
    }

    /** Forgets every item and every waiting request. */
    public void clear() {
        count = 0;
        dropItems();
        pending.clear();
    }

    private void dropItems() {
        generation++;
        items.clear();
        loadingPages.clear();
    }

    private void loadPage(int page) {
        // A page already queued is not queried twice; its callbacks simply wait in pending.
        if (!loadingPages.add(page))
            return;
        int loadGeneration = generation;
        int offset = page * pageSize;
        executor.execute(() -> {
            List result;
            try {
                result = (List) query.apply(offset, pageSize);
            } catch (RuntimeException e) {
                result = null;
            }
            List loaded = result;
            activity.runOnUiThread(() -> onPageLoaded(loadGeneration, page, offset, loaded));
        });
    }

    private void onPageLoaded(int loadGeneration, int page, int offset, List loaded) {
        // A page queued before dropItems raised the generation belongs to old data and is ignored.
        if (loadGeneration != generation)
            return;
        loadingPages.remove(page);
        if (loaded == null)
            return;
        for (int i = 0; i < loaded.size(); i++) {
            if (loaded.get(i) != null)
                items.putIfAbsent(offset + i, loaded.get(i));
        }
        for (int i = 0; i < loaded.size(); i++) {
            List<Consumer> callbacks = pending.remove(offset + i);
            // Callbacks for a null entry are removed without being called; positions past the end
            // of a short page stay pending.
            if (callbacks == null || loaded.get(i) == null)
                continue;
            for (Consumer callback : callbacks)
                callback.accept(items.get(offset + i));
        }
    }
}
