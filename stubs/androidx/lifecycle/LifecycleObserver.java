// Stand-in for androidx.lifecycle.LifecycleObserver (AndroidX lifecycle is not served here): the
// marker type a Lifecycle accepts; LifecycleEventObserver is the kind that receives events.
package androidx.lifecycle;

public interface LifecycleObserver {
}
