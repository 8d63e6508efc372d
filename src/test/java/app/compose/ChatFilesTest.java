/*
 * Robolectric tests of how files travel through a chat screen. One test drives the attach sheet: a
 * camera photo, a camera video, a multi-pick and a picked folder each have to produce exactly one
 * new transfer, and the stored FileRecords of that transfer are checked. Other tests render
 * transfer rows and use their accept, reject, start and open buttons, refresh a sent transfer's
 * summary once its totals are stored, and open the list and info dialog of a received multi-file
 * transfer. All tests share the app's AppContainer state and the ChatScreen fixtures, and they
 * poll with settle until background work catches up.
 */
package app.compose;

import static app.compose.ChatScreen.PEER;
import static app.compose.ChatScreen.text;
import static com.norbevo.softroslanmessenger.GUI.MainScreen.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Paint;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.DocumentsContract;
import android.provider.DocumentsContract.Document;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.data.BaseMessage;
import app.download.FileTransfer;
import app.filetransfer.FileRecord;
import core.AppContainer;
import core.DataIdle;
import res.IdRes;
import res.ResString;
import util.AppUtils;

import com.norbevo.softroslanmessenger.GUI.MainScreen;
import com.norbevo.softroslanmessenger.Network.FileTransferConfirmation;
import com.norbevo.softroslanmessenger.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ChatFilesTest {

    /** A picked document tree: folder "Trip" with a.txt and sub/b.txt of 4 bytes each. */
    public static class Folder extends ContentProvider {
        /**
         * Answers by URI shape. A path not ending in "/children" is the tree's own document and
         * gets the single name "Trip". Children of id "root" are a file and the "sub" directory,
         * and any other children query gets b.txt. MatrixCursor needs each row to match the
         * projection's length, so the code under test has to ask for one column at the root and
         * three (id, name, mime type) for children.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(projection);
            if (!uri.getPath().endsWith("/children")) {
                c.addRow(new Object[]{"Trip"});
            } else if ("root".equals(DocumentsContract.getDocumentId(uri))) {
                c.addRow(new Object[]{"root/a.txt", "a.txt", "text/plain"});
                c.addRow(new Object[]{"root/sub", "sub", Document.MIME_TYPE_DIR});
            } else {
                c.addRow(new Object[]{"root/sub/b.txt", "b.txt", "text/plain"});
            }
            return c;
        }

        @Override
        public ParcelFileDescriptor openFile(Uri uri, String mode) {
            try {
                File f = File.createTempFile("doc", ".txt");
                write(Uri.fromFile(f), "1234");
                return ParcelFileDescriptor.open(f, ParcelFileDescriptor.MODE_READ_ONLY);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Goes through the content resolver, so it writes both file: URIs and the content: URIs that
     * the app hands to the camera.
     */
    static void write(Uri uri, String text) throws Exception {
        try (OutputStream out = RuntimeEnvironment.getApplication().getContentResolver().openOutputStream(uri)) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
        }
    }

    static String read(Uri uri) throws Exception {
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Clearing the text first puts the end icon in record mode, where a click shows the attach
     * sheet instead of sending. The intent that the sheet entry started is returned so the caller
     * can answer it with receiveResult.
     */
    private static IntentForResult attach(ConversationFragment chat, int entry) {
        chat.inputBar.editText.setText("");
        ChatScreen.endIcon(chat).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(entry).performClick();
        return shadowOf(chat.getActivity()).getNextStartedActivityForResult();
    }

    /** Waits for this many transfer rows; the newest transfer's files as path (camera ones by extension):size. */
    private static List<String> sent(ConversationFragment chat, int transfers) {
        // A transfer row is any row with a fileName view. DataIdle.settle then lets the records
        // finish storing before they are read.
        settle(() -> ChatScreen.rows(chat).stream().filter(r -> r.findViewById(IdRes.fileName) != null).count() == transfers);
        DataIdle.settle();
        AppContainer c = AppContainer.getInstance();
        List<? extends BaseMessage> history = c.chatRepository.getChatHistory(PEER, 0, 99);
        List<String> files = new ArrayList<>();
        // The last history entry is taken as the newest, which assumes the history is ordered
        // oldest first.
        for (FileRecord f : c.fileRecords.listFiles(history.get(history.size() - 1).id, false, 0, 99)) {
            // Camera captures get generated IMG_/VID_ names, so only the extension is kept:
            // "IMG_x.jpg" becomes ".jpg".
            String name = f.fileName.matches("(IMG|VID)_.*") ? f.fileName.substring(f.fileName.lastIndexOf('.')) : f.fileName;
            // A null relative path counts as empty, so a top-level file gives "a.txt:4" and a
            // nested one gives "sub/b.txt:4".
            files.add((f.relativePath == null ? "" : f.relativePath) + name + ":" + f.fileSize);
        }
        return files;
    }

    @Test
    public void cameraPhotoAndVideoPickedFilesAndAFolderEachBecomeATransfer() throws Exception {
        // Registering Folder under "test.folder" lets the tree URI built below resolve to it.
        Robolectric.setupContentProvider(Folder.class, "test.folder");
        ConversationFragment chat = ChatScreen.open(PEER, ChatScreen.peer());
        ShadowActivity activity = shadowOf(chat.getActivity());

        IntentForResult photo = attach(chat, IdRes.captureImage);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.intent.getAction());
        Uri image = photo.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The four bytes "jpeg" are expected back as size 4.
        write(image, "jpeg");
        // The photo result carries no data intent, so the app has to read the output URI it
        // supplied itself.
        activity.receiveResult(photo.intent, Activity.RESULT_OK, null);
        assertEquals(Arrays.asList(".jpg:4"), sent(chat, 1));

        IntentForResult video = attach(chat, IdRes.captureVideo);
        Uri clip = video.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // "mpeg-4" is 6 bytes, hence ".mp4:6".
        write(clip, "mpeg-4");
        activity.receiveResult(video.intent, Activity.RESULT_OK, new Intent().setData(clip));
        assertEquals(Arrays.asList(".mp4:6"), sent(chat, 2));

        IntentForResult files = attach(chat, IdRes.pickFiles);
        Intent picked = new Intent();
        // Two picked items in one ClipData must become a single transfer with two files, not two
        // transfers.
        picked.setClipData(ClipData.newRawUri("", image));
        picked.getClipData().addItem(new ClipData.Item(clip));
        activity.receiveResult(files.intent, Activity.RESULT_OK, picked);
        assertEquals(Arrays.asList(".jpg:4", ".mp4:6"), sent(chat, 3));

        IntentForResult folder = attach(chat, IdRes.pickFolder);
        Uri tree = DocumentsContract.buildTreeDocumentUri("test.folder", "root");
        activity.receiveResult(folder.intent, Activity.RESULT_OK, new Intent().setData(tree));
        // A picked folder is not sent at once: a copy dialog counts it first and enables its
        // positive button when done.
        AlertDialog copy = (AlertDialog) ShadowDialog.getLatestDialog();
        Button send = copy.getButton(AlertDialog.BUTTON_POSITIVE);
        settle(send::isEnabled);
        // Two files of 4 bytes each give formatSize(8), and the name comes from the root query's
        // "Trip".
        assertEquals("2 files, " + AppUtils.formatSize(8) + ", from Trip", text(copy.getWindow().getDecorView(), IdRes.tvCopyStatus));
        send.performClick();
        assertEquals(Arrays.asList("a.txt:4", "sub/b.txt:4"), sent(chat, 4));
    }

    /** What FileReceiver waits on. */
    @SuppressWarnings("unchecked")
    private static Future<Boolean> expectAnswer(FileTransfer transfer) throws Exception {
        Method expect = FileTransferConfirmation.class.getDeclaredMethod("expect", long.class);
        expect.setAccessible(true);
        return (Future<Boolean>) expect.invoke(null, transfer.id);
    }

    /**
     * Checks that the button is visible and carries the expected label, then returns it so the
     * caller can click it.
     */
    private static View button(View row, int id, int text) {
        Button button = row.findViewById(id);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(row.getContext().getString(text), button.getText().toString());
        return button;
    }

    /**
     * A one-element array holds the last polled intent, since the lambda cannot assign a local.
     * Other started intents are taken and skipped until a VIEW one appears. The content scheme
     * check shows the app shares a content URI rather than the raw file URI.
     */
    private static Uri viewed() {
        Intent[] started = new Intent[1];
        settle(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null
                && Intent.ACTION_VIEW.equals(started[0].getAction()));
        assertEquals("content", started[0].getData().getScheme());
        return started[0].getData();
    }

    /** Stores the peer and a finished incoming transfer with a.txt ("hello") and, if asked, a missing file. */
    private static FileTransfer received(boolean withMissing) throws Exception {
        MainScreen.account("Ana", 0);
        MainScreen.store(ChatScreen.peer());
        // The header's total of 12 is what the info dialog later reports as "Size: 12".
        FileTransfer t = ChatScreen.transfer(true, withMissing ? 2 : 1, 12, 6);
        File dir = RuntimeEnvironment.getApplication().getFilesDir();
        // "hello" is 5 bytes, matching the record's stored size of 5.
        write(Uri.fromFile(new File(dir, "a.txt")), "hello");
        new FileRecord(t.id, "a.txt", "docs/", Uri.fromFile(new File(dir, "a.txt")).toString(), 5).insert();
        if (withMissing)
            new FileRecord(t.id, "b.txt", "docs/", Uri.fromFile(new File(dir, "gone.txt")).toString(), 7).insert();
        return t;
    }

    @Test
    public void fileRowsShowProgressAndStatusAndAcceptRejectStartAndOpen() throws Exception {
        FileTransfer received = received(false);
        // Both incoming transfers sit at status 2, which the rows show as waiting with accept and
        // reject buttons.
        FileTransfer accepted = ChatScreen.transfer(true, 3, 3000, 2);
        FileTransfer rejected = ChatScreen.transfer(true, 4, 4000, 2);
        FileTransfer sending = ChatScreen.transfer(false, 1, 10, 1);
        // The answer futures are registered before the chat opens so that the clicks below
        // complete them.
        Future<Boolean> accept = expectAnswer(accepted);
        Future<Boolean> reject = expectAnswer(rejected);
        ConversationFragment chat = ChatScreen.open(PEER);

        View row = ChatScreen.waitForRow(chat, accepted.getSummary());
        assertEquals(chat.getString(ResString.statusWaiting), text(row, IdRes.statusText));
        // Accept is the secondary button. Once it is answered the button is hidden, while the row
        // stays.
        button(row, IdRes.secondaryButton, R.string.accept).performClick();
        assertTrue(accept.get(1, TimeUnit.SECONDS));
        assertEquals(View.GONE, row.findViewById(IdRes.secondaryButton).getVisibility());
        // On a waiting row the primary button is reject, and its answer is false.
        button(ChatScreen.row(chat, rejected.getSummary()), IdRes.primaryButton, ResString.reject).performClick();
        assertFalse(reject.get(1, TimeUnit.SECONDS));

        // Progress is set through the shared transfer store, and the row's bar follows it to 40.
        AppContainer.getInstance().transfers.setPercent(sending.id, 40);
        View out = ChatScreen.row(chat, sending.getSummary());
        settle(() -> ((ProgressBar) out.findViewById(IdRes.progressBar)).getProgress() == 40);
        assertEquals(chat.getString(ResString.statusSending), text(out, IdRes.statusText));
        // The sending row's primary button is labelled start. Its click leaves the transfer
        // active, so cancelIfActive returns true and stops it, and the row then shows preparing.
        button(out, IdRes.primaryButton, ResString.start).performClick();
        assertTrue(sending.cancelIfActive());
        settle(() -> chat.getString(ResString.statusPreparing).equals(text(out, IdRes.statusText)));

        View in = ChatScreen.row(chat, received.getSummary());
        assertEquals(chat.getString(ResString.statusCompleted), text(in, IdRes.statusText));
        // Opening a completed single-file transfer starts a VIEW intent whose content reads back
        // "hello".
        button(in, IdRes.primaryButton, ResString.open).performClick();
        assertEquals("hello", read(viewed()));
    }

    @Test
    public void aSentTransfersOpenRowShowsItsTotalsOnceTheyAreStored() throws Exception {
        // FileSender stores the transfer before its files, then their totals.
        MainScreen.store(ChatScreen.peer());
        // The transfer starts with 0 files and 0 bytes, so its first summary differs from the one
        // after loadTotals.
        FileTransfer sending = ChatScreen.transfer(false, 0, 0, 1);
        ConversationFragment chat = ChatScreen.open(PEER);
        ChatScreen.waitForRow(chat, sending.getSummary());
        new FileRecord(sending.id, "a.txt", null, "content://a", 3_000_000).insert();
        new FileRecord(sending.id, "b.txt", null, "content://b", 2_000_000).insert();
        // loadTotals runs through MainScreen.db, off the main thread. With 3,000,000 and 2,000,000
        // bytes it gives "2 files " plus formatSize(5,000,000).
        MainScreen.db(() -> {
            sending.loadTotals();
            return null;
        });
        assertEquals("2 files " + AppUtils.formatSize(5_000_000), sending.getSummary());
        // The open row has to pick up the new summary without the chat being reopened.
        ChatScreen.waitForRow(chat, sending.getSummary());
    }

    @Test
    public void severalReceivedFilesOpenAListWithSizesStruckWhenGoneAndTheTransferInfo() throws Exception {
        FileTransfer received = received(true);
        ConversationFragment chat = ChatScreen.open(PEER);
        // On a multi-file transfer the primary button replaces the chat with the file list, which
        // is why the wait also requires the chat's view to be gone.
        ChatScreen.waitForRow(chat, received.getSummary()).findViewById(IdRes.primaryButton).performClick();
        View files = chat.getActivity().findViewById(IdRes.mainContainer);
        settle(() -> files.findViewById(IdRes.incomingFilesList) != null && chat.getView() == null);
        assertEquals(chat.getString(ResString.receivedFrom, "Bob"), text(files, IdRes.incomingFilesFrom));

        RecyclerView list = files.findViewById(IdRes.incomingFilesList);
        // The second row is b.txt, whose file is missing, so the wait lasts until its title is
        // struck through.
        settle(() -> ChatScreen.layout(list).getChildCount() == 2 && (struck(list.getChildAt(1)) != 0));
        // A title is the relative path followed by the name.
        assertEquals("docs/a.txt", text(list.getChildAt(0), IdRes.title));
        assertEquals(AppUtils.formatSize(5), text(list.getChildAt(0), IdRes.subtitle));
        assertEquals(0, struck(list.getChildAt(0)));
        list.getChildAt(0).performClick();
        assertEquals("hello", read(viewed()));

        // The info dialog reports the header's total size and the status shown as completed.
        files.findViewById(IdRes.viewFilesButton).performClick();
        settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(IdRes.tvFileInfo) != null);
        String info = text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), IdRes.tvFileInfo);
        assertTrue(info, info.contains("User: Bob") && info.contains("Size: 12")
                && info.contains("Status: " + chat.getString(ResString.statusCompleted)));
    }

    /**
     * Returns the strike-through bit of the title's paint flags: 0 when the file exists and
     * nonzero when it is struck.
     */
    private static int struck(View row) {
        return ((TextView) row.findViewById(IdRes.title)).getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG;
    }
}
