/*
 * Persists and queries file-transfer records through Room, reading and writing the FileTransfer
 * table and also touching Message, User and SingleFile. The constructor builds one insert adapter
 * and a set of reusable single-statement writers. Each write method acquires its statement, binds
 * parameters, executes it inside a transaction and then releases it. Each read method acquires a
 * pooled query, walks a cursor and maps rows by column name into FileTransfer or MessageEntity
 * objects. Multi-step work is handed to TransferOps and DaoHelper, with this class supplying the
 * surrounding transaction, and two methods return LiveData whose queries rerun when Room's
 * invalidation tracker reports a change to the observed tables.
 */
package app.download;

import android.database.Cursor;

import androidx.lifecycle.LiveData;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.data.DaoHelper;
import app.message.MessageEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Every write method has the same shape: check the caller is not in a suspending transaction,
 * acquire and bind, then begin, execute, mark successful and end, with release in an outer
 * finally. A failure before setTransactionSuccessful makes endTransaction roll back, and the
 * statement is still returned to its holder.
 */
public final class FileTransferDaoImpl implements TransferDao {
    /**
     * The Room database every query, statement and transaction in this class runs against; it also
     * supplies the invalidation tracker that drives the LiveData methods.
     */
    private final RoomDatabase database;
    /**
     * Writes whole FileTransfer objects with INSERT OR REPLACE; update() uses it and gets back the
     * row id reported by the insert.
     */
    private final EntityInsertionAdapter insertAdapter;
    /**
     * Each SharedSQLiteStatement field wraps one fixed SQL string and reuses its compiled
     * statement across calls, so every acquire must be matched by a release and every placeholder
     * rebound before executing.
     */
    private final SharedSQLiteStatement updateNotReadMsgStatement;
    private final SharedSQLiteStatement updateMessageDeliveryStatement;
    private final SharedSQLiteStatement updateFileTransferDeliveryStatement;
    private final SharedSQLiteStatement deleteFailedMessagesStatement;
    private final SharedSQLiteStatement deleteFailedFileTransfersStatement;
    private final SharedSQLiteStatement deleteFileTransfersByRoomStatement;
    private final SharedSQLiteStatement markFileTransferDeliveredStatement;
    /**
     * Sets transfer_state on one row; setStatus binds the state first and the id second, matching
     * the placeholder order.
     */
    private final SharedSQLiteStatement updateTransferStateStatement;
    /**
     * Despite updateProgress's name, this is the statement that writes ft_progress; setPercent is
     * the method that executes it.
     */
    private final SharedSQLiteStatement updateProgressStatement;
    /**
     * Writes files_number and files_total_size together in one statement; this is what
     * updateProgress executes.
     */
    private final SharedSQLiteStatement updateFileCountsStatement;
    private final SharedSQLiteStatement markDeliveryFailedStatement;
    /**
     * Changes every FileTransfer row in state 1 or 2 at once and takes no parameters.
     */
    private final SharedSQLiteStatement resetInterruptedTransfersStatement;

    /**
     * Only stores the database and builds the statement holders; no SQL runs here, since each
     * holder compiles its query when it is acquired.
     */
    public FileTransferDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertAdapter = new EntityInsertionAdapter(roomDatabase) {
            @Override
            protected String createQuery() {
                // The seventeen placeholders follow the column list in order. The id goes through
                // nullif(?, 0), so an id of 0 is written as NULL rather than 0, while any other id
                // is written as given. Example: id 0 binds NULL into _id; id 42 binds 42, and if
                // that collides with an existing row on a unique key, OR REPLACE replaces that row
                // instead of rejecting the insert.
                return "INSERT OR REPLACE INTO `FileTransfer` (`files_number`,`files_total_size`,`files_transferred`,`ft_progress`,`folder_path`,`transfer_state`,`_id`,`is_incoming`,`original_sender_name`,`received_time`,`chat_room_id`,`delivery_status`,`is_conversation`,`is_mass`,`user_id`,`message_id`,`message_type`) VALUES (?,?,?,?,?,?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Object entity) {
                // Room passes entities untyped; the cast means only FileTransfer objects may reach
                // this adapter, and anything else throws ClassCastException.
                bindFileTransfer(statement, (FileTransfer) entity);
            }

            // Binding indices are 1-based and must stay in step with the column list in
            // createQuery, so adding or reordering a column means renumbering every bind after it.
            // Numeric fields are bound directly, so a 0 there is stored as 0, not NULL, except for
            // the id at index 7.
            protected void bindFileTransfer(SupportSQLiteStatement statement, FileTransfer fileTransfer) {
                statement.bindLong(1, fileTransfer.fileCount);
                statement.bindLong(2, fileTransfer.totalSize);
                statement.bindLong(3, fileTransfer.filesTransferred);
                statement.bindLong(4, fileTransfer.percent);
                // Each nullable string goes through bindNull when absent instead of bindString, so
                // a null field becomes a SQL NULL in that column rather than failing the bind.
                if (fileTransfer.savePath == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, fileTransfer.savePath);
                }
                statement.bindLong(6, fileTransfer.status);
                // Index 7 feeds the nullif in the query, which is what turns an unset id of 0 into
                // NULL.
                statement.bindLong(7, fileTransfer.id);
                statement.bindLong(8, fileTransfer.direction);
                if (fileTransfer.originalSenderName == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, fileTransfer.originalSenderName);
                }
                statement.bindLong(10, fileTransfer.receivedTime);
                if (fileTransfer.chatRoomId == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, fileTransfer.chatRoomId);
                }
                statement.bindLong(12, fileTransfer.deliveryStatus);
                statement.bindLong(13, fileTransfer.conversation);
                if (fileTransfer.mass == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, fileTransfer.mass);
                }
                if (fileTransfer.userId == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, fileTransfer.userId);
                }
                if (fileTransfer.messageId == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, fileTransfer.messageId);
                }
                if (fileTransfer.messageType == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, fileTransfer.messageType);
                }
            }
        };
        // The first placeholder is the new count and the second is matched against User.user_id;
        // updateNotReadCount binds them in that order.
        this.updateNotReadMsgStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "UPDATE User SET new_not_read_msg = ? WHERE user_id = ?";
            }
        };
        // Writes delivery_status 1 only on rows whose is_incoming is 0, so incoming messages in
        // the same room keep their status.
        this.updateMessageDeliveryStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "UPDATE Message SET delivery_status = 1 WHERE chat_room_id = ? AND is_incoming = 0";
            }
        };
        // Same filter as the Message statement above, applied to FileTransfer: outgoing rows of
        // one room get delivery_status 1.
        this.updateFileTransferDeliveryStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "UPDATE FileTransfer SET delivery_status = 1 WHERE chat_room_id = ? AND is_incoming = 0";
            }
        };
        // Removes every Message row at delivery_status 2, across all rooms; no parameter narrows
        // it.
        this.deleteFailedMessagesStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM Message WHERE delivery_status = 2";
            }
        };
        // Removes every FileTransfer row at delivery_status 2, which includes rows set to 2 by
        // markDeletedById.
        this.deleteFailedFileTransfersStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM FileTransfer WHERE delivery_status = 2";
            }
        };
        // Deletes only FileTransfer rows of the room; Message rows for the same room are left in
        // place.
        this.deleteFileTransfersByRoomStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM FileTransfer WHERE chat_room_id = ?";
            }
        };
        this.markFileTransferDeliveredStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "UPDATE FileTransfer SET delivery_status = 1 WHERE _id = ?";
            }
        };
        this.updateTransferStateStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "UPDATE FileTransfer SET transfer_state = ? WHERE _id = ?";
            }
        };
        this.updateProgressStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "UPDATE FileTransfer SET ft_progress = ? WHERE _id = ?";
            }
        };
        this.updateFileCountsStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "UPDATE FileTransfer SET files_number = ?, files_total_size = ? WHERE _id = ?";
            }
        };
        // Writes delivery_status 2 for one id; the row itself stays until a delete of status-2
        // rows runs.
        this.markDeliveryFailedStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "UPDATE FileTransfer SET delivery_status = 2 WHERE _id = ?";
            }
        };
        // Example: rows in states 1, 2 and 3 end as 7, 7 and 3.
        this.resetInterruptedTransfersStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "UPDATE FileTransfer SET transfer_state = 7 WHERE transfer_state = 1 OR transfer_state = 2";
            }
        };
    }

    /**
     * Returns the shared immutable list from Collections, so a caller that tries to add to it gets
     * UnsupportedOperationException; it never touches the database.
     */
    public static List emptyList() {
        return Collections.emptyList();
    }

    @Override
    public TransferDao.TransferTotals refreshTotals(long id) {
        // Runs TransferOps.loadAndUpdate inside one transaction so its reads and writes commit
        // together; if it throws, setTransactionSuccessful is skipped and endTransaction rolls
        // everything back. If the helper calls back into this DAO, which it receives as an
        // argument, those methods' own begin and end calls nest inside this transaction, and a
        // failure in any of them marks the whole transaction as failed.
        this.database.beginTransaction();
        try {
            TransferDao.TransferTotals loadAndUpdate = TransferOps.loadAndUpdate(this, id);
            database.setTransactionSuccessful();
            return loadAndUpdate;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void markDelivered(String chatRoomId) {
        // Wraps DaoHelper.markDeliveredForRoom, which receives this DAO, in one transaction, so
        // whatever rows it changes for the room commit or roll back as a unit.
        this.database.beginTransaction();
        try {
            DaoHelper.markDeliveredForRoom(this, chatRoomId);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void updateProgress(int count, long size, long id) {
        // Writes count into files_number and size into files_total_size of one row; ft_progress is
        // untouched here and is set by setPercent. An id with no row updates nothing and raises no
        // error.
        this.database.assertNotSuspendingTransaction();
        // Acquire happens before the try, so only a statement actually obtained is released; from
        // here on the outer finally guarantees it goes back to its holder even if execution
        // throws.
        SupportSQLiteStatement statement = this.updateFileCountsStatement.acquire();
        statement.bindLong(1, count);
        statement.bindLong(2, size);
        statement.bindLong(3, id);
        try {
            // Even a single-statement write opens a transaction; when called inside an outer
            // transaction this joins it, and the change becomes visible only when the outermost
            // transaction commits.
            this.database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                this.database.setTransactionSuccessful();
            } finally {
                this.database.endTransaction();
            }
        } finally {
            this.updateFileCountsStatement.release(statement);
        }
    }

    @Override
    public List getReceivedTimes(String chatRoomId, int offset, int limit) {
        // The ORDER BY, LIMIT and OFFSET apply to the combined result of both selects, and UNION
        // ALL keeps duplicates, so equal timestamps from a message and a transfer both appear.
        // Example: offset 20 and limit 10 return the 21st to 30th smallest timestamps of the room
        // across both tables.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT received_time FROM Message WHERE chat_room_id = ? UNION ALL SELECT received_time FROM FileTransfer WHERE chat_room_id = ? ORDER BY received_time ASC LIMIT ? OFFSET ?", 4);
        // The room id fills both placeholders, once per table. With a null id, chat_room_id = NULL
        // is never true in SQL, so the result is an empty list.
        if (chatRoomId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, chatRoomId);
        }
        if (chatRoomId == null) {
            query.bindNull(2);
        } else {
            query.bindString(2, chatRoomId);
        }
        // LIMIT is placeholder 3 and OFFSET placeholder 4, the reverse of the parameter order, so
        // swapping these two binds would return the wrong page.
        query.bindLong(3, limit);
        query.bindLong(4, offset);
        this.database.assertNotSuspendingTransaction();
        // Runs the query synchronously on the calling thread with no cancellation signal; this
        // method owns the returned cursor and must close it.
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            // getCount sizes the list up front, so filling it never has to grow the backing array.
            ArrayList result = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                // A NULL received_time is kept as a null element rather than skipped, so the list
                // length always equals the row count.
                result.add(cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0)));
            }
            return result;
        } finally {
            // The cursor is closed before the query goes back to Room's pool, and both steps run
            // even when reading a row throws.
            cursor.close();
            query.release();
        }
    }

    @Override
    public void markMessagesDelivered(String chatRoomId) {
        this.database.assertNotSuspendingTransaction();
        // Marks outgoing messages of the room as delivery_status 1 in a single UPDATE; with a null
        // room id no row matches, because the statement compares with =.
        SupportSQLiteStatement statement = this.updateMessageDeliveryStatement.acquire();
        if (chatRoomId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, chatRoomId);
        }
        try {
            this.database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                this.database.setTransactionSuccessful();
            } finally {
                this.database.endTransaction();
            }
        } finally {
            this.updateMessageDeliveryStatement.release(statement);
        }
    }

    @Override
    public void markDeliveredById(long id) {
        this.database.assertNotSuspendingTransaction();
        // Sets delivery_status 1 on one FileTransfer row by its _id whatever its direction, unlike
        // the room-wide variants, which only touch is_incoming = 0 rows.
        SupportSQLiteStatement statement = this.markFileTransferDeliveredStatement.acquire();
        statement.bindLong(1, id);
        try {
            this.database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                this.database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            markFileTransferDeliveredStatement.release(statement);
        }
    }

    @Override
    public void markSeen(long id, String chatRoomId) {
        // TransferOps.markSeen receives this DAO, the transfer id and the room id and runs inside
        // this transaction, so its changes commit together or not at all.
        this.database.beginTransaction();
        try {
            TransferOps.markSeen(this, id, chatRoomId);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void markDeletedById(long id) {
        this.database.assertNotSuspendingTransaction();
        // No row is removed here: this sets delivery_status 2 on the row. Example: after
        // markDeletedById(5), a later deleteFailedFileTransfers call deletes row 5 together with
        // every other status-2 row.
        SupportSQLiteStatement statement = this.markDeliveryFailedStatement.acquire();
        statement.bindLong(1, id);
        try {
            this.database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                this.database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            markDeliveryFailedStatement.release(statement);
        }
    }

    @Override
    public void deleteConversation(String chatRoomId) {
        this.database.assertNotSuspendingTransaction();
        // Removes all FileTransfer rows of the room in one statement; Message rows of the room
        // stay, and a null id deletes nothing.
        SupportSQLiteStatement statement = this.deleteFileTransfersByRoomStatement.acquire();
        if (chatRoomId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, chatRoomId);
        }
        try {
            this.database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                this.database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            deleteFileTransfersByRoomStatement.release(statement);
        }
    }

    @Override
    public void updateNotReadCount(String chatRoomId, int count) {
        this.database.assertNotSuspendingTransaction();
        // The room id parameter is bound against User.user_id, so it must carry whatever value
        // that column holds; the count overwrites new_not_read_msg rather than adding to it.
        SupportSQLiteStatement statement = this.updateNotReadMsgStatement.acquire();
        statement.bindLong(1, count);
        if (chatRoomId == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, chatRoomId);
        }
        try {
            this.database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                this.database.setTransactionSuccessful();
            } finally {
                this.database.endTransaction();
            }
        } finally {
            this.updateNotReadMsgStatement.release(statement);
        }
    }

    @Override
    public LiveData getStatusLiveData(long id) {
        // _id IS ? compares like = for a bound number but never yields NULL, so the lookup reads
        // one row or none.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM FileTransfer WHERE _id IS ?", 1);
        query.bindLong(1, id);
        // The callable reruns whenever Room reports a change to the FileTransfer table, including
        // changes to other rows, and each run publishes a fresh object. The false flag means the
        // read is not wrapped in a transaction. When the row is absent, observers receive null.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"FileTransfer"}, false, new Callable() {
            @Override
            public FileTransfer call() {
                Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    // Column positions are resolved by name on every run, so the column order of
                    // SELECT * does not matter; a missing column throws IllegalArgumentException
                    // instead of reading the wrong value.
                    int _cursorIndexOfFileCount = CursorUtil.getColumnIndexOrThrow(cursor, "files_number");
                    int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(cursor, "files_total_size");
                    int _cursorIndexOfFilesTransferred = CursorUtil.getColumnIndexOrThrow(cursor, "files_transferred");
                    int _cursorIndexOfPercent = CursorUtil.getColumnIndexOrThrow(cursor, "ft_progress");
                    int _cursorIndexOfSavePath = CursorUtil.getColumnIndexOrThrow(cursor, "folder_path");
                    int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "transfer_state");
                    int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
                    int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(cursor, "is_incoming");
                    int _cursorIndexOfOriginalSenderName = CursorUtil.getColumnIndexOrThrow(cursor, "original_sender_name");
                    int _cursorIndexOfReceivedTime = CursorUtil.getColumnIndexOrThrow(cursor, "received_time");
                    int _cursorIndexOfChatRoomId = CursorUtil.getColumnIndexOrThrow(cursor, "chat_room_id");
                    int _cursorIndexOfDeliveryStatus = CursorUtil.getColumnIndexOrThrow(cursor, "delivery_status");
                    int _cursorIndexOfConversation = CursorUtil.getColumnIndexOrThrow(cursor, "is_conversation");
                    int _cursorIndexOfMass = CursorUtil.getColumnIndexOrThrow(cursor, "is_mass");
                    int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
                    int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(cursor, "message_id");
                    int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(cursor, "message_type");
                    FileTransfer fileTransfer = null;
                    // Only the first row is mapped; an empty cursor leaves fileTransfer null.
                    if (cursor.moveToFirst()) {
                        fileTransfer = new FileTransfer();
                        fileTransfer.fileCount = cursor.getInt(_cursorIndexOfFileCount);
                        fileTransfer.totalSize = cursor.getLong(_cursorIndexOfTotalSize);
                        fileTransfer.filesTransferred = cursor.getInt(_cursorIndexOfFilesTransferred);
                        fileTransfer.percent = cursor.getInt(_cursorIndexOfPercent);
                        if (cursor.isNull(_cursorIndexOfSavePath)) {
                            fileTransfer.savePath = null;
                        } else {
                            fileTransfer.savePath = cursor.getString(_cursorIndexOfSavePath);
                        }
                        fileTransfer.status = cursor.getInt(_cursorIndexOfStatus);
                        fileTransfer.id = cursor.getLong(_cursorIndexOfId);
                        fileTransfer.direction = cursor.getInt(_cursorIndexOfDirection);
                        if (cursor.isNull(_cursorIndexOfOriginalSenderName)) {
                            fileTransfer.originalSenderName = null;
                        } else {
                            fileTransfer.originalSenderName = cursor.getString(_cursorIndexOfOriginalSenderName);
                        }
                        fileTransfer.receivedTime = cursor.getLong(_cursorIndexOfReceivedTime);
                        if (cursor.isNull(_cursorIndexOfChatRoomId)) {
                            fileTransfer.chatRoomId = null;
                        } else {
                            fileTransfer.chatRoomId = cursor.getString(_cursorIndexOfChatRoomId);
                        }
                        fileTransfer.deliveryStatus = cursor.getInt(_cursorIndexOfDeliveryStatus);
                        fileTransfer.conversation = cursor.getInt(_cursorIndexOfConversation);
                        if (cursor.isNull(_cursorIndexOfMass)) {
                            fileTransfer.mass = null;
                        } else {
                            fileTransfer.mass = cursor.getString(_cursorIndexOfMass);
                        }
                        if (cursor.isNull(_cursorIndexOfUserId)) {
                            fileTransfer.userId = null;
                        } else {
                            fileTransfer.userId = cursor.getString(_cursorIndexOfUserId);
                        }
                        if (cursor.isNull(_cursorIndexOfMessageId)) {
                            fileTransfer.messageId = null;
                        } else {
                            fileTransfer.messageId = cursor.getString(_cursorIndexOfMessageId);
                        }
                        if (cursor.isNull(_cursorIndexOfMessageType)) {
                            fileTransfer.messageType = null;
                        } else {
                            fileTransfer.messageType = cursor.getString(_cursorIndexOfMessageType);
                        }
                    }
                    return fileTransfer;
                } finally {
                    cursor.close();
                }
            }

            // The query is reused on every refresh, so it is only released once the callable is collected.
            @Override
            protected void finalize() {
                query.release();
            }
        });
    }

    @Override
    public long findIdByPath(String path) {
        // folder_path IS ? also matches NULL, so a null path finds a row whose folder_path is NULL
        // instead of matching nothing.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT _id FROM FileTransfer WHERE folder_path IS ?", 1);
        if (path == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, path);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            // Returns 0 when no row matches; if several rows share the path, the first row the
            // query returns wins, and without ORDER BY that choice is not fixed.
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public void markFileTransfersDelivered(String chatRoomId) {
        this.database.assertNotSuspendingTransaction();
        // Outgoing FileTransfer rows of the room get delivery_status 1; the Message-table
        // counterpart is markMessagesDelivered.
        SupportSQLiteStatement statement = this.updateFileTransferDeliveryStatement.acquire();
        if (chatRoomId == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, chatRoomId);
        }
        try {
            this.database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                this.database.setTransactionSuccessful();
            } finally {
                this.database.endTransaction();
            }
        } finally {
            this.updateFileTransferDeliveryStatement.release(statement);
        }
    }

    @Override
    public void deleteFailedFileTransfers() {
        this.database.assertNotSuspendingTransaction();
        // Deletes every FileTransfer row at delivery_status 2 in every room; there is no filter by
        // id or room.
        SupportSQLiteStatement statement = this.deleteFailedFileTransfersStatement.acquire();
        try {
            this.database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                this.database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            deleteFailedFileTransfersStatement.release(statement);
        }
    }

    @Override
    public TransferDao.TransferTotals getTotalsById(long id) {
        // Counts and sums the SingleFile rows that point at this transfer. An aggregate without
        // GROUP BY yields one row even when nothing matches, so the count is then 0. Example:
        // three files of 10, 20 and 30 bytes give count 3 and size 60.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT COUNT(*) as count, SUM(fileSize) as size FROM SingleFile WHERE fileTransferId IS ?", 1);
        query.bindLong(1, id);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            TransferDao.TransferTotals transferTotals = null;
            // moveToFirst succeeds whenever the query yields its aggregate row, so the null return
            // is reached only with an empty cursor.
            if (cursor.moveToFirst()) {
                transferTotals = new TransferDao.TransferTotals();
                transferTotals.count = cursor.getInt(0);
                transferTotals.size = cursor.getLong(1);
            }
            return transferTotals;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public long update(FileTransfer fileTransfer) {
        this.database.assertNotSuspendingTransaction();
        // Runs the insert adapter, so this issues INSERT OR REPLACE rather than a plain UPDATE: an
        // unknown id inserts a new row, and an id of 0 is stored through nullif as described in
        // that query. The returned value is the row id reported by the insert.
        this.database.beginTransaction();
        try {
            long id = this.insertAdapter.insertAndReturnId(fileTransfer);
            this.database.setTransactionSuccessful();
            return id;
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public List getMessages(String chatRoomId, long start, long end) {
        // Both bounds are inclusive: start 100 and end 200 include messages at exactly 100 and at
        // 200. There is no ORDER BY, so callers must not rely on row order; a null room id returns
        // an empty list.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM Message WHERE chat_room_id = ? AND received_time >= ? AND received_time <= ?", 3);
        if (chatRoomId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, chatRoomId);
        }
        query.bindLong(2, start);
        query.bindLong(3, end);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            // Indices are looked up once before the loop and reused for every row.
            int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(cursor, "message");
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(cursor, "is_incoming");
            int _cursorIndexOfOriginalSenderName = CursorUtil.getColumnIndexOrThrow(cursor, "original_sender_name");
            int _cursorIndexOfReceivedTime = CursorUtil.getColumnIndexOrThrow(cursor, "received_time");
            int _cursorIndexOfChatRoomId = CursorUtil.getColumnIndexOrThrow(cursor, "chat_room_id");
            int _cursorIndexOfDeliveryStatus = CursorUtil.getColumnIndexOrThrow(cursor, "delivery_status");
            int _cursorIndexOfConversation = CursorUtil.getColumnIndexOrThrow(cursor, "is_conversation");
            int _cursorIndexOfMass = CursorUtil.getColumnIndexOrThrow(cursor, "is_mass");
            int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
            int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(cursor, "message_id");
            int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(cursor, "message_type");
            // Each row becomes a new MessageEntity; nullable text columns are checked with isNull,
            // while numeric columns are read directly with getLong or getInt.
            ArrayList result = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                MessageEntity messageEntity = new MessageEntity();
                if (cursor.isNull(_cursorIndexOfMessage)) {
                    messageEntity.message = null;
                } else {
                    messageEntity.message = cursor.getString(_cursorIndexOfMessage);
                }
                messageEntity.id = cursor.getLong(_cursorIndexOfId);
                messageEntity.direction = cursor.getInt(_cursorIndexOfDirection);
                if (cursor.isNull(_cursorIndexOfOriginalSenderName)) {
                    messageEntity.originalSenderName = null;
                } else {
                    messageEntity.originalSenderName = cursor.getString(_cursorIndexOfOriginalSenderName);
                }
                messageEntity.receivedTime = cursor.getLong(_cursorIndexOfReceivedTime);
                if (cursor.isNull(_cursorIndexOfChatRoomId)) {
                    messageEntity.chatRoomId = null;
                } else {
                    messageEntity.chatRoomId = cursor.getString(_cursorIndexOfChatRoomId);
                }
                messageEntity.deliveryStatus = cursor.getInt(_cursorIndexOfDeliveryStatus);
                messageEntity.conversation = cursor.getInt(_cursorIndexOfConversation);
                if (cursor.isNull(_cursorIndexOfMass)) {
                    messageEntity.mass = null;
                } else {
                    messageEntity.mass = cursor.getString(_cursorIndexOfMass);
                }
                if (cursor.isNull(_cursorIndexOfUserId)) {
                    messageEntity.userId = null;
                } else {
                    messageEntity.userId = cursor.getString(_cursorIndexOfUserId);
                }
                if (cursor.isNull(_cursorIndexOfMessageId)) {
                    messageEntity.messageId = null;
                } else {
                    messageEntity.messageId = cursor.getString(_cursorIndexOfMessageId);
                }
                if (cursor.isNull(_cursorIndexOfMessageType)) {
                    messageEntity.messageType = null;
                } else {
                    messageEntity.messageType = cursor.getString(_cursorIndexOfMessageType);
                }
                result.add(messageEntity);
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public long insert(FileTransfer fileTransfer) {
        // Delegates to TransferOps.saveTransfer inside one transaction and returns the id it
        // reports; if it throws, the transaction rolls back and no id is returned.
        this.database.beginTransaction();
        try {
            long id = TransferOps.saveTransfer(this, fileTransfer);
            database.setTransactionSuccessful();
            return id;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void setPercent(long id, int percent) {
        this.database.assertNotSuspendingTransaction();
        // Writes ft_progress for one row; the value is bound as given, with no clamping to any
        // range.
        SupportSQLiteStatement statement = this.updateProgressStatement.acquire();
        statement.bindLong(1, percent);
        statement.bindLong(2, id);
        try {
            this.database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                this.database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            updateProgressStatement.release(statement);
        }
    }

    @Override
    public void refreshNotReadCount(String chatRoomId) {
        // DaoHelper.refreshNotReadCountForRoom runs inside this transaction with this DAO as its
        // argument, so all of its steps commit together.
        this.database.beginTransaction();
        try {
            DaoHelper.refreshNotReadCountForRoom(this, chatRoomId);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List getFileTransfers(String chatRoomId, long start, long end) {
        // Same inclusive time window as getMessages, read from FileTransfer; row order is
        // unspecified and a null room id yields an empty list.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM FileTransfer WHERE chat_room_id = ? AND received_time >= ? AND received_time <= ?", 3);
        if (chatRoomId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, chatRoomId);
        }
        query.bindLong(2, start);
        query.bindLong(3, end);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int _cursorIndexOfFileCount = CursorUtil.getColumnIndexOrThrow(cursor, "files_number");
            int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(cursor, "files_total_size");
            int _cursorIndexOfFilesTransferred = CursorUtil.getColumnIndexOrThrow(cursor, "files_transferred");
            int _cursorIndexOfPercent = CursorUtil.getColumnIndexOrThrow(cursor, "ft_progress");
            int _cursorIndexOfSavePath = CursorUtil.getColumnIndexOrThrow(cursor, "folder_path");
            int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "transfer_state");
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(cursor, "is_incoming");
            int _cursorIndexOfOriginalSenderName = CursorUtil.getColumnIndexOrThrow(cursor, "original_sender_name");
            int _cursorIndexOfReceivedTime = CursorUtil.getColumnIndexOrThrow(cursor, "received_time");
            int _cursorIndexOfChatRoomId = CursorUtil.getColumnIndexOrThrow(cursor, "chat_room_id");
            int _cursorIndexOfDeliveryStatus = CursorUtil.getColumnIndexOrThrow(cursor, "delivery_status");
            int _cursorIndexOfConversation = CursorUtil.getColumnIndexOrThrow(cursor, "is_conversation");
            int _cursorIndexOfMass = CursorUtil.getColumnIndexOrThrow(cursor, "is_mass");
            int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
            int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(cursor, "message_id");
            int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(cursor, "message_type");
            // Every row is mapped with the same field order and null checks as in
            // getStatusLiveData and getById, so a column change has to be made in all three
            // mappings and in the insert adapter.
            ArrayList result = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                FileTransfer fileTransfer = new FileTransfer();
                fileTransfer.fileCount = cursor.getInt(_cursorIndexOfFileCount);
                fileTransfer.totalSize = cursor.getLong(_cursorIndexOfTotalSize);
                fileTransfer.filesTransferred = cursor.getInt(_cursorIndexOfFilesTransferred);
                fileTransfer.percent = cursor.getInt(_cursorIndexOfPercent);
                if (cursor.isNull(_cursorIndexOfSavePath)) {
                    fileTransfer.savePath = null;
                } else {
                    fileTransfer.savePath = cursor.getString(_cursorIndexOfSavePath);
                }
                fileTransfer.status = cursor.getInt(_cursorIndexOfStatus);
                fileTransfer.id = cursor.getLong(_cursorIndexOfId);
                fileTransfer.direction = cursor.getInt(_cursorIndexOfDirection);
                if (cursor.isNull(_cursorIndexOfOriginalSenderName)) {
                    fileTransfer.originalSenderName = null;
                } else {
                    fileTransfer.originalSenderName = cursor.getString(_cursorIndexOfOriginalSenderName);
                }
                fileTransfer.receivedTime = cursor.getLong(_cursorIndexOfReceivedTime);
                if (cursor.isNull(_cursorIndexOfChatRoomId)) {
                    fileTransfer.chatRoomId = null;
                } else {
                    fileTransfer.chatRoomId = cursor.getString(_cursorIndexOfChatRoomId);
                }
                fileTransfer.deliveryStatus = cursor.getInt(_cursorIndexOfDeliveryStatus);
                fileTransfer.conversation = cursor.getInt(_cursorIndexOfConversation);
                if (cursor.isNull(_cursorIndexOfMass)) {
                    fileTransfer.mass = null;
                } else {
                    fileTransfer.mass = cursor.getString(_cursorIndexOfMass);
                }
                if (cursor.isNull(_cursorIndexOfUserId)) {
                    fileTransfer.userId = null;
                } else {
                    fileTransfer.userId = cursor.getString(_cursorIndexOfUserId);
                }
                if (cursor.isNull(_cursorIndexOfMessageId)) {
                    fileTransfer.messageId = null;
                } else {
                    fileTransfer.messageId = cursor.getString(_cursorIndexOfMessageId);
                }
                if (cursor.isNull(_cursorIndexOfMessageType)) {
                    fileTransfer.messageType = null;
                } else {
                    fileTransfer.messageType = cursor.getString(_cursorIndexOfMessageType);
                }
                result.add(fileTransfer);
            }
            return result;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public void resetInterruptedTransfers() {
        this.database.assertNotSuspendingTransaction();
        // Resets state across the whole table in one statement; calling it twice is harmless,
        // since rows already moved out of states 1 and 2 no longer match.
        SupportSQLiteStatement statement = this.resetInterruptedTransfersStatement.acquire();
        try {
            this.database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                this.database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            resetInterruptedTransfersStatement.release(statement);
        }
    }

    @Override
    public void deleteAllFailed() {
        // Wraps DaoHelper.deleteFailedItems in one transaction, so the deletions it performs
        // through this DAO succeed or fail together.
        this.database.beginTransaction();
        try {
            DaoHelper.deleteFailedItems(this);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void setStatus(long id, int status) {
        this.database.assertNotSuspendingTransaction();
        // Overwrites transfer_state for one row with any int; resetInterruptedTransfers later
        // moves rows only out of states 1 and 2.
        SupportSQLiteStatement statement = this.updateTransferStateStatement.acquire();
        statement.bindLong(1, status);
        statement.bindLong(2, id);
        try {
            this.database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                this.database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            updateTransferStateStatement.release(statement);
        }
    }

    @Override
    public LiveData observeCount(String chatRoomId) {
        // Adds two scalar counts, one per table, into one value. Example: 4 messages and 2
        // transfers in the room yield 6. The same room id fills both placeholders, and a null id
        // gives 0 because = never matches NULL.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT (SELECT COUNT(*) FROM Message WHERE chat_room_id = ?) + (SELECT COUNT(*) FROM FileTransfer WHERE chat_room_id = ?)", 2);
        if (chatRoomId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, chatRoomId);
        }
        if (chatRoomId == null) {
            query.bindNull(2);
        } else {
            query.bindString(2, chatRoomId);
        }
        // Observing both tables means any change to Message or FileTransfer, even in another room,
        // reruns the count and publishes a value.
        return this.database.getInvalidationTracker().createLiveData(new String[]{"Message", "FileTransfer"}, false, new Callable() {
            @Override
            public Integer call() {
                Cursor cursor = DBUtil.query(database, query, false, null);
                try {
                    // The cursor is closed on the success path before returning and in the catch
                    // before rethrowing, so it is closed exactly once on each path.
                    Integer count = (cursor.moveToFirst() && !cursor.isNull(0)) ? Integer.valueOf(cursor.getInt(0)) : null;
                    cursor.close();
                    return count;
                } catch (Throwable th) {
                    cursor.close();
                    throw th;
                }
            }

            @Override
            protected void finalize() {
                // The room id bound once in observeCount stays in this query for every rerun;
                // releasing it any earlier would hand later runs a recycled query.
                query.release();
            }
        });
    }

    @Override
    public FileTransfer getById(long id) {
        // The is_incoming = 0 filter means an existing id whose row is incoming still returns
        // null, unlike getStatusLiveData, which reads any direction.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM FileTransfer WHERE _id IS ? AND is_incoming = 0", 1);
        query.bindLong(1, id);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            int _cursorIndexOfFileCount = CursorUtil.getColumnIndexOrThrow(cursor, "files_number");
            int _cursorIndexOfTotalSize = CursorUtil.getColumnIndexOrThrow(cursor, "files_total_size");
            int _cursorIndexOfFilesTransferred = CursorUtil.getColumnIndexOrThrow(cursor, "files_transferred");
            int _cursorIndexOfPercent = CursorUtil.getColumnIndexOrThrow(cursor, "ft_progress");
            int _cursorIndexOfSavePath = CursorUtil.getColumnIndexOrThrow(cursor, "folder_path");
            int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(cursor, "transfer_state");
            int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int _cursorIndexOfDirection = CursorUtil.getColumnIndexOrThrow(cursor, "is_incoming");
            int _cursorIndexOfOriginalSenderName = CursorUtil.getColumnIndexOrThrow(cursor, "original_sender_name");
            int _cursorIndexOfReceivedTime = CursorUtil.getColumnIndexOrThrow(cursor, "received_time");
            int _cursorIndexOfChatRoomId = CursorUtil.getColumnIndexOrThrow(cursor, "chat_room_id");
            int _cursorIndexOfDeliveryStatus = CursorUtil.getColumnIndexOrThrow(cursor, "delivery_status");
            int _cursorIndexOfConversation = CursorUtil.getColumnIndexOrThrow(cursor, "is_conversation");
            int _cursorIndexOfMass = CursorUtil.getColumnIndexOrThrow(cursor, "is_mass");
            int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
            int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(cursor, "message_id");
            int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(cursor, "message_type");
            FileTransfer fileTransfer = null;
            // Null when no outgoing row has this id; otherwise the single matching row is mapped.
            if (cursor.moveToFirst()) {
                fileTransfer = new FileTransfer();
                fileTransfer.fileCount = cursor.getInt(_cursorIndexOfFileCount);
                fileTransfer.totalSize = cursor.getLong(_cursorIndexOfTotalSize);
                fileTransfer.filesTransferred = cursor.getInt(_cursorIndexOfFilesTransferred);
                fileTransfer.percent = cursor.getInt(_cursorIndexOfPercent);
                if (cursor.isNull(_cursorIndexOfSavePath)) {
                    fileTransfer.savePath = null;
                } else {
                    fileTransfer.savePath = cursor.getString(_cursorIndexOfSavePath);
                }
                fileTransfer.status = cursor.getInt(_cursorIndexOfStatus);
                fileTransfer.id = cursor.getLong(_cursorIndexOfId);
                fileTransfer.direction = cursor.getInt(_cursorIndexOfDirection);
                if (cursor.isNull(_cursorIndexOfOriginalSenderName)) {
                    fileTransfer.originalSenderName = null;
                } else {
                    fileTransfer.originalSenderName = cursor.getString(_cursorIndexOfOriginalSenderName);
                }
                fileTransfer.receivedTime = cursor.getLong(_cursorIndexOfReceivedTime);
                if (cursor.isNull(_cursorIndexOfChatRoomId)) {
                    fileTransfer.chatRoomId = null;
                } else {
                    fileTransfer.chatRoomId = cursor.getString(_cursorIndexOfChatRoomId);
                }
                fileTransfer.deliveryStatus = cursor.getInt(_cursorIndexOfDeliveryStatus);
                fileTransfer.conversation = cursor.getInt(_cursorIndexOfConversation);
                if (cursor.isNull(_cursorIndexOfMass)) {
                    fileTransfer.mass = null;
                } else {
                    fileTransfer.mass = cursor.getString(_cursorIndexOfMass);
                }
                if (cursor.isNull(_cursorIndexOfUserId)) {
                    fileTransfer.userId = null;
                } else {
                    fileTransfer.userId = cursor.getString(_cursorIndexOfUserId);
                }
                if (cursor.isNull(_cursorIndexOfMessageId)) {
                    fileTransfer.messageId = null;
                } else {
                    fileTransfer.messageId = cursor.getString(_cursorIndexOfMessageId);
                }
                if (cursor.isNull(_cursorIndexOfMessageType)) {
                    fileTransfer.messageType = null;
                } else {
                    fileTransfer.messageType = cursor.getString(_cursorIndexOfMessageType);
                }
            }
            return fileTransfer;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public Integer countPendingOutgoing(String chatRoomId) {
        // Counts rows of the room that are outgoing and still at delivery_status 0, summed over
        // Message and FileTransfer. Example: 1 pending message plus 3 pending transfers return 4.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT (SELECT COUNT(*) FROM Message WHERE chat_room_id = ? AND delivery_status = 0 AND is_incoming = 0) + (SELECT COUNT(*) FROM FileTransfer WHERE chat_room_id = ? AND delivery_status = 0 AND is_incoming = 0)", 2);
        if (chatRoomId == null) {
            query.bindNull(1);
        } else {
            query.bindString(1, chatRoomId);
        }
        if (chatRoomId == null) {
            query.bindNull(2);
        } else {
            query.bindString(2, chatRoomId);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, query, false, null);
        try {
            // The Integer is null only when the cursor has no row or a NULL in column 0; a room
            // with nothing pending yields 0.
            return (cursor.moveToFirst() && !cursor.isNull(0)) ? Integer.valueOf(cursor.getInt(0)) : null;
        } finally {
            cursor.close();
            query.release();
        }
    }

    @Override
    public void deleteFailedMessages() {
        this.database.assertNotSuspendingTransaction();
        // Deletes every Message row at delivery_status 2 in all rooms; FileTransfer rows at that
        // status are removed separately by deleteFailedFileTransfers.
        SupportSQLiteStatement statement = this.deleteFailedMessagesStatement.acquire();
        try {
            this.database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                this.database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            deleteFailedMessagesStatement.release(statement);
        }
    }
}
