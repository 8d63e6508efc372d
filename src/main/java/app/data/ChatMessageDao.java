package app.data;

import androidx.lifecycle.LiveData;

import app.message.MessageEntity;

/**
 * The chat queries of MessageDao plus the writes of single text messages.
 */
public interface ChatMessageDao extends MessageDao {

    /**
     * Stores the message (a new row when its id is 0) and returns the row id. A received message
     * (direction 0) also recounts its chat's unread items.
     */
    long insertMessage(MessageEntity message);

    /** The delivery_status of one message row, followed as it changes. */
    LiveData<Integer> observeDeliveryStatus(long id);

    /** Sets delivery_status 1 on one message row and recounts the chat's unread items. */
    void markMessageSeen(long id, String chatRoomId);

    /** Sets delivery_status 2 on one message row, so deleteFailedMessages removes it. */
    void markMessageDeleted(long id);

    /** Sets the delivery_status of the messages with this peer-known message id. */
    void setDeliveryStatus(String messageId, int status);

    /** Deletes every message of the chat and recounts its unread items. */
    void deleteConversation(String chatRoomId);
}
