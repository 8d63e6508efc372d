/*
 * Declares the storage operations for chat sessions that SessionRepository calls; lookups take
 * session ids, and findAllIn and listSessionsExcept take complementary id sets.
 */
package app.chat.store;

import androidx.lifecycle.LiveData;

import java.util.List;
import java.util.Set;

/**
 * Data access for chat sessions.
 */
public interface SessionStore {

 void save(ChatSession session);

 void renameGroup(String oldGroupName, String newGroupName);

 LiveData<List<ChatSession>> observeAll();

 LiveData<ChatSession> observeById(String sessionId);

 List<String> listIpAddresses();

 List<ChatSession> listSessions();

 ChatSession findById(String sessionId);

 List<ChatSession> findAllIn(Set<String> sessionIds);

 List<ChatSession> listSessionsExcept(Set<String> sessionIds);

 void deleteById(String sessionId);

 void markAllOffline();

 void clearRespondFlags();

 void markUnrespondedOffline();

 /**
  * Sets the text shown under the session's name (last_message).
  */
 void setLastMessage(String sessionId, String lastMessage);
}
