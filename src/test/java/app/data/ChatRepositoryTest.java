/*
 * Robolectric tests of the chat repository against a contact "Bea" that is saved before each test.
 * Received messages, a received file transfer and an own reply come back as one page in time
 * order, and the unread badge drops as items are marked seen. Delivery status can be followed
 * through LiveData, and deleted rows leave only when deleteFailed runs. Each step that writes in
 * the background is followed by DataIdle.settle() before its effect is asserted.
 */
package app.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;

import app.chat.store.ChatSession;
import app.download.FileTransfer;
import app.message.MessageEntity;

import core.AppContainer;
import core.DataIdle;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ChatRepositoryTest {
    /**
     * The peer's id is used as chat room, sender and session key, so every row below belongs to
     * the same chat.
     */
    private static final String PEER = "V200000002";
    private AppContainer c;

    @Before
    public void contact() {
        c = AppContainer.getInstance();
        ChatSession peer = new ChatSession(PEER);
        peer.name = "Bea";
        // The session row must exist first: badge() reads its unreadCount, and received items
        // raise it.
        c.sessionRepository.saveSession(peer);
    }

    /** A text message from the peer, stored as the TCP side stores what it receives. */
    private MessageEntity received(String text, long time) {
        MessageEntity m = new MessageEntity();
        m.message = text;
        m.chatRoomId = PEER;
        m.userId = PEER;
        m.originalSenderName = "Bea";
        // Direction 0 is the received side here; these rows count toward the unread badge, while
        // the own reply built with the constructor does not.
        m.direction = 0;
        // A fixed time of 1000 sorts this message first in the page, as the first page assertion
        // expects.
        m.receivedTime = time;
        c.chatRepository.insert(m);
        return m;
    }

    private FileTransfer receivedFiles() {
        Map<String, String> header = new HashMap<>();
        header.put("FROM-ID", PEER);
        // Even with CHATROOM-ID "0" the transfer lands in PEER's chat, as the page assertion
        // shows. FILES-NUMBER 2 becomes fileCount.
        header.put("CHATROOM-ID", "0");
        header.put("SESSID", "77");
        header.put("FILES-NUMBER", "2");
        header.put("FILES-TOTALSIZE", "3000");
        // The constructor stores the transfer, so its id is already set when the page is read.
        return new FileTransfer(header, true);
    }

    private int badge() {
        return c.sessionRepository.findSession(PEER).unreadCount;
    }

    @Test
    public void chatPageMixesMessagesAndTransfersInTimeOrderAndCountsUnread() throws Exception {
        MessageEntity first = received("hi", 1000);
        FileTransfer files = receivedFiles();
        // Waiting 2 ms gives the reply a timestamp strictly later than the transfer's, so their
        // order in the page is fixed.
        Thread.sleep(2);
        MessageEntity reply = new MessageEntity(PEER, "thanks", false);

        // Both bounds are inclusive, so 0..19 asks for up to 20 items; only the 3 stored items
        // come back.
        List<? extends BaseMessage> page = c.chatRepository.getChatHistory(PEER, 0, 19);
        assertEquals(3, page.size());
        assertEquals("hi", ((MessageEntity) page.get(0)).message);
        assertEquals(files.id, page.get(1).id);
        assertEquals(2, ((FileTransfer) page.get(1)).fileCount);
        assertEquals("Bea", page.get(1).originalSenderName);
        assertEquals("thanks", ((MessageEntity) page.get(2)).message);
        assertEquals(reply.id, page.get(2).id);
        // endIndex is inclusive: items 1..1 is the transfer alone.
        List<? extends BaseMessage> middle = c.chatRepository.getChatHistory(PEER, 1, 1);
        assertEquals(1, middle.size());
        assertEquals(files.id, middle.get(0).id);

        List<Object> counts = new ArrayList<>();
        ((LiveData<Object>) c.chatRepository.observeMessageCount(PEER)).observeForever(counts::add);
        DataIdle.settle();
        // The count covers all three items, the own reply included; only the last emission is
        // checked because earlier ones may predate the writes.
        assertEquals(3, counts.get(counts.size() - 1));

        // The two received items are unread; the own reply is not counted.
        assertEquals(2, badge());
        // Each item seen lowers the badge by one: 2, then 1, then 0.
        first.markSeen();
        DataIdle.settle();
        assertEquals(1, badge());
        files.markSeen();
        DataIdle.settle();
        assertEquals(0, badge());
    }

    @Test
    public void sentMessageShowsPendingUntilThePeersReply() {
        MessageEntity sent = new MessageEntity(PEER, "ping", false);
        List<Integer> states = new ArrayList<>();
        sent.observeDeliveryStatus().observeForever(states::add);
        DataIdle.settle();
        assertEquals(Integer.valueOf(0), states.get(states.size() - 1));

        // Status 1 is what the peer's reply sets; the observer sees 0 change to 1.
        c.chatRepository.setDeliveryStatus(sent.messageId, 1);
        DataIdle.settle();
        assertEquals(Integer.valueOf(1), states.get(states.size() - 1));
    }

    @Test
    public void deletedItemsLeaveTheChatWhenItStops() {
        MessageEntity keep = received("keep", 1000);
        MessageEntity gone = received("gone", 2000);
        gone.delete();
        // delete() sets deliveryStatus to 2 at once, but the row stays in the chat until
        // deleteFailed runs.
        assertEquals(2, gone.deliveryStatus);
        DataIdle.settle();
        // The chat screen's onStop.
        c.chatRepository.deleteFailed();
        DataIdle.settle();

        List<? extends BaseMessage> page = c.chatRepository.getChatHistory(PEER, 0, 9);
        assertEquals(1, page.size());
        assertEquals(keep.id, page.get(0).id);

        // "Delete history", as ChatActionDialog asks for it; the unread badge is counted again.
        c.chatRepository.deleteConversationAsync(PEER);
        DataIdle.settle();
        assertTrue(c.chatRepository.getChatHistory(PEER, 0, 9).isEmpty());
        // The badge is counted again from what is left, so it goes to 0 once the conversation is
        // gone.
        assertEquals(0, badge());
    }
}
