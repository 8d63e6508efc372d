/*
 * Owns the service's three network endpoints: init creates and starts each one and keeps it in a
 * field, and release shuts down those that exist. The message server and the presence listener can
 * share the number 19771 because one uses TCP and the other UDP.
 */
package com.norbevo.softroslanmessenger.service;

import android.content.Context;

import com.norbevo.softroslanmessenger.Network.FileReceiver;
import com.norbevo.softroslanmessenger.Network.IncomingMessageHandler;
import com.norbevo.softroslanmessenger.Network.TcpServer;
import com.norbevo.softroslanmessenger.Network.UdpListener;

/**
 * The network parts SLMService runs: the message server on TCP 19771, the file server on TCP
 * 19880 and the presence listener on UDP 19771.
 */
public class ServiceComponents {

  public static final int MESSAGE_PORT = 19771;
  public static final int FILE_PORT = 19880;

  TcpServer messageServer;
  TcpServer fileServer;
  UdpListener udpListener;

  /**
   * Starts the servers before the listener: the listener announces this user (UI) as soon as it
   * is bound, and peers answer by connecting to the servers.
   */
  public void init(Context context) {
    messageServer = new TcpServer(IncomingMessageHandler.class, MESSAGE_PORT);
    messageServer.start();
    // The file server's handler is FileReceiver.
    fileServer = new TcpServer(FileReceiver.class, FILE_PORT);
    fileServer.start();
    udpListener = new UdpListener();
    udpListener.start();
  }

  /** Stops the listener and both servers; their threads end and the ports are freed. */
  public void release(Context context) {
    // Each part is checked for null, so release before init, or after an init that failed partway,
    // stops only what was created.
    if (udpListener != null)
      udpListener.shutdown();
    if (messageServer != null)
      messageServer.shutdown();
    if (fileServer != null)
      fileServer.shutdown();
  }
}
