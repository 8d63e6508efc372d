/*
 * A single static helper that sets R.style.AppTheme on any activity, so every screen starts from
 * the same theme.
 */
package ui;

import android.app.Activity;

import com.norbevo.softroslanmessenger.R;

public final class ThemeHelper {
    private ThemeHelper() {
    }

    /**
     * Puts the app theme on the activity. Call before super.onCreate, so the window is made with
     * it.
     */
    public static void apply(Activity activity) {
        activity.setTheme(R.style.AppTheme);
    }
}
