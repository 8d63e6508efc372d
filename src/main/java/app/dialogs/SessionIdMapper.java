/*
 * Wraps GroupMembersDialog.sessionIdOf as a Function, so lists of sessions can be mapped to their
 * ids.
 */
package app.dialogs;

import app.chat.store.ChatSession;

import java.util.function.Function;

/** Maps a session to its id, for GroupMembersDialog's lists. */
final class SessionIdMapper implements Function<ChatSession, String> {
    @Override
    public String apply(ChatSession session) {
        return GroupMembersDialog.sessionIdOf(session);
    }
}
