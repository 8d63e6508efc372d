/*
 * Tests of the group repository together with the contacts that use each group. Renaming a group
 * keeps its id and writes the new name into its contacts' sessions. Merging a deleted group into
 * General moves its contacts with status 0 and deletes those with status 10, then removes the
 * group.
 */
package app.group;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import app.chat.store.ChatSession;
import app.chat.store.SessionRepository;

import core.AppContainer;
import core.DataIdle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GroupRepositoryTest {

    private static void saveContact(String id, String group, int status) {
        ChatSession s = new ChatSession(id);
        s.name = id;
        s.groupName = group;
        s.status = status;
        AppContainer.getInstance().sessionRepository.saveSession(s);
    }

    @Test
    public void renamedGroupTakesItsContactsAlong() {
        AppContainer c = AppContainer.getInstance();
        List<List<Group>> lists = new ArrayList<>();
        c.groups().observeForever(lists::add);
        // An async insert, so DataIdle.settle() must run before the list is read.
        c.groupRepository.insertAsync(new Group("Work"));
        saveContact("V1", "Work", 0);
        saveContact("V2", "Home", 0);
        DataIdle.settle();

        // As GroupNameDialog renames a group shown in the list.
        Group shown = lists.get(lists.size() - 1).get(1);
        shown.setName("Office");
        // The update finds the row by id, so the group keeps its id under the new name.
        c.groupRepository.updateAsync(shown);
        DataIdle.settle();

        List<Group> groups = lists.get(lists.size() - 1);
        assertEquals(2, groups.size());
        assertEquals("Office", groups.get(1).name);
        assertEquals(shown.id, groups.get(1).id);
        assertEquals("Office", c.sessionRepository.findSession("V1").groupName);
        // A contact in another group keeps its group.
        assertEquals("Home", c.sessionRepository.findSession("V2").groupName);
    }

    @Test
    public void deletedGroupMovesOnlineContactsToDefaultAndDropsOfflineOnes() {
        AppContainer c = AppContainer.getInstance();
        // insertOnCaller stores the group on the calling thread, so the merge sees it without
        // settling first.
        c.groupRepository.insertOnCaller(new Group("Work"));
        saveContact("V1", "Work", 0);
        saveContact("V2", "Work", 10);
        saveContact("V3", "Home", 10);

        // As ChatActionDialog deletes a group: its contacts go to the default group.
        c.groupRepository.mergeAsync("Work", "General");
        DataIdle.settle();

        SessionRepository sessions = c.sessionRepository;
        assertEquals("General", sessions.findSession("V1").groupName);
        // V2 had status 10 in the merged group and is deleted.
        assertNull(sessions.findSession("V2"));
        // V3 also has status 10 but sits in another group, so it is kept.
        assertNotNull(sessions.findSession("V3"));
        assertNull(c.groupRepository.findByName("Work"));
        List<String> names = new ArrayList<>();
        c.groupRepository.consumeNamesAsync(result -> names.addAll((List<String>) result));
        DataIdle.settle();
        // After the merge only the default group's name is left.
        assertEquals(List.of("General"), names);
    }
}
