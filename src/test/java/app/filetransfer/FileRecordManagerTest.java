/*
 * Tests how FileRecordManager pages a transfer's file rows. Rows of transfers 5 and 6, one of them
 * outgoing, are listed per transfer and direction, sorted by relative path and then by file name,
 * with both page bounds inclusive. updateTransferId moves rows to another transfer id, and
 * deleteInBackground removes them.
 */
package app.filetransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import core.AppContainer;
import core.DataIdle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileRecordManagerTest {

    private static void add(long transferId, String path, String name, boolean incoming) {
        // Every record is 10 bytes, with a content uri built from its name.
        FileRecord r = new FileRecord(transferId, name, path, "content://" + name, 10);
        r.incoming = incoming;
        r.insert();
    }

    private static List<String> names(List<FileRecord> records) {
        List<String> out = new ArrayList<>();
        for (FileRecord r : records)
            out.add(r.relativePath + "/" + r.fileName);
        return out;
    }

    @Test
    public void transferFilesArePagedByFolderThenName() {
        add(5, "b", "x.jpg", true);
        add(5, "a", "z.jpg", true);
        add(5, "b", "a.jpg", true);
        add(5, "a", "y.jpg", true);
        add(5, "a", "w.jpg", false);
        add(6, "a", "a.jpg", true);

        FileRecordManager files = AppContainer.getInstance().fileRecords;
        // Pages as the file grid asks for them: both bounds inclusive.
        assertEquals(List.of("a/y.jpg", "a/z.jpg"), names(files.listFiles(5, true, 0, 1)));
        assertEquals(List.of("b/a.jpg", "b/x.jpg"), names(files.listFiles(5, true, 2, 3)));
        // Indexes 4..5 lie past the four rows, so the page is empty.
        assertEquals(List.of(), names(files.listFiles(5, true, 4, 5)));
        // findFirst gives the single row at index 2 of the same ordering.
        assertEquals("b/a.jpg", names(List.of(files.findFirst(5, true, 2))).get(0));
        assertEquals(List.of("a/w.jpg"), names(files.listFiles(5, false, 0, 9)));

        // Sending starts under a temporary session id; the files then move to the transfer's id.
        files.updateTransferId(5, 50);
        // All four incoming rows of transfer 5 now belong to transfer 50.
        assertEquals(4, files.listFiles(50, true, 0, 9).size());
        files.deleteInBackground(50);
        // The delete runs in the background, so the loop polls with settle for up to 5 s.
        long until = System.currentTimeMillis() + 5000;
        while (files.findFirst(50, true, 0) != null && System.currentTimeMillis() < until)
            DataIdle.settle();
        assertNull(files.findFirst(50, true, 0));
        // Transfer 6's row is not touched.
        assertEquals(1, files.listFiles(6, true, 0, 9).size());
    }
}
