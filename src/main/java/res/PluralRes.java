/*
 * Holds the app's single plurals resource id, for the share-files message, read from R.
 */
package res;

import com.norbevo.softroslanmessenger.R;

/** The app's plurals resources, as aapt numbers them in R. */
public final class PluralRes {
    private PluralRes() {
    }

    public static final int share_files_message = R.plurals.share_files_message;
}
