// Stand-in for androidx.core.view.MenuItemCompat (AndroidX is not served here): menu item calls that
// exist only on newer framework versions.
package androidx.core.view;

import android.graphics.PorterDuff;
import android.os.Build;
import android.view.MenuItem;

public final class MenuItemCompat {
    private MenuItemCompat() {
    }

    // Icon tint modes exist from API 26; older versions keep the icon as it is.
    public static void setIconTintMode(MenuItem item, PorterDuff.Mode tintMode) {
        // Unlike AndroidX, SupportMenuItem items below API 26 are left untinted.
        if (Build.VERSION.SDK_INT >= 26) {
            item.setIconTintMode(tintMode);
        }
    }
}
