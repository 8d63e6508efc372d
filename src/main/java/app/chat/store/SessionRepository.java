/*
 * Wraps one SessionStore and forwards each call to it, either on the caller's thread or as a task
 * on AppDatabase.executor. Async loads hand their result to a ResultCallback from inside that
 * executor task, so the callback runs on the executor thread and not on the caller's. Two save
 * paths exist: saveSession writes the object as given, while saveSessionNowChecked and
 * saveSessionAsync first drop null and set isMe when the id is the local account's.
 */
package app.chat.store;

import callback.ResultCallback;

import androidx.lifecycle.LiveData;

import com.norbevo.softroslanmessenger.data.room.roomDB.AppDatabase;

import account.AccountInfo;

import java.util.List;
import java.util.Set;

public class SessionRepository {

    /**
     * Set once in the constructor; every method in this class reads or writes through this one
     * store.
     */
    private final SessionStore store;

    public SessionRepository(SessionStore store) {
        this.store = store;
    }

    /** Persists a session synchronously. */
    public void saveSession(ChatSession session) {
        // Unlike saveSessionNowChecked, this neither skips a null session nor sets isMe for the
        // local account's own session; MemberSync.saveMember writes through here.
        store.save(session);
    }

    public void loadSessionAsync(String sessionId, ResultCallback<ChatSession> callback) {
        // Returns at once; the store lookup and callback.accept both run later on the executor
        // thread.
        AppDatabase.executor.execute(() -> loadSessionNow(sessionId, callback));
    }

    public ChatSession findSession(String sessionId) {
        return store.findById(sessionId);
    }

    public LiveData<ChatSession> observeSession(String sessionId) {
        return store.observeById(sessionId);
    }

    public List<ChatSession> listAll() {
        return store.listSessions();
    }

    public List<String> listIpAddresses() {
        return store.listIpAddresses();
    }

    /** Loads several sessions by id in the background. */
    public void loadSessionsAsync(Set<String> sessionIds, ResultCallback<List<ChatSession>> callback) {
        // The whole id set goes to the store in one findAllIn call, and the callback gets its list
        // on the executor thread.
        AppDatabase.executor.execute(() -> loadSessionsNow(sessionIds, callback));
    }

    public List<ChatSession> listSessionsExcept(Set<String> sessionIds) {
        return store.listSessionsExcept(sessionIds);
    }

    public void clearRespondFlagsAsync() {
        // Returns before the store runs the change, and nothing reports when it has finished.
        AppDatabase.executor.execute(store::clearRespondFlags);
    }

    public void markUnrespondedOfflineAsync() {
        AppDatabase.executor.execute(store::markUnrespondedOffline);
    }

    public void deleteSessionAsync(String sessionId) {
        AppDatabase.executor.execute(() -> deleteSessionNow(sessionId));
    }

    public void setLastMessage(String sessionId, String lastMessage) {
        store.setLastMessage(sessionId, lastMessage);
    }

    public void saveSessionAsync(ChatSession session) {
        AppDatabase.executor.execute(() -> {
            // Goes through saveSessionNowChecked, so the null skip and the isMe rule also hold for
            // background saves.
            saveSessionChecked(session);
        });
    }

    private void saveSessionChecked(ChatSession session) {
        saveSessionNowChecked(session);
    }

    private void loadSessionNow(String sessionId, ResultCallback<ChatSession> callback) {
        callback.accept(store.findById(sessionId));
    }

  private void loadSessionsNow(
   Set<String> sessionIds,
  ResultCallback<List<ChatSession>> callback
 ) {
  callback.accept(store.findAllIn(sessionIds));
 }

    /**
     * A null session is ignored. The local account's own session is always saved with isMe set, so
     * clearing it through this path does not persist.
     */
    public void saveSessionNowChecked(ChatSession session) {
        if (session == null) return;

        final String accId = AccountInfo.getInstance().userId;

        // The session's sessionId must be non-null, since equals is called on it. The match is
        // exact, so an id that differs only in letter case is not treated as the local account.
        if (session.sessionId.equals(accId)) {
            // The flag is set on the passed object itself, so the caller's instance keeps isMe
            // true after the call.
            session.isMe = true;
        }

        store.save(session);
    }

    private void deleteSessionNow(String sessionId) {
        store.deleteById(sessionId);
    }

    /**
     * Every stored session, offline ones (status 10) last, each part sorted by name; followed as
     * the User table changes.
     */
    public LiveData<List<ChatSession>> observeAll() {
        return store.observeAll();
    }
}
