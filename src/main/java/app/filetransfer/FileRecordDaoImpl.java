/*
 * Implements FileRecordDao over Room's SupportSQLite API against the SingleFile table, binding
 * statements by hand. The insert and the two updating statements each run in their own
 * transaction, which commits only if the statement completes. The reads take a pooled
 * RoomSQLiteQuery, map each cursor row to a FileRecord, and close the cursor and release the query
 * in finally. The insert adapter and the two shared statements are built once in the constructor
 * and reused. The insert's bind indexes and the column reads in both query methods must stay in
 * step with the table's columns.
 */
package app.filetransfer;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class FileRecordDaoImpl implements FileRecordDao {
    /**
     * Before touching the database, every method calls assertNotSuspendingTransaction, which
     * rejects these blocking calls inside a suspending Room transaction.
     */
    private final RoomDatabase database;

    /**
     * Compiles its INSERT once and reuses it. The values come from the typed bind method below.
     */
    private final EntityInsertionAdapter __insertAdapterOfFileRecord;

    /**
     * A SharedSQLiteStatement hands out one compiled statement for reuse. Each acquire must be
     * paired with a release, which the methods do in finally.
     */
    private final SharedSQLiteStatement __preparedStmtOfDeleteByTransferId;

    private final SharedSQLiteStatement __preparedStmtOfUpdateTransferId;

    public FileRecordDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.__insertAdapterOfFileRecord = new EntityInsertionAdapter(database) {
            @Override
            protected String createQuery() {
                // nullif(?, 0) binds an unsaved record's id 0 as NULL. With OR REPLACE, a nonzero
                // id that already exists replaces that row.
                return "INSERT OR REPLACE INTO `SingleFile` (`id`,`fileTransferId`,`isIncoming`,`relativePath`,`fileName`,`contentUri`,`fileSize`,`tumbnail`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Object entity) {
                // Bridges the untyped adapter callback to the typed bind below.
                bind(statement, (FileRecord) entity);
            }

            protected void bind(SupportSQLiteStatement statement, FileRecord entity) {
                // Parameter indexes 1 to 8 follow the column order of the INSERT above.
                statement.bindLong(1, entity.recordId);
                statement.bindLong(2, entity.transferId);
                // Booleans are stored as 1 or 0. The read methods treat any nonzero value as true.
                final int _tmp = entity.incoming ? 1 : 0;
                statement.bindLong(3, _tmp);
                // Android's bindString and bindBlob reject null, so nullable fields go through
                // bindNull.
                if (entity.relativePath == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.relativePath);
                }
                if (entity.fileName == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, entity.fileName);
                }
                if (entity.contentUri == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.contentUri);
                }
                statement.bindLong(7, entity.fileSize);
                if (entity.thumbnail == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindBlob(8, entity.thumbnail);
                }
            }
        };
        this.__preparedStmtOfDeleteByTransferId = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // IS compares values without treating NULL specially. With a bound long it matches
                // like =.
                final String _query = "DELETE FROM SingleFile WHERE fileTransferId IS ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateTransferId = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Parameter 1 is the new id and parameter 2 the old one; updateTransferId binds
                // them in that order.
                final String _query = "UPDATE SingleFile SET fileTransferId = ? WHERE fileTransferId = ?";
                return _query;
            }
        };
    }

    /**
     * No type converters are needed, because every field maps directly to an integer, text or blob
     * column.
     */
    public static List getRequiredConverters() {
        return Collections.EMPTY_LIST;
    }

    @Override
    public long insert(final FileRecord record) {
        // insertAndReturnId returns the inserted row's id. If the insert throws,
        // setTransactionSuccessful is skipped, so endTransaction rolls the work back.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            final long _result = __insertAdapterOfFileRecord.insertAndReturnId(record);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<FileRecord> listFiles(final long fileTransferId, final boolean isIncoming,
            final int limit, final int offset) {
        // Pages through one transfer's files in one direction. For example, limit 10 with offset
        // 20 returns rows 21 to 30. In SQLite, NULLs sort first in ascending order, so files with
        // no relative path come first.
        final String _sql = "SELECT * FROM SingleFile WHERE fileTransferId IS ? AND isIncoming IS ? ORDER BY relativePath ASC, fileName ASC LIMIT ? OFFSET ?";
        // Takes a query from Room's pool with room for 4 arguments. It is returned to the pool by
        // release in the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, fileTransferId);
        _argIndex = 2;
        final int _tmp = isIncoming ? 1 : 0;
        _statement.bindLong(_argIndex, _tmp);
        _argIndex = 3;
        _statement.bindLong(_argIndex, limit);
        _argIndex = 4;
        _statement.bindLong(_argIndex, offset);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            // getColumnIndexOrThrow fails at once if the result lacks a column, before any row is
            // read.
            final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTransferId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileTransferId");
            final int _cursorIndexOfIncoming = CursorUtil.getColumnIndexOrThrow(_cursor, "isIncoming");
            final int _cursorIndexOfRelativePath = CursorUtil.getColumnIndexOrThrow(_cursor, "relativePath");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            final int _cursorIndexOfContentUri = CursorUtil.getColumnIndexOrThrow(_cursor, "contentUri");
            final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
            final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "tumbnail");
            final List<FileRecord> _result = new ArrayList<FileRecord>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final long _tmpTransferId;
                _tmpTransferId = _cursor.getLong(_cursorIndexOfTransferId);
                final String _tmpRelativePath;
                if (_cursor.isNull(_cursorIndexOfRelativePath)) {
                    _tmpRelativePath = null;
                } else {
                    _tmpRelativePath = _cursor.getString(_cursorIndexOfRelativePath);
                }
                final String _tmpFileName;
                if (_cursor.isNull(_cursorIndexOfFileName)) {
                    _tmpFileName = null;
                } else {
                    _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                }
                final String _tmpContentUri;
                if (_cursor.isNull(_cursorIndexOfContentUri)) {
                    _tmpContentUri = null;
                } else {
                    _tmpContentUri = _cursor.getString(_cursorIndexOfContentUri);
                }
                final long _tmpFileSize;
                _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
                // The constructor sets incoming to true, so recordId and incoming are then
                // overwritten with the stored values.
                final FileRecord _item = new FileRecord(_tmpTransferId, _tmpFileName, _tmpRelativePath, _tmpContentUri, _tmpFileSize);
                _item.recordId = _cursor.getLong(_cursorIndexOfRecordId);
                final int _tmpIncoming;
                _tmpIncoming = _cursor.getInt(_cursorIndexOfIncoming);
                _item.incoming = _tmpIncoming != 0;
                if (_cursor.isNull(_cursorIndexOfThumbnail)) {
                    _item.thumbnail = null;
                } else {
                    _item.thumbnail = _cursor.getBlob(_cursorIndexOfThumbnail);
                }
                _result.add(_item);
            }
            return _result;
        } finally {
            // In finally so the cursor is closed even if reading a row throws. _statement.release()
            // follows in the same block.
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void deleteByTransferId(final long fileTransferId) {
        database.assertNotSuspendingTransaction();
        // The statement is bound before the transaction starts. The outer finally releases it even
        // when the transaction throws.
        final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByTransferId.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, fileTransferId);
        try {
            database.beginTransaction();
            try {
                // The number of deleted rows is ignored; deleting a transfer with no records does
                // nothing.
                _stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            __preparedStmtOfDeleteByTransferId.release(_stmt);
        }
    }

    @Override
    public FileRecord findFirst(final long fileTransferId, final boolean isIncoming,
            final int offset) {
        // Uses the same filter and order as listFiles, so offset k returns the record at position
        // k of that listing.
        final String _sql = "SELECT * FROM SingleFile WHERE fileTransferId IS ? AND isIncoming IS ? ORDER BY relativePath ASC, fileName ASC LIMIT 1 OFFSET ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, fileTransferId);
        _argIndex = 2;
        final int _tmp = isIncoming ? 1 : 0;
        _statement.bindLong(_argIndex, _tmp);
        _argIndex = 3;
        _statement.bindLong(_argIndex, offset);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final int _cursorIndexOfRecordId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfTransferId = CursorUtil.getColumnIndexOrThrow(_cursor, "fileTransferId");
            final int _cursorIndexOfIncoming = CursorUtil.getColumnIndexOrThrow(_cursor, "isIncoming");
            final int _cursorIndexOfRelativePath = CursorUtil.getColumnIndexOrThrow(_cursor, "relativePath");
            final int _cursorIndexOfFileName = CursorUtil.getColumnIndexOrThrow(_cursor, "fileName");
            final int _cursorIndexOfContentUri = CursorUtil.getColumnIndexOrThrow(_cursor, "contentUri");
            final int _cursorIndexOfFileSize = CursorUtil.getColumnIndexOrThrow(_cursor, "fileSize");
            final int _cursorIndexOfThumbnail = CursorUtil.getColumnIndexOrThrow(_cursor, "tumbnail");
            final FileRecord _result;
            if (_cursor.moveToFirst()) {
                final long _tmpTransferId;
                _tmpTransferId = _cursor.getLong(_cursorIndexOfTransferId);
                final String _tmpRelativePath;
                if (_cursor.isNull(_cursorIndexOfRelativePath)) {
                    _tmpRelativePath = null;
                } else {
                    _tmpRelativePath = _cursor.getString(_cursorIndexOfRelativePath);
                }
                final String _tmpFileName;
                if (_cursor.isNull(_cursorIndexOfFileName)) {
                    _tmpFileName = null;
                } else {
                    _tmpFileName = _cursor.getString(_cursorIndexOfFileName);
                }
                final String _tmpContentUri;
                if (_cursor.isNull(_cursorIndexOfContentUri)) {
                    _tmpContentUri = null;
                } else {
                    _tmpContentUri = _cursor.getString(_cursorIndexOfContentUri);
                }
                final long _tmpFileSize;
                _tmpFileSize = _cursor.getLong(_cursorIndexOfFileSize);
                // Maps the row exactly as listFiles does.
                _result = new FileRecord(_tmpTransferId, _tmpFileName, _tmpRelativePath, _tmpContentUri, _tmpFileSize);
                _result.recordId = _cursor.getLong(_cursorIndexOfRecordId);
                final int _tmpIncoming;
                _tmpIncoming = _cursor.getInt(_cursorIndexOfIncoming);
                _result.incoming = _tmpIncoming != 0;
                if (_cursor.isNull(_cursorIndexOfThumbnail)) {
                    _result.thumbnail = null;
                } else {
                    _result.thumbnail = _cursor.getBlob(_cursorIndexOfThumbnail);
                }
            } else {
                // Returns null when the offset is past the last matching row or nothing matches.
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }

    @Override
    public void updateTransferId(final long oldId, final long newId) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTransferId.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, newId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, oldId);
        try {
            database.beginTransaction();
            try {
                // Moves every record of the old transfer id to the new one in a single
                // transaction.
                _stmt.executeUpdateDelete();
                database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            __preparedStmtOfUpdateTransferId.release(_stmt);
        }
    }
}
