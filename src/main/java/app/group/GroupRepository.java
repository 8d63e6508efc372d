/*
 * Hands the group DAO's inserts, updates, merges and the name listing to the shared database
 * executor. findByName, insertOnCaller and observeAll run on the calling thread, and observeAll
 * only builds the LiveData.
 */
package app.group;

import callback.ResultCallback;

import androidx.lifecycle.LiveData;

import com.norbevo.softroslanmessenger.data.room.roomDB.AppDatabase;

import java.util.List;

public class GroupRepository {
    private final GroupDao dao;

    public GroupRepository(GroupDao dao) {
        this.dao = dao;
    }

    private void insertSync(Group group) {
        dao.insert(group);
    }

    private void mergeSync(String fromName, String toName) {
        dao.merge(fromName, toName);
    }

    private void consumeNamesSync(ResultCallback consumer) {
        List<String> names = dao.getAllNames();
        // The callback runs on the executor thread, not on the caller's.
        consumer.accept(names);
    }

    private void updateSync(Group group) {
        dao.update(group);
    }

    public void insertAsync(Group group) {
        AppDatabase.executor.execute(() -> insertSync(group));
    }

    /**
     * Blocks the caller until the insert transaction ends.
     */
    public void insertOnCaller(Group group){dao.insert(group);}

    public void mergeAsync(String fromName, String toName) {
        AppDatabase.executor.execute(() -> mergeSync(fromName, toName));
    }

    public void consumeNamesAsync(ResultCallback consumer) {
        AppDatabase.executor.execute(() -> consumeNamesSync(consumer));
    }

    public Group findByName(String name){
        // Queries on the calling thread and returns null when no group has this name.
        return dao.findByName(name);
    }
    
    public void updateAsync(Group group){
        AppDatabase.executor.execute(() -> updateSync(group));
    }

    /** Every stored group, followed as the Group table changes. */
    @SuppressWarnings("unchecked")
    public LiveData<List<Group>> observeAll() {
        return dao.observeAll();
    }
}
