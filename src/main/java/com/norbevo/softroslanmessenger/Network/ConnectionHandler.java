/*
 * Per-connection handler base: runWithSocket stores the socket, then runs run() on a shared cached
 * pool, not as its own thread.
 */
package com.norbevo.softroslanmessenger.Network;

import java.net.Socket;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public abstract class ConnectionHandler extends Thread {

  static Executor executor = Executors.newCachedThreadPool();
  protected Socket socket;

  void runWithSocket(Socket socket) {
    this.socket = socket;
    executor.execute(this);
  }

}
