package app.data;

public abstract class DaoHelper {
    /**
     * The stored count is the room's pending outgoing messages plus file transfers.
     */
    public static void refreshNotReadCountForRoom(MessageDao dao, String chatRoomId){
        dao.updateNotReadCount(chatRoomId, dao.countPendingOutgoing(chatRoomId));
    }

    public static void deleteFailedItems(MessageDao dao){
        dao.deleteFailedMessages();
        dao.deleteFailedFileTransfers();
    }

    /**
     * Statuses are updated before the recount so the count sees them.
     */
    public static void markDeliveredForRoom(MessageDao dao, String chatRoomId) {
        dao.markMessagesDelivered(chatRoomId);
        dao.markFileTransfersDelivered(chatRoomId);
        dao.refreshNotReadCount(chatRoomId);
    }
}
