/*
 * Stateless helpers: one compares a Calendar's day with the day before today, the other formats
 * it.
 */
package dates;

import java.text.DateFormat;
import java.util.Calendar;

/** Day checks and the date text of the chat's date headers. */
public final class DateHelper {
    private DateHelper() {
    }

    /** Whether the calendar's day is the day before today, in the default time zone. */
    public static boolean isYesterday(Calendar calendar) {
        Calendar yesterday = Calendar.getInstance();
        // add rolls back across year ends, so on the first day of a year this is the last day of
        // the previous year, which is why the year is compared as well.
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        return yesterday.get(Calendar.YEAR) == calendar.get(Calendar.YEAR)
                && yesterday.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR);
    }

    /** The day in the locale's medium date style, e.g. "Mar 5, 2024". */
    public static String format(Calendar calendar) {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(calendar.getTime());
    }
}
