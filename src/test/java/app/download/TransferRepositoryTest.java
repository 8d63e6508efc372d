/*
 * Tests of stored file transfers. incomingTransfer saves a contact whose name holds a slash, then
 * builds a FileTransfer from a FILESENDREQUEST header, and the constructor stores the row. The
 * first test follows the row's LiveData through status, progress and totals recomputed from
 * FileRecord rows. The second test checks that save paths stay unique and that
 * resetInterruptedTransfersAsync moves unfinished transfers to a failed status.
 */
package app.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import app.chat.store.ChatSession;
import app.filetransfer.FileRecord;

import core.AppContainer;
import core.DataIdle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class TransferRepositoryTest {

    /** A FILESENDREQUEST from the peer, stored as the file server stores it. */
    private static FileTransfer incomingTransfer(String peer) {
        ChatSession s = new ChatSession(peer);
        // The slash in the name must not become a folder separator; the save path shows it as
        // "Cal_Dev".
        s.name = "Cal/Dev";
        AppContainer.getInstance().sessionRepository.saveSession(s);
        Map<String, String> header = new HashMap<>();
        header.put("FROM-ID", peer);
        header.put("SESSID", "9");
        header.put("FILES-NUMBER", "3");
        header.put("FILES-TOTALSIZE", "1000");
        return new FileTransfer(header, true);
    }

    @Test
    public void transferStatusPercentAndTotalsAreStoredAndFollowed() {
        FileTransfer ft = incomingTransfer("V300000003");
        assertTrue(ft.id > 0);
        assertTrue(ft.savePath, ft.savePath.contains("/Acme Talk/Cal_Dev - "));

        List<FileTransfer> seen = new ArrayList<>();
        ft.getLiveData().observeForever(value -> seen.add((FileTransfer) value));
        DataIdle.settle();
        FileTransfer shown = seen.get(seen.size() - 1);
        // A new incoming transfer starts with status 1 and keeps the header's file count of 3.
        assertEquals(1, shown.status);
        assertEquals(3, shown.fileCount);
        assertEquals(ft.savePath, shown.savePath);

        // Receiving: the files land as SingleFile rows, then the status and progress move on.
        new FileRecord(ft.id, "a.txt", "", "content://a", 250).insert();
        new FileRecord(ft.id, "b.txt", "docs", "content://b", 750).insert();
        ft.setStatus(2);
        // 500 of the 1000 bytes from FILES-TOTALSIZE gives 50 percent.
        ft.addProgress(500);
        DataIdle.settle();
        shown = seen.get(seen.size() - 1);
        assertEquals(2, shown.status);
        assertEquals(50, shown.percent);

        // The totals come from the files actually stored, and are written back to the row.
        TransferDao.TransferTotals totals = AppContainer.getInstance().transfers.refreshTotals(ft.id);
        // The totals come from the two FileRecord rows, 250 + 750 = 1000 bytes, although the
        // header announced 3 files.
        assertEquals(2, totals.count);
        assertEquals(1000, totals.size);
        DataIdle.settle();
        // refreshTotals writes the totals back to the row, so the observed transfer now shows 2
        // files.
        assertEquals(2, seen.get(seen.size() - 1).fileCount);
        assertEquals(1000, seen.get(seen.size() - 1).totalSize);
    }

    @Test
    public void interruptedTransfersFailOnRestartAndSavePathsStayUnique() {
        FileTransfer first = incomingTransfer("V300000004");
        FileTransfer second = incomingTransfer("V300000004");
        // The same contact gives the same base path, so the second transfer gets the suffix "
        // (2)".
        assertEquals(first.savePath + " (2)", second.savePath);

        second.setStatus(6);
        AppContainer.getInstance().transfers.resetInterruptedTransfersAsync();
        DataIdle.settle();
        // The first transfer was still at status 1 and becomes 7; the second, at status 6, is left
        // as it was.
        assertEquals(7, AppContainer.getInstance().transfers.getById(first.id).status);
        assertEquals(6, AppContainer.getInstance().transfers.getById(second.id).status);
    }
}
