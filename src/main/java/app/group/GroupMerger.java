package app.group;

public abstract class GroupMerger {
    // Deletes the old group's users with status mode 10, moves its other users to the new group and deletes the old group.
    public static void merge(GroupDao dao, String fromName, String toName) {
        // This runs before the rename, so status-mode-10 users are dropped, not moved.
        dao.deleteOfflineUsersByGroup(fromName);
        dao.renameUsersGroup(fromName, toName);
        dao.deleteByName(fromName);
    }
}
