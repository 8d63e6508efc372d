/*
 * Adds the text column to the shared message fields. The sending constructor fills every field for
 * an outgoing message and stores it through chatRepository at once. Seen, delete and
 * delivery-status observation all go to chatRepository by row id.
 */
package app.message;

import account.AccountInfo;
import app.data.BaseMessage;
import core.AppContainer;

import androidx.lifecycle.LiveData;

import java.util.UUID;

/**
 * A text message of a chat (table Message).
 */
public class MessageEntity extends BaseMessage {
    /** The text (column message). */
    public String message;

    private LiveData<Integer> deliveryStatusLiveData;

    public MessageEntity() {
    }

    /**
     * A message this device sends to uid, a peer or (with isGroup) a group chat. It is stored
     * right away as pending, so it shows in the chat and id is set on return.
     */
    public MessageEntity(String uid, String text, boolean isGroup) {
        message = text;
        userId = uid;
        chatRoomId = uid;
        // Under BaseMessage's column rules, direction 1 marks a sent item and mass "0" a send to a
        // single peer.
        direction = 1;
        conversation = isGroup ? 1 : 0;
        originalSenderName = AccountInfo.getInstance().userName;
        receivedTime = System.currentTimeMillis();
        deliveryStatus = 0;
        mass = "0";
        messageId = UUID.randomUUID().toString();
        // Group messages and one-to-one messages are sent with different packet types.
        messageType = isGroup ? "CRSM" : "TSM";

        AppContainer.getInstance().chatRepository.insert(this);
    }

    /**
     * The stored delivery_status of this message, followed as it changes (0 while pending, 1 once
     * the peer's reply arrived). Made on first call and kept.
     */
    public LiveData<Integer> observeDeliveryStatus() {
        // Kept per object, so all observers of this message share one LiveData, keyed by the id at
        // the time of the first call.
        if (deliveryStatusLiveData == null)
            deliveryStatusLiveData = AppContainer.getInstance().chatRepository.observeDeliveryStatus(id);
        return deliveryStatusLiveData;
    }

    @Override
    public void onSeen() {
        // The row and the chat's unread count are updated asynchronously, by row id and chat id.
        AppContainer.getInstance().chatRepository.markSeenAsync(id, chatRoomId);
    }

    @Override
    public void onDelete() {
        // super sets deliveryStatus 2 in memory first, then the row is removed asynchronously by
        // id.
        super.onDelete();
        AppContainer.getInstance().chatRepository.deleteByIdAsync(id);
    }
}
