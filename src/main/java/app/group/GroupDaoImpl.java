package app.group;

import android.database.Cursor;

import androidx.lifecycle.s_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import k0.h_2;
import k0.i_2;
import k0.q_2;
import k0.t_2;
import k0.y_2;

import m0.a_2;

import o0.k_2;

public final class GroupDaoImpl implements GroupDao {
  private final q_2 database;

  private final i_2 insertAdapter;

  private final h_2 updateAdapter;

  private final y_2 deleteGroupStatement;

  private final y_2 deleteUsersInGroupStatement;

  private final y_2 renameUsersStatement;

  public GroupDaoImpl(final q_2 __db) {
    this.database = __db;
    this.insertAdapter = new i_2(__db) {
      @Override
      protected String e() {
        // An id of 0 is bound as NULL, so the database picks the key. OR REPLACE overwrites any
        // row this insert would conflict with.
        return "INSERT OR REPLACE INTO `Group` (`is_expanded`,`_id`,`name`) VALUES (?,nullif(?, 0),?)";
      }

      @Override
      protected void i(final k_2 statement,
          final Object entity) {
        final Group group = (Group) entity;
        // The flag is stored as 1 or 0. Reads treat any nonzero value as expanded.
        final int __tmp = group.isExpanded() ? 1 : 0;
        statement.l(1, __tmp);
        statement.l(2, group.id);
        if (group.name == null) {
          statement.u(3);
        } else {
          statement.k(3, group.name);
        }
      }
    }

    ;
    this.updateAdapter = new h_2(__db) {
      @Override
      protected String e() {
        // The id is both set and matched at index 4, so the row's key never changes. A row with no
        // matching id is left untouched.
        return "UPDATE OR ABORT `Group` SET `is_expanded` = ?,`_id` = ?,`name` = ? WHERE `_id` = ?";
      }

      @Override
      protected void i(final k_2 statement,
          final Object entity) {
        final Group group = (Group) entity;
        final int __tmp = group.isExpanded() ? 1 : 0;
        statement.l(1, __tmp);
        statement.l(2, group.id);
        if (group.name == null) {
          statement.u(3);
        } else {
          statement.k(3, group.name);
        }
        statement.l(4, group.id);
      }
    }

    ;
    this.deleteGroupStatement = new y_2(__db) {
      @Override
      public String e() {
        final String _query = "DELETE FROM `Group` WHERE name = ?";
        return _query;
      }
    }

    ;
    this.deleteUsersInGroupStatement = new y_2(__db) {
      @Override
      public String e() {
        // Only users in the group whose status mode is exactly 10 are deleted.
        final String _query = "DELETE FROM User WHERE group_name = ? AND int_status_mode == 10";
        return _query;
      }
    }

    ;
    this.renameUsersStatement = new y_2(__db) {
      @Override
      public String e() {
        // The new name binds first and the old name second. This is the reverse of the argument
        // order in renameUsersGroup.
        final String _query = "UPDATE User SET group_name = ? WHERE group_name = ?";
        return _query;
      }
    }

    ;
  }

  /**
   * No converters are needed: every column maps to an int, a long or a string.
   */
  public static List requiredTypeConverters() {
    return Collections.EMPTY_LIST;
  }

  @Override
  public void insert(final Group group) {
    database.d();
    database.e();
    try {
      insertAdapter.j(group);
      database.A();
    } finally {
      database.i();
    }
  }

  @Override
  public void deleteByName(final String name) {
    database.d();
    final k_2 _stmt = deleteGroupStatement.b();
    // A null name binds SQL NULL. "name = NULL" matches no row, so nothing is deleted.
    if (name == null) {
      _stmt.u(1);
    } else {
      _stmt.k(1, name);
    }
    try {
      database.e();
      try {
        _stmt.o();
        database.A();
      } finally {
        database.i();
      }
    } finally {
      // The statement is handed back in finally, even when execution throws.
      deleteGroupStatement.h(_stmt);
    }
  }

  @Override
  public Group findByName(final String name) {
    // LIMIT 1 returns a single row even if names repeat. The result is null when no row matches,
    // including for a null name.
    final String _sql = "SELECT * from `Group`WHERE name = ? LIMIT 1";
    final t_2 _statement = t_2.e(_sql, 1);
    if (name == null) {
      _statement.u(1);
    } else {
      _statement.k(1, name);
    }
    database.d();
    final Cursor _cursor = m0.b_2.b(database, _statement, false, null);
    try {
      // Indices are looked up by column name because SELECT * fixes no column order.
      final int _cursorIndexOfIsExpanded = a_2.e(_cursor, "is_expanded");
      final int _cursorIndexOfId = a_2.e(_cursor, "_id");
      final int _cursorIndexOfName = a_2.e(_cursor, "name");
      final Group _result;
      if(_cursor.moveToFirst()) {
        final String _tmpName;
        if (_cursor.isNull(_cursorIndexOfName)) {
          _tmpName = null;
        } else {
          _tmpName = _cursor.getString(_cursorIndexOfName);
        }
        // The constructor sets expanded to true. The stored value then overwrites it, and selected
        // stays false.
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
      _statement.t();
    }
  }

  @Override
  public void deleteUsersByGroup(final String groupName) {
    database.d();
    final k_2 _stmt = deleteUsersInGroupStatement.b();
    if (groupName == null) {
      _stmt.u(1);
    } else {
      _stmt.k(1, groupName);
    }
    try {
      database.e();
      try {
        _stmt.o();
        database.A();
      } finally {
        database.i();
      }
    } finally {
      deleteUsersInGroupStatement.h(_stmt);
    }
  }

  @Override
  public void renameUsersGroup(final String groupName, final String newGroupLabel) {
    database.d();
    final k_2 _stmt = renameUsersStatement.b();
    // newGroupLabel goes to placeholder 1 and groupName to placeholder 2, to match the
    // SET-then-WHERE order.
    if (newGroupLabel == null) {
      _stmt.u(1);
    } else {
      _stmt.k(1, newGroupLabel);
    }
    if (groupName == null) {
      _stmt.u(2);
    } else {
      _stmt.k(2, groupName);
    }
    try {
      database.e();
      try {
        _stmt.o();
        database.A();
      } finally {
        database.i();
      }
    } finally {
      renameUsersStatement.h(_stmt);
    }
  }

  @Override
  public void update(final Group group) {
    database.d();
    database.e();
    try {
      updateAdapter.j(group);
      database.A();
    } finally {
      database.i();
    }
  }

  @Override
  public s_2 observeAll() {
    final String _sql = "SELECT * from `Group`";
    final t_2 _statement = t_2.e(_sql, 0);
    // The query is kept for repeated runs of this callable. It is released only when the callable
    // is finalized.
    return database.l().e(new String[]{"Group"}, false, new Callable<List<Group>>() {
      @Override
      public List<Group> call() throws Exception {
        final Cursor _cursor = m0.b_2.b(database, _statement, false, null);
        try {
          final int _cursorIndexOfIsExpanded = a_2.e(_cursor, "is_expanded");
          final int _cursorIndexOfId = a_2.e(_cursor, "_id");
          final int _cursorIndexOfName = a_2.e(_cursor, "name");
          // The list is presized to the row count, so adding rows never grows it.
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
        _statement.t();
      }
    });
  }

  @Override
  public void merge(final String fromName, final String toName) {
    database.e();
    try {
      // The three DAO calls each repeat the same wrapping calls inside this outer one. If a step
      // throws, A() is skipped and i() still runs.
      GroupMerger.merge(this, fromName, toName);
      database.A();
    } finally {
      database.i();
    }
  }

  @Override
  public List getAllNames() {
    final String _sql = "SELECT name from `Group`";
    final t_2 _statement = t_2.e(_sql, 0);
    database.d();
    final Cursor _cursor = m0.b_2.b(database, _statement, false, null);
    try {
      final List _result = new ArrayList(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final String _item;
        // Column 0 is the only selected column, name.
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
      _statement.t();
    }
  }
}
