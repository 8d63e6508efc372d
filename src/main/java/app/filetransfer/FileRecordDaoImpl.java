package app.filetransfer;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import k0.i_2;
import k0.q_2;
import k0.t_2;
import k0.y_2;

import m0.a_2;
import m0.b_2;

import o0.k_2;

/**
 * The table name SingleFile and the column name tumbnail must match the schema exactly in every
 * query here.
 */
public final class FileRecordDaoImpl implements FileRecordDao {
    private final q_2 __db;

    private final i_2 __insertAdapterOfFileRecord;

    private final y_2 __preparedStmtOfDeleteByTransferId;

    private final y_2 __preparedStmtOfUpdateTransferId;

    public FileRecordDaoImpl(final q_2 __db) {
        this.__db = __db;
        this.__insertAdapterOfFileRecord = new i_2(__db) {
            @Override
            protected String e() {
                // nullif turns a recordId of 0 into NULL, so a new record gets a generated id. A
                // nonzero id replaces the existing row with that id.
                return "INSERT OR REPLACE INTO `SingleFile` (`id`,`fileTransferId`,`isIncoming`,`relativePath`,`fileName`,`contentUri`,`fileSize`,`tumbnail`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
            }

            @Override
            protected void i(k_2 statement, Object entity) {
                bind(statement, (FileRecord) entity);
            }

            protected void bind(k_2 statement, FileRecord entity) {
                // Indices start at 1 and follow the column order of the INSERT.
                statement.l(1, entity.recordId);
                statement.l(2, entity.transferId);
                // The boolean is stored as 0 or 1. Reads treat any nonzero value as true.
                final int _tmp = entity.incoming ? 1 : 0;
                statement.l(3, _tmp);
                if (entity.relativePath == null) {
                    statement.u(4);
                } else {
                    statement.k(4, entity.relativePath);
                }
                if (entity.fileName == null) {
                    statement.u(5);
                } else {
                    statement.k(5, entity.fileName);
                }
                if (entity.contentUri == null) {
                    statement.u(6);
                } else {
                    statement.k(6, entity.contentUri);
                }
                statement.l(7, entity.fileSize);
                if (entity.thumbnail == null) {
                    statement.u(8);
                } else {
                    statement.s(8, entity.thumbnail);
                }
            }
        };
        this.__preparedStmtOfDeleteByTransferId = new y_2(__db) {
            @Override
            public String e() {
                // IS also matches NULL, unlike =. With the long bound here it behaves as =.
                final String _query = "DELETE FROM SingleFile WHERE fileTransferId IS ?";
                return _query;
            }
        };
        this.__preparedStmtOfUpdateTransferId = new y_2(__db) {
            @Override
            public String e() {
                final String _query = "UPDATE SingleFile SET fileTransferId = ? WHERE fileTransferId = ?";
                return _query;
            }
        };
    }

    /**
     * No converters are needed because every field binds as a long, string or blob.
     */
    public static List getRequiredConverters() {
        return Collections.EMPTY_LIST;
    }

    @Override
    public long insert(final FileRecord record) {
        __db.d();
        __db.e();
        try {
            final long _result = __insertAdapterOfFileRecord.k(record);
            __db.A();
            return _result;
        } finally {
            __db.i();
        }
    }

    @Override
    public List<FileRecord> listFiles(final long fileTransferId, final boolean isIncoming,
            final int limit, final int offset) {
        // Ordering by relativePath, then fileName, keeps LIMIT/OFFSET pages consistent between
        // calls. Rows equal on both columns have no defined order.
        final String _sql = "SELECT * FROM SingleFile WHERE fileTransferId IS ? AND isIncoming IS ? ORDER BY relativePath ASC, fileName ASC LIMIT ? OFFSET ?";
        final t_2 _statement = t_2.e(_sql, 4);
        int _argIndex = 1;
        _statement.l(_argIndex, fileTransferId);
        _argIndex = 2;
        final int _tmp = isIncoming ? 1 : 0;
        _statement.l(_argIndex, _tmp);
        _argIndex = 3;
        // In SQLite a negative LIMIT means no limit.
        _statement.l(_argIndex, limit);
        _argIndex = 4;
        _statement.l(_argIndex, offset);
        __db.d();
        final Cursor _cursor = b_2.b(__db, _statement, false, null);
        try {
            // Columns are looked up by name, so the column order of SELECT * does not matter.
            final int _cursorIndexOfRecordId = a_2.e(_cursor, "id");
            final int _cursorIndexOfTransferId = a_2.e(_cursor, "fileTransferId");
            final int _cursorIndexOfIncoming = a_2.e(_cursor, "isIncoming");
            final int _cursorIndexOfRelativePath = a_2.e(_cursor, "relativePath");
            final int _cursorIndexOfFileName = a_2.e(_cursor, "fileName");
            final int _cursorIndexOfContentUri = a_2.e(_cursor, "contentUri");
            final int _cursorIndexOfFileSize = a_2.e(_cursor, "fileSize");
            final int _cursorIndexOfThumbnail = a_2.e(_cursor, "tumbnail");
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
                // The constructor sets incoming to true. The stored value overwrites it below.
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
            // In finally so the cursor is closed even if reading a row throws. _statement.t()
            // follows in the same block.
            _cursor.close();
            _statement.t();
        }
    }

    @Override
    public void deleteByTransferId(final long fileTransferId) {
        __db.d();
        final k_2 _stmt = __preparedStmtOfDeleteByTransferId.b();
        int _argIndex = 1;
        _stmt.l(_argIndex, fileTransferId);
        try {
            __db.e();
            try {
                _stmt.o();
                __db.A();
            } finally {
                __db.i();
            }
        } finally {
            // Runs in the outer finally, after the inner finally, whether or not the delete
            // throws.
            __preparedStmtOfDeleteByTransferId.h(_stmt);
        }
    }

    @Override
    public FileRecord findFirst(final long fileTransferId, final boolean isIncoming,
            final int offset) {
        // LIMIT 1 OFFSET n returns the n-th file, counting from 0, in the same order as listFiles.
        final String _sql = "SELECT * FROM SingleFile WHERE fileTransferId IS ? AND isIncoming IS ? ORDER BY relativePath ASC, fileName ASC LIMIT 1 OFFSET ?";
        final t_2 _statement = t_2.e(_sql, 3);
        int _argIndex = 1;
        _statement.l(_argIndex, fileTransferId);
        _argIndex = 2;
        final int _tmp = isIncoming ? 1 : 0;
        _statement.l(_argIndex, _tmp);
        _argIndex = 3;
        _statement.l(_argIndex, offset);
        __db.d();
        final Cursor _cursor = b_2.b(__db, _statement, false, null);
        try {
            final int _cursorIndexOfRecordId = a_2.e(_cursor, "id");
            final int _cursorIndexOfTransferId = a_2.e(_cursor, "fileTransferId");
            final int _cursorIndexOfIncoming = a_2.e(_cursor, "isIncoming");
            final int _cursorIndexOfRelativePath = a_2.e(_cursor, "relativePath");
            final int _cursorIndexOfFileName = a_2.e(_cursor, "fileName");
            final int _cursorIndexOfContentUri = a_2.e(_cursor, "contentUri");
            final int _cursorIndexOfFileSize = a_2.e(_cursor, "fileSize");
            final int _cursorIndexOfThumbnail = a_2.e(_cursor, "tumbnail");
            final FileRecord _result;
            // No row at that offset yields null.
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
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.t();
        }
    }

    @Override
    public void updateTransferId(final long oldId, final long newId) {
        __db.d();
        final k_2 _stmt = __preparedStmtOfUpdateTransferId.b();
        int _argIndex = 1;
        // newId binds first because the SET placeholder comes before the WHERE placeholder.
        _stmt.l(_argIndex, newId);
        _argIndex = 2;
        _stmt.l(_argIndex, oldId);
        try {
            __db.e();
            try {
                _stmt.o();
                __db.A();
            } finally {
                __db.i();
            }
        } finally {
            __preparedStmtOfUpdateTransferId.h(_stmt);
        }
    }
}
