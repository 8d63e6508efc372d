// Stand-in for androidx.core.view.GravityCompat (AndroidX is not served here): the relative
// gravity constants, which the framework's Gravity has had since API 17.
package androidx.core.view;

import android.view.Gravity;

public final class GravityCompat {
    public static final int START = Gravity.START;

    private GravityCompat() {
    }
}
