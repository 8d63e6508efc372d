package com.norbevo.softroslanmessenger.Network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import account.AccountInfo;
import app.compose.ConversationFragment;
import app.chat.store.ChatSession;
import app.chat.store.MemberSync;
import app.data.BaseMessage;
import app.message.MessageEntity;
import codec.PacketCodec;
import core.AppContainer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import protocol.IncomingPacket;

import com.norbevo.softroslanmessenger.GUI.MainActivity;
import com.norbevo.softroslanmessenger.service.SLMService;

/**
 * The message server (TcpServer running IncomingMessageHandler on 19771) end to end on
 * 127.0.0.1: MessageSender sends to contacts whose address is loopback, so this app answers its
 * own packets; raw packets stand for another peer. 0.0.0.1, which no packet can reach, stands for a peer that is gone.
 * Run inside `unshare -n`.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingMessageHandlerTest {
    /**
     * This user's id. Because the contacts point back at this app, replies and received copies
     * also carry it.
     */
    static final String ME = "V000000001";
    static final String PEER = "V000000002";

    TcpServer server;

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        AccountInfo.getInstance().setUserId(ME);
        // No chat is open, whatever an earlier test opened.
        ConversationFragment.currentUid = null;
        // Both contacts are at loopback, so whatever MessageSender sends to either of them lands
        // on this same server.
        contact(ME, "Me", "127.0.0.1");
        contact(PEER, "Peer", "127.0.0.1");
        server = serve(IncomingMessageHandler.class, 19771);
    }

    /** Starts a server for this handler and waits until it takes connections on 127.0.0.1. */
    static TcpServer serve(Class<? extends ConnectionHandler> handler, int port) {
        // A probe connection is retried until it succeeds, so no test connects before the port
        // accepts; each probe is closed at once.
        TcpServer server = new TcpServer(handler, port);
        server.start();
        waitFor(() -> {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
        return server;
    }

    @After
    public void tearDown() {
        server.shutdown();
    }

    static void contact(String id, String name, String ip) {
        ChatSession s = new ChatSession(id);
        s.name = name;
        s.ipAddress = ip;
        AppContainer.getInstance().sessionRepository.saveSessionNowChecked(s);
    }

    static ChatSession find(String id) {
        return AppContainer.getInstance().sessionRepository.findSession(id);
    }

    /**
     * Polls every 20 ms for up to 20 s. A result counts as found when it is neither null nor
     * Boolean.FALSE, so the same helper waits both for objects and for conditions. A timeout fails
     * the test, and the null return after it is never reached.
     */
    static <T> T waitFor(Supplier<T> found) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            T t = found.get();
            if (t != null && !Boolean.FALSE.equals(t))
                return t;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("timed out");
        return null;
    }

    /** The first message of a chat with this direction and text. */
    static MessageEntity message(String chatRoomId, int incoming, String text) {
        // Only the first 50 history entries from offset 0 are searched. incoming is compared to
        // direction unchanged: the tests pass 0 for a received copy and 1 for a sent one.
        for (BaseMessage m : AppContainer.getInstance().chatRepository.getChatHistory(chatRoomId, 0, 50))
            if (m instanceof MessageEntity && m.direction == incoming && text.equals(((MessageEntity) m).message))
                return (MessageEntity) m;
        return null;
    }

    /** Waits until MessageSender has tried every target of what was queued so far. */
    static void drainSender() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // A no-op task queued after the earlier sends. Its countDown fires once the executor
        // reaches it, and the test fails if that takes more than 20 s.
        MessageSender.singleExecutor.execute(done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
    }

    /** Sends one packet as another peer would and returns the reply's fields. */
    static List<byte[]> ask(Object... fields) throws Exception {
        try (Socket s = new Socket("127.0.0.1", 19771)) {
            OutputStream os = s.getOutputStream();
            // The encoded packet is followed by a single zero byte. Exactly one reply is then read
            // from the same socket before it closes.
            os.write(PacketEncoder.encodePacket(Arrays.asList(fields), true));
            os.write(0);
            return PacketCodec.readPacket(s);
        }
    }

    @Test
    public void textReachesThePeerNotifiesAndTurnsSent() {
        // The text holds non-ASCII characters, so it must survive the wire encoding unchanged in
        // both directions.
        MessageEntity sent = new MessageEntity(PEER, "hi ¦ Цвет", false);
        MessageSender.sendSource(sent);
        // This app is the peer too: the text arrives in the chat of its sender, this user.
        MessageEntity got = waitFor(() -> message(ME, 0, "hi ¦ Цвет"));
        // Both copies share one messageId, which shows that the received entry is the one sent and
        // not a new message.
        assertEquals(sent.messageId, got.messageId);
        assertEquals("hi ¦ Цвет", find(ME).lastMessage);
        // The sent copy turns to deliveryStatus 1 only after the exchange completes, so the status
        // is polled rather than checked once.
        waitFor(() -> message(PEER, 1, "hi ¦ Цвет").deliveryStatus == 1);
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Exactly one notification is posted, for the single received text.
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void messageForAnUnreachablePeerIsKeptAndForwardedWhenItIsBack() throws Exception {
        String bob = "V000000003";
        contact(bob, "Bob", "0.0.0.1");
        MessageSender.sendSource(new MessageEntity(bob, "later", false));
        // No reply: Bob shows offline and the text goes out as TSOM, which this app keeps.
        waitFor(() -> !AppContainer.getInstance().offlineMessageRepository.getMessagesForUser(bob).isEmpty());
        // Draining the sender makes sure the failed attempt has finished before Bob's status is
        // read.
        drainSender();
        // This is the status the failed send leaves on Bob's session; it must become 0 once Bob is
        // heard from again.
        assertEquals(10, find(bob).status);
        assertNull(message(ME, 0, "later"));

        // Bob is back (RL), now at 127.0.0.1: the kept text is forwarded (TSFM) and dropped here.
        byte[] rl = PacketEncoder.encodePacket(Arrays.asList("RL", "0", "bob", bob, "*", "*", "*",
                "Bob", "Sales", "0", "0", "0", "1", "*", "4"), true);
        // Handed straight to IncomingPacket with a loopback source, as if Bob's presence packet
        // had arrived from 127.0.0.1. Index 3 carries Bob's id, 2 the user name, 7 the display
        // name and 8 the group. The status is checked right after, so the session update happens
        // inside this call.
        new IncomingPacket(PacketCodec.decode(rl), InetAddress.getByName("127.0.0.1"));
        assertEquals(0, find(bob).status);
        // Forwarding runs in the background, so both the arrival of the text and the removal of
        // the kept copy are polled.
        waitFor(() -> message(ME, 0, "later"));
        waitFor(() -> AppContainer.getInstance().offlineMessageRepository.getMessagesForUser(bob).isEmpty());
    }

    @Test
    public void keptMessageForwardedByEveryKeeperAtOnceIsStoredOnce() throws Exception {
        String bob = "V000000003";
        // Four threads wait on one latch so that identical forwards of kept-1 reach the server at
        // the same moment.
        ExecutorService keepers = Executors.newFixedThreadPool(4);
        CountDownLatch go = new CountDownLatch(1);
        List<Future<List<byte[]>>> forwarded = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            forwarded.add(keepers.submit(() -> {
                go.await();
                return ask("TSFM", "kept-1", "1000", PEER, "Bob", ME, MessageSender.toWireBytes("kept"), bob);
            }));
        }
        go.countDown();
        for (Future<List<byte[]>> reply : forwarded)
            assertEquals("TSFM", PacketCodec.text(reply.get(20, TimeUnit.SECONDS).get(0)));
        keepers.shutdown();
        // A single entry in Bob's chat shows that duplicates of kept-1 are dropped even when they
        // are handled concurrently.
        assertEquals(1, AppContainer.getInstance().chatRepository.getChatHistory(bob, 0, 50).size());
    }

    @Test
    public void groupChatIsJoinedGetsMessagesAndIsLeft() throws Exception {
        String room = "482113";
        // The member field lists this user, the peer and a third id, comma-separated; the chat
        // must end up with exactly that set.
        List<byte[]> reply = ask("CRJR", room, "peer", PEER, "*", ME, ME + "," + PEER + ",V000000009", "*");
        assertEquals("CRJR", PacketCodec.text(reply.get(0)));
        // The chat is created asynchronously under the room id, so it is polled for.
        ChatSession chat = waitFor(() -> find(room));
        assertTrue(chat.isGroupChat);
        assertEquals(4, chat.status);
        assertEquals(MemberSync.splitToSet(ME + "," + PEER + ",V000000009"), MemberSync.splitToSet(chat.memberIds));

        ask("CRSM", room, "peer", PEER, "*", ME, MessageSender.toWireBytes("hello all"), "*");
        // Not polled: ask returns only after the reply, so the message must already be stored by
        // then.
        MessageEntity got = message(room, 0, "hello all");
        assertEquals(1, got.conversation);
        // userId keeps the member who wrote the message, while the message itself sits in the
        // room's chat.
        assertEquals(PEER, got.userId);

        // This user leaves: the others drop it, and here the chat shows as left.
        MessageSender.sendMessage(room, "CRLR");
        // Leaving goes out through the background sender, so the removal of this user is polled.
        waitFor(() -> !MemberSync.splitToSet(find(room).memberIds).contains(ME));
        // Another member leaves.
        ask("CRLR", room, "peer", PEER, "*", ME, "*", "*");
        // Checked at once, because the reply to ask arrives after the other member's leave has
        // been handled.
        assertFalse(MemberSync.splitToSet(find(room).memberIds).contains(PEER));
    }

    @Test
    public void peerInfoRequestIsAnsweredAndTheDetailsStored() throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        // TRI goes out through the sender, which runs done when the exchange ends; the answer is
        // stored by then.
        MessageSender.sendWithCallback(PEER, "TRI", done::countDown);
        assertTrue(done.await(20, TimeUnit.SECONDS));
        // The answer is stored under the id that answered, this user's own here.
        ChatSession peer = find(ME);
        // The stored details are this device's own build values, because the app that answered is
        // this one.
        assertEquals(Build.MODEL, peer.model);
        assertEquals("Android", peer.platform);
        assertEquals(Build.VERSION.RELEASE, peer.release);
    }

    @Test
    public void packetThatDoesNotDecodeGetsNoReply() throws Exception {
        try (Socket s = new Socket("127.0.0.1", 19771)) {
            // The bytes end with a zero like any packet sent here but do not decode, so no reply
            // comes and readPacket returns null.
            s.getOutputStream().write(new byte[]{'9', 1, 7, 0});
            assertNull(PacketCodec.readPacket(s));
        }
    }

    /** A text message from the peer, as its app sends it. */
    static void peerSays(String text) throws Exception {
        // The message id is built from the text, so "one" gets "one-id" and every text in a test
        // has its own id.
        ask("TSM", text + "-id", "peer", PEER, "*", ME, MessageSender.toWireBytes(text), "*");
    }

    static NotificationManager notifications() {
        return RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class);
    }

    static List<NotificationCompat.MessagingStyle.Message> shown(Notification n) {
        // Reads back the lines kept in the notification's MessagingStyle; the latest is last, as
        // the reply test relies on.
        return NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(n).getMessages();
    }

    /** One unread message from the peer, and an action of its notification. */
    static Notification.Action unreadWithAction(int action) throws Exception {
        peerSays("hello");
        // The count must be 1 first, so the action's effect shows as a drop to 0.
        assertEquals(1, find(PEER).unreadCount);
        // Notifications are tagged with the peer's id and id 0. The tests use action 0 for reply
        // and action 1 for mark as read.
        return shadowOf(notifications()).getNotification(PEER, 0).actions[action];
    }

    @Test
    public void messagesOfAChatShareOneNotificationThatOpensItButNoneWhileItIsOpen() throws Exception {
        NotificationManager nm = notifications();
        peerSays("one");
        peerSays("two");
        // Both texts share one notification, kept under the peer's tag.
        assertEquals(1, shadowOf(nm).size());
        Notification n = shadowOf(nm).getNotification(PEER, 0);
        assertEquals(2, shown(n).size());
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals(PEER, tap.getStringExtra("saved_selected_uid"));

        // While the chat is open, a new message adds no line, so the notification still shows two.
        ConversationFragment.currentUid = PEER;
        peerSays("three");
        assertEquals(2, shown(shadowOf(nm).getNotification(PEER, 0)).size());
    }

    @Test
    public void notificationReplyIsSentShownAndMarksTheChatRead() throws Exception {
        Notification.Action reply = unreadWithAction(0);
        Intent intent = shadowOf(reply.actionIntent).getSavedIntent();
        Bundle typed = new Bundle();
        // The typed text is put under the remote input's result key, as the system fills a typed
        // reply into the action's intent.
        typed.putCharSequence(reply.getRemoteInputs()[0].getResultKey(), "yes");
        android.app.RemoteInput.addResultsToIntent(reply.getRemoteInputs(), intent, typed);
        // The action's intent is delivered to SLMService as a start command.
        Robolectric.buildService(SLMService.class, intent).startCommand(0, 1);

        // The peer (this app) gets it in the chat of its sender, this user.
        waitFor(() -> message(ME, 0, "yes"));
        assertNotNull(message(PEER, 1, "yes"));
        // Sending the reply also marks the chat read, which is done in the background and so is
        // polled.
        waitFor(() -> find(PEER).unreadCount == 0);
        List<NotificationCompat.MessagingStyle.Message> texts = shown(shadowOf(notifications()).getNotification(PEER, 0));
        // The reply is appended to the same notification as its last line.
        assertEquals("yes", texts.get(texts.size() - 1).getText().toString());
    }

    @Test
    public void markAsReadClearsTheUnreadCountAndTheNotification() throws Exception {
        Notification.Action markAsRead = unreadWithAction(1);
        Robolectric.buildService(SLMService.class, shadowOf(markAsRead.actionIntent).getSavedIntent()).startCommand(0, 1);
        waitFor(() -> find(PEER).unreadCount == 0);
        // The chat's notification is cancelled, not merely updated.
        assertNull(shadowOf(notifications()).getNotification(PEER, 0));
    }
}
