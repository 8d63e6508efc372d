package app.offline.message;

import java.util.List;

public interface OfflineMessageDao {

    /**
     * Returns messages addressed to the given user, not the ones sent by that user.
     */
    List<OfflineMessage> getMessagesForUser(String userId);

    // Replaces a stored row with the same key
    void insert(OfflineMessage offlineMessage);

    void deleteByMessageId(String messageId);
}
