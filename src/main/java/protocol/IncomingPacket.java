/*
 * Turns one received presence packet into changes on the stored chat sessions. The constructor
 * checks the field count and runs handle, which switches on the type in field 0. UI, RL, AL and SS
 * create or update the sender's session through readPresence; UI and RL are answered with AL, and
 * kept messages are resent through forwardKept. UO marks the peer offline (status 10), TP stamps a
 * typing time, and UC renames. Every field is read as text through PacketCodec.text, and "*" means
 * no value.
 */
package protocol;

import app.chat.store.ChatSession;
import app.chat.store.SessionRepository;
import app.group.Group;
import app.group.GroupRepository;
import app.offline.message.OfflineMessage;
import codec.PacketCodec;
import core.AppContainer;
import util.AppUtils;

import com.norbevo.softroslanmessenger.Network.BroadcastSender;
import com.norbevo.softroslanmessenger.Network.MessageSender;
import com.norbevo.softroslanmessenger.service.NotificationHelper;

import java.net.InetAddress;
import java.util.List;

/**
 * Handles one presence packet (UDP 19771), as BroadcastSender builds it: 0 type, 1 status (or
 * target), 2 user name, 3 user id, 4 host, 5 addressed session id, 6 status message, 7 display
 * name, 8 group, 9 idle time, 10 flags, 11 "0", 12 "1", 13 "*", 14 client version. The work is
 * done in the constructor, on the caller's thread.
 */
public class IncomingPacket {

  final List<byte[]> fields;
  final InetAddress address;

  /**
   * The raw List is cast without a check; an element that is not a byte[] fails only when a field
   * is read, inside the try below.
   */
  public IncomingPacket(List fields, InetAddress address) {
    this.fields = (List<byte[]>) fields;
    this.address = address;
    // A packet cut short has no sender id and is dropped.
    if (this.fields.size() < 15)
      return;
    // With at least 15 fields, indices 0 to 14 read by handle and readPresence are all in range. A
    // RuntimeException from handling is logged with the caller's stack rather than thrown out of
    // the constructor.
    try {
      handle();
    } catch (RuntimeException e) {
      // The listener thread goes on with the next packet.
      AppUtils.logError("Error handling UDP packet from " + address + ": " + e.getMessage(), true);
    }
  }

  /**
   * Decodes one field to text with PacketCodec; the index must stay below the 15 fields checked in
   * the constructor.
   */
  String field(int index) {
    return PacketCodec.text(fields.get(index));
  }

  /** A "*" field stands for no value. */
  String optional(int index) {
    String value = field(index);
    return "*".equals(value) ? null : value;
  }

  /**
   * Field 3 is the sender's id and the key of its session. Types not listed are ignored.
   */
  void handle() {
    String type = field(0);
    String peerId = field(3);
    SessionRepository sessions = AppContainer.getInstance().sessionRepository;
    switch (type) {
      case "UI":
      case "RL":
      case "AL":
      case "SS": {
        ChatSession session = sessions.findSession(peerId);
        boolean isNew = session == null;
        // A peer counts as just arriving when it had no session or was stored offline (status 10);
        // only then can a UI play the user-in alert.
        boolean wasOffline = isNew || session.status == 10;
        if (isNew) {
          // A new session gets the group named in field 8, which ensureGroup creates if missing; a
          // known session keeps its current group.
          session = new ChatSession(peerId);
          session.groupName = ensureGroup(field(8));
        }
        // A first SS from an unknown peer still reads the full presence, because the new session
        // has nothing else filled in.
        if (isNew || !type.equals("SS")) {
          readPresence(session);
        } else {
          // SS carries the new status but no status message ("*").
          session.status = parseStatus(field(1));
          session.ipAddress = address.getHostAddress();
        }
        // Any of UI, RL and AL shows the peer is there; SS only changes the status.
        if (!type.equals("SS"))
          session.respondedToLastRl = true;
        sessions.saveSessionNowChecked(session);
        // Only UI and RL are answered with AL; an incoming AL is not answered, so two peers do not
        // keep replying to each other.
        if (type.equals("UI") || type.equals("RL"))
          BroadcastSender.sendTo(peerId, "AL");
        // A packet that updates this user's own session (isMe) never sounds the alert.
        if (type.equals("UI") && wasOffline && !session.isMe)
          NotificationHelper.playUserInAlert();
        // Kept messages are resent on every UI, RL or AL, but not on SS.
        if (!type.equals("SS"))
          forwardKept(peerId);
        break;
      }
      case "UO": {
        ChatSession session = sessions.findSession(peerId);
        // As with TP and UC, a UO from a sender with no session changes nothing.
        if (session == null)
          return;
        // Clearing the answer flag as well as setting status 10 means the peer stays unanswered
        // until a later UI, RL or AL sets the flag again.
        session.status = 10;
        session.respondedToLastRl = false;
        sessions.saveSessionNowChecked(session);
        break;
      }
      case "TP": {
        ChatSession session = sessions.findSession(peerId);
        if (session == null)
          return;
        // The time of the last typing signal, in epoch seconds; the open chat's header shows the
        // typing text while it is at most two seconds old.
        session.idleTime = String.valueOf(System.currentTimeMillis() / 1000);
        sessions.saveSessionNowChecked(session);
        break;
      }
      case "UC": {
        ChatSession session = sessions.findSession(peerId);
        if (session == null)
          return;
        // Field 7 is the display name; UC is the only packet that overwrites a name already set.
        // The address is refreshed from the datagram's source.
        session.name = field(7);
        session.ipAddress = address.getHostAddress();
        sessions.saveSessionNowChecked(session);
        break;
      }
      default:
        break;
    }
  }

  /**
   * Copies what a UI, RL, AL or SS packet tells about the peer onto its session. The peer's name
   * goes only on a session that has none yet: the user may have renamed the contact, and only a
   * UC renames it again.
   */
  void readPresence(ChatSession session) {
    // Field 6 "*" becomes null through optional.
    session.status = parseStatus(field(1));
    session.statusMessage = optional(6);
    if (session.name == null)
      session.name = field(7);
    session.idleTime = field(9);
    session.ipAddress = address.getHostAddress();
    // Field 14 is the client version text, stored as ChatSession.parseMajorVersion reads it.
    session.majorAppVersion = ChatSession.parseMajorVersion(field(14));
  }

  /** The peer's status number (0 online, 1 busy, 2 away); text that is no number counts as 0. */
  static int parseStatus(String text) {
    // For example "2" gives 2 and "10" gives 10, while "x" or an empty field gives 0.
    try {
      return Integer.parseInt(text);
    } catch (NumberFormatException e) {
      return 0;
    }
  }

  /** The name of an existing contact group, made first when there is none by that name. */
  static String ensureGroup(String name) {
    GroupRepository groups = AppContainer.getInstance().groupRepository;
    // Looked up by name first, so a group name that is already stored does not add a second group.
    if (groups.findByName(name) == null)
      groups.insertOnCaller(new Group(name));
    return name;
  }

  /**
   * Sends the peer every message kept for it (TSFM). ReplyHandler deletes each one once the peer
   * answered; until then the next presence packet sends it again.
   */
  static void forwardKept(String peerId) {
    // The kept list is read fresh from the repository on each call, so a message deleted after a
    // reply is not sent again.
    for (OfflineMessage m : AppContainer.getInstance().offlineMessageRepository.getMessagesForUser(peerId)) {
      MessageSender.sendOfflineMessage(m);
    }
  }
}
