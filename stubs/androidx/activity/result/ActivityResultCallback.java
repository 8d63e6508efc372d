// Stand-in for androidx.activity.result.ActivityResultCallback (AndroidX is not served here): receives
// the parsed output of a launched contract.
package androidx.activity.result;

public interface ActivityResultCallback<O> {
    void onActivityResult(O result);
}
