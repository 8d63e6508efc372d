/*
 * Static helpers that chain several DAO calls for a single transfer change.
 */
package app.download;

public abstract class TransferOps {
    public static long saveTransfer(TransferDao dao, FileTransfer transfer) {
        long id = dao.update(transfer);
        // Only incoming transfers (direction 0) affect the chat's unread count.
        if (transfer.direction == 0)
            dao.refreshNotReadCount(transfer.chatRoomId);
        return id;
    }

    public static TransferDao.TransferTotals loadAndUpdate(TransferDao dao, long id) {
        TransferDao.TransferTotals totals = dao.getTotalsById(id);
        // Writes the freshly read totals back to the row before returning them.
        dao.updateProgress(totals.count, totals.size, id);
        return totals;
    }

    public static void markSeen(TransferDao dao, long id, String chatRoomId) {
        dao.markDeliveredById(id);
        dao.refreshNotReadCount(chatRoomId);
    }
}
