// Stand-in for androidx.room.util.CursorUtil (AndroidX Room is not served here): column lookups
// for the DAOs' row readers.
package androidx.room.util;

import android.database.Cursor;

import java.util.Arrays;

public class CursorUtil {

    /** The column's index; a column named with backticks (`name`) is found too. */
    public static int getColumnIndex(Cursor c, String name) {
        int index = c.getColumnIndex(name);
        if (index >= 0)
            return index;
        return c.getColumnIndex("`" + name + "`");
    }

    public static int getColumnIndexOrThrow(Cursor c, String name) {
        int index = getColumnIndex(c, name);
        if (index >= 0)
            return index;
        throw new IllegalArgumentException("column '" + name + "' does not exist. Available columns: "
                + Arrays.toString(c.getColumnNames()));
    }
}
