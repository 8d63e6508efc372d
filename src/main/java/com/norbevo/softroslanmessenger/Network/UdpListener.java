/*
 * Receives UDP datagrams on port 19771, the port BroadcastSender sends to, and drops those from
 * loopback addresses. The rest are decoded with PacketCodec and passed with the sender's address
 * to IncomingPacket. A receive error rebinds the socket unless shutdown set the stopped flag
 * first.
 */
package com.norbevo.softroslanmessenger.Network;

import com.norbevo.softroslanmessenger.service.SLMService;

import util.AppUtils;
import codec.PacketCodec;
import protocol.IncomingPacket;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;

public class UdpListener extends Thread {

  volatile Boolean stopped = false;

  DatagramSocket socket;

  private void bind() {
    closeSocket();
    try {
      socket = new DatagramSocket(19771);
      socket.setReuseAddress(true);
      socket.setBroadcast(true);
    }
    catch (IOException ex) {
      try {
        Thread.sleep(1000);
      }
      catch (Exception ignored) { }
      // A failed bind leaves socket null, so the next receive fails and binding is retried about
      // once a second.
      socket = null;
    }
    if (socket!=null) {
      // Each successful bind sends a UI broadcast to every address and runs the service task.
      BroadcastSender.sendTo(null, "UI");
      SLMService.runTask(null);
    }
  }

  private void handlePacket(DatagramPacket packet) {
    InetAddress from = packet.getAddress();
    if (from.isLoopbackAddress())
      return;
    // getData returns the whole 2048-byte buffer, so a short packet reaches the decoder followed
    // by zero bytes.
    List fields = PacketCodec.decode(packet.getData());
    if (fields!=null) {
      new IncomingPacket(fields, from);
    }
    else {
      AppUtils.logError("Error UDP packet from: "+from, true);
    }
  }

  private void receiveLoop() {
    while (true) {
      byte[] buffer = new byte[2048];
      DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
      try {
        socket.receive(packet);
      }
      catch (Exception ex) {
        if (stopped)
          return;
        bind();
        continue;
      }
      handlePacket(packet);
    }
  }

  public void shutdown() {
    this.stopped = true;
    closeSocket();
  }

  public void closeSocket() {
    if (socket!=null) {
      socket.close();
    }
  }

  @Override
  public void run() {
    bind();
    receiveLoop();
  }

}
