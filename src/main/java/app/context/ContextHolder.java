package app.context;

import A1.k_2;

import android.content.Context;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public final class ContextHolder {
    private volatile Context context;
    private final Set<ContextListener> listeners = new CopyOnWriteArraySet<>();

    /** add a listener for when the context is set. Callback is immediately executed if context is already available */
    public final void addListener(ContextListener listener){
        k_2.e(listener, "listener");
        listeners.add(listener);
        Context c = context;

        if(c != null) listener.onContextReady(c);
    }

    /**
     * Listeners stay registered and are not told the context was cleared; the next setContext
     * notifies them again.
     */
    public final void clearContext(){
        context = null;
    }

    public final void setContext(Context c){
        k_2.e(c, "context");
        context = c;
        // Iterates a copy-on-write snapshot, so a listener added during this loop is not called by
        // it.
        for(ContextListener listener : listeners) listener.onContextReady(c);
    }
}
