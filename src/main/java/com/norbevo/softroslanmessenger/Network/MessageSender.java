/*
 * Sends message packets over TCP on MESSAGE_PORT to one or more chat sessions. Each static entry
 * point fills a one-shot instance, and dispatch queues process on a shared worker thread. process
 * chooses the targets and an eight-field layout from which inputs are set. It then encodes one
 * packet per non-group target, with that target's id in field 5, and deliver reads one reply back.
 * A failed delivery marks the session status 10 and requeues a TSM as an offline message.
 */
package com.norbevo.softroslanmessenger.Network;

import app.message.MessageEntity;
import app.offline.message.OfflineMessage;
import app.chat.store.ChatSession;
import account.AccountInfo;
import core.AppContainer;
import codec.PacketCodec;
import protocol.PacketConstants;
import protocol.ReplyHandler;

import com.norbevo.softroslanmessenger.service.ServiceComponents;

import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class MessageSender {

  /**
   * One worker thread: process calls run one after another in dispatch order.
   */
  static final Executor singleExecutor = Executors.newSingleThreadExecutor();
  static final AccountInfo localUser = AccountInfo.getInstance();
  MessageEntity sourceMessage;
  OfflineMessage offlineMessage;
  /**
   * Built with Arrays.asList, so the size is fixed: set(5) works for each target, while add would
   * not.
   */
  List packetFields;
  Set targets;
  String type, chatRoomId, recipient;

  /** UTF-8 bytes with 0xA6 separator bytes replaced and a 0x1F terminator appended.
   */
  static byte[] toWireBytes(String str) {
    byte[] bytes = str.getBytes(StandardCharsets.UTF_8);
    for (int i=0; i < bytes.length; i++) {
      if (bytes[i]==(byte)PacketConstants.FIELD_SEPARATOR)
        bytes[i] = 1;
    }
    // The array grows by one byte for the terminator: "hi" becomes 68 69 1F.
    bytes = Arrays.copyOf(bytes, bytes.length+1);
    bytes[bytes.length-1] = 0x1F;
    return bytes;
  }

  /** Undoes toWireBytes: drops the 0x1F terminator and turns the 0x01 bytes back into 0xA6.
   */
  static String fromWireBytes(byte[] wire) {
    // An empty array stays empty, and only one trailing 0x1F is removed.
    int length = wire.length > 0 && wire[wire.length-1]==0x1F ? wire.length-1 : wire.length;
    byte[] bytes = Arrays.copyOf(wire, length);
    for (int i=0; i < bytes.length; i++) {
      if (bytes[i]==1)
        bytes[i] = (byte)PacketConstants.FIELD_SEPARATOR;
    }
    return new String(bytes, StandardCharsets.UTF_8);
  }

  public static void sendSource(MessageEntity message) {
    MessageSender s = new MessageSender();
    s.sourceMessage = message;
    // conversation 1 sends as a chat-room message (CRSM); anything else sends as TSM.
    s.type = message.conversation ==1 ? "CRSM" : "TSM";
    s.dispatch();
  }

  public static void sendOfflineMessage(OfflineMessage message) {
    MessageSender s = new MessageSender();
    s.offlineMessage = message;
    s.type = message.messageType;
    s.dispatch();
  }

  public static void sendMessage(String chatRoomId, String messageType) {
    MessageSender s = new MessageSender();
    s.type = messageType;
    s.chatRoomId = chatRoomId;
    s.dispatch();
  }

  Runnable callback;

  public static void sendWithCallback(String recipient, String messageType, Runnable callback) {
    MessageSender s = new MessageSender();
    s.recipient = recipient;
    s.callback = callback;
    s.type = messageType;
    s.dispatch();
  }

  public static void sendDirect(String chatRoomId, String recipient, String messageType) {
    MessageSender s = new MessageSender();
    s.type = messageType;
    s.recipient = recipient;
    s.chatRoomId = chatRoomId;
    s.dispatch();
  }

  /**
   * On any failure the session gets status 10, which later target lists skip. A TSM is then queued
   * again as an offline message, and that send runs after the current one.
   */
  void deliver(ChatSession session, byte[] packet) {
    // Each delivery opens a new connection. The terminator follows the already encoded packet, and
    // then one reply packet is read on the same socket.
    try(Socket s = new Socket(session.resolveAddress(), ServiceComponents.MESSAGE_PORT)) {
      OutputStream os = s.getOutputStream();
      os.write(packet);
      os.write(PacketConstants.TERMINATOR);
      os.flush();
      List parts = PacketCodec.readPacket(s);
      if (parts==null)
        throw new Exception("No reply from recipient");
      // Sends other than a source message pass a null message id.
      new ReplyHandler(parts, sourceMessage!=null ? sourceMessage.messageId : null);
    } catch (Exception ex) {
      session.status = 10;
      AppContainer.getInstance().sessionRepository.saveSession(session);
      if (type.equals("TSM")) {
        offlineMessage = new OfflineMessage(sourceMessage);
        sendOfflineMessage(offlineMessage);
      }
    }
  }

  /**
   * Only a group chat session with a member list is expanded. Its comma-separated ids give the
   * targets, leaving out missing, own (isMe) and status-10 sessions. memberIds is kept for CRJR packets.
   */
  void collectTargets(String chatRoomId) {
    ChatSession cs = AppContainer.getInstance().sessionRepository.findSession(chatRoomId);
    if (cs==null || !cs.isGroupChat)
      return;
    if (cs.memberIds==null)
      return;
    // collectTargets must run before buildRoomFields so that a CRJR packet carries this list.
    this.memberIds = cs.memberIds;
    String ids[] = cs.memberIds.split(",");
    for (String memberId : ids) {
      ChatSession m = AppContainer.getInstance().sessionRepository.findSession(memberId);
      if (m==null || (m.isMe))
        continue;
      if (m.status==10)
        continue;
      targets.add(m);
    }
  }

  void addSourceTargets() {
    targets = new HashSet<>();
    // When neither branch adds a session, process falls back to the recipient lookup.
    if (sourceMessage.conversation ==1) {
      collectTargets(sourceMessage.chatRoomId);
    }
    else {
      ChatSession session = AppContainer.getInstance().sessionRepository.findSession(sourceMessage.userId);
      if (session != null && session.status!=10) {
        targets.add(session);
      }
    }
  }

  void buildRoomFields() {
    // Field 5 is a placeholder for each target's session id; CRJR puts the member list in field 6.
    packetFields = Arrays.asList(
        type,
        chatRoomId,
        localUser.userName,
        localUser.userId,
        "*", null,
        type.equals("CRJR") ? memberIds : "*",
        "*");
  }

  void buildForwardFields() {
    packetFields = Arrays.asList(
        type,
        offlineMessage.messageId,
        offlineMessage.timeStamp,
        localUser.userId,
        offlineMessage.userName,
        null,
        toWireBytes(offlineMessage.message),
        offlineMessage.fromUserId);
  }

  void buildSourceFields() {
    packetFields = Arrays.asList(
        type,
        type.equals("CRSM") ? sourceMessage.chatRoomId : sourceMessage.messageId, // chat room id for CRSM, message id otherwise
        localUser.userName,
        localUser.userId,
        "*", null,
        toWireBytes(sourceMessage.message),
        "*");
  }

  void buildOfflineFields() {
    packetFields = Arrays.asList(
        type,
        offlineMessage.toUserId,
        offlineMessage.messageId,
        localUser.userId,
        offlineMessage.timeStamp,
        null,
        toWireBytes(offlineMessage.message),
        offlineMessage.userName);
  }

  void buildTriFields() {
    packetFields = Arrays.asList(
        type,
        "*",
        localUser.userName,
        localUser.userId,
        "*", null,
        "*",
        "*");
  }

  String memberIds;

  void dispatch() {
    singleExecutor.execute(this::process);
  }

  void process() {
    // The branches are tried in this order, so a source message wins even when type is TRI; each
    // branch sets targets and packetFields.
    if (sourceMessage!=null) {
      addSourceTargets();
      buildSourceFields();
    }
    else if (type.equals("TRI")) {
      targets = new HashSet<>();
      buildTriFields();
    }
    else if (offlineMessage!=null) {
      targets = new HashSet<>();
      if (offlineMessage.messageType.equals("TSOM")) {
        // TSOM goes to every stored session; group sessions among them are skipped in the loop
        // below.
        targets.addAll(AppContainer.getInstance().sessionRepository.listAll());
        buildOfflineFields();
      }
      else {
        buildForwardFields();
        // Other offline types reach only toUserId, through the recipient fallback below.
        recipient = offlineMessage.toUserId;
      }
    }
    else if (type.equals("CRJR") || type.equals("CRLR") || type.equals("CRGRI")) {
      targets = new HashSet<>();
      // A given recipient skips the member expansion and is reached through the fallback.
      if (recipient==null) {
        collectTargets(chatRoomId);
      }
      buildRoomFields();
    }
    if (targets==null) {
      targets = new HashSet<>();
    }
    if (targets.isEmpty()) {
      targets.add(AppContainer.getInstance().sessionRepository.findSession(recipient));
    }
    for (ChatSession session : (Set<ChatSession>) targets) {
      if (session==null || session.isGroupChat)
        continue;
      // The one list is reused for every target, and each encoding follows that target's own
      // client type; encodePacket works on a copy.
      packetFields.set(5, session.sessionId);
      byte[] packet = PacketEncoder.encodePacket(packetFields, session.isModernClient());
      // A packet that did not encode says nothing of the session, so it is not tried.
      if (packet==null)
        continue;
      deliver(session, packet);
    }
    if (callback!=null)
      callback.run();
  }

}
