// Stand-in for androidx.sqlite.db.SupportSQLiteQuery (AndroidX sqlite is not served here): a
// SELECT text together with the values for its placeholders.
package androidx.sqlite.db;

public interface SupportSQLiteQuery {
    String getSql();

    /** Binds this query's values onto the compiled program. */
    void bindTo(SupportSQLiteProgram statement);
}
