/*
 * Holds one message row for forwarding, with seven string fields that the DAO maps one-to-one to
 * table columns. The forwarding constructor writes itself to the repository immediately. The
 * entity-based constructor and the no-argument one, which the DAO uses when reading rows, only
 * fill fields.
 */
package app.offline.message;

import core.AppContainer;

import app.message.MessageEntity;

import account.AccountInfo;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZoneOffset;

public class OfflineMessage {

    public String messageId = "";
    public String toUserId;
    public String fromUserId;
    public String timeStamp;
    public String userName;
    public String message;
    public String messageType;

    public OfflineMessage() {
    }

    // Epoch seconds shifted by the system zone's current offset
    static long currentTimeSeconds() {

        // Adds the zone's offset at this instant to the epoch seconds; at UTC+2, for example, the
        // result is 7200 larger than the plain epoch seconds.
        Instant instant = Instant.now();
        ZoneOffset offset = ZoneId.systemDefault().getRules().getOffset(instant);
        return instant.getEpochSecond() + offset.getTotalSeconds();

    }

    /**
     * Constructor used when forwarding message
     */
    public OfflineMessage(String toUserId, String fromUserId, String messageId, String timeStamp, String userName, String message, boolean isMultiMedia) {
        // Fields are filled before the insert below, so the written row is complete; every call of
        // this constructor performs a database write.
        this.toUserId = toUserId;
        this.fromUserId = fromUserId;
        this.messageId = messageId;
        this.timeStamp = timeStamp;
        this.userName = userName;
        this.message = message;
        this.messageType = isMultiMedia ? "TSFMM" : "TSFM";

        // Store outgoing message in this table
        AppContainer.getInstance().offlineMessageRepository.insert(this);
    }

    /**
     * Constructor building an offline message from a message entity
     */
    public OfflineMessage(MessageEntity messageEntity) {
        this.toUserId = messageEntity.userId;
        this.fromUserId = AccountInfo.getInstance().userId;
        this.messageId = messageEntity.messageId;
        // The timestamp comes from the zone-shifted clock rather than from a caller value, stored
        // as a decimal string.
        this.timeStamp = String.valueOf(currentTimeSeconds());
        this.userName = AccountInfo.getInstance().userName;
        this.message = messageEntity.message;
        this.messageType = "TSOM";
    }

}
