// Stand-in for androidx.room.Room (AndroidX Room is not served here): the entry point that builds a
// RoomDatabase on a framework SQLite file.
package androidx.room;

import android.content.Context;

/**
 * This stub lacks Room's inMemoryDatabaseBuilder; every database here lives in a file.
 */
public class Room {

    /** A builder for the database class, stored in the app's database file of that name. */
    public static <T extends RoomDatabase> RoomDatabase.Builder<T> databaseBuilder(
            Context context, Class<T> klass, String name) {
        if (name == null || name.trim().isEmpty())
            throw new IllegalArgumentException("Cannot build a database with null or empty name");
        return new RoomDatabase.Builder<>(context, klass, name);
    }
}
