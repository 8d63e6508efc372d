/*
 * Models a file-transfer message and mirrors its fields into the database through AppContainer's
 * transfer repository. The map constructor fills the fields from protocol keys, picks a unique
 * save folder for incoming transfers, then inserts the row to obtain id. Status and progress
 * changes are written on the calling thread, while seen and delete are queued on the database
 * executor.
 */
package app.download;

import android.os.Build;
import android.os.Environment;

import androidx.lifecycle.LiveData;

import core.AppContainer;
import app.data.BaseMessage;
import util.AppUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FileTransfer extends BaseMessage {
    static volatile List activeIds = new ArrayList<>();

    public int filesTransferred;
    public long totalSize;
    public int status;
    public int fileCount;
    public int percent;
    public String savePath;

    public LiveData statusLiveData = null;
    public long bytesDone = 0;

    public FileTransfer() {
    }

    @Override
    public void onSeen() {
        AppContainer.getInstance().transfers.markSeenAsync(id, chatRoomId);
    }

    @Override
    public void onDelete() {
        super.onDelete();
        AppContainer.getInstance().transfers.deleteByIdAsync(id);
    }

    /**
     * Returns false without touching status when this id was never marked active; otherwise it
     * writes status 0 to both the field and the database.
     */
    public boolean cancelIfActive() {
        boolean active = activeIds.contains(id);
        if (active) {
            setStatus(0);
            return true;
        }
        return false;
    }

    public void markActive() {
        activeIds.add(id);
    }

    public String getSummary() {
        // Zero and one file both take the singular form; two or more add "s".
        return fileCount + " file" + (fileCount > 1 ? "s " : " ") + getSizeText();
    }

    public String getSizeText() {
        return AppUtils.formatSize(totalSize);
    }

    public LiveData getLiveData() {
        if (statusLiveData == null) {
            statusLiveData = AppContainer.getInstance().transfers.getStatusLiveData(id);
        }

        return statusLiveData;
    }

    // Picks a dated folder under Downloads, numbering it until no transfer uses that path.
    void chooseSavePath() {
        String path;
        // On API 29 only the relative Downloads directory name is used; other API levels get the
        // absolute public Downloads path.
        if (Build.VERSION.SDK_INT == 29)
            path = Environment.DIRECTORY_DOWNLOADS;
        else
            path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy MMMM dd", Locale.getDefault());
        String curDateTimeString = sdf.format(new Date());
        String name = "Acme Talk/" + folderNamePart(originalSenderName) + " - " + curDateTimeString;

        // The first try has no suffix, then " (2)", " (3)" and so on. For example, if the base
        // name and its " (2)" variant both already have rows, the loop ends on " (3)".
        int n = 1;
        String newPath;
        do {
            newPath = path + "/" + name;
            if (n != 1)
                newPath += " (" + n + ")";

            n++;
        } while (AppContainer.getInstance().transfers.hasTransferForPath(newPath));

        savePath = newPath;
    }

    /**
     * String.valueOf turns null into "null", and replacing both kinds of slash keeps the sender
     * name from adding folder levels.
     */
    private static String folderNamePart(String text) {
        return String.valueOf(text).replace('/', '_').replace('\\', '_');
    }

    public void loadTotals() {
        TransferDao.TransferTotals totals = AppContainer.getInstance().transfers.refreshTotals(id);
        fileCount = totals.count;
        totalSize = totals.size;
    }

    public void addProgress(int count) {
        // With totalSize 0 the percent jumps to 100 and bytesDone is left unchanged. Example:
        // totalSize 2000, bytesDone 500 and count 500 give bytesDone 1000 and 50 percent; if
        // percent is already 50, the database write is skipped.
        long newValue = 100;
        if (totalSize != 0)
            newValue = ((bytesDone += count) * 100) / totalSize;
        if (percent == newValue) return;

        percent = (int) newValue;

        AppContainer.getInstance().transfers.setPercent(id, percent);
    }

    public void setStatus(int status) {
        this.status = status;
        AppContainer.getInstance().transfers.setStatus(id, status);
    }

    public FileTransfer(Map map, boolean incoming) {
        String chatroom = (String) map.get("CHATROOM-ID");
        boolean group = chatroom != null && !chatroom.equals("0");
        String fromId = group ? chatroom : ((String) map.get("FROM-ID"));

        userId = (String) map.get(incoming ? "FROM-ID" : "TO-USER");
        originalSenderName = AppContainer.getInstance().sessionRepository.findSession(userId).name;
        messageId = (String) map.get("SESSID");
        this.direction = incoming ? 0 : 1;
        receivedTime = System.currentTimeMillis();
        deliveryStatus = 0;
        conversation = group ? 1 : 0;

        // Incoming rows belong to the group or the sender, and outgoing rows belong to the
        // recipient.
        chatRoomId = incoming ? fromId : ((String) map.get("TO-USER"));
        mass = (String) map.get("ISMASSFT");

        String sf = (String) map.get("FILES-NUMBER");
        // parseInt throws NumberFormatException on a non-numeric value; a missing key leaves the
        // field at 0.
        if (sf != null)
            fileCount = Integer.parseInt(sf);

        sf = (String) map.get("FILES-TOTALSIZE");
        if (sf != null)
            totalSize = Long.parseLong(sf);

        percent = 0;
        status = 1;

        // The save path is chosen before the insert so that it is stored with the new row.
        if (incoming)
            chooseSavePath();

        AppContainer.getInstance().transfers.insertTransfer(this);
    }
}
