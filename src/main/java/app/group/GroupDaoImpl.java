/*
 * Implements the group DAO on Room with SQL written and bound by hand. Entity adapters write Group
 * rows, shared statements delete groups and move or delete users by group name, and cursor readers
 * rebuild Group objects column by column. Each write runs in its own transaction, and merge wraps
 * three of them in one outer transaction through GroupMerger. Most statements are borrowed per
 * call and returned in finally blocks; observeAll instead keeps its query until the callable is
 * finalized and reruns it when the Group table changes.
 */
package app.group;

import android.database.Cursor;

import androidx.lifecycle.LiveData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;

import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;

import androidx.sqlite.db.SupportSQLiteStatement;

public final class GroupDaoImpl implements GroupDao {
  private final RoomDatabase database;

  /**
   * Writes a whole Group row, replacing any row the insert conflicts with, such as one with the
   * same id.
   */
  private final EntityInsertionAdapter insertAdapter;

  private final EntityDeletionOrUpdateAdapter updateAdapter;

  private final SharedSQLiteStatement deleteGroupStatement;

  private final SharedSQLiteStatement deleteOfflineUsersInGroupStatement;

  private final SharedSQLiteStatement renameUsersStatement;

  public GroupDaoImpl(final RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter(database) {
      @Override
      protected String createQuery() {
        // nullif turns an id of 0 into NULL, so a new group is stored without a key of 0; a
        // nonzero id is stored as given.
        return "INSERT OR REPLACE INTO `Group` (`is_expanded`,`_id`,`name`) VALUES (?,nullif(?, 0),?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final Object entity) {
        final Group group = (Group) entity;
        // The boolean is stored as 1 or 0; readers map any nonzero value back to true.
        final int __tmp = group.isExpanded() ? 1 : 0;
        statement.bindLong(1, __tmp);
        statement.bindLong(2, group.id);
        // bindString does not accept null, so a null name must go through bindNull.
        if (group.name == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, group.name);
        }
      }
    }

    ;
    this.updateAdapter = new EntityDeletionOrUpdateAdapter(database) {
      @Override
      protected String createQuery() {
        // Matches the row by its current id in the fourth slot; if no row has that id, nothing
        // changes and no error is raised.
        return "UPDATE OR ABORT `Group` SET `is_expanded` = ?,`_id` = ?,`name` = ? WHERE `_id` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement,
          final Object entity) {
        final Group group = (Group) entity;
        final int __tmp = group.isExpanded() ? 1 : 0;
        statement.bindLong(1, __tmp);
        statement.bindLong(2, group.id);
        if (group.name == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, group.name);
        }
        // Same value as slot 2, so the key is rewritten to itself and never moves.
        statement.bindLong(4, group.id);
      }
    }

    ;
    this.deleteGroupStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Removes every row with this name, not only the first.
        final String _query = "DELETE FROM `Group` WHERE name = ?";
        return _query;
      }
    }

    ;
    this.deleteOfflineUsersInGroupStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // Only users of the group whose int_status_mode is exactly 10 are removed; the rest stay
        // for the rename step.
        final String _query = "DELETE FROM User WHERE group_name = ? AND int_status_mode == 10";
        return _query;
      }
    }

    ;
    this.renameUsersStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        // The new label binds first and the old name second, matching the placeholder order.
        final String _query = "UPDATE User SET group_name = ? WHERE group_name = ?";
        return _query;
      }
    }

    ;
  }

  /**
   * Every column is a long or a string bound directly, so no converters are listed.
   */
  public static List requiredTypeConverters() {
    return Collections.EMPTY_LIST;
  }

  @Override
  public void insert(final Group group) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertAdapter.insert(group);
      // Without this call endTransaction rolls the insert back, as happens when insert throws.
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteByName(final String name) {
    database.assertNotSuspendingTransaction();
    // The compiled statement is shared; the outer finally returns it even when execution or the
    // transaction fails.
    final SupportSQLiteStatement _stmt = deleteGroupStatement.acquire();
    if (name == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, name);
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
      deleteGroupStatement.release(_stmt);
    }
  }

  @Override
  public Group findByName(final String name) {
    final String _sql = "SELECT * from `Group`WHERE name = ? LIMIT 1";
    // Holds one argument slot; released after the cursor closes.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A NULL bound into "name = ?" never matches in SQL, so a null name always yields null.
    if (name == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, name);
    }
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final int _cursorIndexOfIsExpanded = CursorUtil.getColumnIndexOrThrow(_cursor, "is_expanded");
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final Group _result;
      // No row means a null result rather than an exception.
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        // Built through the constructor, so no rename is queued; the flag is then overwritten from
        // the column.
        _result = new Group(_tmpName);
        final boolean _tmpExpanded;
        final int _tmp;
        _tmp = _cursor.getInt(_cursorIndexOfIsExpanded);
        _tmpExpanded = _tmp != 0;
        _result.setExpanded(_tmpExpanded);
        _result.id = _cursor.getLong(_cursorIndexOfId);
      } else {
        _result = null;
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  @Override
  public void deleteOfflineUsersByGroup(final String groupName) {
    database.assertNotSuspendingTransaction();
    // Same borrow-and-release pattern as deleteByName.
    final SupportSQLiteStatement _stmt = deleteOfflineUsersInGroupStatement.acquire();
    if (groupName == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, groupName);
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
      deleteOfflineUsersInGroupStatement.release(_stmt);
    }
  }

  @Override
  public void renameUsersGroup(final String groupName, final String newGroupLabel) {
    database.assertNotSuspendingTransaction();
    // Slot 1 is the new label and slot 2 the old name; passing them swapped would move users the
    // wrong way.
    final SupportSQLiteStatement _stmt = renameUsersStatement.acquire();
    if (newGroupLabel == null) {
      _stmt.bindNull(1);
    } else {
      _stmt.bindString(1, newGroupLabel);
    }
    if (groupName == null) {
      _stmt.bindNull(2);
    } else {
      _stmt.bindString(2, groupName);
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
      renameUsersStatement.release(_stmt);
    }
  }

  @Override
  public void update(final Group group) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // handle runs the UPDATE keyed on group.id; an id of 0 or an unknown id changes no row.
      updateAdapter.handle(group);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public LiveData observeAll() {
    final String _sql = "SELECT * from `Group`";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watches only the Group table; the callable runs again after each change to it and returns a
    // fresh list.
    return database.getInvalidationTracker().createLiveData(new String[]{"Group"}, false, new Callable<List<Group>>() {
      @Override
      public List<Group> call() throws Exception {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfIsExpanded = CursorUtil.getColumnIndexOrThrow(_cursor, "is_expanded");
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "_id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          // Sized by the cursor's row count so the list does not grow while filling.
          final List<Group> _result = new ArrayList<Group>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final Group _item;
            final String _tmpName;
            if (_cursor.isNull(_cursorIndexOfName)) {
              _tmpName = null;
            } else {
              _tmpName = _cursor.getString(_cursorIndexOfName);
            }
            _item = new Group(_tmpName);
            final boolean _tmpExpanded;
            final int _tmp;
            _tmp = _cursor.getInt(_cursorIndexOfIsExpanded);
            _tmpExpanded = _tmp != 0;
            _item.setExpanded(_tmpExpanded);
            _item.id = _cursor.getLong(_cursorIndexOfId);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The query object lives as long as the callable, so it is returned only when the callable
        // is collected.
        _statement.release();
      }
    });
  }

  @Override
  public void merge(final String fromName, final String toName) {
    // Nested begin and end calls join this transaction, so the user delete, user move and group
    // delete commit together or not at all.
    database.beginTransaction();
    try {
      // The three DAO calls each repeat the same wrapping calls inside this outer one. If a step
      // throws, setTransactionSuccessful() is skipped and endTransaction() still runs.
      GroupMerger.merge(this, fromName, toName);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public List getAllNames() {
    // Only one column is selected, so index 0 is read directly; null names appear as null entries.
    final String _sql = "SELECT name from `Group`";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    database.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(database, _statement, false, null);
    try {
      final List _result = new ArrayList(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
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
}
