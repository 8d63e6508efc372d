/*
 * Maps ChatSession objects to and from rows of the User table through Room. Writes go through an
 * insertion adapter or a pooled SharedSQLiteStatement, each run inside its own transaction. Reads
 * bind their arguments into a pooled RoomSQLiteQuery and copy every column of each row into a
 * fresh ChatSession by column name. observeById and observeAll wrap the same reading logic in
 * LiveData that Room re-queries after the User table changes. The only shared state is the
 * database handle and the statements built once in the constructor and reused by every call.
 */
package app.chat.store;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.util.StringUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

// DAO implementation backed by the User table.
public final class UserDaoImpl implements SessionStore {
  /**
   * Every statement, query and transaction in this class runs against this one handle, and the
   * invalidation tracker used by observeById and observeAll comes from it too.
   */
  private final RoomDatabase database;

  /**
   * Writes a whole ChatSession as one User row. Field names and column names differ. The pairing
   * is fixed by the bind indices below and by the name lookups in the readers. id is _id,
   * sessionId is user_id, groupName is group_name, isMe is is_me, isGroupChat is is_conversation,
   * memberIds is uid_row, status is int_status_mode, statusMessage is string_status_message,
   * ipAddress is user_ip, osName is user_pc_name, osVersion is first_name, appVersion is
   * last_name, locale is additional_information, timezone is department, model is job_title,
   * platform is os_version, idleTime is idle_time, brand is session_id, release is
   * app_version, majorAppVersion is major_app_version, respondedToLastRl is is_user_respond_to_last_rl,
   * lastMessage is last_message, unreadCount is new_not_read_msg, and name is name.
   */
  private final EntityInsertionAdapter<ChatSession> insertAdapter;

  private final EntityDeletionOrUpdateAdapter<ChatSession> deleteAdapter;

  /**
   * Each SharedSQLiteStatement holds one compiled SQL text that is reused across calls. A caller
   * must acquire it, bind it, run it and then release it, so the next call can reuse the compiled
   * form.
   */
  private final SharedSQLiteStatement resetStatusAndIpStatement;

  private final SharedSQLiteStatement resetStatusForUnrespondedStatement;

  private final SharedSQLiteStatement resetRespondFlagStatement;

  private final SharedSQLiteStatement updateGroupNameStatement;

  private final SharedSQLiteStatement deleteByUserIdStatement;

  private final SharedSQLiteStatement updateLastMessageStatement;

  /**
   * The constructor only builds the adapter and statement objects. Their createQuery methods
   * supply SQL that Room compiles when a statement is first needed, so a mistake in that SQL shows
   * up on first use, not here.
   */
  public UserDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<ChatSession>(database) {
      @Override
      protected String createQuery() {
        // The column list and the 24 placeholders must stay in the same order as the bind indices
        // below. OR REPLACE means that a row clashing on a unique constraint is deleted and
        // replaced whole, so every column is rewritten from the entity.
        return "INSERT OR REPLACE INTO `User` (`_id`,`user_id`,`group_name`,`is_me`,`is_conversation`,`uid_row`,`int_status_mode`,`string_status_message`,`user_ip`,`user_pc_name`,`first_name`,`last_name`,`additional_information`,`department`,`job_title`,`os_version`,`idle_time`,`session_id`,`app_version`,`major_app_version`,`is_user_respond_to_last_rl`,`last_message`,`new_not_read_msg`,`name`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, ChatSession entity) {
        // id is bound on every insert and is never NULL, so whatever value the entity holds, zero
        // included, is written to _id.
        statement.bindLong(1, entity.id);
        if (entity.sessionId == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.sessionId);
        }
        if (entity.groupName == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.groupName);
        }
        // Booleans are stored as 1 for true and 0 for false. The readers turn any non-zero value
        // back into true, so a stored 2 would read as true.
        final int _tmp = entity.isMe ? 1 : 0;
        statement.bindLong(4, _tmp);
        final int _tmp_1 = entity.isGroupChat ? 1 : 0;
        statement.bindLong(5, _tmp_1);
        if (entity.memberIds == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.memberIds);
        }
        // status has no null branch because the field is a primitive. The same holds for
        // majorAppVersion at 20 and unreadCount at 23.
        statement.bindLong(7, entity.status);
        if (entity.statusMessage == null) {
          statement.bindNull(8);
        } else {
          statement.bindString(8, entity.statusMessage);
        }
        if (entity.ipAddress == null) {
          statement.bindNull(9);
        } else {
          statement.bindString(9, entity.ipAddress);
        }
        if (entity.osName == null) {
          statement.bindNull(10);
        } else {
          statement.bindString(10, entity.osName);
        }
        if (entity.osVersion == null) {
          statement.bindNull(11);
        } else {
          statement.bindString(11, entity.osVersion);
        }
        if (entity.appVersion == null) {
          statement.bindNull(12);
        } else {
          statement.bindString(12, entity.appVersion);
        }
        if (entity.locale == null) {
          statement.bindNull(13);
        } else {
          statement.bindString(13, entity.locale);
        }
        if (entity.timezone == null) {
          statement.bindNull(14);
        } else {
          statement.bindString(14, entity.timezone);
        }
        if (entity.model == null) {
          statement.bindNull(15);
        } else {
          statement.bindString(15, entity.model);
        }
        if (entity.platform == null) {
          statement.bindNull(16);
        } else {
          statement.bindString(16, entity.platform);
        }
        if (entity.idleTime == null) {
          statement.bindNull(17);
        } else {
          statement.bindString(17, entity.idleTime);
        }
        if (entity.brand == null) {
          statement.bindNull(18);
        } else {
          statement.bindString(18, entity.brand);
        }
        if (entity.release == null) {
          statement.bindNull(19);
        } else {
          statement.bindString(19, entity.release);
        }
        statement.bindLong(20, entity.majorAppVersion);
        // This is the flag that markUnrespondedOffline reads. Saving an entity with
        // respondedToLastRl true writes 1 here, so that row keeps its status the next time
        // markUnrespondedOffline runs.
        final int _tmp_2 = entity.respondedToLastRl ? 1 : 0;
        statement.bindLong(21, _tmp_2);
        if (entity.lastMessage == null) {
          statement.bindNull(22);
        } else {
          statement.bindString(22, entity.lastMessage);
        }
        statement.bindLong(23, entity.unreadCount);
        if (entity.name == null) {
          statement.bindNull(24);
        } else {
          statement.bindString(24, entity.name);
        }
      }
    };
    this.deleteAdapter = new EntityDeletionOrUpdateAdapter<ChatSession>(database) {
      @Override
      protected String createQuery() {
        return "DELETE FROM `User` WHERE `user_id` = ?";
      }

      @Override
      protected void bind(SupportSQLiteStatement statement, ChatSession entity) {
        if (entity.sessionId == null) {
          statement.bindNull(1);
        } else {
          statement.bindString(1, entity.sessionId);
        }
      }
    };
    // Used by markAllOffline. It touches only rows with is_conversation = 0. Afterwards those rows drop
    // out of listSessions and listSessionsExcept (status 10) and out of listIpAddresses (user_ip NULL).
    this.resetStatusAndIpStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE User SET int_status_mode = '10', user_ip = NULL WHERE is_conversation = 0";
        return _query;
      }
    };
    // Used by markUnrespondedOffline. It depends on the flag that resetRespondFlagStatement clears.
    // If clearRespondFlags runs first, every flag is 0, so this then marks every non-conversation
    // row.
    this.resetStatusForUnrespondedStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE User SET int_status_mode = '10' WHERE is_user_respond_to_last_rl = 0 AND is_conversation = 0";
        return _query;
      }
    };
    // Used by clearRespondFlags. It clears the flag for every non-conversation row, so
    // markUnrespondedOffline run right after it matches all of them.
    this.resetRespondFlagStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE User SET is_user_respond_to_last_rl = 0 WHERE is_conversation = 0";
        return _query;
      }
    };
    // Used by renameGroup. The WHERE clause uses IS, not =, so a NULL old name matches rows whose
    // group_name is NULL. For example, binding "Team" and NULL renames every group-less row to
    // "Team". With = that case would match nothing.
    this.updateGroupNameStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE User SET group_name = ? WHERE User.group_name IS ?";
        return _query;
      }
    };
    // Used by deleteById. It deletes every row with the given user_id, so if two rows share one
    // user_id, both are removed.
    this.deleteByUserIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM User WHERE user_id = ?";
        return _query;
      }
    };
    // Used by setLastMessage. It sets last_message, the column read back into ChatSession.lastMessage.
    this.updateLastMessageStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE User SET last_message = ? WHERE user_id = ?";
        return _query;
      }
    };
  }

  @Override
  public void save(final ChatSession chatSession) {
    // The write runs between database.beginTransaction() and database.endTransaction().
    // database.setTransactionSuccessful() is reached only when the write returns without throwing,
    // and database.endTransaction() runs on both paths. Every write method
    // below follows this same order.
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertAdapter.insert(chatSession);
      // Room checks for table changes when the outermost transaction ends, so committing here is
      // also what lets LiveData from observeById and observeAll pick up the new row.
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteById(final String id) {
    database.assertNotSuspendingTransaction();
    // The statement is taken here and handed back through release in the outer finally, so it is
    // returned even when the inner block throws.
    final SupportSQLiteStatement _stmt = deleteByUserIdStatement.acquire();
    if (id == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, id);
    }
    try {
      database.beginTransaction();
      try {
        // The affected-row count returned here is discarded, so a caller cannot tell whether any
        // row matched.
        _stmt.executeUpdateDelete();
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
      }
    } finally {
      deleteByUserIdStatement.release(_stmt);
    }
  }

  @Override
  public void markAllOffline() {
    // Resets status to '10' and clears user_ip on non-conversation rows. Conversation rows and all
    // other columns are left as they are.
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = resetStatusAndIpStatement.acquire();
    try {
      database.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
      }
    } finally {
      resetStatusAndIpStatement.release(_stmt);
    }
  }

  @Override
  public void markUnrespondedOffline() {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = resetStatusForUnrespondedStatement.acquire();
    try {
      database.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
      }
    } finally {
      resetStatusForUnrespondedStatement.release(_stmt);
    }
  }

  @Override
  public void clearRespondFlags() {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = resetRespondFlagStatement.acquire();
    try {
      database.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
      }
    } finally {
      resetRespondFlagStatement.release(_stmt);
    }
  }

  @Override
  public void renameGroup(final String oldGroupName, final String newGroupName) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateGroupNameStatement.acquire();
    if (newGroupName == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, newGroupName);
    }
    if (oldGroupName == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, oldGroupName);
    }
    try {
      database.beginTransaction();
      try {
        // Every row whose group_name matches the old name is updated in this one statement,
        // whether it belongs to one session or many.
        _stmt.executeUpdateDelete();
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
      }
    } finally {
      updateGroupNameStatement.release(_stmt);
    }
  }

  @Override
  public void setLastMessage(final String id, final String lastMessage) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = updateLastMessageStatement.acquire();
    // lastMessage goes into last_message as parameter 1. id picks the row by user_id as parameter 2. A
    // null id matches nothing, for the same reason as in deleteById.
    if (lastMessage == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, lastMessage);
    }
    if (id == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, id);
    }
    try {
      database.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        database.setTransactionSuccessful();
      } finally {
        database.endTransaction();
      }
    } finally {
      updateLastMessageStatement.release(_stmt);
    }
  }

  @Override
  public ChatSession findById(final String id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM User WHERE user_id = ?", 1);
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      // Column positions are looked up by name once, before any row is read, so the mapping does
      // not depend on column order in the table. A missing column makes the lookup throw before
      // any object is built.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
      final int _cursorIndexOfIsMe = CursorUtil.getColumnIndexOrThrow(_cursor, "is_me");
      final int _cursorIndexOfIsGroupChat = CursorUtil.getColumnIndexOrThrow(_cursor, "is_conversation");
      final int _cursorIndexOfMemberIds = CursorUtil.getColumnIndexOrThrow(_cursor, "uid_row");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "int_status_mode");
      final int _cursorIndexOfStatusMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "string_status_message");
      final int _cursorIndexOfIpAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "user_ip");
      final int _cursorIndexOfOsName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_pc_name");
      final int _cursorIndexOfOsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
      final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
      final int _cursorIndexOfLocale = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_information");
      final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "department");
      final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "job_title");
      final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "os_version");
      final int _cursorIndexOfIdleTime = CursorUtil.getColumnIndexOrThrow(_cursor, "idle_time");
      final int _cursorIndexOfBrand = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
      final int _cursorIndexOfRelease = CursorUtil.getColumnIndexOrThrow(_cursor, "app_version");
      final int _cursorIndexOfMajorAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "major_app_version");
      final int _cursorIndexOfRespondedToLastRl = CursorUtil.getColumnIndexOrThrow(_cursor, "is_user_respond_to_last_rl");
      final int _cursorIndexOfLastMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "last_message");
      final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "new_not_read_msg");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final ChatSession _result;
      // moveToFirst returns false for an empty result, which is the only path that returns null.
      if (_cursor.moveToFirst()) {
        _result = new ChatSession();
        _result.id = _cursor.getLong(_cursorIndexOfId);
        // Checking isNull first keeps SQL NULL as a Java null field, which the insert adapter
        // writes back as NULL. The same pattern is used for every nullable String column here and
        // in the other readers.
        if (_cursor.isNull(_cursorIndexOfSessionId)) {
          _result.sessionId = null;
        } else {
          _result.sessionId = _cursor.getString(_cursorIndexOfSessionId);
        }
        if (_cursor.isNull(_cursorIndexOfGroupName)) {
          _result.groupName = null;
        } else {
          _result.groupName = _cursor.getString(_cursorIndexOfGroupName);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsMe);
        _result.isMe = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsGroupChat);
        _result.isGroupChat = _tmp_1 != 0;
        if (_cursor.isNull(_cursorIndexOfMemberIds)) {
          _result.memberIds = null;
        } else {
          _result.memberIds = _cursor.getString(_cursorIndexOfMemberIds);
        }
        // status, majorAppVersion and unreadCount are read with getInt, and respondedToLastRl is
        // read as getInt followed by a non-zero test, matching how save bound them with bindLong.
        _result.status = _cursor.getInt(_cursorIndexOfStatus);
        if (_cursor.isNull(_cursorIndexOfStatusMessage)) {
          _result.statusMessage = null;
        } else {
          _result.statusMessage = _cursor.getString(_cursorIndexOfStatusMessage);
        }
        if (_cursor.isNull(_cursorIndexOfIpAddress)) {
          _result.ipAddress = null;
        } else {
          _result.ipAddress = _cursor.getString(_cursorIndexOfIpAddress);
        }
        if (_cursor.isNull(_cursorIndexOfOsName)) {
          _result.osName = null;
        } else {
          _result.osName = _cursor.getString(_cursorIndexOfOsName);
        }
        if (_cursor.isNull(_cursorIndexOfOsVersion)) {
          _result.osVersion = null;
        } else {
          _result.osVersion = _cursor.getString(_cursorIndexOfOsVersion);
        }
        if (_cursor.isNull(_cursorIndexOfAppVersion)) {
          _result.appVersion = null;
        } else {
          _result.appVersion = _cursor.getString(_cursorIndexOfAppVersion);
        }
        if (_cursor.isNull(_cursorIndexOfLocale)) {
          _result.locale = null;
        } else {
          _result.locale = _cursor.getString(_cursorIndexOfLocale);
        }
        if (_cursor.isNull(_cursorIndexOfTimezone)) {
          _result.timezone = null;
        } else {
          _result.timezone = _cursor.getString(_cursorIndexOfTimezone);
        }
        if (_cursor.isNull(_cursorIndexOfModel)) {
          _result.model = null;
        } else {
          _result.model = _cursor.getString(_cursorIndexOfModel);
        }
        if (_cursor.isNull(_cursorIndexOfPlatform)) {
          _result.platform = null;
        } else {
          _result.platform = _cursor.getString(_cursorIndexOfPlatform);
        }
        if (_cursor.isNull(_cursorIndexOfIdleTime)) {
          _result.idleTime = null;
        } else {
          _result.idleTime = _cursor.getString(_cursorIndexOfIdleTime);
        }
        if (_cursor.isNull(_cursorIndexOfBrand)) {
          _result.brand = null;
        } else {
          _result.brand = _cursor.getString(_cursorIndexOfBrand);
        }
        if (_cursor.isNull(_cursorIndexOfRelease)) {
          _result.release = null;
        } else {
          _result.release = _cursor.getString(_cursorIndexOfRelease);
        }
        _result.majorAppVersion = _cursor.getInt(_cursorIndexOfMajorAppVersion);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfRespondedToLastRl);
        _result.respondedToLastRl = _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfLastMessage)) {
          _result.lastMessage = null;
        } else {
          _result.lastMessage = _cursor.getString(_cursorIndexOfLastMessage);
        }
        _result.unreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _result.name = null;
        } else {
          _result.name = _cursor.getString(_cursorIndexOfName);
        }
      } else {
        _result = null;
      }
      return _result;
    } finally {
      // The cursor is closed first and _statement.release() runs after it, both on every path including
      // exceptions.
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List listSessions() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM User WHERE int_status_mode <> '10' AND int_status_mode <> '4'", 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
      final int _cursorIndexOfIsMe = CursorUtil.getColumnIndexOrThrow(_cursor, "is_me");
      final int _cursorIndexOfIsGroupChat = CursorUtil.getColumnIndexOrThrow(_cursor, "is_conversation");
      final int _cursorIndexOfMemberIds = CursorUtil.getColumnIndexOrThrow(_cursor, "uid_row");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "int_status_mode");
      final int _cursorIndexOfStatusMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "string_status_message");
      final int _cursorIndexOfIpAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "user_ip");
      final int _cursorIndexOfOsName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_pc_name");
      final int _cursorIndexOfOsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
      final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
      final int _cursorIndexOfLocale = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_information");
      final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "department");
      final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "job_title");
      final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "os_version");
      final int _cursorIndexOfIdleTime = CursorUtil.getColumnIndexOrThrow(_cursor, "idle_time");
      final int _cursorIndexOfBrand = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
      final int _cursorIndexOfRelease = CursorUtil.getColumnIndexOrThrow(_cursor, "app_version");
      final int _cursorIndexOfMajorAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "major_app_version");
      final int _cursorIndexOfRespondedToLastRl = CursorUtil.getColumnIndexOrThrow(_cursor, "is_user_respond_to_last_rl");
      final int _cursorIndexOfLastMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "last_message");
      final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "new_not_read_msg");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      // The list is sized from the cursor's row count so it does not grow while filling. It is
      // empty, not null, when no row qualifies.
      final List<ChatSession> _result = new ArrayList<ChatSession>(_cursor.getCount());
      // A new ChatSession is built for each row with the same column-to-field mapping as findById,
      // so no object is shared between list entries.
      while (_cursor.moveToNext()) {
        final ChatSession _item;
        _item = new ChatSession();
        _item.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfSessionId)) {
          _item.sessionId = null;
        } else {
          _item.sessionId = _cursor.getString(_cursorIndexOfSessionId);
        }
        if (_cursor.isNull(_cursorIndexOfGroupName)) {
          _item.groupName = null;
        } else {
          _item.groupName = _cursor.getString(_cursorIndexOfGroupName);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsMe);
        _item.isMe = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsGroupChat);
        _item.isGroupChat = _tmp_1 != 0;
        if (_cursor.isNull(_cursorIndexOfMemberIds)) {
          _item.memberIds = null;
        } else {
          _item.memberIds = _cursor.getString(_cursorIndexOfMemberIds);
        }
        _item.status = _cursor.getInt(_cursorIndexOfStatus);
        if (_cursor.isNull(_cursorIndexOfStatusMessage)) {
          _item.statusMessage = null;
        } else {
          _item.statusMessage = _cursor.getString(_cursorIndexOfStatusMessage);
        }
        if (_cursor.isNull(_cursorIndexOfIpAddress)) {
          _item.ipAddress = null;
        } else {
          _item.ipAddress = _cursor.getString(_cursorIndexOfIpAddress);
        }
        if (_cursor.isNull(_cursorIndexOfOsName)) {
          _item.osName = null;
        } else {
          _item.osName = _cursor.getString(_cursorIndexOfOsName);
        }
        if (_cursor.isNull(_cursorIndexOfOsVersion)) {
          _item.osVersion = null;
        } else {
          _item.osVersion = _cursor.getString(_cursorIndexOfOsVersion);
        }
        if (_cursor.isNull(_cursorIndexOfAppVersion)) {
          _item.appVersion = null;
        } else {
          _item.appVersion = _cursor.getString(_cursorIndexOfAppVersion);
        }
        if (_cursor.isNull(_cursorIndexOfLocale)) {
          _item.locale = null;
        } else {
          _item.locale = _cursor.getString(_cursorIndexOfLocale);
        }
        if (_cursor.isNull(_cursorIndexOfTimezone)) {
          _item.timezone = null;
        } else {
          _item.timezone = _cursor.getString(_cursorIndexOfTimezone);
        }
        if (_cursor.isNull(_cursorIndexOfModel)) {
          _item.model = null;
        } else {
          _item.model = _cursor.getString(_cursorIndexOfModel);
        }
        if (_cursor.isNull(_cursorIndexOfPlatform)) {
          _item.platform = null;
        } else {
          _item.platform = _cursor.getString(_cursorIndexOfPlatform);
        }
        if (_cursor.isNull(_cursorIndexOfIdleTime)) {
          _item.idleTime = null;
        } else {
          _item.idleTime = _cursor.getString(_cursorIndexOfIdleTime);
        }
        if (_cursor.isNull(_cursorIndexOfBrand)) {
          _item.brand = null;
        } else {
          _item.brand = _cursor.getString(_cursorIndexOfBrand);
        }
        if (_cursor.isNull(_cursorIndexOfRelease)) {
          _item.release = null;
        } else {
          _item.release = _cursor.getString(_cursorIndexOfRelease);
        }
        _item.majorAppVersion = _cursor.getInt(_cursorIndexOfMajorAppVersion);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfRespondedToLastRl);
        _item.respondedToLastRl = _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfLastMessage)) {
          _item.lastMessage = null;
        } else {
          _item.lastMessage = _cursor.getString(_cursorIndexOfLastMessage);
        }
        _item.unreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item.name = null;
        } else {
          _item.name = _cursor.getString(_cursorIndexOfName);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List listSessionsExcept(final Set ids) {
    final StringBuilder _sb = StringUtil.newStringBuilder();
    _sb.append("SELECT * FROM User WHERE int_status_mode <> '10' AND is_me = 0 AND int_status_mode <> '4' AND user_id NOT IN (");
    // A null set still gets one placeholder, bound to NULL below. `user_id NOT IN (NULL)` is never
    // true, so a null set returns an empty list, not every session.
    final int _inputSize = ids == null ? 1 : ids.size();
    // The placeholder count follows the set size. For example, three ids produce `NOT IN (?,?,?)`,
    // and the loop binds them at indices 1, 2 and 3 in the set's iteration order, which does not
    // change the result.
    StringUtil.appendPlaceholders(_sb, _inputSize);
    _sb.append(") ORDER BY name COLLATE NOCASE");
    final String _sql = _sb.toString();
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
    if (ids == null) {
      _statement.bindNull(1);
    } else {
      int _argIndex = 1;
      // The raw Set is cast to Set<String>, so each element must be a String or the loop throws a
      // ClassCastException. A null element is bound as NULL, and under SQL rules any NULL in a NOT
      // IN list makes the test unknown for every non-matching row, which then returns no rows.
      for (String _item : (Set<String>) ids) {
        if (_item == null) {
          _statement.bindNull(_argIndex);
        } else {
          _statement.bindString(_argIndex, _item);
        }
        _argIndex++;
      }
    }
    // The query is built and bound before this check, so a call from the wrong context fails only
    // after the pooled query has been acquired.
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
      final int _cursorIndexOfIsMe = CursorUtil.getColumnIndexOrThrow(_cursor, "is_me");
      final int _cursorIndexOfIsGroupChat = CursorUtil.getColumnIndexOrThrow(_cursor, "is_conversation");
      final int _cursorIndexOfMemberIds = CursorUtil.getColumnIndexOrThrow(_cursor, "uid_row");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "int_status_mode");
      final int _cursorIndexOfStatusMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "string_status_message");
      final int _cursorIndexOfIpAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "user_ip");
      final int _cursorIndexOfOsName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_pc_name");
      final int _cursorIndexOfOsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
      final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
      final int _cursorIndexOfLocale = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_information");
      final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "department");
      final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "job_title");
      final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "os_version");
      final int _cursorIndexOfIdleTime = CursorUtil.getColumnIndexOrThrow(_cursor, "idle_time");
      final int _cursorIndexOfBrand = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
      final int _cursorIndexOfRelease = CursorUtil.getColumnIndexOrThrow(_cursor, "app_version");
      final int _cursorIndexOfMajorAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "major_app_version");
      final int _cursorIndexOfRespondedToLastRl = CursorUtil.getColumnIndexOrThrow(_cursor, "is_user_respond_to_last_rl");
      final int _cursorIndexOfLastMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "last_message");
      final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "new_not_read_msg");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final List<ChatSession> _result = new ArrayList<ChatSession>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChatSession _item_1;
        _item_1 = new ChatSession();
        _item_1.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfSessionId)) {
          _item_1.sessionId = null;
        } else {
          _item_1.sessionId = _cursor.getString(_cursorIndexOfSessionId);
        }
        if (_cursor.isNull(_cursorIndexOfGroupName)) {
          _item_1.groupName = null;
        } else {
          _item_1.groupName = _cursor.getString(_cursorIndexOfGroupName);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsMe);
        _item_1.isMe = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsGroupChat);
        _item_1.isGroupChat = _tmp_1 != 0;
        if (_cursor.isNull(_cursorIndexOfMemberIds)) {
          _item_1.memberIds = null;
        } else {
          _item_1.memberIds = _cursor.getString(_cursorIndexOfMemberIds);
        }
        _item_1.status = _cursor.getInt(_cursorIndexOfStatus);
        if (_cursor.isNull(_cursorIndexOfStatusMessage)) {
          _item_1.statusMessage = null;
        } else {
          _item_1.statusMessage = _cursor.getString(_cursorIndexOfStatusMessage);
        }
        if (_cursor.isNull(_cursorIndexOfIpAddress)) {
          _item_1.ipAddress = null;
        } else {
          _item_1.ipAddress = _cursor.getString(_cursorIndexOfIpAddress);
        }
        if (_cursor.isNull(_cursorIndexOfOsName)) {
          _item_1.osName = null;
        } else {
          _item_1.osName = _cursor.getString(_cursorIndexOfOsName);
        }
        if (_cursor.isNull(_cursorIndexOfOsVersion)) {
          _item_1.osVersion = null;
        } else {
          _item_1.osVersion = _cursor.getString(_cursorIndexOfOsVersion);
        }
        if (_cursor.isNull(_cursorIndexOfAppVersion)) {
          _item_1.appVersion = null;
        } else {
          _item_1.appVersion = _cursor.getString(_cursorIndexOfAppVersion);
        }
        if (_cursor.isNull(_cursorIndexOfLocale)) {
          _item_1.locale = null;
        } else {
          _item_1.locale = _cursor.getString(_cursorIndexOfLocale);
        }
        if (_cursor.isNull(_cursorIndexOfTimezone)) {
          _item_1.timezone = null;
        } else {
          _item_1.timezone = _cursor.getString(_cursorIndexOfTimezone);
        }
        if (_cursor.isNull(_cursorIndexOfModel)) {
          _item_1.model = null;
        } else {
          _item_1.model = _cursor.getString(_cursorIndexOfModel);
        }
        if (_cursor.isNull(_cursorIndexOfPlatform)) {
          _item_1.platform = null;
        } else {
          _item_1.platform = _cursor.getString(_cursorIndexOfPlatform);
        }
        if (_cursor.isNull(_cursorIndexOfIdleTime)) {
          _item_1.idleTime = null;
        } else {
          _item_1.idleTime = _cursor.getString(_cursorIndexOfIdleTime);
        }
        if (_cursor.isNull(_cursorIndexOfBrand)) {
          _item_1.brand = null;
        } else {
          _item_1.brand = _cursor.getString(_cursorIndexOfBrand);
        }
        if (_cursor.isNull(_cursorIndexOfRelease)) {
          _item_1.release = null;
        } else {
          _item_1.release = _cursor.getString(_cursorIndexOfRelease);
        }
        _item_1.majorAppVersion = _cursor.getInt(_cursorIndexOfMajorAppVersion);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfRespondedToLastRl);
        _item_1.respondedToLastRl = _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfLastMessage)) {
          _item_1.lastMessage = null;
        } else {
          _item_1.lastMessage = _cursor.getString(_cursorIndexOfLastMessage);
        }
        _item_1.unreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item_1.name = null;
        } else {
          _item_1.name = _cursor.getString(_cursorIndexOfName);
        }
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public LiveData observeById(final String id) {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM User WHERE user_id = ?", 1);
    if (id == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, id);
    }
    // Room re-runs the Callable whenever a change to the User table is recorded, and only while
    // the LiveData is active. The false argument marks the query as not run inside a transaction.
    return database.getInvalidationTracker().createLiveData(new String[] {"User"}, false, new Callable<ChatSession>() {
      @Override
      public ChatSession call() throws Exception {
        // This query runs on Room's query executor each time the data is refreshed, not on the
        // caller's thread, so it has no assertNotSuspendingTransaction guard.
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
          final int _cursorIndexOfIsMe = CursorUtil.getColumnIndexOrThrow(_cursor, "is_me");
          final int _cursorIndexOfIsGroupChat = CursorUtil.getColumnIndexOrThrow(_cursor, "is_conversation");
          final int _cursorIndexOfMemberIds = CursorUtil.getColumnIndexOrThrow(_cursor, "uid_row");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "int_status_mode");
          final int _cursorIndexOfStatusMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "string_status_message");
          final int _cursorIndexOfIpAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "user_ip");
          final int _cursorIndexOfOsName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_pc_name");
          final int _cursorIndexOfOsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
          final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
          final int _cursorIndexOfLocale = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_information");
          final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "department");
          final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "job_title");
          final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "os_version");
          final int _cursorIndexOfIdleTime = CursorUtil.getColumnIndexOrThrow(_cursor, "idle_time");
          final int _cursorIndexOfBrand = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
          final int _cursorIndexOfRelease = CursorUtil.getColumnIndexOrThrow(_cursor, "app_version");
          final int _cursorIndexOfMajorAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "major_app_version");
          final int _cursorIndexOfRespondedToLastRl = CursorUtil.getColumnIndexOrThrow(_cursor, "is_user_respond_to_last_rl");
          final int _cursorIndexOfLastMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "last_message");
          final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "new_not_read_msg");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final ChatSession _result;
          // When no row matches, for example after deleteById removes the session, the LiveData
          // emits null, not the last known value.
          if (_cursor.moveToFirst()) {
            _result = new ChatSession();
            _result.id = _cursor.getLong(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfSessionId)) {
              _result.sessionId = null;
            } else {
              _result.sessionId = _cursor.getString(_cursorIndexOfSessionId);
            }
            if (_cursor.isNull(_cursorIndexOfGroupName)) {
              _result.groupName = null;
            } else {
              _result.groupName = _cursor.getString(_cursorIndexOfGroupName);
            }
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsMe);
            _result.isMe = _tmp != 0;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsGroupChat);
            _result.isGroupChat = _tmp_1 != 0;
            if (_cursor.isNull(_cursorIndexOfMemberIds)) {
              _result.memberIds = null;
            } else {
              _result.memberIds = _cursor.getString(_cursorIndexOfMemberIds);
            }
            _result.status = _cursor.getInt(_cursorIndexOfStatus);
            if (_cursor.isNull(_cursorIndexOfStatusMessage)) {
              _result.statusMessage = null;
            } else {
              _result.statusMessage = _cursor.getString(_cursorIndexOfStatusMessage);
            }
            if (_cursor.isNull(_cursorIndexOfIpAddress)) {
              _result.ipAddress = null;
            } else {
              _result.ipAddress = _cursor.getString(_cursorIndexOfIpAddress);
            }
            if (_cursor.isNull(_cursorIndexOfOsName)) {
              _result.osName = null;
            } else {
              _result.osName = _cursor.getString(_cursorIndexOfOsName);
            }
            if (_cursor.isNull(_cursorIndexOfOsVersion)) {
              _result.osVersion = null;
            } else {
              _result.osVersion = _cursor.getString(_cursorIndexOfOsVersion);
            }
            if (_cursor.isNull(_cursorIndexOfAppVersion)) {
              _result.appVersion = null;
            } else {
              _result.appVersion = _cursor.getString(_cursorIndexOfAppVersion);
            }
            if (_cursor.isNull(_cursorIndexOfLocale)) {
              _result.locale = null;
            } else {
              _result.locale = _cursor.getString(_cursorIndexOfLocale);
            }
            if (_cursor.isNull(_cursorIndexOfTimezone)) {
              _result.timezone = null;
            } else {
              _result.timezone = _cursor.getString(_cursorIndexOfTimezone);
            }
            if (_cursor.isNull(_cursorIndexOfModel)) {
              _result.model = null;
            } else {
              _result.model = _cursor.getString(_cursorIndexOfModel);
            }
            if (_cursor.isNull(_cursorIndexOfPlatform)) {
              _result.platform = null;
            } else {
              _result.platform = _cursor.getString(_cursorIndexOfPlatform);
            }
            if (_cursor.isNull(_cursorIndexOfIdleTime)) {
              _result.idleTime = null;
            } else {
              _result.idleTime = _cursor.getString(_cursorIndexOfIdleTime);
            }
            if (_cursor.isNull(_cursorIndexOfBrand)) {
              _result.brand = null;
            } else {
              _result.brand = _cursor.getString(_cursorIndexOfBrand);
            }
            if (_cursor.isNull(_cursorIndexOfRelease)) {
              _result.release = null;
            } else {
              _result.release = _cursor.getString(_cursorIndexOfRelease);
            }
            _result.majorAppVersion = _cursor.getInt(_cursorIndexOfMajorAppVersion);
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfRespondedToLastRl);
            _result.respondedToLastRl = _tmp_2 != 0;
            if (_cursor.isNull(_cursorIndexOfLastMessage)) {
              _result.lastMessage = null;
            } else {
              _result.lastMessage = _cursor.getString(_cursorIndexOfLastMessage);
            }
            _result.unreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
            if (_cursor.isNull(_cursorIndexOfName)) {
              _result.name = null;
            } else {
              _result.name = _cursor.getString(_cursorIndexOfName);
            }
          } else {
            _result = null;
          }
          return _result;
        } finally {
          // Only the cursor is closed after each run. The bound statement is kept because the next
          // refresh reuses it with the same argument.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public LiveData observeAll() {
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT * FROM User ORDER BY CASE WHEN int_status_mode = 10 THEN 1 ELSE 0 END, name COLLATE NOCASE", 0);
    return database.getInvalidationTracker().createLiveData(new String[] {"User"}, false, new Callable<List<ChatSession>>() {
      @Override
      public List<ChatSession> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
          final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
          final int _cursorIndexOfIsMe = CursorUtil.getColumnIndexOrThrow(_cursor, "is_me");
          final int _cursorIndexOfIsGroupChat = CursorUtil.getColumnIndexOrThrow(_cursor, "is_conversation");
          final int _cursorIndexOfMemberIds = CursorUtil.getColumnIndexOrThrow(_cursor, "uid_row");
          final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "int_status_mode");
          final int _cursorIndexOfStatusMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "string_status_message");
          final int _cursorIndexOfIpAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "user_ip");
          final int _cursorIndexOfOsName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_pc_name");
          final int _cursorIndexOfOsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
          final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
          final int _cursorIndexOfLocale = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_information");
          final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "department");
          final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "job_title");
          final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "os_version");
          final int _cursorIndexOfIdleTime = CursorUtil.getColumnIndexOrThrow(_cursor, "idle_time");
          final int _cursorIndexOfBrand = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
          final int _cursorIndexOfRelease = CursorUtil.getColumnIndexOrThrow(_cursor, "app_version");
          final int _cursorIndexOfMajorAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "major_app_version");
          final int _cursorIndexOfRespondedToLastRl = CursorUtil.getColumnIndexOrThrow(_cursor, "is_user_respond_to_last_rl");
          final int _cursorIndexOfLastMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "last_message");
          final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "new_not_read_msg");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          // Each refresh builds a new list and new ChatSession objects, so observers never receive
          // a list that a later refresh changes.
          final List<ChatSession> _result = new ArrayList<ChatSession>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ChatSession _item;
            _item = new ChatSession();
            _item.id = _cursor.getLong(_cursorIndexOfId);
            if (_cursor.isNull(_cursorIndexOfSessionId)) {
              _item.sessionId = null;
            } else {
              _item.sessionId = _cursor.getString(_cursorIndexOfSessionId);
            }
            if (_cursor.isNull(_cursorIndexOfGroupName)) {
              _item.groupName = null;
            } else {
              _item.groupName = _cursor.getString(_cursorIndexOfGroupName);
            }
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsMe);
            _item.isMe = _tmp != 0;
            final int _tmp_1;
            _tmp_1 = _cursor.getInt(_cursorIndexOfIsGroupChat);
            _item.isGroupChat = _tmp_1 != 0;
            if (_cursor.isNull(_cursorIndexOfMemberIds)) {
              _item.memberIds = null;
            } else {
              _item.memberIds = _cursor.getString(_cursorIndexOfMemberIds);
            }
            _item.status = _cursor.getInt(_cursorIndexOfStatus);
            if (_cursor.isNull(_cursorIndexOfStatusMessage)) {
              _item.statusMessage = null;
            } else {
              _item.statusMessage = _cursor.getString(_cursorIndexOfStatusMessage);
            }
            if (_cursor.isNull(_cursorIndexOfIpAddress)) {
              _item.ipAddress = null;
            } else {
              _item.ipAddress = _cursor.getString(_cursorIndexOfIpAddress);
            }
            if (_cursor.isNull(_cursorIndexOfOsName)) {
              _item.osName = null;
            } else {
              _item.osName = _cursor.getString(_cursorIndexOfOsName);
            }
            if (_cursor.isNull(_cursorIndexOfOsVersion)) {
              _item.osVersion = null;
            } else {
              _item.osVersion = _cursor.getString(_cursorIndexOfOsVersion);
            }
            if (_cursor.isNull(_cursorIndexOfAppVersion)) {
              _item.appVersion = null;
            } else {
              _item.appVersion = _cursor.getString(_cursorIndexOfAppVersion);
            }
            if (_cursor.isNull(_cursorIndexOfLocale)) {
              _item.locale = null;
            } else {
              _item.locale = _cursor.getString(_cursorIndexOfLocale);
            }
            if (_cursor.isNull(_cursorIndexOfTimezone)) {
              _item.timezone = null;
            } else {
              _item.timezone = _cursor.getString(_cursorIndexOfTimezone);
            }
            if (_cursor.isNull(_cursorIndexOfModel)) {
              _item.model = null;
            } else {
              _item.model = _cursor.getString(_cursorIndexOfModel);
            }
            if (_cursor.isNull(_cursorIndexOfPlatform)) {
              _item.platform = null;
            } else {
              _item.platform = _cursor.getString(_cursorIndexOfPlatform);
            }
            if (_cursor.isNull(_cursorIndexOfIdleTime)) {
              _item.idleTime = null;
            } else {
              _item.idleTime = _cursor.getString(_cursorIndexOfIdleTime);
            }
            if (_cursor.isNull(_cursorIndexOfBrand)) {
              _item.brand = null;
            } else {
              _item.brand = _cursor.getString(_cursorIndexOfBrand);
            }
            if (_cursor.isNull(_cursorIndexOfRelease)) {
              _item.release = null;
            } else {
              _item.release = _cursor.getString(_cursorIndexOfRelease);
            }
            _item.majorAppVersion = _cursor.getInt(_cursorIndexOfMajorAppVersion);
            final int _tmp_2;
            _tmp_2 = _cursor.getInt(_cursorIndexOfRespondedToLastRl);
            _item.respondedToLastRl = _tmp_2 != 0;
            if (_cursor.isNull(_cursorIndexOfLastMessage)) {
              _item.lastMessage = null;
            } else {
              _item.lastMessage = _cursor.getString(_cursorIndexOfLastMessage);
            }
            _item.unreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
            if (_cursor.isNull(_cursorIndexOfName)) {
              _item.name = null;
            } else {
              _item.name = _cursor.getString(_cursorIndexOfName);
            }
            _result.add(_item);
          }
          return _result;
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

  @Override
  public List findAllIn(final Set ids) {
    final StringBuilder _sb = StringUtil.newStringBuilder();
    _sb.append("SELECT * FROM User WHERE user_id IN (");
    final int _inputSize = ids == null ? 1 : ids.size();
    // For example, the set {"a","b"} yields `user_id IN (?,?)` with "a" and "b" bound at 1 and 2.
    // An empty set gives zero placeholders and an empty IN list.
    StringUtil.appendPlaceholders(_sb, _inputSize);
    _sb.append(")");
    final String _sql = _sb.toString();
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _inputSize);
    if (ids == null) {
      _statement.bindNull(1);
    } else {
      int _argIndex = 1;
      // As in listSessionsExcept, every element must be a String for this cast to hold.
      for (String _item : (Set<String>) ids) {
        if (_item == null) {
          _statement.bindNull(_argIndex);
        } else {
          _statement.bindString(_argIndex, _item);
        }
        _argIndex++;
      }
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfSessionId = CursorUtil.getColumnIndexOrThrow(_cursor, "user_id");
      final int _cursorIndexOfGroupName = CursorUtil.getColumnIndexOrThrow(_cursor, "group_name");
      final int _cursorIndexOfIsMe = CursorUtil.getColumnIndexOrThrow(_cursor, "is_me");
      final int _cursorIndexOfIsGroupChat = CursorUtil.getColumnIndexOrThrow(_cursor, "is_conversation");
      final int _cursorIndexOfMemberIds = CursorUtil.getColumnIndexOrThrow(_cursor, "uid_row");
      final int _cursorIndexOfStatus = CursorUtil.getColumnIndexOrThrow(_cursor, "int_status_mode");
      final int _cursorIndexOfStatusMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "string_status_message");
      final int _cursorIndexOfIpAddress = CursorUtil.getColumnIndexOrThrow(_cursor, "user_ip");
      final int _cursorIndexOfOsName = CursorUtil.getColumnIndexOrThrow(_cursor, "user_pc_name");
      final int _cursorIndexOfOsVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "first_name");
      final int _cursorIndexOfAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "last_name");
      final int _cursorIndexOfLocale = CursorUtil.getColumnIndexOrThrow(_cursor, "additional_information");
      final int _cursorIndexOfTimezone = CursorUtil.getColumnIndexOrThrow(_cursor, "department");
      final int _cursorIndexOfModel = CursorUtil.getColumnIndexOrThrow(_cursor, "job_title");
      final int _cursorIndexOfPlatform = CursorUtil.getColumnIndexOrThrow(_cursor, "os_version");
      final int _cursorIndexOfIdleTime = CursorUtil.getColumnIndexOrThrow(_cursor, "idle_time");
      final int _cursorIndexOfBrand = CursorUtil.getColumnIndexOrThrow(_cursor, "session_id");
      final int _cursorIndexOfRelease = CursorUtil.getColumnIndexOrThrow(_cursor, "app_version");
      final int _cursorIndexOfMajorAppVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "major_app_version");
      final int _cursorIndexOfRespondedToLastRl = CursorUtil.getColumnIndexOrThrow(_cursor, "is_user_respond_to_last_rl");
      final int _cursorIndexOfLastMessage = CursorUtil.getColumnIndexOrThrow(_cursor, "last_message");
      final int _cursorIndexOfUnreadCount = CursorUtil.getColumnIndexOrThrow(_cursor, "new_not_read_msg");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final List<ChatSession> _result = new ArrayList<ChatSession>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final ChatSession _item_1;
        _item_1 = new ChatSession();
        _item_1.id = _cursor.getLong(_cursorIndexOfId);
        if (_cursor.isNull(_cursorIndexOfSessionId)) {
          _item_1.sessionId = null;
        } else {
          _item_1.sessionId = _cursor.getString(_cursorIndexOfSessionId);
        }
        if (_cursor.isNull(_cursorIndexOfGroupName)) {
          _item_1.groupName = null;
        } else {
          _item_1.groupName = _cursor.getString(_cursorIndexOfGroupName);
        }
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsMe);
        _item_1.isMe = _tmp != 0;
        final int _tmp_1;
        _tmp_1 = _cursor.getInt(_cursorIndexOfIsGroupChat);
        _item_1.isGroupChat = _tmp_1 != 0;
        if (_cursor.isNull(_cursorIndexOfMemberIds)) {
          _item_1.memberIds = null;
        } else {
          _item_1.memberIds = _cursor.getString(_cursorIndexOfMemberIds);
        }
        _item_1.status = _cursor.getInt(_cursorIndexOfStatus);
        if (_cursor.isNull(_cursorIndexOfStatusMessage)) {
          _item_1.statusMessage = null;
        } else {
          _item_1.statusMessage = _cursor.getString(_cursorIndexOfStatusMessage);
        }
        if (_cursor.isNull(_cursorIndexOfIpAddress)) {
          _item_1.ipAddress = null;
        } else {
          _item_1.ipAddress = _cursor.getString(_cursorIndexOfIpAddress);
        }
        if (_cursor.isNull(_cursorIndexOfOsName)) {
          _item_1.osName = null;
        } else {
          _item_1.osName = _cursor.getString(_cursorIndexOfOsName);
        }
        if (_cursor.isNull(_cursorIndexOfOsVersion)) {
          _item_1.osVersion = null;
        } else {
          _item_1.osVersion = _cursor.getString(_cursorIndexOfOsVersion);
        }
        if (_cursor.isNull(_cursorIndexOfAppVersion)) {
          _item_1.appVersion = null;
        } else {
          _item_1.appVersion = _cursor.getString(_cursorIndexOfAppVersion);
        }
        if (_cursor.isNull(_cursorIndexOfLocale)) {
          _item_1.locale = null;
        } else {
          _item_1.locale = _cursor.getString(_cursorIndexOfLocale);
        }
        if (_cursor.isNull(_cursorIndexOfTimezone)) {
          _item_1.timezone = null;
        } else {
          _item_1.timezone = _cursor.getString(_cursorIndexOfTimezone);
        }
        if (_cursor.isNull(_cursorIndexOfModel)) {
          _item_1.model = null;
        } else {
          _item_1.model = _cursor.getString(_cursorIndexOfModel);
        }
        if (_cursor.isNull(_cursorIndexOfPlatform)) {
          _item_1.platform = null;
        } else {
          _item_1.platform = _cursor.getString(_cursorIndexOfPlatform);
        }
        if (_cursor.isNull(_cursorIndexOfIdleTime)) {
          _item_1.idleTime = null;
        } else {
          _item_1.idleTime = _cursor.getString(_cursorIndexOfIdleTime);
        }
        if (_cursor.isNull(_cursorIndexOfBrand)) {
          _item_1.brand = null;
        } else {
          _item_1.brand = _cursor.getString(_cursorIndexOfBrand);
        }
        if (_cursor.isNull(_cursorIndexOfRelease)) {
          _item_1.release = null;
        } else {
          _item_1.release = _cursor.getString(_cursorIndexOfRelease);
        }
        _item_1.majorAppVersion = _cursor.getInt(_cursorIndexOfMajorAppVersion);
        final int _tmp_2;
        _tmp_2 = _cursor.getInt(_cursorIndexOfRespondedToLastRl);
        _item_1.respondedToLastRl = _tmp_2 != 0;
        if (_cursor.isNull(_cursorIndexOfLastMessage)) {
          _item_1.lastMessage = null;
        } else {
          _item_1.lastMessage = _cursor.getString(_cursorIndexOfLastMessage);
        }
        _item_1.unreadCount = _cursor.getInt(_cursorIndexOfUnreadCount);
        if (_cursor.isNull(_cursorIndexOfName)) {
          _item_1.name = null;
        } else {
          _item_1.name = _cursor.getString(_cursorIndexOfName);
        }
        _result.add(_item_1);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public List listIpAddresses() {
    // Returns only non-empty IPs, one entry per row. The same address held by two rows appears
    // twice, and rows cleared by markAllOffline are absent.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("SELECT user_ip FROM User WHERE user_ip IS NOT NULL AND user_ip <> ''", 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final List<String> _result = new ArrayList<String>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final String _item;
        // Index 0 is used directly because the query selects only the user_ip column.
        if (_cursor.isNull(0)) {
          _item = null;
        } else {
          _item = _cursor.getString(0);
        }
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Collections.emptyList returns a shared immutable list, so calling add on the result throws
   * UnsupportedOperationException.
   */
  public static List emptyList() {
    return Collections.emptyList();
  }
}
