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

 List<String> findAll();

 List<ChatSession> listSessions();

 /**
  * Callers treat a null result as a missing session.
  */
 ChatSession findById(String sessionId);

 List<ChatSession> findAllIn(Set<String> sessionIds);

 List<ChatSession> listSessionsIn(Set<String> sessionIds);

 void deleteById(String sessionId);

 void clearAll();

 void compact();

 void flush();

 /**
  * The old id comes first, then the new id.
  */
 void rename(String oldId, String newId);
}
