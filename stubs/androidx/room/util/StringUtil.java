// Stand-in for androidx.room.util.StringUtil (AndroidX Room is not served here): builds the
// placeholder lists of IN (...) queries whose size is known only at run time.
package androidx.room.util;

public class StringUtil {

    public static StringBuilder newStringBuilder() {
        return new StringBuilder();
    }

    /** Appends count placeholders separated by commas: 3 gives "?,?,?", 0 gives nothing. */
    public static void appendPlaceholders(StringBuilder builder, int count) {
        for (int i = 0; i < count; i++) {
            builder.append('?');
            if (i < count - 1)
                builder.append(',');
        }
    }
}
