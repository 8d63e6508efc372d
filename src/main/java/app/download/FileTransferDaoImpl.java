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

public final class FileTransferDaoImpl implements TransferDao {
    private final RoomDatabase database;
    private final EntityInsertionAdapter insertAdapter;
    private final SharedSQLiteStatement updateNotReadMsgStatement;
    private final SharedSQLiteStatement updateMessageDeliveryStatement;
    private final SharedSQLiteStatement updateFileTransferDeliveryStatement;
    private final SharedSQLiteStatement deleteDeliveredMessagesStatement;
    private final SharedSQLiteStatement deleteDeliveredFileTransfersStatement;
    private final SharedSQLiteStatement deleteFileTransfersByRoomStatement;
    private final SharedSQLiteStatement markFileTransferDeliveredStatement;
    private final SharedSQLiteStatement updateTransferStateStatement;
    private final SharedSQLiteStatement updateProgressStatement;
    private final SharedSQLiteStatement updateFileCountsStatement;
    private final SharedSQLiteStatement markDeliveryFailedStatement;
    private final SharedSQLiteStatement resetInterruptedTransfersStatement;

    public FileTransferDaoImpl(RoomDatabase roomDatabase) {
        this.database = roomDatabase;
        this.insertAdapter = new EntityInsertionAdapter(roomDatabase) {
            @Override
            protected String createQuery() {
                return "INSERT OR REPLACE INTO `FileTransfer` (`files_number`,`files_total_size`,`files_transferred`,`ft_progress`,`folder_path`,`transfer_state`,`_id`,`is_incoming`,`original_sender_name`,`received_time`,`chat_room_id`,`delivery_status`,`is_conversation`,`is_mass`,`user_id`,`message_id`,`message_type`) VALUES (?,?,?,?,?,?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            protected void bind(SupportSQLiteStatement statement, Object obj) {
                bindFileTransfer(statement, (FileTransfer) obj);
            }

            protected void bindFileTransfer(SupportSQLiteStatement statement, FileTransfer fileTransfer) {
                statement.bindLong(1, fileTransfer.fileCount);
                statement.bindLong(2, fileTransfer.totalSize);
                statement.bindLong(3, fileTransfer.kind);
                statement.bindLong(4, fileTransfer.percent);
                String str = fileTransfer.savePath;
                if (str == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, str);
                }
                statement.bindLong(6, fileTransfer.status);
                statement.bindLong(7, fileTransfer.id);
                statement.bindLong(8, fileTransfer.incoming);
                String str2 = fileTransfer.originalSenderName;
                if (str2 == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, str2);
                }
                statement.bindLong(10, fileTransfer.receivedTime);
                String str3 = fileTransfer.chatRoomId;
                if (str3 == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, str3);
                }
                statement.bindLong(12, fileTransfer.deliveryStatus);
                statement.bindLong(13, fileTransfer.conversation);
                String str4 = fileTransfer.mass;
                if (str4 == null) {
                    statement.bindNull(14);
                } else {
                    statement.bindString(14, str4);
                }
                String str5 = fileTransfer.userId;
                if (str5 == null) {
                    statement.bindNull(15);
                } else {
                    statement.bindString(15, str5);
                }
                String str6 = fileTransfer.messageId;
                if (str6 == null) {
                    statement.bindNull(16);
                } else {
                    statement.bindString(16, str6);
                }
                String str7 = fileTransfer.messageType;
                if (str7 == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, str7);
                }
            }
        };
        this.updateNotReadMsgStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "UPDATE User SET new_not_read_msg = ? WHERE user_id = ?";
            }
        };
        this.updateMessageDeliveryStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "UPDATE Message SET delivery_status = 1 WHERE chat_room_id = ? AND is_incoming = 0";
            }
        };
        this.updateFileTransferDeliveryStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "UPDATE FileTransfer SET delivery_status = 1 WHERE chat_room_id = ? AND is_incoming = 0";
            }
        };
        this.deleteDeliveredMessagesStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM Message WHERE delivery_status = 2";
            }
        };
        this.deleteDeliveredFileTransfersStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM FileTransfer WHERE delivery_status = 2";
            }
        };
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
        this.markDeliveryFailedStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "UPDATE FileTransfer SET delivery_status = 2 WHERE _id = ?";
            }
        };
        this.resetInterruptedTransfersStatement = new SharedSQLiteStatement(roomDatabase) {
            @Override
            public String createQuery() {
                return "UPDATE FileTransfer SET transfer_state = 7 WHERE transfer_state = 1 OR transfer_state = 2";
            }
        };
    }

    static RoomDatabase getDatabase(FileTransferDaoImpl fileTransferDaoImpl) {
        return fileTransferDaoImpl.database;
    }

    public static List emptyList() {
        return Collections.emptyList();
    }

    @Override
    public TransferDao.TransferTotals getTransfer(long j) {
        this.database.beginTransaction();
        try {
            TransferDao.TransferTotals loadAndUpdate = TransferOps.loadAndUpdate(this, j);
            database.setTransactionSuccessful();
            return loadAndUpdate;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void markDelivered(String str) {
        this.database.beginTransaction();
        try {
            DaoHelper.markDeliveredForRoom(this, str);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void updateProgress(int i, long j, long j2) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.updateFileCountsStatement.acquire();
        statement.bindLong(1, i);
        statement.bindLong(2, j);
        statement.bindLong(3, j2);
        try {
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
    public List getReceivedTimes(String str, int i, int i2) {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT received_time FROM Message WHERE chat_room_id = ? UNION ALL SELECT received_time FROM FileTransfer WHERE chat_room_id = ? ORDER BY received_time ASC LIMIT ? OFFSET ?", 4);
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        if (str == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, str);
        }
        acquire.bindLong(3, i2);
        acquire.bindLong(4, i);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, acquire, false, null);
        try {
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                arrayList.add(cursor.isNull(0) ? null : Long.valueOf(cursor.getLong(0)));
            }
            return arrayList;
        } finally {
            cursor.close();
            acquire.release();
        }
    }

    @Override
    public void markMessagesDelivered(String str) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.updateMessageDeliveryStatement.acquire();
        if (str == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, str);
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
    public void cancelById(long j) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.markFileTransferDeliveredStatement.acquire();
        statement.bindLong(1, j);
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
    public void updateSavePath(long j, String str) {
        this.database.beginTransaction();
        try {
            TransferOps.startWithPath(this, j, str);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void deleteById(long j) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.markDeliveryFailedStatement.acquire();
        statement.bindLong(1, j);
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
    public void removeByPath(String str) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.deleteFileTransfersByRoomStatement.acquire();
        if (str == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, str);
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
    public void updateNotReadCount(String str, int i) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.updateNotReadMsgStatement.acquire();
        statement.bindLong(1, i);
        if (str == null) {
            statement.bindNull(2);
        } else {
            statement.bindString(2, str);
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
    public LiveData getStatusLiveData(long j) {
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM FileTransfer WHERE _id IS ?", 1);
        acquire.bindLong(1, j);
        return this.database.getInvalidationTracker().createLiveData(new String[]{"FileTransfer"}, false, new Callable() {
            @Override
            public FileTransfer call() {
                Cursor cursorQuery = DBUtil.query(FileTransferDaoImpl.getDatabase(FileTransferDaoImpl.this), acquire, false, null);
                try {
                    int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursorQuery, "files_number");
                    int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "files_total_size");
                    int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "files_transferred");
                    int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "ft_progress");
                    int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "folder_path");
                    int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "transfer_state");
                    int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "_id");
                    int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "is_incoming");
                    int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "original_sender_name");
                    int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "received_time");
                    int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "chat_room_id");
                    int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "delivery_status");
                    int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "is_conversation");
                    int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "is_mass");
                    int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "user_id");
                    int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "message_id");
                    int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(cursorQuery, "message_type");
                    FileTransfer fileTransfer = null;
                    if (cursorQuery.moveToFirst()) {
                        FileTransfer fileTransfer2 = new FileTransfer();
                        fileTransfer2.fileCount = cursorQuery.getInt(columnIndexOrThrow);
                        fileTransfer2.totalSize = cursorQuery.getLong(columnIndexOrThrow2);
                        fileTransfer2.kind = cursorQuery.getInt(columnIndexOrThrow3);
                        fileTransfer2.percent = cursorQuery.getInt(columnIndexOrThrow4);
                        if (cursorQuery.isNull(columnIndexOrThrow5)) {
                            fileTransfer2.savePath = null;
                        } else {
                            fileTransfer2.savePath = cursorQuery.getString(columnIndexOrThrow5);
                        }
                        fileTransfer2.status = cursorQuery.getInt(columnIndexOrThrow6);
                        fileTransfer2.id = cursorQuery.getLong(columnIndexOrThrow7);
                        fileTransfer2.incoming = cursorQuery.getInt(columnIndexOrThrow8);
                        if (cursorQuery.isNull(columnIndexOrThrow9)) {
                            fileTransfer2.originalSenderName = null;
                        } else {
                            fileTransfer2.originalSenderName = cursorQuery.getString(columnIndexOrThrow9);
                        }
                        fileTransfer2.receivedTime = cursorQuery.getLong(columnIndexOrThrow10);
                        if (cursorQuery.isNull(columnIndexOrThrow11)) {
                            fileTransfer2.chatRoomId = null;
                        } else {
                            fileTransfer2.chatRoomId = cursorQuery.getString(columnIndexOrThrow11);
                        }
                        fileTransfer2.deliveryStatus = cursorQuery.getInt(columnIndexOrThrow12);
                        fileTransfer2.conversation = cursorQuery.getInt(columnIndexOrThrow13);
                        if (cursorQuery.isNull(columnIndexOrThrow14)) {
                            fileTransfer2.mass = null;
                        } else {
                            fileTransfer2.mass = cursorQuery.getString(columnIndexOrThrow14);
                        }
                        if (cursorQuery.isNull(columnIndexOrThrow15)) {
                            fileTransfer2.userId = null;
                        } else {
                            fileTransfer2.userId = cursorQuery.getString(columnIndexOrThrow15);
                        }
                        if (cursorQuery.isNull(columnIndexOrThrow16)) {
                            fileTransfer2.messageId = null;
                        } else {
                            fileTransfer2.messageId = cursorQuery.getString(columnIndexOrThrow16);
                        }
                        if (cursorQuery.isNull(columnIndexOrThrow17)) {
                            fileTransfer2.messageType = null;
                        } else {
                            fileTransfer2.messageType = cursorQuery.getString(columnIndexOrThrow17);
                        }
                        fileTransfer = fileTransfer2;
                    }
                    return fileTransfer;
                } finally {
                    cursorQuery.close();
                }
            }

            // The query is reused on every refresh, so it is only released once the callable is collected.
            @Override
            protected void finalize() {
                acquire.release();
            }
        });
    }

    @Override
    public long countByPath(String str) {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT _id FROM FileTransfer WHERE folder_path IS ?", 1);
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, acquire, false, null);
        try {
            return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
        } finally {
            cursor.close();
            acquire.release();
        }
    }

    @Override
    public void markFileTransfersDelivered(String str) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.updateFileTransferDeliveryStatement.acquire();
        if (str == null) {
            statement.bindNull(1);
        } else {
            statement.bindString(1, str);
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
        SupportSQLiteStatement statement = this.deleteDeliveredFileTransfersStatement.acquire();
        try {
            this.database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                this.database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            deleteDeliveredFileTransfersStatement.release(statement);
        }
    }

    @Override
    public TransferDao.TransferTotals getTotalsById(long j) {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT COUNT(*) as count, SUM(fileSize) as size FROM SingleFile WHERE fileTransferId IS ?", 1);
        acquire.bindLong(1, j);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, acquire, false, null);
        try {
            TransferDao.TransferTotals transferTotals = null;
            if (cursor.moveToFirst()) {
                TransferDao.TransferTotals transferTotals2 = new TransferDao.TransferTotals();
                transferTotals2.count = cursor.getInt(0);
                transferTotals2.size = cursor.getLong(1);
                transferTotals = transferTotals2;
            }
            return transferTotals;
        } finally {
            cursor.close();
            acquire.release();
        }
    }

    @Override
    public long update(FileTransfer fileTransfer) {
        this.database.assertNotSuspendingTransaction();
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
    public List getMessages(String str, long j, long j2) {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM Message WHERE chat_room_id = ? AND received_time >= ? AND received_time <= ?", 3);
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        acquire.bindLong(2, j);
        acquire.bindLong(3, j2);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, acquire, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "message");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "is_incoming");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "original_sender_name");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "received_time");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "chat_room_id");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "delivery_status");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursor, "is_conversation");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursor, "is_mass");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(cursor, "message_id");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(cursor, "message_type");
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                MessageEntity messageEntity = new MessageEntity();
                if (cursor.isNull(columnIndexOrThrow)) {
                    messageEntity.message = null;
                } else {
                    messageEntity.message = cursor.getString(columnIndexOrThrow);
                }
                messageEntity.id = cursor.getLong(columnIndexOrThrow2);
                messageEntity.incoming = cursor.getInt(columnIndexOrThrow3);
                if (cursor.isNull(columnIndexOrThrow4)) {
                    messageEntity.originalSenderName = null;
                } else {
                    messageEntity.originalSenderName = cursor.getString(columnIndexOrThrow4);
                }
                messageEntity.receivedTime = cursor.getLong(columnIndexOrThrow5);
                if (cursor.isNull(columnIndexOrThrow6)) {
                    messageEntity.chatRoomId = null;
                } else {
                    messageEntity.chatRoomId = cursor.getString(columnIndexOrThrow6);
                }
                messageEntity.deliveryStatus = cursor.getInt(columnIndexOrThrow7);
                messageEntity.conversation = cursor.getInt(columnIndexOrThrow8);
                if (cursor.isNull(columnIndexOrThrow9)) {
                    messageEntity.mass = null;
                } else {
                    messageEntity.mass = cursor.getString(columnIndexOrThrow9);
                }
                if (cursor.isNull(columnIndexOrThrow10)) {
                    messageEntity.userId = null;
                } else {
                    messageEntity.userId = cursor.getString(columnIndexOrThrow10);
                }
                if (cursor.isNull(columnIndexOrThrow11)) {
                    messageEntity.messageId = null;
                } else {
                    messageEntity.messageId = cursor.getString(columnIndexOrThrow11);
                }
                if (cursor.isNull(columnIndexOrThrow12)) {
                    messageEntity.messageType = null;
                } else {
                    messageEntity.messageType = cursor.getString(columnIndexOrThrow12);
                }
                arrayList.add(messageEntity);
            }
            return arrayList;
        } finally {
            cursor.close();
            acquire.release();
        }
    }

    @Override
    public long insert(FileTransfer fileTransfer) {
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
    public void setPercent(long j, int i) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.updateProgressStatement.acquire();
        statement.bindLong(1, i);
        statement.bindLong(2, j);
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
    public void refreshNotReadCount(String str) {
        this.database.beginTransaction();
        try {
            DaoHelper.refreshNotReadCountForRoom(this, str);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List getFileTransfers(String str, long j, long j2) {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM FileTransfer WHERE chat_room_id = ? AND received_time >= ? AND received_time <= ?", 3);
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        acquire.bindLong(2, j);
        acquire.bindLong(3, j2);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, acquire, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "files_number");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "files_total_size");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "files_transferred");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "ft_progress");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "folder_path");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "transfer_state");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursor, "is_incoming");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursor, "original_sender_name");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(cursor, "received_time");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(cursor, "chat_room_id");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(cursor, "delivery_status");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(cursor, "is_conversation");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(cursor, "is_mass");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(cursor, "message_id");
            int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(cursor, "message_type");
            ArrayList arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                FileTransfer fileTransfer = new FileTransfer();
                fileTransfer.fileCount = cursor.getInt(columnIndexOrThrow);
                fileTransfer.totalSize = cursor.getLong(columnIndexOrThrow2);
                fileTransfer.kind = cursor.getInt(columnIndexOrThrow3);
                fileTransfer.percent = cursor.getInt(columnIndexOrThrow4);
                if (cursor.isNull(columnIndexOrThrow5)) {
                    fileTransfer.savePath = null;
                } else {
                    fileTransfer.savePath = cursor.getString(columnIndexOrThrow5);
                }
                fileTransfer.status = cursor.getInt(columnIndexOrThrow6);
                fileTransfer.id = cursor.getLong(columnIndexOrThrow7);
                fileTransfer.incoming = cursor.getInt(columnIndexOrThrow8);
                if (cursor.isNull(columnIndexOrThrow9)) {
                    fileTransfer.originalSenderName = null;
                } else {
                    fileTransfer.originalSenderName = cursor.getString(columnIndexOrThrow9);
                }
                fileTransfer.receivedTime = cursor.getLong(columnIndexOrThrow10);
                if (cursor.isNull(columnIndexOrThrow11)) {
                    fileTransfer.chatRoomId = null;
                } else {
                    fileTransfer.chatRoomId = cursor.getString(columnIndexOrThrow11);
                }
                fileTransfer.deliveryStatus = cursor.getInt(columnIndexOrThrow12);
                fileTransfer.conversation = cursor.getInt(columnIndexOrThrow13);
                if (cursor.isNull(columnIndexOrThrow14)) {
                    fileTransfer.mass = null;
                } else {
                    fileTransfer.mass = cursor.getString(columnIndexOrThrow14);
                }
                if (cursor.isNull(columnIndexOrThrow15)) {
                    fileTransfer.userId = null;
                } else {
                    fileTransfer.userId = cursor.getString(columnIndexOrThrow15);
                }
                if (cursor.isNull(columnIndexOrThrow16)) {
                    fileTransfer.messageId = null;
                } else {
                    fileTransfer.messageId = cursor.getString(columnIndexOrThrow16);
                }
                if (cursor.isNull(columnIndexOrThrow17)) {
                    fileTransfer.messageType = null;
                } else {
                    fileTransfer.messageType = cursor.getString(columnIndexOrThrow17);
                }
                arrayList.add(fileTransfer);
            }
            return arrayList;
        } finally {
            cursor.close();
            acquire.release();
        }
    }

    @Override
    public void clearAll() {
        this.database.assertNotSuspendingTransaction();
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
        this.database.beginTransaction();
        try {
            DaoHelper.deleteFailedItems(this);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public void setStatus(long j, int i) {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.updateTransferStateStatement.acquire();
        statement.bindLong(1, i);
        statement.bindLong(2, j);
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
    public LiveData observeCount(String str) {
        final RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT (SELECT COUNT(*) FROM Message WHERE chat_room_id = ?) + (SELECT COUNT(*) FROM FileTransfer WHERE chat_room_id = ?)", 2);
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        if (str == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, str);
        }
        return this.database.getInvalidationTracker().createLiveData(new String[]{"Message", "FileTransfer"}, false, new Callable() {
            @Override
            public Integer call() {
                Cursor cursorQuery = DBUtil.query(FileTransferDaoImpl.getDatabase(FileTransferDaoImpl.this), acquire, false, null);
                try {
                    Integer count = (cursorQuery.moveToFirst() && !cursorQuery.isNull(0)) ? Integer.valueOf(cursorQuery.getInt(0)) : null;
                    cursorQuery.close();
                    return count;
                } catch (Throwable th) {
                    cursorQuery.close();
                    throw th;
                }
            }

            @Override
            protected void finalize() {
                acquire.release();
            }
        });
    }

    @Override
    public FileTransfer getById(long j) {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT * FROM FileTransfer WHERE _id IS ? AND is_incoming = 0", 1);
        acquire.bindLong(1, j);
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, acquire, false, null);
        try {
            int columnIndexOrThrow = CursorUtil.getColumnIndexOrThrow(cursor, "files_number");
            int columnIndexOrThrow2 = CursorUtil.getColumnIndexOrThrow(cursor, "files_total_size");
            int columnIndexOrThrow3 = CursorUtil.getColumnIndexOrThrow(cursor, "files_transferred");
            int columnIndexOrThrow4 = CursorUtil.getColumnIndexOrThrow(cursor, "ft_progress");
            int columnIndexOrThrow5 = CursorUtil.getColumnIndexOrThrow(cursor, "folder_path");
            int columnIndexOrThrow6 = CursorUtil.getColumnIndexOrThrow(cursor, "transfer_state");
            int columnIndexOrThrow7 = CursorUtil.getColumnIndexOrThrow(cursor, "_id");
            int columnIndexOrThrow8 = CursorUtil.getColumnIndexOrThrow(cursor, "is_incoming");
            int columnIndexOrThrow9 = CursorUtil.getColumnIndexOrThrow(cursor, "original_sender_name");
            int columnIndexOrThrow10 = CursorUtil.getColumnIndexOrThrow(cursor, "received_time");
            int columnIndexOrThrow11 = CursorUtil.getColumnIndexOrThrow(cursor, "chat_room_id");
            int columnIndexOrThrow12 = CursorUtil.getColumnIndexOrThrow(cursor, "delivery_status");
            int columnIndexOrThrow13 = CursorUtil.getColumnIndexOrThrow(cursor, "is_conversation");
            int columnIndexOrThrow14 = CursorUtil.getColumnIndexOrThrow(cursor, "is_mass");
            int columnIndexOrThrow15 = CursorUtil.getColumnIndexOrThrow(cursor, "user_id");
            int columnIndexOrThrow16 = CursorUtil.getColumnIndexOrThrow(cursor, "message_id");
            int columnIndexOrThrow17 = CursorUtil.getColumnIndexOrThrow(cursor, "message_type");
            FileTransfer fileTransfer = null;
            if (cursor.moveToFirst()) {
                FileTransfer fileTransfer2 = new FileTransfer();
                fileTransfer2.fileCount = cursor.getInt(columnIndexOrThrow);
                fileTransfer2.totalSize = cursor.getLong(columnIndexOrThrow2);
                fileTransfer2.kind = cursor.getInt(columnIndexOrThrow3);
                fileTransfer2.percent = cursor.getInt(columnIndexOrThrow4);
                if (cursor.isNull(columnIndexOrThrow5)) {
                    fileTransfer2.savePath = null;
                } else {
                    fileTransfer2.savePath = cursor.getString(columnIndexOrThrow5);
                }
                fileTransfer2.status = cursor.getInt(columnIndexOrThrow6);
                fileTransfer2.id = cursor.getLong(columnIndexOrThrow7);
                fileTransfer2.incoming = cursor.getInt(columnIndexOrThrow8);
                if (cursor.isNull(columnIndexOrThrow9)) {
                    fileTransfer2.originalSenderName = null;
                } else {
                    fileTransfer2.originalSenderName = cursor.getString(columnIndexOrThrow9);
                }
                fileTransfer2.receivedTime = cursor.getLong(columnIndexOrThrow10);
                if (cursor.isNull(columnIndexOrThrow11)) {
                    fileTransfer2.chatRoomId = null;
                } else {
                    fileTransfer2.chatRoomId = cursor.getString(columnIndexOrThrow11);
                }
                fileTransfer2.deliveryStatus = cursor.getInt(columnIndexOrThrow12);
                fileTransfer2.conversation = cursor.getInt(columnIndexOrThrow13);
                if (cursor.isNull(columnIndexOrThrow14)) {
                    fileTransfer2.mass = null;
                } else {
                    fileTransfer2.mass = cursor.getString(columnIndexOrThrow14);
                }
                if (cursor.isNull(columnIndexOrThrow15)) {
                    fileTransfer2.userId = null;
                } else {
                    fileTransfer2.userId = cursor.getString(columnIndexOrThrow15);
                }
                if (cursor.isNull(columnIndexOrThrow16)) {
                    fileTransfer2.messageId = null;
                } else {
                    fileTransfer2.messageId = cursor.getString(columnIndexOrThrow16);
                }
                if (cursor.isNull(columnIndexOrThrow17)) {
                    fileTransfer2.messageType = null;
                } else {
                    fileTransfer2.messageType = cursor.getString(columnIndexOrThrow17);
                }
                fileTransfer = fileTransfer2;
            }
            return fileTransfer;
        } finally {
            cursor.close();
            acquire.release();
        }
    }

    @Override
    public Integer countPendingOutgoing(String str) {
        RoomSQLiteQuery acquire = RoomSQLiteQuery.acquire("SELECT (SELECT COUNT(*) FROM Message WHERE chat_room_id = ? AND delivery_status = 0 AND is_incoming = 0) + (SELECT COUNT(*) FROM FileTransfer WHERE chat_room_id = ? AND delivery_status = 0 AND is_incoming = 0)", 2);
        if (str == null) {
            acquire.bindNull(1);
        } else {
            acquire.bindString(1, str);
        }
        if (str == null) {
            acquire.bindNull(2);
        } else {
            acquire.bindString(2, str);
        }
        this.database.assertNotSuspendingTransaction();
        Cursor cursor = DBUtil.query(this.database, acquire, false, null);
        try {
            return (cursor.moveToFirst() && !cursor.isNull(0)) ? Integer.valueOf(cursor.getInt(0)) : null;
        } finally {
            cursor.close();
            acquire.release();
        }
    }

    @Override
    public void deleteFailedMessages() {
        this.database.assertNotSuspendingTransaction();
        SupportSQLiteStatement statement = this.deleteDeliveredMessagesStatement.acquire();
        try {
            this.database.beginTransaction();
            try {
                statement.executeUpdateDelete();
                this.database.setTransactionSuccessful();
            } finally {
                database.endTransaction();
            }
        } finally {
            deleteDeliveredMessagesStatement.release(statement);
        }
    }
}
