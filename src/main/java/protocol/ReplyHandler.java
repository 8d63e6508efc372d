/*
 * Applies a peer's reply to a request this device sent. The constructor drops replies with fewer
 * than 8 fields, and handle switches on field 0, the echoed request type. A TSM or CRSM reply
 * marks the sent message delivered (status 1); a TSFM or TSFMM reply marks the kept message and
 * deletes it; CRGRI stores the group's members; CRLR removes this user from a group; and TRI
 * copies the peer's device details. No exception is caught here, so failures reach whoever
 * constructed the handler.
 */
package protocol;

import account.AccountInfo;
import app.chat.store.ChatSession;
import app.chat.store.MemberSync;
import app.chat.store.SessionRepository;
import codec.PacketCodec;
import core.AppContainer;

import java.util.List;

/**
 * Handles the reply packet a peer's message server (IncomingMessageHandler) sent for one of
 * MessageSender's packets. Fields: 0 the request's type, 1 the request's field 1, 2 the peer's
 * name, 3 the peer's id, 4 "1", 5 this user's id, 6 the group members for CRGRI, and for TRI the
 * peer's details in 6 to 14. The work is done in the constructor, on the sender's thread.
 */
public class ReplyHandler {

  final List<byte[]> parts;

  /**
   * @param messageId the id of the message that was sent (TSM, CRSM), or null for other packets.
   */
  public ReplyHandler(List parts, String messageId) {
    this.parts = (List<byte[]>) parts;
    // Eight fields reach index 7, which is enough for every case except TRI, and TRI checks for 15
    // itself.
    if (this.parts.size() < 8)
      return;
    handle(messageId);
  }

  String part(int index) {
    return PacketCodec.text(parts.get(index));
  }

  void handle(String messageId) {
    AppContainer container = AppContainer.getInstance();
    SessionRepository sessions = container.sessionRepository;
    String type = part(0);
    switch (type) {
      case "TSM":
      case "CRSM":
        // The pending icon of the sent message turns into the sent one.
        if (messageId != null)
          container.chatRepository.setDeliveryStatus(messageId, 1);
        break;
      case "TSFM":
      case "TSFMM": {
        // A kept message reached its addressee: it is no longer kept here, and if this device
        // wrote it, it shows as sent.
        String keptId = part(1);
        // Field 1 echoes the kept message's id, which is used both as the chat message id and as
        // the key of the kept copy.
        container.chatRepository.setDeliveryStatus(keptId, 1);
        container.offlineMessageRepository.deleteByMessageId(keptId);
        break;
      }
      case "CRGRI": {
        String members = part(6);
        // "*" means the peer sent no member list; in that case the stored members stay as they
        // are.
        if (!"*".equals(members))
          MemberSync.saveMember(part(3), part(1), MemberSync.splitToSet(members));
        break;
      }
      case "CRLR":
        // The others dropped this user from the group; here the chat shows as left.
        MemberSync.removeKnownMember(part(1), AccountInfo.getInstance().userId);
        break;
      case "TRI": {
        ChatSession peer = sessions.findSession(part(3));
        // An unknown peer or a TRI reply shorter than 15 fields changes nothing, because fields 6
        // to 14 are all read.
        if (peer == null || parts.size() < 15)
          break;
        peer.osName = detail(6);
        peer.osVersion = detail(7);
        peer.appVersion = detail(8);
        peer.locale = detail(9);
        peer.timezone = detail(10);
        peer.model = detail(11);
        peer.platform = detail(12);
        peer.brand = detail(13);
        peer.release = detail(14);
        sessions.saveSessionNowChecked(peer);
        break;
      }
      default:
        break;
    }
  }

  /** A detail field; "*" stands for an unknown value. */
  String detail(int index) {
    String value = part(index);
    return "*".equals(value) ? null : value;
  }
}
