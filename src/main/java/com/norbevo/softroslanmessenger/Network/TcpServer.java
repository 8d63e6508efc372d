/*
 * Accept thread for one TCP port. Each accepted socket gets a new instance of the handler class,
 * built by its public no-argument constructor and cast to ConnectionHandler. shutdown sets the
 * flag before closing, so the loop exits; releaseServer only closes the listener, so the loop
 * reopens it.
 */
package com.norbevo.softroslanmessenger.Network;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

public class TcpServer extends Thread {
  private final int port;
  private final Class handlerClass;
  private ServerSocket serverSocket = null;
  private volatile Boolean stopped = false;

  public TcpServer(Class handlerClass, int port) {
    this.port = port;
    this.handlerClass = handlerClass;
  }

  private void closeServerSocket() {
    if (serverSocket!=null) {
      try {
        serverSocket.close();
      }
      catch (IOException ignored) { }
    }
  }

  private void openServerSocket() {
    closeServerSocket();
    try {
      serverSocket = new ServerSocket(port);
      serverSocket.setReuseAddress(true);
    }
    catch (IOException ex) {
      try {
        Thread.sleep(1000);
      }
      catch (Exception ignored) { }
    }
  }

  private void acceptLoop() {
    while (true) {
      try {
        Socket s = serverSocket.accept();
        ConnectionHandler h = (ConnectionHandler)handlerClass.getConstructor().newInstance();
        h.runWithSocket(s);
      }
      catch (Exception ex) {
        if (stopped)
          return;
        openServerSocket();
      }
    }
  }

  public void shutdown() {
    this.stopped = true;
    closeServerSocket();
  }

  public void releaseServer() {
    closeServerSocket();
  }

  @Override
  public void run() {
    openServerSocket();
    acceptLoop();
  }


}
