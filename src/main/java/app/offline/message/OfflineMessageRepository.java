/*
 * Forwards each insert, lookup by recipient and delete by message id to the DAO given at
 * construction, adding no caching or checks of its own.
 */
package app.offline.message;

import java.util.List;

public class OfflineMessageRepository {

    private final OfflineMessageDao dao;

    public OfflineMessageRepository(OfflineMessageDao dao) {
        this.dao = dao;
    }

    public void deleteByMessageId(String messageId) {
        dao.deleteByMessageId(messageId);
    }

    public List<OfflineMessage> getMessagesForUser(String userId) {
        return dao.getMessagesForUser(userId);
    }

    public void insert(OfflineMessage message) {
        dao.insert(message);
    }
}
