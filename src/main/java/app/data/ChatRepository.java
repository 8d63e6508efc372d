package app.data;

import androidx.lifecycle.s_2;

import com.norbevo.softroslanmessenger.data.room.roomDB.AppDatabase;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class ChatRepository {
    private final MessageDao dao;

    public ChatRepository(MessageDao dao) {
        this.dao = dao;
    }

    private void markDelivered(String chatRoomId){
        dao.markDelivered(chatRoomId);
    }

    public void deleteFailed(){
        // Runs on the shared database executor and returns before the deletion finishes.
        AppDatabase.databaseExecutor.execute(dao::deleteAllFailed);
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

    public s_2 observeMessageCount(String chatRoomId) {
        return dao.observeCount(chatRoomId);
    }

    /**
     * Convenience wrapper to mark a chat room's outgoing items as delivered on the database executor.
     *
     * @param chatRoomId The chat room to update.
     */
    public void markDeliveredInBackground(String chatRoomId) {
        AppDatabase.databaseExecutor.execute(() -> markDelivered(chatRoomId));
    }
}
