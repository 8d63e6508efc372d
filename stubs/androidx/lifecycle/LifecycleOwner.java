// Stand-in for androidx.lifecycle.LifecycleOwner (AndroidX lifecycle is not served here): anything
// with a Lifecycle, such as an activity, a fragment or a fragment's view.
package androidx.lifecycle;

public interface LifecycleOwner {
    Lifecycle getLifecycle();
}
