/*
 * Asks the content resolver for only the display-name column of one document and returns the first
 * row's value. Any failure, or a missing or null value, gives null.
 */
package app.files;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.DocumentsContract;

/** Reads a document's display name from its provider. */
final class DocumentNames {
    private DocumentNames() {
    }

    /** The document's DISPLAY_NAME, or null when the provider has none or cannot be asked. */
    static String queryDisplayName(Context context, Uri uri) {
        // try-with-resources closes the cursor on every path, and a null cursor is allowed there
        // and skipped.
        try (Cursor cursor = context.getContentResolver().query(uri,
                new String[]{DocumentsContract.Document.COLUMN_DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0))
                return cursor.getString(0);
        } catch (Exception e) {
            // Reported to the caller as no name.
        }
        return null;
    }
}
