/*
 * Wraps a FileRecordDao and passes most calls straight through. It turns an inclusive index range
 * into the limit and offset used for listings, and it deletes a transfer's records on a new
 * thread.
 */
package app.filetransfer;

import java.util.List;

public class FileRecordManager {
    private final FileRecordDao dao;

    public FileRecordManager(FileRecordDao dao) {
        this.dao = dao;
    }

    private void deleteRecord(long transferId) {
        dao.deleteByTransferId(transferId);
    }

    public void updateTransferId(long oldId, long newId) {
        dao.updateTransferId(oldId, newId);
    }

    public void deleteInBackground(long transferId) {
        // Starts a new thread on every call and returns at once, giving no signal when the
        // deletion finishes.
        new Thread(() -> deleteRecord(transferId)).start();
    }

    public List<FileRecord> listFiles(long fileTransferId, boolean isIncoming, int minIndex, int maxIndex) {
        // The range includes both ends. For example, minIndex 5 and maxIndex 9 give limit 5 and
        // offset 5, so positions 5 to 9 are returned.
        return dao.listFiles(fileTransferId, isIncoming, maxIndex - minIndex + 1, minIndex);
    }

    public FileRecord findFirst(long transferId, boolean incoming, int offset) {
        return dao.findFirst(transferId, incoming, offset);
    }

    public long insert(FileRecord record) {
        return dao.insert(record);
    }
}
