package app.download;

import android.app.Activity;

import androidx.lifecycle.LiveData;

import callback.ResultCallback;

import com.norbevo.softroslanmessenger.data.room.roomDB.AppDatabase;

/**
 * Methods ending in Async queue work on AppDatabase.executor and return before it runs. The other
 * methods call the DAO on the caller's thread.
 */
public class TransferRepository {
    private final TransferDao dao;

    public TransferRepository(TransferDao dao) {
        this.dao = dao;
    }

    private void removeByPath(String path) {
        dao.removeByPath(path);
    }

    /**
     * Runs on the executor, then passes the result to the callback on the activity's UI thread.
     */
    private void loadOnUi(long id, Activity context, ResultCallback callback) {

        FileTransfer transfer = dao.getById(id);

        context.runOnUiThread(() -> callback.accept(transfer));
    }

    private void deleteById(long id) {
        dao.deleteById(id);
    }

    private void updateSavePathInternal(long id, String path) {
        dao.updateSavePath(id, path);
    }

    public void removeByPathAsync(String path) {
        AppDatabase.executor.execute(() -> removeByPath(path));
    }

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

    /**
     * True when at least one stored transfer uses exactly this path.
     */
    public boolean hasTransferForPath(String path) {
        return dao.countByPath(path) != 0;
    }

    public void clearAllAsync() {
        AppDatabase.executor.execute(dao::clearAll);
    }

    public void deleteByIdAsync(long id) {
        AppDatabase.executor.execute(() -> deleteById(id));
    }

    public void updateSavePathAsync(long id, String path) {
        AppDatabase.executor.execute(() -> updateSavePathInternal(id, path));
    }

    public TransferDao.TransferTotals getTransfer(long id) {
        return dao.getTransfer(id);
    }

    public void setStatus(long id, int status) {
        dao.setStatus(id, status);
    }

    public void setPercent(long id, int percent) {
        dao.setPercent(id, percent);
    }

    /**
     * Writes the generated row id back onto the transfer so later updates target this row.
     */
    public void insertTransfer(FileTransfer transfer) {
        transfer.id = dao.insert(transfer);
    }
}
