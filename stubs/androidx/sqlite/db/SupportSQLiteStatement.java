// Stand-in for androidx.sqlite.db.SupportSQLiteStatement (AndroidX sqlite is not served here): a
// reusable compiled write statement.
package androidx.sqlite.db;

public interface SupportSQLiteStatement extends SupportSQLiteProgram {
    /** Runs an UPDATE or DELETE and returns the number of rows it changed. */
    int executeUpdateDelete();

    /** Runs an INSERT and returns the new row id, or -1 when no row was inserted. */
    long executeInsert();
}
