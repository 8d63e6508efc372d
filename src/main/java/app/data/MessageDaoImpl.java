package app.data;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import app.download.FileTransfer;
import app.message.MessageEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class MessageDaoImpl implements ChatMessageDao {
  private final RoomDatabase db;

  private final SharedSQLiteStatement updateNotReadStmt;

  private final SharedSQLiteStatement markMessagesStmt;

  private final SharedSQLiteStatement markFilesStmt;

  private final SharedSQLiteStatement deleteFailedMessagesStmt;

  private final SharedSQLiteStatement deleteFailedFilesStmt;

  private final EntityInsertionAdapter<MessageEntity> insertMessageStmt;

  private final SharedSQLiteStatement markSeenStmt;

  private final SharedSQLiteStatement markDeletedStmt;

  private final SharedSQLiteStatement setStatusStmt;

  private final SharedSQLiteStatement deleteRoomStmt;

  public MessageDaoImpl(RoomDatabase database) {
    this.db = database;
    this.updateNotReadStmt = new SharedSQLiteStatement(database) {
        @Override
        public String createQuery() {
          // Placeholders are bound in SQL order: the count first, then the chat room id as the
          // user_id.
          return "UPDATE User SET new_not_read_msg = ? WHERE user_id = ?";
        }
    };
    this.markMessagesStmt = new SharedSQLiteStatement(database) {
        @Override
        public String createQuery() {
          // Sets every outgoing row in the room to 1, whatever its current status; incoming rows
          // keep theirs.
          return "UPDATE Message SET delivery_status = 1 WHERE chat_room_id = ? AND is_incoming = 0";
        }
    };
    this.markFilesStmt = new SharedSQLiteStatement(database) {
        @Override
        public String createQuery() {
          return "UPDATE FileTransfer SET delivery_status = 1 WHERE chat_room_id = ? AND is_incoming = 0";
        }
    };
    this.deleteFailedMessagesStmt = new SharedSQLiteStatement(database) {
        @Override
        public String createQuery() {
          // No chat room filter: rows with status 2 are deleted in every room.
          return "DELETE FROM Message WHERE delivery_status = 2";
        }
    };
    this.deleteFailedFilesStmt = new SharedSQLiteStatement(database) {
        @Override
        public String createQuery() {
          return "DELETE FROM FileTransfer WHERE delivery_status = 2";
        }
    };
    this.insertMessageStmt = new EntityInsertionAdapter<MessageEntity>(database) {
        @Override
        protected String createQuery() {
          // An id of 0 is bound as NULL, so a new message gets a generated id.
          return "INSERT OR REPLACE INTO `Message` (`message`,`_id`,`is_incoming`,`original_sender_name`,`received_time`,`chat_room_id`,`delivery_status`,`is_conversation`,`is_mass`,`user_id`,`message_id`,`message_type`) VALUES (?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
        }

        @Override
        protected void bind(SupportSQLiteStatement statement, MessageEntity entity) {
          bindText(statement, 1, entity.message);
          statement.bindLong(2, entity.id);
          statement.bindLong(3, entity.direction);
          bindText(statement, 4, entity.originalSenderName);
          statement.bindLong(5, entity.receivedTime);
          bindText(statement, 6, entity.chatRoomId);
          statement.bindLong(7, entity.deliveryStatus);
          statement.bindLong(8, entity.conversation);
          bindText(statement, 9, entity.mass);
          bindText(statement, 10, entity.userId);
          bindText(statement, 11, entity.messageId);
          bindText(statement, 12, entity.messageType);
        }
    };
    this.markSeenStmt = new SharedSQLiteStatement(database) {
        @Override
        public String createQuery() {
          return "UPDATE Message SET delivery_status = 1 WHERE _id = ?";
        }
    };
    this.markDeletedStmt = new SharedSQLiteStatement(database) {
        @Override
        public String createQuery() {
          return "UPDATE Message SET delivery_status = 2 WHERE _id = ?";
        }
    };
    this.setStatusStmt = new SharedSQLiteStatement(database) {
        @Override
        public String createQuery() {
          return "UPDATE Message SET delivery_status = ? WHERE message_id = ?";
        }
    };
    this.deleteRoomStmt = new SharedSQLiteStatement(database) {
        @Override
        public String createQuery() {
          return "DELETE FROM Message WHERE chat_room_id = ?";
        }
    };
  }

  /** This DAO needs no type converters. */
  public static List getTypeConverters() {
    return Collections.EMPTY_LIST;
  }

  @java.lang.Override
  public List<MessageEntity> getMessages(final java.lang.String chatRoomId, final long start, final long end) {
    final String _sql = "SELECT * FROM Message WHERE chat_room_id = ? AND received_time >= ? AND received_time <= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (chatRoomId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chatRoomId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, start);
    _argIndex = 3;
    _statement.bindLong(_argIndex, end);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Column indices are resolved once, before the loop, rather than per row.
      final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfIsIncoming = CursorUtil.getColumnIndexOrThrow(_cursor, "is_incoming");
      final int _cursorIndexOfOriginalSenderName = CursorUtil.getColumnIndexOrThrow(_cursor, "original_sender_name");
      final int _cursorIndexOfReceivedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "received_time");
      final int _cursorIndexOfChatRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_room_id");
      final int _cursorIndexOfDeliveryStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "delivery_status");
      final int _cursorIndexOfIsConversation = CursorUtil.getColumnIndexOrThrow(_cursor, "is_conversation");
      final int _cursorIndexOfIsMass = CursorUtil.getColumnIndexOrThrow(_cursor, "is_mass");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_type");
      final List<MessageEntity> _result = new ArrayList<MessageEntity>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final MessageEntity _item;
        _item = new MessageEntity();
        if (_cursor.isNull(_cursorIndexOfMessage)) {
          _item.message = null;
        } else {
          _item.message = _cursor.getString(_cursorIndexOfMessage);
        }
        // These columns are read without an isNull check because their fields are primitives with
        // no null state.
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.direction = _cursor.getInt(_cursorIndexOfIsIncoming);
        if (_cursor.isNull(_cursorIndexOfOriginalSenderName)) {
          _item.originalSenderName = null;
        } else {
          _item.originalSenderName = _cursor.getString(_cursorIndexOfOriginalSenderName);
        }
        _item.receivedTime = _cursor.getLong(_cursorIndexOfReceivedTime);
        if (_cursor.isNull(_cursorIndexOfChatRoomId)) {
          _item.chatRoomId = null;
        } else {
          _item.chatRoomId = _cursor.getString(_cursorIndexOfChatRoomId);
        }
        _item.deliveryStatus = _cursor.getInt(_cursorIndexOfDeliveryStatus);
        _item.conversation = _cursor.getInt(_cursorIndexOfIsConversation);
        // isMass is read as text, unlike the int flags isIncoming and isConversation.
        if (_cursor.isNull(_cursorIndexOfIsMass)) {
          _item.mass = null;
        } else {
          _item.mass = _cursor.getString(_cursorIndexOfIsMass);
        }
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _item.userId = null;
        } else {
          _item.userId = _cursor.getString(_cursorIndexOfUserId);
        }
        if (_cursor.isNull(_cursorIndexOfMessageId)) {
          _item.messageId = null;
        } else {
          _item.messageId = _cursor.getString(_cursorIndexOfMessageId);
        }
        if (_cursor.isNull(_cursorIndexOfMessageType)) {
          _item.messageType = null;
        } else {
          _item.messageType = _cursor.getString(_cursorIndexOfMessageType);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      // Runs whether the mapping loop returns or throws.
      _cursor.close();
      _statement.release();
    }
  }

  @java.lang.Override
  public List<FileTransfer> getFileTransfers(final java.lang.String chatRoomId, final long start, final long end) {
    final String _sql = "SELECT * FROM FileTransfer WHERE chat_room_id = ? AND received_time >= ? AND received_time <= ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
    int _argIndex = 1;
    if (chatRoomId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chatRoomId);
    }
    _argIndex = 2;
    _statement.bindLong(_argIndex, start);
    _argIndex = 3;
    _statement.bindLong(_argIndex, end);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      // Column names differ from field names below: files_number feeds fileCount,
      // files_transferred feeds filesTransferred, ft_progress feeds percent, folder_path feeds savePath,
      // transfer_state feeds status.
      final int _cursorIndexOfFilesNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "files_number");
      final int _cursorIndexOfFilesTotalSize = CursorUtil.getColumnIndexOrThrow(_cursor, "files_total_size");
      final int _cursorIndexOfFilesTransferred = CursorUtil.getColumnIndexOrThrow(_cursor, "files_transferred");
      final int _cursorIndexOfFtProgress = CursorUtil.getColumnIndexOrThrow(_cursor, "ft_progress");
      final int _cursorIndexOfFolderPath = CursorUtil.getColumnIndexOrThrow(_cursor, "folder_path");
      final int _cursorIndexOfTransferState = CursorUtil.getColumnIndexOrThrow(_cursor, "transfer_state");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfIsIncoming = CursorUtil.getColumnIndexOrThrow(_cursor, "is_incoming");
      final int _cursorIndexOfOriginalSenderName = CursorUtil.getColumnIndexOrThrow(_cursor, "original_sender_name");
      final int _cursorIndexOfReceivedTime = CursorUtil.getColumnIndexOrThrow(_cursor, "received_time");
      final int _cursorIndexOfChatRoomId = CursorUtil.getColumnIndexOrThrow(_cursor, "chat_room_id");
      final int _cursorIndexOfDeliveryStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "delivery_status");
      final int _cursorIndexOfIsConversation = CursorUtil.getColumnIndexOrThrow(_cursor, "is_conversation");
      final int _cursorIndexOfIsMass = CursorUtil.getColumnIndexOrThrow(_cursor, "is_mass");
      final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
      final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_type");
      final List<FileTransfer> _result = new ArrayList<FileTransfer>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FileTransfer _item;
        _item = new FileTransfer();
        _item.fileCount = _cursor.getInt(_cursorIndexOfFilesNumber);
        _item.totalSize = _cursor.getLong(_cursorIndexOfFilesTotalSize);
        _item.filesTransferred = _cursor.getInt(_cursorIndexOfFilesTransferred);
        _item.percent = _cursor.getInt(_cursorIndexOfFtProgress);
        if (_cursor.isNull(_cursorIndexOfFolderPath)) {
          _item.savePath = null;
        } else {
          _item.savePath = _cursor.getString(_cursorIndexOfFolderPath);
        }
        _item.status = _cursor.getInt(_cursorIndexOfTransferState);
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.direction = _cursor.getInt(_cursorIndexOfIsIncoming);
        if (_cursor.isNull(_cursorIndexOfOriginalSenderName)) {
          _item.originalSenderName = null;
        } else {
          _item.originalSenderName = _cursor.getString(_cursorIndexOfOriginalSenderName);
        }
        _item.receivedTime = _cursor.getLong(_cursorIndexOfReceivedTime);
        if (_cursor.isNull(_cursorIndexOfChatRoomId)) {
          _item.chatRoomId = null;
        } else {
          _item.chatRoomId = _cursor.getString(_cursorIndexOfChatRoomId);
        }
        _item.deliveryStatus = _cursor.getInt(_cursorIndexOfDeliveryStatus);
        _item.conversation = _cursor.getInt(_cursorIndexOfIsConversation);
        if (_cursor.isNull(_cursorIndexOfIsMass)) {
          _item.mass = null;
        } else {
          _item.mass = _cursor.getString(_cursorIndexOfIsMass);
        }
        if (_cursor.isNull(_cursorIndexOfUserId)) {
          _item.userId = null;
        } else {
          _item.userId = _cursor.getString(_cursorIndexOfUserId);
        }
        if (_cursor.isNull(_cursorIndexOfMessageId)) {
          _item.messageId = null;
        } else {
          _item.messageId = _cursor.getString(_cursorIndexOfMessageId);
        }
        if (_cursor.isNull(_cursorIndexOfMessageType)) {
          _item.messageType = null;
        } else {
          _item.messageType = _cursor.getString(_cursorIndexOfMessageType);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @java.lang.Override
  public List<Long> getReceivedTimes(final java.lang.String chatRoomId, final int offset, final int limit) {
    // UNION ALL keeps duplicate times from both tables. ORDER BY, LIMIT and OFFSET apply to the
    // merged result, not to each SELECT. With offset 20 and limit 10, this returns positions 21 to
    // 30 of the combined ascending list.
    final String _sql = "SELECT received_time FROM Message WHERE chat_room_id = ? UNION ALL SELECT received_time FROM FileTransfer WHERE chat_room_id = ? ORDER BY received_time ASC LIMIT ? OFFSET ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
    int _argIndex = 1;
    if (chatRoomId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chatRoomId);
    }
    // Each SELECT has its own placeholder, so the same room id is bound twice.
    _argIndex = 2;
    if (chatRoomId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chatRoomId);
    }
    // The SQL takes LIMIT before OFFSET, so limit is bound third and offset fourth, the reverse of
    // the parameter order.
    _argIndex = 3;
    _statement.bindLong(_argIndex, limit);
    _argIndex = 4;
    _statement.bindLong(_argIndex, offset);
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final List<Long> _result = new ArrayList<Long>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final Long _item;
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getLong(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @java.lang.Override
  public LiveData observeCount(final java.lang.String chatRoomId) {
    // COUNT(*) is never NULL, so this yields one row holding the sum. For example, 12 messages and
    // 3 transfers give 15.
    final String _sql = "SELECT (SELECT COUNT(*) FROM Message WHERE chat_room_id = ?) + (SELECT COUNT(*) FROM FileTransfer WHERE chat_room_id = ?)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (chatRoomId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chatRoomId);
    }
    _argIndex = 2;
    if (chatRoomId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chatRoomId);
    }
    return db.getInvalidationTracker().createLiveData(new String[] {"Message","FileTransfer"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          final Integer _result;
          if (_cursor.moveToFirst()) {
            final Integer _tmp;
            if (_cursor.isNull(0)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(0);
            }
            _result = _tmp;
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed here because _statement is reused by every call().
          _cursor.close();
        }
      }

      // release() runs only when this callable is finalized, not after each query.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @java.lang.Override
  public void updateNotReadCount(final java.lang.String chatRoomId, final int count) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateNotReadStmt.acquire();
    int _argIndex = 1;
    // Bound in the SQL's placeholder order: SET value first, then the WHERE key.
    _stmt.bindLong(_argIndex, count);
    _argIndex = 2;
    if (chatRoomId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, chatRoomId);
    }
    try {
      db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }
    } finally {
      updateNotReadStmt.release(_stmt);
    }
  }

  @java.lang.Override
  public java.lang.Integer countPendingOutgoing(final java.lang.String chatRoomId) {
    // Only outgoing rows with delivery_status 0 are counted, across both tables. For example, 3
    // such messages plus 2 such transfers return 5.
    final String _sql = "SELECT (SELECT COUNT(*) FROM Message WHERE chat_room_id = ? AND delivery_status = 0 AND is_incoming = 0) + (SELECT COUNT(*) FROM FileTransfer WHERE chat_room_id = ? AND delivery_status = 0 AND is_incoming = 0)";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    if (chatRoomId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chatRoomId);
    }
    _argIndex = 2;
    if (chatRoomId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, chatRoomId);
    }
    db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(db, _statement, false, null);
    try {
      final Integer _result;
      if (_cursor.moveToFirst()) {
        final Integer _tmp;
        if (_cursor.isNull(0)) {
          _tmp = null;
        } else {
          _tmp = _cursor.getInt(0);
        }
        _result = _tmp;
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @java.lang.Override
  public void markMessagesDelivered(final java.lang.String chatRoomId) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = markMessagesStmt.acquire();
    int _argIndex = 1;
    if (chatRoomId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, chatRoomId);
    }
    try {
      db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }
    } finally {
      markMessagesStmt.release(_stmt);
    }
  }

  @java.lang.Override
  public void markFileTransfersDelivered(final java.lang.String chatRoomId) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = markFilesStmt.acquire();
    int _argIndex = 1;
    if (chatRoomId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, chatRoomId);
    }
    try {
      db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }
    } finally {
      markFilesStmt.release(_stmt);
    }
  }

  @java.lang.Override
  public void deleteFailedMessages() {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteFailedMessagesStmt.acquire();
    try {
      db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }
    } finally {
      deleteFailedMessagesStmt.release(_stmt);
    }
  }

  @java.lang.Override
  public void deleteFailedFileTransfers() {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = deleteFailedFilesStmt.acquire();
    try {
      db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }
    } finally {
      deleteFailedFilesStmt.release(_stmt);
    }
  }

  @java.lang.Override
  public void markDelivered(final java.lang.String chatRoomId) {
    // One beginTransaction()/setTransactionSuccessful()/endTransaction() bracket spans both updates
    // and the recount. If any step throws, setTransactionSuccessful() is skipped and endTransaction()
    // still runs.
    db.beginTransaction();
    try {
      DaoHelper.markDeliveredForRoom(this, chatRoomId);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @java.lang.Override
  public void refreshNotReadCount(final java.lang.String chatRoomId) {
    // The pending count is read and written inside the same bracket, so it reflects a single state
    // of the tables.
    db.beginTransaction();
    try {
      DaoHelper.refreshNotReadCountForRoom(this, chatRoomId);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @java.lang.Override
  public void deleteAllFailed() {
    // Both deletes share one bracket; a throw in either skips setTransactionSuccessful().
    db.beginTransaction();
    try {
      DaoHelper.deleteFailedItems(this);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  private static void bindText(SupportSQLiteStatement statement, int index, String value) {
    if (value == null) {
      statement.bindNull(index);
    } else {
      statement.bindString(index, value);
    }
  }

  /** Runs one shared UPDATE or DELETE with its values (Long, Integer, String or null) in its own transaction. */
  private void executeUpdate(SharedSQLiteStatement shared, Object... values) {
    db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = shared.acquire();
    for (int i = 0; i < values.length; i++) {
      if (values[i] instanceof Number) {
        _stmt.bindLong(i + 1, ((Number) values[i]).longValue());
      } else {
        bindText(_stmt, i + 1, (String) values[i]);
      }
    }
    try {
      db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        db.setTransactionSuccessful();
      } finally {
        db.endTransaction();
      }
    } finally {
      shared.release(_stmt);
    }
  }

  @java.lang.Override
  public long insertMessage(final MessageEntity message) {
    db.assertNotSuspendingTransaction();
    db.beginTransaction();
    try {
      final long _result = insertMessageStmt.insertAndReturnId(message);
      // A received message starts unread, so its chat's unread count is taken again.
      if (message.direction == 0) {
        refreshNotReadCount(message.chatRoomId);
      }
      db.setTransactionSuccessful();
      return _result;
    } finally {
      db.endTransaction();
    }
  }

  @java.lang.Override
  public LiveData<Integer> observeDeliveryStatus(final long id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT delivery_status FROM Message WHERE _id = ?", 1);
    _statement.bindLong(1, id);
    return db.getInvalidationTracker().createLiveData(new String[] {"Message"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = DBUtil.query(db, _statement, false, null);
        try {
          return _cursor.moveToFirst() && !_cursor.isNull(0) ? _cursor.getInt(0) : null;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @java.lang.Override
  public void markMessageSeen(final long id, final java.lang.String chatRoomId) {
    db.beginTransaction();
    try {
      executeUpdate(markSeenStmt, id);
      refreshNotReadCount(chatRoomId);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }

  @java.lang.Override
  public void markMessageDeleted(final long id) {
    executeUpdate(markDeletedStmt, id);
  }

  @java.lang.Override
  public void setDeliveryStatus(final java.lang.String messageId, final int status) {
    executeUpdate(setStatusStmt, status, messageId);
  }

  @java.lang.Override
  public void deleteConversation(final java.lang.String chatRoomId) {
    db.beginTransaction();
    try {
      executeUpdate(deleteRoomStmt, chatRoomId);
      refreshNotReadCount(chatRoomId);
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
  }
}
