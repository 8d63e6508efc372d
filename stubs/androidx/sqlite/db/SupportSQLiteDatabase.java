// Stand-in for androidx.sqlite.db.SupportSQLiteDatabase (AndroidX sqlite is not served here): the
// database handle given to RoomDatabase.Callback.
package androidx.sqlite.db;

public interface SupportSQLiteDatabase {
    /** Runs one SQL statement that returns no rows (CREATE TABLE and the like). */
    void execSQL(String sql);

    void execSQL(String sql, Object[] bindArgs);
}
