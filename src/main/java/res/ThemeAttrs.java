/*
 * Holds the selectableBackground attribute id from R, for resolving it against the current theme.
 */
package res;

import com.norbevo.softroslanmessenger.R;

/** The app's attr resources, as aapt numbers them in R. */
public final class ThemeAttrs {
    private ThemeAttrs() {
    }

    public static final int selectableBackground = R.attr.selectableBackground;
}
