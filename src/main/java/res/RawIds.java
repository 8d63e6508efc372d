/*
 * Holds the three raw resource ids as constants read from R; renaming a raw file breaks
 * compilation here.
 */
package res;

import com.norbevo.softroslanmessenger.R;

/** The app's raw resources, as aapt numbers them in R. */
public final class RawIds {
    private RawIds() {
    }

    public static final int mob_level1 = R.raw.mob_level1;
    public static final int mob_level2 = R.raw.mob_level2;
    public static final int whistle = R.raw.whistle;
}
