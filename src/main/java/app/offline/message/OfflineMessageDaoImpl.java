/*
 * Implements the offline-message DAO on a Room database, using an insert adapter and a shared
 * delete statement created once in the constructor. Writes run inside a transaction that is
 * committed only when the statement succeeds. Reads bind the user id, walk the cursor and build
 * one OfflineMessage per row. Every method first asserts it is not inside a suspending
 * transaction, and null strings are stored and read back as SQL NULL.
 */
package app.offline.message;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.sqlite.db.SupportSQLiteStatement;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

public final class OfflineMessageDaoImpl implements OfflineMessageDao {
   private final RoomDatabase database;

   /**
    * Compiles the insert once and binds each entity per call; the statement replaces any existing
    * row that conflicts on a key.
    */
   private final EntityInsertionAdapter __insertionAdapterOfOfflineMessage;

   /**
    * Shared across calls; each acquire must be paired with a release so the statement can be
    * reused.
    */
   private final SharedSQLiteStatement __preparedStmtOfDeleteByMessageId;

   public OfflineMessageDaoImpl(RoomDatabase database) {
      super();
      this.database = database;
      this.__insertionAdapterOfOfflineMessage = new EntityInsertionAdapter(database) {
         @Override
         protected String createQuery() {
            // The column order here fixes bind indexes 1 to 7 used in bindEntity.
            return "INSERT OR REPLACE INTO `OfflineMessageForForwarding` (`to_user_id`,`from_user_id`,`message_id`,`time_stamp`,`user_name`,`message`,`message_type`) VALUES (?,?,?,?,?,?,?)";
         }

         @Override
         protected void bind(SupportSQLiteStatement statement, Object entity) {
            bindEntity(statement, (OfflineMessage) entity);
         }

         protected void bindEntity(SupportSQLiteStatement statement, OfflineMessage entity) {
            // Each field is bound by position, and a null value needs bindNull because bindString
            // rejects null.
            if (entity.toUserId == null) {
               statement.bindNull(1);
            } else {
               statement.bindString(1, entity.toUserId);
            }
            if (entity.fromUserId == null) {
               statement.bindNull(2);
            } else {
               statement.bindString(2, entity.fromUserId);
            }
            if (entity.messageId == null) {
               statement.bindNull(3);
            } else {
               statement.bindString(3, entity.messageId);
            }
            if (entity.timeStamp == null) {
               statement.bindNull(4);
            } else {
               statement.bindString(4, entity.timeStamp);
            }
            if (entity.userName == null) {
               statement.bindNull(5);
            } else {
               statement.bindString(5, entity.userName);
            }
            if (entity.message == null) {
               statement.bindNull(6);
            } else {
               statement.bindString(6, entity.message);
            }
            if (entity.messageType == null) {
               statement.bindNull(7);
            } else {
               statement.bindString(7, entity.messageType);
            }
         }
      };
      this.__preparedStmtOfDeleteByMessageId = new SharedSQLiteStatement(database) {
         @Override
         public String createQuery() {
            // Deletes every row with a matching message_id; if none matches, nothing changes.
            return "DELETE FROM OfflineMessageForForwarding WHERE message_id = ?";
         }
      };
   }

   // No type converters are needed
   public static List requiredConverters() {
      return Collections.EMPTY_LIST;
   }

   @Override
   public void insert(OfflineMessage offlineMessage) {
      // Room throws if this blocking call runs inside a coroutine transaction, so the check comes
      // before the transaction starts.
      this.database.assertNotSuspendingTransaction();
      this.database.beginTransaction();
      try {
         // endTransaction() sits in finally, so it runs even if the write throws.
         // setTransactionSuccessful() is reached only after the write succeeds.
         this.__insertionAdapterOfOfflineMessage.insert(offlineMessage);
         this.database.setTransactionSuccessful();
      } finally {
         this.database.endTransaction();
      }
   }

   @Override
   public void deleteByMessageId(String messageId) {
      this.database.assertNotSuspendingTransaction();
      // The shared statement is acquired before binding and released in the outer finally, even if
      // the delete throws.
      SupportSQLiteStatement _stmt = this.__preparedStmtOfDeleteByMessageId.acquire();
      // A null id binds NULL, and message_id = NULL matches no row in SQL, so nothing is deleted.
      if (messageId == null) {
         _stmt.bindNull(1);
      } else {
         _stmt.bindString(1, messageId);
      }
      try {
         // The delete commits only if executeUpdateDelete returns without throwing; the number of
         // rows removed is not passed back to the caller.
         this.database.beginTransaction();
         try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
         } finally {
            this.database.endTransaction();
         }
      } finally {
         this.__preparedStmtOfDeleteByMessageId.release(_stmt);
      }
   }

   @Override
   public List getMessagesForUser(String userId) {
      // One bind argument is reserved for the to_user_id placeholder; the pooled query object is
      // handed back by release.
      final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM OfflineMessageForForwarding WHERE to_user_id =?", 1);
      int _argIndex = 1;
      // As with delete, a null user id matches no rows and yields an empty list.
      if (userId == null) {
         _statement.bindNull(_argIndex);
      } else {
         _statement.bindString(_argIndex, userId);
      }
      this.database.assertNotSuspendingTransaction();
      final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
      try {
         // Column indexes are looked up once by name; a missing column throws instead of reading
         // the wrong field.
         final int _cursorIndexOfToUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "to_user_id");
         final int _cursorIndexOfFromUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "from_user_id");
         final int _cursorIndexOfMessageId = CursorUtil.getColumnIndexOrThrow(_cursor, "message_id");
         final int _cursorIndexOfTimeStamp = CursorUtil.getColumnIndexOrThrow(_cursor, "time_stamp");
         final int _cursorIndexOfUserName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_name");
         final int _cursorIndexOfMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "message");
         final int _cursorIndexOfMessageType = CursorUtil.getColumnIndexOrThrow(_cursor, "message_type");
         // The row count only presizes the list; an empty result returns an empty list, not null.
         final List<OfflineMessage> _result = new ArrayList<OfflineMessage>(_cursor.getCount());
         while (_cursor.moveToNext()) {
            final OfflineMessage _item;
            final String _tmpToUserId;
            // A NULL column becomes a null field, matching how insert binds null fields.
            if (_cursor.isNull(_cursorIndexOfToUserId)) {
               _tmpToUserId = null;
            } else {
               _tmpToUserId = _cursor.getString(_cursorIndexOfToUserId);
            }
            final String _tmpFromUserId;
            if (_cursor.isNull(_cursorIndexOfFromUserId)) {
               _tmpFromUserId = null;
            } else {
               _tmpFromUserId = _cursor.getString(_cursorIndexOfFromUserId);
            }
            final String _tmpMessageId;
            if (_cursor.isNull(_cursorIndexOfMessageId)) {
               _tmpMessageId = null;
            } else {
               _tmpMessageId = _cursor.getString(_cursorIndexOfMessageId);
            }
            final String _tmpTimeStamp;
            if (_cursor.isNull(_cursorIndexOfTimeStamp)) {
               _tmpTimeStamp = null;
            } else {
               _tmpTimeStamp = _cursor.getString(_cursorIndexOfTimeStamp);
            }
            final String _tmpUserName;
            if (_cursor.isNull(_cursorIndexOfUserName)) {
               _tmpUserName = null;
            } else {
               _tmpUserName = _cursor.getString(_cursorIndexOfUserName);
            }
            final String _tmpMessage;
            if (_cursor.isNull(_cursorIndexOfMessage)) {
               _tmpMessage = null;
            } else {
               _tmpMessage = _cursor.getString(_cursorIndexOfMessage);
            }
            final String _tmpMessageType;
            if (_cursor.isNull(_cursorIndexOfMessageType)) {
               _tmpMessageType = null;
            } else {
               _tmpMessageType = _cursor.getString(_cursorIndexOfMessageType);
            }
            // The no-argument constructor is used so that rebuilding a row does not insert it
            // again, as the forwarding constructor would.
            _item = new OfflineMessage();
            _item.toUserId = _tmpToUserId;
            _item.fromUserId = _tmpFromUserId;
            _item.messageId = _tmpMessageId;
            _item.timeStamp = _tmpTimeStamp;
            _item.userName = _tmpUserName;
            _item.message = _tmpMessage;
            _item.messageType = _tmpMessageType;
            _result.add(_item);
         }
         return _result;
      } finally {
         // The cursor is closed and release() is called on every exit, including when a row read throws.
         _cursor.close();
         _statement.release();
      }
   }
}
