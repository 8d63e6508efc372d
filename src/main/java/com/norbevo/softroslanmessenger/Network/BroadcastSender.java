/*
 * Builds one presence or status datagram and sends it by UDP to port 19771. It goes either to one
 * chat session's address or to every address gathered from configuration, known sessions and local
 * interface broadcasts. Each static entry point fills a fresh instance and queues broadcast on a
 * shared executor. broadcast looks up the peer, asks buildPacket for the bytes, sends them to each
 * address and then runs the optional callback.
 */
package com.norbevo.softroslanmessenger.Network;

import util.AppUtils;
import account.AccountInfo;
import core.AppContainer;
import app.chat.store.ChatSession;
import netutil.NetUtils;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BroadcastSender {

  /**
   * Read when the packet is built on the executor thread, so a send reflects the account as it is
   * then, not when it was queued.
   */
  static final AccountInfo localInfo = AccountInfo.getInstance();
  ChatSession peer;
  String type;
  String peerId;
  String nameOverride;
  String displayName;
  String targetId;
  Runnable callback;

  /**
   * One worker thread: broadcasts run one at a time, in the order schedule was called, never on
   * the caller's thread.
   */
  public static final Executor broadcastExecutor = Executors.newSingleThreadExecutor();

  public static void sendType(String messageType) {
    BroadcastSender s = new BroadcastSender();
    s.type = messageType;
    s.schedule();
  }

  public static void sendWithCallback(String messageType, Runnable callback) {
    BroadcastSender s = new BroadcastSender();
    s.type = messageType;
    s.callback = callback;
    s.schedule();
  }

  public static void sendTo(String peerId, String messageType) {
    BroadcastSender s = new BroadcastSender();
    s.peerId = peerId;
    s.type = messageType;
    s.schedule();
  }

  public static void sendOnlineRequest(String targetId) {
    BroadcastSender s = new BroadcastSender();
    s.type = "UOMFR";
    s.targetId = targetId;
    s.schedule();
  }

  public static void sendUpdate(String newName) {
    BroadcastSender s = new BroadcastSender();
    s.type = "UC";
    s.displayName = newName;
    // The old name is read here on the caller's thread: renaming "A" to "B" sends "A" in field 6
    // and "B" in field 7. No peer is set, so it goes to every address.
    s.nameOverride = localInfo.displayName;
    s.schedule();
  }

  /**
   * Returns null when nothing should go out: an announcing type while offline, or a peer-bound
   * type (AL, TP) whose session or address is missing.
   */
  byte[] buildPacket() {

    // While the user is offline (the drawer's Online switch), nothing announces it.
    boolean announces = Arrays.asList("UI", "AL", "RL").contains(type);
    if (!localInfo.online && announces)
      return null;
    boolean isTyping = "TP".equals(this.type);
    boolean hasPeer = "AL".equals(this.type) || isTyping;
    if (hasPeer && (peer==null || peer.ipAddress==null))
      return null;
    // Without a resolved modern peer, strings go out in the account charset.
    boolean utf8 = peer!=null && peer.isModernClient();
    String statusMessage = nameOverride;
    if (statusMessage==null) {
      if (announces)
        statusMessage = localInfo.statusMessage;
      else
        statusMessage = "*";
    }
    // TP puts "*" in field 1; otherwise an unset target becomes the account status as text.
    if (targetId==null) {
      if (isTyping)
        targetId = "*";
      else
        targetId = String.valueOf(localInfo.status);
    }
    Object userName = utf8 ? localInfo.userName.getBytes(StandardCharsets.UTF_8) : localInfo.userName;
    String peerHost = hasPeer ? peer.ipAddress : "*";
    String toId = hasPeer ? peerId : "*";
    if (displayName==null)
      displayName = localInfo.displayName;
    List fields = Arrays.asList(
      type, // PK 0
      targetId, // PK 1
      userName, // PK 2
      localInfo.userId, // PK 3
      peerHost, // PK 4
      toId, // PK 5
      statusMessage, // PK 6
      displayName, // PK 7
      isTyping ? "*" : localInfo.groupName, // PK 8
      "0", // PK 9
      String.valueOf(localInfo.flags), // PK 10
      "0", // PK 11
      "1", // PK 12
      "*", // PK 13
      localInfo.clientVersion); // PK 14
    return PacketEncoder.encodePacket(fields, utf8);
  }

  void sendUdp(InetAddress broadcastAddr, byte[] data) {
    try (DatagramSocket ds = new DatagramSocket()) {
      ds.setBroadcast(true);
      DatagramPacket p = new DatagramPacket(data, data.length, broadcastAddr, 19771);
      ds.send(p);
    }
    catch (Exception ex) {
      AppUtils.log("Error sending UDP packet: "+ex.getMessage());
    }
  }

  void schedule() {
    broadcastExecutor.execute(this::broadcast);
  }

  void broadcast() {
    peer = peerId==null ? null : AppContainer.getInstance().sessionRepository.findSession(peerId);
    byte[] data = buildPacket();
    // A null packet skips both the sending and the callback.
    if (data==null)
      return;
    HashSet<InetAddress> addrs;
    if (peer!=null) {
      addrs = new HashSet<>();
      addrs.add(peer.resolveAddress());
    }
    else {
      addrs = resolveAddresses();
    }
    // Each address gets its own socket, and sendUdp only logs its errors, so one bad address does
    // not stop the rest.
    for (InetAddress addr : addrs) {
      sendUdp(addr, data);
    }
    if (callback!=null)
      callback.run();
  }

  HashSet resolveAddresses() {
    HashSet<InetAddress> addrs = NetUtils.getConfiguredAddresses();
    for (String host : AppContainer.getInstance().sessionRepository.listIpAddresses()) {
      addrs.add(NetUtils.resolveHost(host));
    }
    for (InterfaceAddress i : NetUtils.getInterfaceAddresses()) {
      addrs.add(i.getBroadcast());
    }
    // InterfaceAddress.getBroadcast gives null for IPv6 addresses, and nulls from the other
    // lookups are dropped here too, so sendUdp never gets a null target.
    addrs.remove(null);
    return addrs;
  }

}
