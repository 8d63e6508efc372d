package app.chat.store;

import core.AppContainer;
import app.group.Group;
import res.ResString;

import com.norbevo.softroslanmessenger.App;
import com.norbevo.softroslanmessenger.Network.MessageSender;
import com.norbevo.softroslanmessenger.data.room.roomDB.AppDatabase;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Helpers that keep the member list of a chat session in storage.
 */
public abstract class MemberSync {

 /**
  * saveMember runs on the database executor, and afterSave then runs on that same thread.
  * afterSave is skipped when it is null or when the save throws. deliveredMembers is modified on
  * that thread, so it must be mutable and not in use elsewhere.
  */
 public static void saveMembersAsync(
  final String hostId,
  final String chatRoomId,
  final Set<String> deliveredMembers,
  final Runnable afterSave
 ) {
  AppDatabase.executor.execute(() -> {
   saveMember(hostId, chatRoomId, deliveredMembers);
   if (afterSave != null) afterSave.run();
  });
 }

    /**
     * Duplicates collapse and trailing empty items are dropped: "a,b,a," gives {a, b}. An empty
     * csv gives a set holding one empty string. CRGRI is sent only when the session was newly
     * created.
     */
    public static void saveMemberList(String hostId, String chatRoomId, String csv) {
        List<String> parts = Arrays.asList(csv.split(","));
        Set<String> members = new HashSet<>(parts);

        if (!saveMember(hostId, chatRoomId, members)) {
            MessageSender.sendDirect(chatRoomId, hostId, "CRGRI");
        }
    }

  /**
   * Adds hostId to the member set of the session and saves it. A missing
   * session is created first.
   *
   * @return true if the session already existed
   */
  public static boolean saveMember(
   String hostId,
   String chatRoomId,
   Set<String> deliveredMembers
  ) {

    SessionRepository store = AppContainer.getInstance().sessionRepository;
    ChatSession session = store.findSession(chatRoomId);

    boolean existed = session != null;

    if (!existed) {
      session = new ChatSession();
      session.sessionId = chatRoomId;
      session.isGroupChat = true;
      session.groupName = ensureDefaultGroup();
      session.timestamp = currentTimestamp();
      // Status 4 has its own icon and label in ChatSession.
      session.status = 4;
    }

    // Adding the same hostId twice has no effect. The caller's set is modified too. HashSet order
    // is unspecified, so memberIds order may differ between saves.
    deliveredMembers.add(hostId);
    session.memberIds = String.join(",", deliveredMembers);
    store.saveSession(session);

    return existed;
  }

  public static void removeMember(String chatRoomId, String hostId) {

    SessionRepository store = AppContainer.getInstance().sessionRepository;
    ChatSession session = store.findSession(chatRoomId);

    // This throws NullPointerException when the session or its memberIds is null.
    Set<String> existing = splitToSet(session.memberIds);

    existing.remove(hostId);
    // Removing the last member stores an empty string, which splitToSet reads back as a set with
    // one empty entry.
    session.memberIds = String.join(",", existing);
    store.saveSessionNowChecked(session);
  }

  /**
   * removeMember for a session that may be unknown here or hold no member list; for those,
   * nothing changes.
   */
  public static void removeKnownMember(String chatRoomId, String hostId) {
    ChatSession session = AppContainer.getInstance().sessionRepository.findSession(chatRoomId);
    if (session != null && session.memberIds != null)
      removeMember(chatRoomId, hostId);
  }

  static String ensureDefaultGroup() {
    String label = App.appContext.getString(ResString.defaultGroupName);

    if (AppContainer.getInstance().groupRepository.findByName(label) == null) {
      Group defaultGroup = new Group(App.appContext.getString(ResString.defaultGroupName));
      AppContainer.getInstance().groupRepository.insertOnCaller(defaultGroup);
    }
    return label;
  }

  /**
   * A new formatter is made on each call because SimpleDateFormat instances are not thread-safe,
   * and this code runs on executor threads. Month names are spelled out in the default locale.
   */
  static String currentTimestamp() {
    return new SimpleDateFormat("yyyy MMMM dd HH:mm", Locale.getDefault())
      .format(new Date());
  }

  public static Set<String> splitToSet(String csv) {
    return new HashSet<>(Arrays.asList(csv.split(",")));
  }
}
