// Stand-in for androidx.lifecycle.LifecycleEventObserver (AndroidX lifecycle is not served here):
// receives every lifecycle event of the owners it is added to.
package androidx.lifecycle;

public interface LifecycleEventObserver extends LifecycleObserver {
    void onStateChanged(LifecycleOwner source, Lifecycle.Event event);
}
