/*
 * Robolectric tests of SessionRepository through AppContainer. A saved session comes back with
 * every column through the users LiveData and through observeSession; offline contacts sort last
 * and are left out of listAll; a presence round turns unanswered non-group peers offline; and the
 * own id is always stored with isMe set. Asynchronous writes are awaited with DataIdle.settle
 * before each check, and observers use observeForever, so no lifecycle owner is needed.
 */
package app.chat.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import androidx.lifecycle.LiveData;

import account.AccountInfo;

import core.AppContainer;
import core.DataIdle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SessionRepositoryTest {

    /**
     * Builds an unsaved session with only its id, name and status set; every other field keeps
     * ChatSession's default.
     */
    private static ChatSession contact(String id, String name, int status) {
        ChatSession s = new ChatSession(id);
        s.name = name;
        s.status = status;
        return s;
    }

    @Test
    public void savedContactIsObservedWithEveryColumnBack() {
        AppContainer c = AppContainer.getInstance();
        List<List<ChatSession>> lists = new ArrayList<>();
        // Every emitted list is kept, and the checks read the last one, which is the state after
        // all writes have settled.
        c.users().observeForever(lists::add);

        ChatSession ann = contact("V100000001", "Ann", 2);
        ann.statusMessage = "at lunch";
        ann.lastMessage = "see you";
        ann.ipAddress = "127.0.0.2";
        ann.osName = "ANN-PC";
        ann.release = "10.0";
        ann.majorAppVersion = 4;
        ann.respondedToLastRl = true;
        c.sessionRepository.saveSessionAsync(ann);
        DataIdle.settle();

        List<ChatSession> shown = lists.get(lists.size() - 1);
        assertEquals(1, shown.size());
        ChatSession back = shown.get(0);
        assertEquals("V100000001", back.sessionId);
        assertEquals("Ann", back.name);
        // No group was set, so the stored session carries the default group "General".
        assertEquals("General", back.groupName);
        assertEquals("at lunch", back.statusMessage);
        assertEquals("see you", back.lastMessage);
        assertEquals("127.0.0.2", back.ipAddress);
        assertEquals("ANN-PC", back.osName);
        assertEquals("10.0", back.release);
        assertEquals(4, back.majorAppVersion);
        assertEquals(2, back.status);
        assertTrue(back.respondedToLastRl);

        // The chat header follows the same row while it changes (ChatSession.setLastMessage).
        LiveData<ChatSession> header = c.sessionRepository.observeSession("V100000001");
        List<ChatSession> headers = new ArrayList<>();
        header.observeForever(headers::add);
        // Changes the stored row by id alone; the header observer sees the change because it
        // watches that row.
        ChatSession.setLastMessage("V100000001", "[2 files 3 KB]");
        DataIdle.settle();
        assertEquals("[2 files 3 KB]", headers.get(headers.size() - 1).lastMessage);

        c.sessionRepository.deleteSessionAsync("V100000001");
        DataIdle.settle();
        // After the delete, the single-session LiveData emits null and the list becomes empty.
        assertNull(headers.get(headers.size() - 1));
        assertTrue(lists.get(lists.size() - 1).isEmpty());
    }

    @Test
    public void offlinePeersSortLastAndAreNoSendTargets() {
        SessionRepository repo = AppContainer.getInstance().sessionRepository;
        List<List<ChatSession>> lists = new ArrayList<>();
        AppContainer.getInstance().users().observeForever(lists::add);
        repo.saveSession(contact("V1", "bob", 10));
        repo.saveSession(contact("V2", "Cy", 1));
        repo.saveSession(contact("V3", "ann", 0));
        repo.saveSession(contact("V4", "Group", 4));
        DataIdle.settle();

        List<String> order = new ArrayList<>();
        for (ChatSession s : lists.get(lists.size() - 1))
            order.add(s.name);
        // The expected order follows the status values 0, 1 and 4, with the offline bob (status
        // 10) last.
        assertEquals(List.of("ann", "Cy", "Group", "bob"), order);

        List<String> targets = new ArrayList<>();
        for (ChatSession s : repo.listAll())
            targets.add(s.sessionId);
        targets.sort(null);
        // Only V2 (status 1) and V3 (status 0) are send targets, leaving out the offline V1 and
        // the status-4 V4. The ids are sorted so the check does not depend on the order listAll
        // returns.
        assertEquals(List.of("V2", "V3"), targets);
    }

    @Test
    public void peersThatDidNotAnswerTheRoundGoOffline() {
        SessionRepository repo = AppContainer.getInstance().sessionRepository;
        ChatSession answers = contact("V5", "Dee", 0);
        ChatSession silent = contact("V6", "Eve", 0);
        ChatSession group = contact("V7", "Team", 4);
        group.isGroupChat = true;
        repo.saveSession(answers);
        repo.saveSession(silent);
        repo.saveSession(group);

        // A round starts: every answer flag is cleared; then one peer answers.
        repo.clearRespondFlagsAsync();
        DataIdle.settle();
        // The in-memory object is flagged and saved again, as handling a received presence packet
        // would do.
        answers.respondedToLastRl = true;
        repo.saveSession(answers);
        repo.markUnrespondedOfflineAsync();
        DataIdle.settle();

        // Only the unflagged peer V6 goes to 10; the group chat keeps status 4 even though it
        // never answered.
        assertEquals(0, repo.findSession("V5").status);
        assertEquals(10, repo.findSession("V6").status);
        assertEquals(4, repo.findSession("V7").status);
    }

    @Test
    public void ownSessionIsAlwaysSavedAsMe() {
        SessionRepository repo = AppContainer.getInstance().sessionRepository;
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("user_id", "V123456789").commit();
        String own = AccountInfo.getInstance().userId;
        ChatSession self = contact(own, "me", 0);
        // isMe is cleared here, so the assertion shows that the repository sets it from the id
        // when saving.
        self.isMe = false;
        repo.saveSessionAsync(self);
        DataIdle.settle();
        assertTrue(repo.findSession(own).isMe);
    }
}
