/*
 * Tests how messages are kept for recipients who are offline: each OfflineMessage constructor
 * stores a row, rows are read back per recipient, and they are deleted one by one by message id.
 */
package app.offline.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import core.AppContainer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OfflineMessageRepositoryTest {

    @Test
    public void messagesAreKeptPerRecipientAndDeletedById() {
        // Kept for peers that are offline, as a TSOM's receiver keeps them (the constructor stores).
        new OfflineMessage("V1", "V9", "m1", "100", "Ann", "hello", false);
        new OfflineMessage("V1", "V9", "m2", "101", "Ann", "photo", true);
        new OfflineMessage("V2", "V9", "m3", "102", "Ann", "other", false);
        OfflineMessageRepository repo = AppContainer.getInstance().offlineMessageRepository;

        List<OfflineMessage> forV1 = repo.getMessagesForUser("V1");
        assertEquals(2, forV1.size());
        // The order in which rows come back is not assumed, so the photo row is picked by its id.
        OfflineMessage photo = forV1.get(0).messageId.equals("m2") ? forV1.get(0) : forV1.get(1);
        assertEquals("V9", photo.fromUserId);
        assertEquals("101", photo.timeStamp);
        assertEquals("Ann", photo.userName);
        assertEquals("photo", photo.message);
        // With the flag true, the row is stored with type "TSFMM".
        assertEquals("TSFMM", photo.messageType);

        // Delivered to V1 when it came back: deleted one by one, V2's stays.
        repo.deleteByMessageId("m1");
        repo.deleteByMessageId("m2");
        assertTrue(repo.getMessagesForUser("V1").isEmpty());
        // Deleting V1's ids leaves V2's message in place.
        assertEquals("other", repo.getMessagesForUser("V2").get(0).message);
    }
}
