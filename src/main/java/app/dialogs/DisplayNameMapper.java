/*
 * A Function that passes each session to GroupMembersDialog.displayNameOf, so the name lookup can
 * be used wherever a Function is expected.
 */
package app.dialogs;

import app.chat.store.ChatSession;

import java.util.function.Function;

/** Maps a session to its display name, for GroupMembersDialog's lists. */
final class DisplayNameMapper implements Function<ChatSession, String> {
    @Override
    public String apply(ChatSession session) {
        return GroupMembersDialog.displayNameOf(session);
    }
}
