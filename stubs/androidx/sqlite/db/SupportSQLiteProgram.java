// Stand-in for androidx.sqlite.db.SupportSQLiteProgram (AndroidX sqlite is not served here): a
// compiled SQL text whose ? placeholders are bound by 1-based index.
package androidx.sqlite.db;

public interface SupportSQLiteProgram {
    void bindNull(int index);

    void bindLong(int index, long value);

    void bindString(int index, String value);

    void bindBlob(int index, byte[] value);
}
