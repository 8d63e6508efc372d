// Stand-in for androidx.appcompat.app.AppCompatDelegate (AndroidX is not served here): the
// process-wide switch for inflating vector drawables from resources. Every API level this app
// runs on (minSdk 24) inflates vectors natively, so the switch is only recorded.
package androidx.appcompat.app;

public abstract class AppCompatDelegate {
    private static volatile boolean compatVectorFromResourcesEnabled = false;

    public static void setCompatVectorFromResourcesEnabled(boolean enabled) {
        compatVectorFromResourcesEnabled = enabled;
    }
}
