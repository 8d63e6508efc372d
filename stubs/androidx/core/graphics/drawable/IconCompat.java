// Stand-in for androidx.core.graphics.drawable.IconCompat (AndroidX is not served here): a
// resource icon that NotificationCompat turns into a framework android.graphics.drawable.Icon.
package androidx.core.graphics.drawable;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Icon;
import android.text.TextUtils;

public class IconCompat {
    private final String mResPackage;
    private final int mResId;

    private IconCompat(String resPackage, int resId) {
        mResPackage = resPackage;
        mResId = resId;
    }

    /** A resource icon; an empty package means the package of the context it is later used in. */
    public static IconCompat createWithResource(Resources r, String pkg, int resId) {
        if (pkg == null) {
            throw new IllegalArgumentException("Package must not be null.");
        }
        if (resId == 0) {
            throw new IllegalArgumentException("Drawable resource ID must not be 0");
        }
        return new IconCompat(pkg, resId);
    }

    public Icon toIcon(Context context) {
        if (TextUtils.isEmpty(mResPackage)) {
            return Icon.createWithResource(context, mResId);
        }
        return Icon.createWithResource(mResPackage, mResId);
    }
}
