/*
 * A named item carrying its stored row id and an expanded flag that starts true. Renaming queues a
 * user-DAO rename on the database executor, but the constructor assigns the name directly, so
 * building or loading a group never queues one.
 */
package app.group;

import model.NamedItem;

import com.norbevo.softroslanmessenger.App;
import com.norbevo.softroslanmessenger.data.room.roomDB.AppDatabase;

public class Group extends NamedItem {
    /**
     * Row key; an insert with 0 binds NULL instead.
     */
    public long id;

    private boolean expanded;

    public Group(String name) {
        this.name = name;
        selected = false;
        expanded = true;
    }

    public boolean isExpanded(){return expanded;}
    public void setExpanded(boolean expand){expanded = expand;}

    // Stores the new name and, if it changed, passes the change on to the database.
    public void setName(String name) {
        String oldName = this.name;
        this.name = name;
        if (oldName != null && !oldName.equals(name)) {
            AppDatabase.executor.execute(() ->
                    AppDatabase.getDatabase(App.appContext)
                            .userDao()
                            .renameGroup(oldName, name));
        }
    }
}
