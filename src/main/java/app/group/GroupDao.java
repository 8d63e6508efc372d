/*
 * Group storage and lookups by name, plus the user-table moves and deletes that a merge of two
 * groups runs in order.
 */
package app.group;

import androidx.lifecycle.LiveData;

import java.util.List;

public interface GroupDao {

    void insert(Group group);

    void update(Group group);

    void deleteByName(String name);


    Group findByName(String name);


    void deleteOfflineUsersByGroup(String groupName);

    void renameUsersGroup(String groupName, String newGroupLabel);

    LiveData observeAll();

    void merge(String fromName, String toName);

    List getAllNames();
}
