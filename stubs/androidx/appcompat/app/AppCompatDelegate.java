// Stand-in for androidx.appcompat.app.AppCompatDelegate (AndroidX is not served here): the
// process-wide switch for inflating vector drawables from resources. Every API level this app
// runs on (minSdk 24) inflates vectors natively, so the switch has nothing to do.
package androidx.appcompat.app;

public abstract class AppCompatDelegate {
    /**
     * Ignored here; the library records the flag.
     */
    public static void setCompatVectorFromResourcesEnabled(boolean enabled) {
    }
}
