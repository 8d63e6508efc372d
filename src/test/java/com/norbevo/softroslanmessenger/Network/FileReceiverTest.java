/*
 * setUp registers the own id and a peer, both at a loopback address, and starts a TcpServer
 * running FileReceiver on port 19880; tearDown shuts it down. Each test either sends with
 * FileSender or plays the sender by hand over a socket. It then waits for FileTransfer rows in the
 * chat history to reach a given status. The status values the tests wait for are 2 before any
 * answer; after an accept, 6; after a decline, 0; and after a cut connection, 7.
 */
package com.norbevo.softroslanmessenger.Network;

import static com.norbevo.softroslanmessenger.Network.IncomingMessageHandlerTest.serve;
import static com.norbevo.softroslanmessenger.Network.IncomingMessageHandlerTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;

import account.AccountInfo;
import app.chat.store.ChatSession;
import app.data.BaseMessage;
import app.download.FileTransfer;
import app.filetransfer.FileRecord;
import core.AppContainer;

import com.norbevo.softroslanmessenger.service.SLMService;

import java.io.File;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Both ends run in this app on 127.0.0.1: FileSender sends to a peer whose address is loopback,
 * and the FileReceiver that TcpServer runs on 19880 takes it as an incoming transfer in the chat of
 * the sender's id. Run inside `unshare -n`.
 */
@RunWith(RobolectricTestRunner.class)
public class FileReceiverTest {
    /**
     * The peer's contact address is loopback, so sending to it reaches this test's own server.
     */
    private static final String PEER = "peer-1";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Application app;
    private String me;
    private TcpServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The permission is granted so the accept notification can be posted and read back through
        // the shadow.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        me = AccountInfo.getInstance().userId;
        addContact(me, "Me");
        addContact(PEER, "Peer");
        // The server is shut down after every test, so the next test can bind the same port.
        server = serve(FileReceiver.class, 19880);
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    private static void addContact(String id, String name) {
        ChatSession s = new ChatSession();
        s.sessionId = id;
        s.name = name;
        s.ipAddress = "127.0.0.1";
        AppContainer.getInstance().sessionRepository.saveSession(s);
    }

    private Uri file(String name, String text) throws Exception {
        // TemporaryFolder deletes these files after each test.
        File f = tmp.newFile(name);
        Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return Uri.fromFile(f);
    }

    /** The transfer row of a chat, read again from the database, once it has this status. */
    private static FileTransfer transferIn(String chatRoomId, int status) {
        // The history is read again on every call, so a status change is seen. Only the first 50
        // rows are searched.
        return waitFor(() -> {
            for (BaseMessage m : AppContainer.getInstance().chatRepository.getChatHistory(chatRoomId, 0, 50))
                if (m instanceof FileTransfer && ((FileTransfer) m).status == status)
                    return (FileTransfer) m;
            return null;
        });
    }

    private static String read(FileTransfer t, String relativeName) throws Exception {
        // The relative name may hold subfolders, as in the folder test.
        return new String(Files.readAllBytes(new File(t.savePath, relativeName).toPath()), StandardCharsets.UTF_8);
    }

    private Notification acceptNotification() {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The notification is looked up with the own id as its tag and 0 as its id.
        return waitFor(() -> shadowOf(nm).getNotification(me, 0));
    }

    /** Fires a notification action the way the system does: its intent reaches SLMService. */
    private static void press(Notification.Action action) {
        // getSavedIntent unwraps the PendingIntent, and starting the service with it mirrors the
        // system's delivery.
        Intent intent = shadowOf(action.actionIntent).getSavedIntent();
        Robolectric.buildService(SLMService.class, intent).startCommand(0, 1);
    }

    @Test
    public void oneFileAcceptedInTheChatIsSavedListedAndCompleted() throws Exception {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(file("a.txt", "hello over loopback"));
        // The constructor alone starts the send.
        new FileSender(PEER, uris);

        // The receiving row lives in the own chat and is expected to have direction 0. The
        // sender's row in the peer chat, checked below, has direction 1.
        FileTransfer waiting = transferIn(me, 2);
        assertEquals(0, waiting.direction);
        Notification n = acceptNotification();
        assertEquals("Accept", n.actions[0].title.toString());
        assertEquals("Decline", n.actions[1].title.toString());

        // The chat row's Accept.
        FileTransferConfirmation.requestStoragePermission(waiting.id);

        // Once status 6 is reached the row reports 100 percent and the file is on disk under
        // savePath.
        FileTransfer done = transferIn(me, 6);
        assertEquals(100, done.percent);
        assertEquals("hello over loopback", read(done, "a.txt"));
        List<FileRecord> files = AppContainer.getInstance().fileRecords.listFiles(done.id, true, 0, 9);
        assertEquals(1, files.size());
        assertEquals("a.txt", files.get(0).fileName);
        assertNotNull(files.get(0).getUri());
        assertEquals(1, transferIn(PEER, 6).direction);
    }

    @Test
    public void severalFilesAcceptedFromTheNotification() throws Exception {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(file("one.txt", "first"));
        uris.add(file("two.bin", "second file"));
        new FileSender(PEER, uris);

        transferIn(me, 2);
        // The first action is Accept.
        press(acceptNotification().actions[0]);

        FileTransfer done = transferIn(me, 6);
        assertEquals(2, done.fileCount);
        assertEquals("first", read(done, "one.txt"));
        assertEquals("second file", read(done, "two.bin"));
        assertEquals(2, AppContainer.getInstance().fileRecords.listFiles(done.id, true, 0, 9).size());
        transferIn(PEER, 6);
    }

    @Test
    public void folderArrivesWithItsSubfolders() throws Exception {
        // As FileCopyDialog records a scanned folder under one session id and sends that session.
        long session = FileSender.newSessionId();
        // The top file has an empty path. The second file's path ends in a slash and is joined
        // with its name on the receiving side, giving docs/sub/deep.txt.
        FileRecord.addFile(session, "top.txt", "", file("x1", "top"));
        FileRecord.addFile(session, "deep.txt", "docs/sub/", file("x2", "deep"));
        new FileSender(PEER, session);

        // answer with true accepts the transfer directly, without a notification or permission
        // step.
        FileTransferConfirmation.answer(transferIn(me, 2).id, true);

        FileTransfer done = transferIn(me, 6);
        assertEquals("top", read(done, "top.txt"));
        assertEquals("deep", read(done, "docs/sub/deep.txt"));
        transferIn(PEER, 6);
    }

    @Test
    public void declineEndsTheTransferOnBothSides() throws Exception {
        ArrayList<Uri> uris = new ArrayList<>();
        uris.add(file("no.txt", "unwanted"));
        new FileSender(PEER, uris);

        transferIn(me, 2);
        // The second action is Decline. Both rows are expected to reach status 0, with no file
        // records listed.
        press(acceptNotification().actions[1]);

        FileTransfer refused = transferIn(me, 0);
        assertEquals(0, AppContainer.getInstance().fileRecords.listFiles(refused.id, true, 0, 9).size());
        transferIn(PEER, 0);
    }

    /** Asks, as FileSender does from the own id, to send one file of 1000 bytes in this chat room ("0" for none). */
    private void request(Socket s, String chatRoom) throws Exception {
        // The header announces one file of 1000 bytes, which the broken-connection test then cuts
        // short.
        Map<String, String> hdr = new HashMap<>();
        hdr.put("CONTENT-TYPE", "FILESENDREQUEST");
        hdr.put("SESSID", "77");
        hdr.put("FROM-ID", me);
        hdr.put("FROM-USERNAMEDISPLAY", "Me");
        hdr.put("TO-USER", PEER);
        hdr.put("CHATROOM-ID", chatRoom);
        hdr.put("ISMASSFT", "0");
        hdr.put("ISFILESWIDE", "0");
        hdr.put("FILES-NUMBER", "1");
        hdr.put("FILES-TOTALSIZE", "1000");
        FileTransferProtocol.writeHeaders(hdr, s.getOutputStream());
    }

    @Test
    public void acceptedGroupTransferTakesTheGroupChatsNotification() throws Exception {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // The socket plays the sender by hand instead of using FileSender.
        try (Socket s = new Socket("127.0.0.1", 19880)) {
            request(s, "room-1");
            FileTransfer waiting = transferIn("room-1", 2);
            // The waiting notification takes the chat-room tag instead of the own id.
            assertEquals("Accept", waitFor(() -> shadowOf(nm).getNotification("room-1", 0)).actions[0].title.toString());

            FileTransferConfirmation.answer(waiting.id, true);
            // After the accept, the same tag and id must hold a notification whose first action is
            // Reply, and only one notification may exist. This shows the transfer notification was
            // replaced, not added beside.
            waitFor(() -> {
                Notification n = shadowOf(nm).getNotification("room-1", 0);
                return n != null && "Reply".equals(n.actions[0].title.toString());
            });
            assertEquals(1, shadowOf(nm).getAllNotifications().size());
        }
    }

    @Test
    public void brokenConnectionEndsTheTransferAsFailed() throws Exception {
        try (Socket s = new Socket("127.0.0.1", 19880)) {
            OutputStream os = s.getOutputStream();
            request(s, "0");
            FileTransferConfirmation.answer(transferIn(me, 2).id, true);
            // The receiver answers the request with ACCEPT-FILES 1 once it is accepted.
            assertEquals("1", FileTransferProtocol.readHeaders(s, null).get("ACCEPT-FILES"));

            Map<String, String> fhdr = new HashMap<>();
            fhdr.put("CONTENT-TYPE", "SENDFILESTREAM");
            fhdr.put("FILE-PATH", "");
            fhdr.put("FILE-NAME", "cut.bin");
            fhdr.put("FILE-SIZE", "1000");
            FileTransferProtocol.writeHeaders(fhdr, os);
            assertEquals("1", FileTransferProtocol.readHeaders(s, null).get("ACCEPT"));
            // Only 10 of the 1000 announced bytes are written before try-with-resources closes the
            // socket.
            os.write(new byte[10]);
        }
        // The cut stream must end the receiving row with status 7.
        transferIn(me, 7);
    }
}
