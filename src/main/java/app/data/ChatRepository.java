package app.data;

import androidx.lifecycle.LiveData;

import app.message.MessageEntity;

import com.norbevo.softroslanmessenger.data.room.roomDB.AppDatabase;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ChatRepository {
    private final ChatMessageDao dao;

    public ChatRepository(ChatMessageDao dao) {
        this.dao = dao;
    }

    private void markDelivered(String chatRoomId){
        dao.markDelivered(chatRoomId);
    }

    public void deleteFailed(){
        // Runs on the shared database executor and returns before the deletion finishes.
        AppDatabase.executor.execute(dao::deleteAllFailed);
    }

    /**
     * Fetches a page of chat history as a combined, sorted list.
     *
     * @param chatRoomId The unique identifier of the conversation.
     * @param startIndex The starting offset in the combined list.
     * @param endIndex   The ending offset in the combined list (inclusive).
     * @return A list of messages and file transfers. Returns an empty list if no records are found.
     */
    public List<? extends BaseMessage> getChatHistory(String chatRoomId, int startIndex, int endIndex) {
        // endIndex is inclusive: startIndex 0 and endIndex 19 give limit 20. If endIndex equals
        // startIndex - 1, limit is 0 and the result is empty.
        int limit = endIndex - startIndex + 1;
        List<Long> times = dao.getReceivedTimes(chatRoomId, startIndex, limit);

        List<BaseMessage> transfers = new ArrayList<>();
        if (times.isEmpty()) return transfers;

        // Times come back ascending, so the first and last entries bound the page.
        long start = times.get(0);
        long end = times.get(times.size() - 1);

        // The range query returns every row in that time span, so rows sharing the first or last
        // time can push the result past limit.
        transfers.addAll(dao.getMessages(chatRoomId, start, end));
        transfers.addAll(dao.getFileTransfers(chatRoomId, start, end));

        // The sort is stable, so items with equal times keep messages ahead of file transfers.
        transfers.sort(Comparator.comparingLong(t -> t.receivedTime));
        return transfers;
    }

    public LiveData observeMessageCount(String chatRoomId) {
        return dao.observeCount(chatRoomId);
    }

    /**
     * Convenience wrapper to mark a chat room's outgoing items as delivered on the database executor.
     *
     * @param chatRoomId The chat room to update.
     */
    public void markDeliveredInBackground(String chatRoomId) {
        AppDatabase.executor.execute(() -> markDelivered(chatRoomId));
    }

    /**
     * Stores the message on the caller's thread and writes the new row id back onto it, so later
     * updates target this row.
     */
    public long insert(MessageEntity message) {
        message.id = dao.insertMessage(message);
        return message.id;
    }

    /** The stored delivery_status of one message, followed as it changes. */
    public LiveData<Integer> observeDeliveryStatus(long id) {
        return dao.observeDeliveryStatus(id);
    }

    /** Sets the delivery_status of the sent messages the peers know by messageId. */
    public void setDeliveryStatus(String messageId, int status) {
        dao.setDeliveryStatus(messageId, status);
    }

    /** Marks one received message seen and recounts its chat's unread items, on the executor. */
    public void markSeenAsync(long id, String chatRoomId) {
        AppDatabase.executor.execute(() -> dao.markMessageSeen(id, chatRoomId));
    }

    /** Marks one message deleted on the executor; deleteFailed removes it later. */
    public void deleteByIdAsync(long id) {
        AppDatabase.executor.execute(() -> dao.markMessageDeleted(id));
    }

    /** Deletes every message of the chat on the executor. */
    public void deleteConversationAsync(String chatRoomId) {
        AppDatabase.executor.execute(() -> dao.deleteConversation(chatRoomId));
    }
}
