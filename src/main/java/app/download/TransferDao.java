/*
 * Declares the transfer queries on top of the shared message DAO, whose refreshNotReadCount
 * TransferOps also calls.
 */
package app.download;

import androidx.lifecycle.LiveData;

import app.data.MessageDao;

public interface TransferDao extends MessageDao {

    /**
     * Feeds fileCount (from count) and totalSize (from size) in FileTransfer.loadTotals.
     */
    class TransferTotals {
        public long size;
        public int count;
    }

    FileTransfer getById(long id);

    void markDeletedById(long id);

    void markDeliveredById(long id);

    void setStatus(long id, int status);

    void resetInterruptedTransfers();

    void setPercent(long id, int percent);

    void markSeen(long id, String chatRoomId);

    void updateProgress(int count, long size, long id);

    TransferTotals refreshTotals(long id);

    long update(FileTransfer message);

    long insert(FileTransfer message);

    /**
     * The repository treats a returned 0 as meaning no transfer is stored for that path.
     */
    long findIdByPath(String path);

    void deleteConversation(String chatRoomId);

    TransferTotals getTotalsById(long id);

    LiveData getStatusLiveData(long id);
}
