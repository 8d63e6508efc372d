package app.download;

import androidx.lifecycle.LiveData;

import app.data.MessageDao;

public interface TransferDao extends MessageDao {

    /**
     * Pairs the file count with the byte size, as returned by the totals queries.
     */
    class TransferTotals {
        public long size;
        public int count;
    }

    FileTransfer getById(long id);

    void deleteById(long id);

    void cancelById(long id);

    void setStatus(long id, int status);

    void clearAll();

    void setPercent(long id, int percent);

    void updateSavePath(long id, String path);

    /**
     * The argument order is count, size, id, unlike the setters, which take id first.
     */
    void updateProgress(int count, long size, long id);

    TransferTotals getTransfer(long id);

    long update(FileTransfer message);

    long insert(FileTransfer message);

    long countByPath(String path);

    void removeByPath(String path);

    TransferTotals getTotalsById(long id);

    LiveData getStatusLiveData(long id);
}
