/*
 * Holds the columns that text messages and file transfers share, and routes the seen and delete
 * actions through hooks. markSeen and delete change the in-memory state, then call onSeen or
 * onDelete, which subclasses override to store the change. A subclass that overrides onDelete must
 * call super, or deliveryStatus does not become 2.
 */
package app.data;

/**
 * What a chat shows as one item: a text message (MessageEntity, table Message) or a file
 * transfer (FileTransfer, table FileTransfer). The fields are the columns both tables share.
 */
public abstract class BaseMessage {
    /** The row id (_id). */
    public long id;
    /** Direction (is_incoming): 0 for an item received from a peer, 1 for one this device sent. */
    public int direction;
    /** Name of the peer the item is from or about (original_sender_name). */
    public String originalSenderName;
    /** Milliseconds since the epoch when the item was stored (received_time); chats sort by it. */
    public long receivedTime;
    /** The chat the item belongs to (chat_room_id): the peer's id, or the group chat's id. */
    public String chatRoomId;
    /** delivery_status: 0 pending (outgoing) or unread (incoming), 1 delivered or seen, 2 deleted or failed. */
    public int deliveryStatus;
    /** is_conversation: 1 when the item belongs to a group chat. */
    public int conversation;
    /** is_mass: the peer's mass-send flag, "1" for an item sent to many. */
    public String mass;
    /** The peer's id (user_id). */
    public String userId;
    /** The id the peers know the item by (message_id). */
    public String messageId;
    /** The packet type the item came or went with (message_type). */
    public String messageType;

    /** Marks an unread received item as seen, here and in storage. */
    public void markSeen() {
        // Set before onSeen, so the subclass stores the new value and anyone reading
        // deliveryStatus sees it at once.
        deliveryStatus = 1;
        onSeen();
    }

    /** Deletes the item: it is hidden at once and removed from storage when the chat is left. */
    public void delete() {
        // Only calls onDelete. The status change lives there, so an overriding subclass keeps it
        // by calling super.
        onDelete();
    }

    /** Stores the seen state and recounts the chat's unread items. */
    public abstract void onSeen();

    /** Marks the item deleted; subclasses also store it. */
    public void onDelete() {
        deliveryStatus = 2;
    }
}
