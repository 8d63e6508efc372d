/*
 * Exposes the twoPane bool resource id from R as a constant in the res package.
 */
package res;

import com.norbevo.softroslanmessenger.R;

/** The app's bool resources, as aapt numbers them in R. */
public final class Bools {
    private Bools() {
    }

    public static final int twoPane = R.bool.twoPane;
}
