/*
 * Serves one message connection per instance. run reads a packet into fields, handle dispatches on
 * field 0 and builds the reply, and the reply is written back stuffed and terminated. Text
 * messages go through storeMessage, which saves, updates the chat's last message and notifies;
 * isStored lets forwarded copies be deduplicated. Group membership work is delegated to MemberSync
 * and the session repository.
 */
package com.norbevo.softroslanmessenger.Network;

import account.AccountInfo;
import app.chat.store.ChatSession;
import app.chat.store.MemberSync;
import app.data.BaseMessage;
import app.message.MessageEntity;
import app.offline.message.OfflineMessage;
import codec.PacketCodec;
import core.AppContainer;
import protocol.PacketConstants;
import util.AppUtils;

import com.norbevo.softroslanmessenger.service.NotificationHelper;

import android.os.Build;

import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * The ConnectionHandler of the message port, TCP 19771 (run by TcpServer(IncomingMessageHandler
 * .class, 19771)): the receiving end of MessageSender. It reads one packet, does what its type
 * asks and answers with one reply packet, which ReplyHandler reads on the sender:
 * 0 the request's type, 1 the request's field 1, 2 this user's name, 3 this user's id, 4 "1",
 * 5 the asker's id, 6 the group's members for CRGRI or "*", 7 "*"; a TRI reply carries this
 * device's details in fields 6 to 14 instead. A packet that does not decode gets no reply, which
 * the sender takes for an offline peer.
 */
public class IncomingMessageHandler extends ConnectionHandler {

  /**
   * Set by run before handle reads it; index 0 is the type, since the count and nonce are already
   * removed.
   */
  List<byte[]> fields;

  String field(int index) {
    return PacketCodec.text(fields.get(index));
  }

  @Override
  public void run() {
    try (Socket s = socket) {
      fields = PacketCodec.readPacket(s);
      // Every MessageSender packet has eight fields after the count and the nonce.
      if (fields == null || fields.size() < 8)
        return;
      List<String> reply = handle(field(0));
      OutputStream os = s.getOutputStream();
      // The raw terminator written after the packet ends the frame for the reader.
      os.write(PacketEncoder.encodePacket(reply, true));
      os.write(PacketConstants.TERMINATOR);
      os.flush();
    }
    catch (Exception ex) {
      // Failures are logged and no reply is sent.
      AppUtils.logError("Error in message connection: "+ex.getMessage(), true);
    }
  }

  /** Does the request's work and returns the reply fields. */
  List<String> handle(String type) {
    AccountInfo local = AccountInfo.getInstance();
    // Every type reads field 3 as the asking peer, echoed back as reply field 5.
    String senderId = field(3);
    String payload = "*";
    switch (type) {
      case "TSM":
        // One-to-one message: the chat room is the sender's id; field 1 is the message id, 2 the
        // sender's name, 6 the text bytes.
        storeMessage(field(1), senderId, senderId, field(2), MessageSender.fromWireBytes(fields.get(6)), type, false);
        break;
      case "CRSM": {
        String roomId = field(1);
        // A message of a group chat this device does not know yet makes it, and asks the sender
        // for its members (CRGRI).
        if (AppContainer.getInstance().sessionRepository.findSession(roomId) == null)
          MemberSync.saveMemberList(senderId, roomId, local.userId);
        // A null id makes storeMessage generate one, so group messages get a fresh id here.
        storeMessage(null, roomId, senderId, field(2), MessageSender.fromWireBytes(fields.get(6)), type, true);
        break;
      }
      case "CRJR":
        // Field 6 is passed where CRSM passes this user's id.
        MemberSync.saveMemberList(senderId, field(1), field(6));
        break;
      case "CRLR":
        MemberSync.removeKnownMember(field(1), senderId);
        break;
      case "CRGRI": {
        ChatSession room = AppContainer.getInstance().sessionRepository.findSession(field(1));
        // Without stored members the reply keeps "*" in field 6.
        if (room != null && room.memberIds != null && !room.memberIds.isEmpty())
          payload = room.memberIds;
        break;
      }
      case "TRI":
        // Returns at once with fifteen fields; the common reply at the end is not built.
        return Arrays.asList(type, field(1), local.userName, local.userId, "1", senderId,
            orStar("Android"),
            orStar(Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")"),
            orStar(local.versionName),
            orStar(Locale.getDefault().toLanguageTag()),
            orStar(TimeZone.getDefault().getID()),
            orStar(Build.MODEL),
            "Android",
            orStar(Build.BRAND),
            orStar(Build.VERSION.RELEASE));
      case "TSOM": {
        // 1 the addressee, 2 the message id, 3 the original sender, 4 its time, 7 its name.
        String text = MessageSender.fromWireBytes(fields.get(6));
        // Addressed to this user: stored in the original sender's chat with field 2 as the message
        // id.
        if (field(1).equals(local.userId)) {
          storeMessage(field(2), senderId, senderId, field(7), text, type, false);
        } else {
          // Kept here and forwarded as TSFM when the addressee is seen again (IncomingPacket).
          new OfflineMessage(field(1), senderId, field(2), field(4), field(7), text, false);
        }
        break;
      }
      case "TSFM":
      case "TSFMM": {
        // 1 the message id, 2 its time, 3 the forwarding peer, 4 the original sender's name,
        // 7 the original sender.
        String fromId = field(7);
        // Several keepers may forward the same message at once, each on its own connection: the
        // check and the store are one step, so a message id is stored once.
        synchronized (IncomingMessageHandler.class) {
          // The check reads the chat keyed by field 7, the same chat storeMessage writes to, so a
          // later copy with the same id is skipped.
          if (!isStored(fromId, field(1)))
            storeMessage(field(1), fromId, fromId, field(4), MessageSender.fromWireBytes(fields.get(6)), type, false);
        }
        break;
      }
      default:
        break;
    }
    // Example: a TSM from peer 42 gets TSM, its field 1, this user's name and id, 1, 42, *, *.
    return new ArrayList<>(Arrays.asList(type, field(1), local.userName, local.userId, "1", senderId, payload, "*"));
  }

  static String orStar(String value) {
    // Keeps reply fields non-empty: null and "" both become *.
    return value == null || value.isEmpty() ? "*" : value;
  }

  /**
   * Stores a received text message as unread, shows it under the chat's name and notifies.
   * A null messageId gets a new one.
   */
  static void storeMessage(String messageId, String chatRoomId, String senderId, String senderName,
                           String text, String type, boolean isGroup) {
    // A name saved for the sender's session replaces the one the packet carried.
    ChatSession sender = AppContainer.getInstance().sessionRepository.findSession(senderId);
    if (sender != null && sender.name != null)
      senderName = sender.name;
    MessageEntity m = new MessageEntity();
    m.message = text;
    m.userId = senderId;
    m.chatRoomId = chatRoomId;
    m.direction = 0;
    m.conversation = isGroup ? 1 : 0;
    m.originalSenderName = senderName;
    m.receivedTime = System.currentTimeMillis();
    m.deliveryStatus = 0;
    m.mass = "0";
    // A UUID is made only for a null id; a supplied id is kept as it is, which isStored later
    // matches against.
    m.messageId = messageId != null ? messageId : java.util.UUID.randomUUID().toString();
    m.messageType = type;
    AppContainer.getInstance().chatRepository.insert(m);
    ChatSession.setLastMessage(chatRoomId, text);
    // Flag 1 shows the notification as a group conversation.
    NotificationHelper.showMessageNotification(text, senderName, chatRoomId, isGroup ? 1 : 0);
  }

  /** Whether the chat already holds a message with this id (a kept message forwarded twice). */
  static boolean isStored(String chatRoomId, String messageId) {
    // Loads the whole history of the chat and scans it; only MessageEntity rows count, so other
    // message kinds never match.
    for (BaseMessage m : AppContainer.getInstance().chatRepository.getChatHistory(chatRoomId, 0, Integer.MAX_VALUE - 1)) {
      if (m instanceof MessageEntity && messageId.equals(m.messageId))
        return true;
    }
    return false;
  }
}
