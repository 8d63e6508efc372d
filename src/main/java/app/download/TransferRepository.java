/*
 * Wraps the transfer DAO for the rest of the app. Methods ending in Async queue their work on
 * AppDatabase.executor and return at once. The others run the query on the caller's thread and
 * block it until the query ends.
 */
package app.download;

import android.app.Activity;

import androidx.lifecycle.LiveData;

import callback.ResultCallback;

import com.norbevo.softroslanmessenger.data.room.roomDB.AppDatabase;

public class TransferRepository {
    private final TransferDao dao;

    public TransferRepository(TransferDao dao) {
        this.dao = dao;
    }

    private void deleteConversation(String chatRoomId) {
        dao.deleteConversation(chatRoomId);
    }

    /**
     * Runs on the executor: the read happens there, and only the callback is posted to the
     * activity's UI thread.
     */
    private void loadOnUi(long id, Activity context, ResultCallback callback) {

        FileTransfer transfer = dao.getById(id);

        context.runOnUiThread(() -> callback.accept(transfer));
    }

    private void deleteById(long id) {
        dao.markDeletedById(id);
    }

    private void markSeen(long id, String chatRoomId) {
        dao.markSeen(id, chatRoomId);
    }

    public void deleteConversationAsync(String chatRoomId) {
        AppDatabase.executor.execute(() -> deleteConversation(chatRoomId));
    }

    /**
     * Returns the DAO's LiveData directly; FileTransfer caches it per instance.
     */
    public LiveData getStatusLiveData(long id) {
        return dao.getStatusLiveData(id);
    }

    public void loadAsync(Activity context, long id, ResultCallback callback) {
        AppDatabase.executor.execute(() -> loadOnUi(id, context, callback));
    }

    public TransferDao.TransferTotals getTotals(long id) {
        return dao.getTotalsById(id);
    }

    public FileTransfer getById(long id) {
        return dao.getById(id);
    }

    public boolean hasTransferForPath(String path) {
        // Any nonzero id counts as an existing transfer, and FileTransfer.chooseSavePath keeps
        // looping while this is true.
        return dao.findIdByPath(path) != 0;
    }

    public void resetInterruptedTransfersAsync() {
        AppDatabase.executor.execute(dao::resetInterruptedTransfers);
    }

    public void deleteByIdAsync(long id) {
        AppDatabase.executor.execute(() -> deleteById(id));
    }

    public void markSeenAsync(long id, String chatRoomId) {
        AppDatabase.executor.execute(() -> markSeen(id, chatRoomId));
    }

    public TransferDao.TransferTotals refreshTotals(long id) {
        return dao.refreshTotals(id);
    }

    public void setStatus(long id, int status) {
        dao.setStatus(id, status);
    }

    public void setPercent(long id, int percent) {
        dao.setPercent(id, percent);
    }

    public void insertTransfer(FileTransfer transfer) {
        // Stores the generated row id back on the object; FileTransfer's later updates by id rely
        // on it.
        transfer.id = dao.insert(transfer);
    }
}
