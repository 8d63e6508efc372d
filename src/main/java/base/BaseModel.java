package base;

/**
 * Base of the stored contact/chat rows (ChatSession): the row id and the name shown for it.
 */
public class BaseModel {
    /** The User table's _id column. */
    public long id;
    /** The shown name (User.name). */
    public String name;
    /** Set on a session made with ChatSession(sessionId) for a newly seen id; not stored. */
    public boolean created;
    /** When MemberSync made this group session, as "yyyy MMMM dd HH:mm"; not stored. */
    public String timestamp;
}
