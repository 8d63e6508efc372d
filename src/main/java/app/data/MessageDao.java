package app.data;

import androidx.lifecycle.LiveData;

import app.download.FileTransfer;
import app.message.MessageEntity;

import java.util.List;

public interface MessageDao {
    /**
     * Both time bounds are inclusive.
     */
    List<MessageEntity> getMessages(String chatRoomId, long start, long end);

    List<FileTransfer> getFileTransfers(String chatRoomId, long start, long end);

    /**
     * Combined paginated query for messages and files
     */
    List<Long> getReceivedTimes(String chatRoomId, int offset, int limit);

    LiveData observeCount(String chatRoomId);

    /**
     * The chat room id is matched against User.user_id, not a room column.
     */
    void updateNotReadCount(String chatRoomId, int count);

    /**
     * Counts only outgoing rows still at delivery_status 0, summed over both tables.
     */
    Integer countPendingOutgoing(String chatRoomId);

    void markMessagesDelivered(String chatRoomId);

    void markFileTransfersDelivered(String chatRoomId);

    void deleteFailedMessages();

    void deleteFailedFileTransfers();

    /**
     * Marks all pending messages and files within a specific chat room as delivered.
     */
    void markDelivered(String chatRoomId);

    /**
     * Stores the number of still undelivered outgoing messages and files of a chat room
     * in the user's not-read counter.
     */
    void refreshNotReadCount(String chatRoomId);

    /**
     * Deletes in every chat room, not just one.
     */
    void deleteAllFailed();
}
