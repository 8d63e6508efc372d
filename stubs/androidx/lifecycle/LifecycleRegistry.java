// Stand-in for androidx.lifecycle.LifecycleRegistry (AndroidX lifecycle is not served here): the
// Lifecycle an owner drives with handleLifecycleEvent/setCurrentState. Every observer is walked one
// event at a time up or down to the owner's state, so it sees each event in order.
package androidx.lifecycle;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class LifecycleRegistry extends Lifecycle {
    private final LifecycleOwner owner;
    private State state = State.INITIALIZED;
    /** Each observer with the state it has been moved to, in the order they were added. */
    private final Map<LifecycleObserver, State> observers = new LinkedHashMap<>();

    /**
     * A LifecycleRegistry built this way in the library throws when it is changed or observed off
     * the main thread; this stub does no thread check.
     */
    public LifecycleRegistry(LifecycleOwner owner) {
        this.owner = owner;
    }

    public void handleLifecycleEvent(Event event) {
        setCurrentState(event.getTargetState());
    }

    public void setCurrentState(State next) {
        if (state == next)
            return;
        if (state == State.INITIALIZED && next == State.DESTROYED)
            throw new IllegalStateException("no event down from INITIALIZED in " + owner);
        state = next;
        for (LifecycleObserver observer : new ArrayList<>(observers.keySet()))
            sync(observer);
    }

    @Override
    public State getCurrentState() {
        return state;
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
        if (observers.containsKey(observer))
            return;
        observers.put(observer, state == State.DESTROYED ? State.DESTROYED : State.INITIALIZED);
        sync(observer);
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        observers.remove(observer);
    }

    /** Moves one observer step by step to the current state; it may remove itself on the way. */
    private void sync(LifecycleObserver observer) {
        State at;
        while ((at = observers.get(observer)) != null && at != state) {
            Event event = at.compareTo(state) < 0 ? Event.upFrom(at) : Event.downFrom(at);
            if (event == null)
                return;
            observers.put(observer, event.getTargetState());
            // Only a LifecycleEventObserver gets events in this stub; the library also adapts
            // DefaultLifecycleObserver and annotated observers, which here are kept but never
            // called.
            if (observer instanceof LifecycleEventObserver)
                ((LifecycleEventObserver) observer).onStateChanged(owner, event);
        }
    }
}
