/*
 * Builds every repository once from the shared database and keeps them as public final fields.
 * init replaces the single instance each time it is called, and getInstance hands it out. The
 * contact list's two LiveData objects are made once in the constructor, so every screen that
 * observes users() or groups() observes the same query.
 */
package core;

import android.content.Context;

import androidx.lifecycle.LiveData;

import app.chat.store.ChatSession;
import app.chat.store.SessionRepository;
import app.data.ChatRepository;
import app.download.TransferRepository;
import app.filetransfer.FileRecordManager;
import app.group.Group;
import app.group.GroupRepository;
import app.offline.message.OfflineMessageRepository;

import com.norbevo.softroslanmessenger.data.room.roomDB.AppDatabase;

import java.util.List;

/**
 * Holds the app's repositories, one of each, on the app's database. App.onCreate makes it.
 */
public class AppContainer {
    /**
     * Volatile so another thread calling getInstance sees the container that init built in full.
     */
    private static volatile AppContainer instance;

    /** Contacts and group chats (table User). */
    public final SessionRepository sessionRepository;
    /** Contact groups (table Group). */
    public final GroupRepository groupRepository;
    /** The messages and transfers of a chat, read together as its history (tables Message, FileTransfer). */
    public final ChatRepository chatRepository;
    /** File transfers (table FileTransfer). */
    public final TransferRepository transfers;
    /** The files of a transfer (table SingleFile). */
    public final FileRecordManager fileRecords;
    /** Messages kept for peers that are offline (table OfflineMessageForForwarding). */
    public final OfflineMessageRepository offlineMessageRepository;

    private final LiveData<List<ChatSession>> users;
    private final LiveData<List<Group>> groups;

    private AppContainer(Context context) {
        // Every DAO below comes from this one database, so the repositories share its tables and
        // its single-thread executor.
        AppDatabase db = AppDatabase.getDatabase(context);
        sessionRepository = new SessionRepository(db.userDao());
        groupRepository = new GroupRepository(db.groupDao());
        chatRepository = new ChatRepository(db.messageDao());
        transfers = new TransferRepository(db.fileTransferDao());
        fileRecords = new FileRecordManager(db.fileRecordDao());
        offlineMessageRepository = new OfflineMessageRepository(db.offlineMessageDao());
        // Called once here and not in the getters, so repeated calls to users() return the same
        // LiveData and do not start another query.
        users = sessionRepository.observeAll();
        groups = groupRepository.observeAll();
    }

    public static void init(Context context) {
        // Each call builds fresh repositories on the same database and replaces the instance
        // returned by later getInstance calls.
        instance = new AppContainer(context);
    }

    /** The container App.onCreate made; null before that. */
    public static AppContainer getInstance() {
        return instance;
    }

    /** Every contact and group chat, for the contact list; one LiveData for the app's lifetime. */
    public LiveData<List<ChatSession>> users() {
        return users;
    }

    /** Every contact group, for the contact list; one LiveData for the app's lifetime. */
    public LiveData<List<Group>> groups() {
        return groups;
    }
}
