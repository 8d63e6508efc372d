package app.group;

import androidx.lifecycle.s_2;

import java.util.List;

public interface GroupDao {

    void insert(Group group);

    void update(Group group);

    void deleteByName(String name);


    Group findByName(String name);


    void deleteUsersByGroup(String groupName);

    void renameUsersGroup(String groupName, String newGroupLabel);

    s_2 observeAll();

    void merge(String fromName, String toName);

    /**
     * Each entry is a group name. An entry is null where the stored name is null.
     */
    List getAllNames();
}
