package app.data;

import android.database.Cursor;

import androidx.lifecycle.s_2;

import app.download.FileTransfer;
import app.message.MessageEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import k0.q_2;
import k0.t_2;
import k0.y_2;

import m0.a_2;
import m0.b_2;

import o0.k_2;

public final class MessageDaoImpl implements MessageDao {
  private final q_2 db;

  private final y_2 updateNotReadStmt;

  private final y_2 markMessagesStmt;

  private final y_2 markFilesStmt;

  private final y_2 deleteMessagesStmt;

  private final y_2 deleteFilesStmt;

  public MessageDaoImpl(q_2 database) {
    this.db = database;
    this.updateNotReadStmt = new y_2(database) {
        @Override
        public String e() {
          // Placeholders are bound in SQL order: the count first, then the chat room id as the
          // user_id.
          return "UPDATE User SET new_not_read_msg = ? WHERE user_id = ?";
        }
    };
    this.markMessagesStmt = new y_2(database) {
        @Override
        public String e() {
          // Sets every outgoing row in the room to 1, whatever its current status; incoming rows
          // keep theirs.
          return "UPDATE Message SET delivery_status = 1 WHERE chat_room_id = ? AND is_incoming = 0";
        }
    };
    this.markFilesStmt = new y_2(database) {
        @Override
        public String e() {
          return "UPDATE FileTransfer SET delivery_status = 1 WHERE chat_room_id = ? AND is_incoming = 0";
        }
    };
    this.deleteMessagesStmt = new y_2(database) {
        @Override
        public String e() {
          // No chat room filter: rows with status 2 are deleted in every room.
          return "DELETE FROM Message WHERE delivery_status = 2";
        }
    };
    this.deleteFilesStmt = new y_2(database) {
        @Override
        public String e() {
          return "DELETE FROM FileTransfer WHERE delivery_status = 2";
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
    final t_2 _statement = t_2.e(_sql, 3);
    int _argIndex = 1;
    if (chatRoomId == null) {
      _statement.u(_argIndex);
    } else {
      _statement.k(_argIndex, chatRoomId);
    }
    _argIndex = 2;
    _statement.l(_argIndex, start);
    _argIndex = 3;
    _statement.l(_argIndex, end);
    db.d();
    final Cursor _cursor = b_2.b(db, _statement, false, null);
    try {
      // Column indices are resolved once, before the loop, rather than per row.
      final int _cursorIndexOfMessage = a_2.e(_cursor, "message");
      final int _cursorIndexOfId = a_2.e(_cursor, "_id");
      final int _cursorIndexOfIsIncoming = a_2.e(_cursor, "is_incoming");
      final int _cursorIndexOfOriginalSenderName = a_2.e(_cursor, "original_sender_name");
      final int _cursorIndexOfReceivedTime = a_2.e(_cursor, "received_time");
      final int _cursorIndexOfChatRoomId = a_2.e(_cursor, "chat_room_id");
      final int _cursorIndexOfDeliveryStatus = a_2.e(_cursor, "delivery_status");
      final int _cursorIndexOfIsConversation = a_2.e(_cursor, "is_conversation");
      final int _cursorIndexOfIsMass = a_2.e(_cursor, "is_mass");
      final int _cursorIndexOfUserId = a_2.e(_cursor, "user_id");
      final int _cursorIndexOfMessageId = a_2.e(_cursor, "message_id");
      final int _cursorIndexOfMessageType = a_2.e(_cursor, "message_type");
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
        _item.isIncoming = _cursor.getInt(_cursorIndexOfIsIncoming);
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
        _item.isConversation = _cursor.getInt(_cursorIndexOfIsConversation);
        // isMass is read as text, unlike the int flags isIncoming and isConversation.
        if (_cursor.isNull(_cursorIndexOfIsMass)) {
          _item.isMass = null;
        } else {
          _item.isMass = _cursor.getString(_cursorIndexOfIsMass);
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
      _statement.t();
    }
  }

  @java.lang.Override
  public List<FileTransfer> getFileTransfers(final java.lang.String chatRoomId, final long start, final long end) {
    final String _sql = "SELECT * FROM FileTransfer WHERE chat_room_id = ? AND received_time >= ? AND received_time <= ?";
    final t_2 _statement = t_2.e(_sql, 3);
    int _argIndex = 1;
    if (chatRoomId == null) {
      _statement.u(_argIndex);
    } else {
      _statement.k(_argIndex, chatRoomId);
    }
    _argIndex = 2;
    _statement.l(_argIndex, start);
    _argIndex = 3;
    _statement.l(_argIndex, end);
    db.d();
    final Cursor _cursor = b_2.b(db, _statement, false, null);
    try {
      // Column names differ from field names below: files_number feeds fileCount,
      // files_transferred feeds kind, ft_progress feeds percent, folder_path feeds savePath,
      // transfer_state feeds status.
      final int _cursorIndexOfFilesNumber = a_2.e(_cursor, "files_number");
      final int _cursorIndexOfFilesTotalSize = a_2.e(_cursor, "files_total_size");
      final int _cursorIndexOfFilesTransferred = a_2.e(_cursor, "files_transferred");
      final int _cursorIndexOfFtProgress = a_2.e(_cursor, "ft_progress");
      final int _cursorIndexOfFolderPath = a_2.e(_cursor, "folder_path");
      final int _cursorIndexOfTransferState = a_2.e(_cursor, "transfer_state");
      final int _cursorIndexOfId = a_2.e(_cursor, "_id");
      final int _cursorIndexOfIsIncoming = a_2.e(_cursor, "is_incoming");
      final int _cursorIndexOfOriginalSenderName = a_2.e(_cursor, "original_sender_name");
      final int _cursorIndexOfReceivedTime = a_2.e(_cursor, "received_time");
      final int _cursorIndexOfChatRoomId = a_2.e(_cursor, "chat_room_id");
      final int _cursorIndexOfDeliveryStatus = a_2.e(_cursor, "delivery_status");
      final int _cursorIndexOfIsConversation = a_2.e(_cursor, "is_conversation");
      final int _cursorIndexOfIsMass = a_2.e(_cursor, "is_mass");
      final int _cursorIndexOfUserId = a_2.e(_cursor, "user_id");
      final int _cursorIndexOfMessageId = a_2.e(_cursor, "message_id");
      final int _cursorIndexOfMessageType = a_2.e(_cursor, "message_type");
      final List<FileTransfer> _result = new ArrayList<FileTransfer>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final FileTransfer _item;
        _item = new FileTransfer();
        _item.fileCount = _cursor.getInt(_cursorIndexOfFilesNumber);
        _item.totalSize = _cursor.getLong(_cursorIndexOfFilesTotalSize);
        _item.kind = _cursor.getInt(_cursorIndexOfFilesTransferred);
        _item.percent = _cursor.getInt(_cursorIndexOfFtProgress);
        if (_cursor.isNull(_cursorIndexOfFolderPath)) {
          _item.savePath = null;
        } else {
          _item.savePath = _cursor.getString(_cursorIndexOfFolderPath);
        }
        _item.status = _cursor.getInt(_cursorIndexOfTransferState);
        _item.id = _cursor.getLong(_cursorIndexOfId);
        _item.isIncoming = _cursor.getInt(_cursorIndexOfIsIncoming);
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
        _item.isConversation = _cursor.getInt(_cursorIndexOfIsConversation);
        if (_cursor.isNull(_cursorIndexOfIsMass)) {
          _item.isMass = null;
        } else {
          _item.isMass = _cursor.getString(_cursorIndexOfIsMass);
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
      _statement.t();
    }
  }

  @java.lang.Override
  public List<Long> getReceivedTimes(final java.lang.String chatRoomId, final int offset, final int limit) {
    // UNION ALL keeps duplicate times from both tables. ORDER BY, LIMIT and OFFSET apply to the
    // merged result, not to each SELECT. With offset 20 and limit 10, this returns positions 21 to
    // 30 of the combined ascending list.
    final String _sql = "SELECT received_time FROM Message WHERE chat_room_id = ? UNION ALL SELECT received_time FROM FileTransfer WHERE chat_room_id = ? ORDER BY received_time ASC LIMIT ? OFFSET ?";
    final t_2 _statement = t_2.e(_sql, 4);
    int _argIndex = 1;
    if (chatRoomId == null) {
      _statement.u(_argIndex);
    } else {
      _statement.k(_argIndex, chatRoomId);
    }
    // Each SELECT has its own placeholder, so the same room id is bound twice.
    _argIndex = 2;
    if (chatRoomId == null) {
      _statement.u(_argIndex);
    } else {
      _statement.k(_argIndex, chatRoomId);
    }
    // The SQL takes LIMIT before OFFSET, so limit is bound third and offset fourth, the reverse of
    // the parameter order.
    _argIndex = 3;
    _statement.l(_argIndex, limit);
    _argIndex = 4;
    _statement.l(_argIndex, offset);
    db.d();
    final Cursor _cursor = b_2.b(db, _statement, false, null);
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
      _statement.t();
    }
  }

  @java.lang.Override
  public s_2 observeCount(final java.lang.String chatRoomId) {
    // COUNT(*) is never NULL, so this yields one row holding the sum. For example, 12 messages and
    // 3 transfers give 15.
    final String _sql = "SELECT (SELECT COUNT(*) FROM Message WHERE chat_room_id = ?) + (SELECT COUNT(*) FROM FileTransfer WHERE chat_room_id = ?)";
    final t_2 _statement = t_2.e(_sql, 2);
    int _argIndex = 1;
    if (chatRoomId == null) {
      _statement.u(_argIndex);
    } else {
      _statement.k(_argIndex, chatRoomId);
    }
    _argIndex = 2;
    if (chatRoomId == null) {
      _statement.u(_argIndex);
    } else {
      _statement.k(_argIndex, chatRoomId);
    }
    return db.l().e(new String[] {"Message","FileTransfer"}, false, new Callable<Integer>() {
      @Override
      public Integer call() throws Exception {
        final Cursor _cursor = b_2.b(db, _statement, false, null);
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

      // t() runs only when this callable is finalized, not after each query.
      @Override
      protected void finalize() {
        _statement.t();
      }
    });
  }

  @java.lang.Override
  public void updateNotReadCount(final java.lang.String chatRoomId, final int count) {
    db.d();
    final k_2 _stmt = updateNotReadStmt.b();
    int _argIndex = 1;
    // Bound in the SQL's placeholder order: SET value first, then the WHERE key.
    _stmt.l(_argIndex, count);
    _argIndex = 2;
    if (chatRoomId == null) {
      _stmt.u(_argIndex);
    } else {
      _stmt.k(_argIndex, chatRoomId);
    }
    try {
      db.e();
      try {
        _stmt.o();
        db.A();
      } finally {
        db.i();
      }
    } finally {
      updateNotReadStmt.h(_stmt);
    }
  }

  @java.lang.Override
  public java.lang.Integer countPendingOutgoing(final java.lang.String chatRoomId) {
    // Only outgoing rows with delivery_status 0 are counted, across both tables. For example, 3
    // such messages plus 2 such transfers return 5.
    final String _sql = "SELECT (SELECT COUNT(*) FROM Message WHERE chat_room_id = ? AND delivery_status = 0 AND is_incoming = 0) + (SELECT COUNT(*) FROM FileTransfer WHERE chat_room_id = ? AND delivery_status = 0 AND is_incoming = 0)";
    final t_2 _statement = t_2.e(_sql, 2);
    int _argIndex = 1;
    if (chatRoomId == null) {
      _statement.u(_argIndex);
    } else {
      _statement.k(_argIndex, chatRoomId);
    }
    _argIndex = 2;
    if (chatRoomId == null) {
      _statement.u(_argIndex);
    } else {
      _statement.k(_argIndex, chatRoomId);
    }
    db.d();
    final Cursor _cursor = b_2.b(db, _statement, false, null);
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
      _statement.t();
    }
  }

  @java.lang.Override
  public void markMessagesDelivered(final java.lang.String chatRoomId) {
    db.d();
    final k_2 _stmt = markMessagesStmt.b();
    int _argIndex = 1;
    if (chatRoomId == null) {
      _stmt.u(_argIndex);
    } else {
      _stmt.k(_argIndex, chatRoomId);
    }
    try {
      db.e();
      try {
        _stmt.o();
        db.A();
      } finally {
        db.i();
      }
    } finally {
      markMessagesStmt.h(_stmt);
    }
  }

  @java.lang.Override
  public void markFileTransfersDelivered(final java.lang.String chatRoomId) {
    db.d();
    final k_2 _stmt = markFilesStmt.b();
    int _argIndex = 1;
    if (chatRoomId == null) {
      _stmt.u(_argIndex);
    } else {
      _stmt.k(_argIndex, chatRoomId);
    }
    try {
      db.e();
      try {
        _stmt.o();
        db.A();
      } finally {
        db.i();
      }
    } finally {
      markFilesStmt.h(_stmt);
    }
  }

  @java.lang.Override
  public void deleteFailedMessages() {
    db.d();
    final k_2 _stmt = deleteMessagesStmt.b();
    try {
      db.e();
      try {
        _stmt.o();
        db.A();
      } finally {
        db.i();
      }
    } finally {
      deleteMessagesStmt.h(_stmt);
    }
  }

  @java.lang.Override
  public void deleteFailedFileTransfers() {
    db.d();
    final k_2 _stmt = deleteFilesStmt.b();
    try {
      db.e();
      try {
        _stmt.o();
        db.A();
      } finally {
        db.i();
      }
    } finally {
      deleteFilesStmt.h(_stmt);
    }
  }

  @java.lang.Override
  public void markDelivered(final java.lang.String chatRoomId) {
    // One e()/A()/i() bracket spans both updates and the recount. If any step throws, A() is
    // skipped and i() still runs.
    db.e();
    try {
      DaoHelper.markDeliveredForRoom(this, chatRoomId);
      db.A();
    } finally {
      db.i();
    }
  }

  @java.lang.Override
  public void refreshNotReadCount(final java.lang.String chatRoomId) {
    // The pending count is read and written inside the same bracket, so it reflects a single state
    // of the tables.
    db.e();
    try {
      DaoHelper.refreshNotReadCountForRoom(this, chatRoomId);
      db.A();
    } finally {
      db.i();
    }
  }

  @java.lang.Override
  public void deleteAllFailed() {
    // Both deletes share one bracket; a throw in either skips A().
    db.e();
    try {
      DaoHelper.deleteFailedItems(this);
      db.A();
    } finally {
      db.i();
    }
  }
}
