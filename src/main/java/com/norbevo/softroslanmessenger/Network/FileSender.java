/*
 * Sends files to a peer over one TCP connection to FILE_PORT, tracking progress and status on a
 * FileTransfer. run builds the FILESENDREQUEST header map, creates the transfer and its file
 * records, fills in the totals and opens the socket. sendFiles then walks the records in order.
 * Both constructors start the thread at once: one takes fresh URIs, the other reuses records
 * stored under an existing session id.
 */
package com.norbevo.softroslanmessenger.Network;

import android.net.Uri;
import android.util.Base64;

import com.norbevo.softroslanmessenger.App;
import com.norbevo.softroslanmessenger.service.ServiceComponents;

import account.AccountInfo;
import core.AppContainer;
import app.download.FileTransfer;
import app.filetransfer.FileRecord;
import app.filetransfer.FileRecordManager;
import app.chat.store.ChatSession;
import util.AppUtils;
import codec.AesCipher;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class FileSender extends Thread {
  String peerId;
  ArrayList uris;
  ChatSession peer;
  FileTransfer transfer;
  Socket socket = null;
  long sessionId = 0;

  public static int newSessionId() {
    Random r = new Random();
    // Gives values from 0 to 999999998.
    return r.nextInt(999999999);
  }

  /**
   * Order on the wire: request headers, then one reply that must hold ACCEPT-FILES 1. Each file
   * then needs a header block, a reply with ACCEPT 1, and its content. A refusal at either step
   * sets status 0 and stops.
   */
  private void sendFiles(Map hdr) throws IOException {
    AesCipher aes = new AesCipher(true);
    OutputStream os = socket.getOutputStream();
    FileTransferProtocol.writeHeaders(hdr, os);
    Map answer = FileTransferProtocol.readHeaders(socket, null);
    if (!"1".equals(answer.get("ACCEPT-FILES"))) {
      transfer.setStatus(0);
      return;
    }
    for (int i = 0; i < transfer.fileCount; i++) {
      FileRecord fr = AppContainer.getInstance().fileRecords.findFirst(transfer.id, false, i);
      if (transfer.cancelIfActive())
        break;
      String path = fr.relativePath!=null ? fr.relativePath : "";
      // Slashes become backslashes before both forms, e.g. "docs/a.txt" becomes "docs\a.txt"; the
      // WIDE fields carry Base64 of the same text's UTF-8 bytes.
      path = path.replace("/", "\\");
      String widePath = Base64.encodeToString(path.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
      String name = fr.fileName;
      String wideName = Base64.encodeToString(name.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
      Map fhdr = SixPairMaps.pairsToMap(
          "CONTENT-TYPE", "SENDFILESTREAM",
          "FILE-PATH", path,
          "FILE-WIDEPATH", widePath,
          "FILE-NAME", name,
          "FILE-WIDENAME", wideName,
          "FILE-SIZE", String.valueOf(fr.fileSize));
      FileTransferProtocol.writeHeaders(fhdr, os);
      Map fileAnswer = FileTransferProtocol.readHeaders(socket, null);
      if (!"1".equals(fileAnswer.get("ACCEPT"))) {
        transfer.setStatus(0);
        return;
      }
      try {
        try (InputStream is = App.appContext.getContentResolver().openInputStream(fr.getUri())) {
          if (is == null)
            throw new Exception("Cannot open file stream");
          while (true) {
            if (transfer.cancelIfActive())
              break;
            // Content is read in chunks of up to 614400 bytes, and progress is counted before each
            // write.
            byte[] data = new byte[614400];
            int count = is.read(data);
            if (count == -1)
              break;
            // Follows the ACCEPT-AES value of the first reply, using one AesCipher for every file
            // on this connection.
            if ("1".equals(answer.get("ACCEPT-AES"))) {
              data = aes.encrypt(data, count);
            }
            transfer.addProgress(count);
            try {
              os.write(data, 0, count);
            }
            catch (IOException e) {
              String msg = e.getMessage();
              if (msg!=null && (msg.contains("Broken pipe") || msg.contains("Connection reset"))) {
                // all data already sent: treat the disconnect as completion
                if (transfer.bytesDone==transfer.totalSize)
                  break;
              }
              throw e;
            }
          }
          os.flush();
        }
      }
      catch (Exception ex) {
        this.transfer.setStatus(7);
        AppUtils.logError("Error while sending file: "+ex.getMessage(), true);
        return;
      }
    }
    // Status 6 is set only when the loop ends without a cancel.
    if (!transfer.cancelIfActive())
      transfer.setStatus(6);
  }

  @Override
  public void run() {
    peer = AppContainer.getInstance().sessionRepository.findSession(peerId);
    FileRecordManager fileRecords = AppContainer.getInstance().fileRecords;
    AccountInfo acc = AccountInfo.getInstance();
    Map hdr = new HashMap();
    hdr.put("CONTENT-TYPE", "FILESENDREQUEST");
    // A resend reuses the given session id; a fresh send gets a random one.
    if (sessionId!=0)
      hdr.put("SESSID", String.valueOf(sessionId));
    else
      hdr.put("SESSID", String.valueOf(newSessionId()));
    hdr.put("SESSAES", "0");
    hdr.put("FROM-ID", acc.userId);
    hdr.put("FROM-USERNAMEDISPLAY", acc.displayName);
    hdr.put("TO-USER", peer.sessionId);
    hdr.put("CHATROOM-ID", "0");
    hdr.put("ISMASSFT", "0");
    hdr.put("ISFILESWIDE","1");
    // The transfer is created before FILES-NUMBER and FILES-TOTALSIZE exist, because those come
    // from loadTotals over the records added or moved below.
    transfer = new FileTransfer(hdr, false);
    if (uris!=null) {
      for (Uri uri : (ArrayList<Uri>)uris) {
        FileRecord.addFile(transfer.id, null, null, uri);
      }
    }
    else {
      // With no URIs, the records stored under sessionId are moved to the new transfer id.
      fileRecords.updateTransferId(sessionId, transfer.id);
    }
    transfer.loadTotals();
    hdr.put("FILES-NUMBER", ""+transfer.fileCount);
    hdr.put("FILES-TOTALSIZE", ""+transfer.totalSize);
    ChatSession.setLastMessage(transfer.chatRoomId, "["+transfer.getSummary()+"]");
    try {
      try (Socket s = new Socket(peer.resolveAddress(), ServiceComponents.FILE_PORT)) {// file transfer
        this.socket = s;
        sendFiles(hdr);
      }
    }
    catch (Exception ex) {
      transfer.setStatus(7);
      AppUtils.logError("Error while sending file: "+ex.getMessage(), true);
    }
  }

  public FileSender(String peerId, ArrayList uris) {
    this.peerId = peerId;
    this.uris = uris;
    // The thread starts inside the constructor, after both fields are set, so run sees them.
    this.start();
  }

  public FileSender(String peerId, long sessionId) {
    this.peerId = peerId;
    this.sessionId = sessionId;
    this.start();
  }

}
