/*
 * Handles one incoming file connection from start to finish. It reads the request block, registers
 * a pending answer with FileTransferConfirmation, blocks until the user decides, replies, and then
 * streams and decrypts each file into storage. Header blocks and file bytes share one buffered
 * stream, and a single AesCipher spans all files, so reads must follow the sender's exact order.
 * Status changes on the FileTransfer drive the chat row and the notifications.
 */
package com.norbevo.softroslanmessenger.Network;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.norbevo.softroslanmessenger.App;
import com.norbevo.softroslanmessenger.service.NotificationHelper;

import app.chat.store.ChatSession;
import app.download.FileTransfer;
import app.filetransfer.FileRecord;
import codec.AesCipher;
import util.AppUtils;

import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * The ConnectionHandler of the file port, TCP 19880 (run by TcpServer(FileReceiver.class, 19880)):
 * the receiving end of FileSender. A FILESENDREQUEST becomes an incoming FileTransfer with status 2,
 * waiting for the user's answer through FileTransferConfirmation. The answer goes back as
 * ACCEPT-FILES; after "1" each file is answered with ACCEPT "1" and saved under the transfer's
 * savePath with its folders, as a SingleFile row. Status ends as 6 when all files arrived, 0 when
 * refused or cancelled, 7 when the connection broke.
 */
public class FileReceiver extends ConnectionHandler {

  @Override
  public void run() {
    // Stays null until the request block is parsed, so an error before that records no status.
    FileTransfer transfer = null;
    // Closing the socket here ends the connection on every path, including refusal and
    // cancellation.
    try (Socket s = socket) {
      // The same buffered stream is read for header blocks and file bytes.
      InputStream in = new BufferedInputStream(s.getInputStream());
      OutputStream os = s.getOutputStream();
      Map hdr = FileTransferProtocol.readHeaders(s, in);
      // Any other first block is dropped silently, and no transfer is created.
      if (!"FILESENDREQUEST".equals(hdr.get("CONTENT-TYPE")))
        return;
      transfer = new FileTransfer(hdr, true);
      // Expected before the transfer is shown, so an answer given at once is not lost.
      Future<Boolean> answer = FileTransferConfirmation.expect(transfer.id);
      transfer.setStatus(2);
      ChatSession.setLastMessage(transfer.chatRoomId, "[" + transfer.getSummary() + "]");
      NotificationHelper.showAcceptFileTransfer((String) hdr.get("FROM-USERNAMEDISPLAY"), transfer);
      // Blocks this connection's thread until answer completes the future; there is no timeout.
      boolean accepted = answer.get();
      Map reply = new HashMap();
      reply.put("ACCEPT-FILES", accepted ? "1" : "0");
      reply.put("ACCEPT-AES", "1");
      FileTransferProtocol.writeHeaders(reply, os);
      if (!accepted) {
        transfer.setStatus(0);
        return;
      }
      transfer.setStatus(1);
      NotificationHelper.showFileTransferNotification(transfer);
      receiveFiles(transfer, "1".equals(hdr.get("ISFILESWIDE")), s, in, os);
    }
    catch (Exception ex) {
      // Covers failures from reading, from parsing FILE-SIZE, from waiting on the answer and from
      // writing the file.
      if (transfer != null)
        transfer.setStatus(7);
      AppUtils.logError("Error while receiving file: " + ex.getMessage(), true);
    }
  }

  /**
   * Reads exactly FILE-SIZE bytes per file and decrypts them, as the ACCEPT-AES "1" sent above
   * asks the sender to encrypt. Cancellation (the row's button, markActive) is checked before
   * each file and each chunk; it closes the connection, which ends the sender as failed.
   */
  private void receiveFiles(FileTransfer transfer, boolean wide, Socket s, InputStream in, OutputStream os) throws IOException {
    // One decrypting cipher for the whole connection, since the sender's counter runs across all
    // files.
    AesCipher aes = new AesCipher(false);
    byte[] data = new byte[614400];
    for (int i = 0; i < transfer.fileCount; i++) {
      if (transfer.cancelIfActive())
        return;
      Map fhdr = FileTransferProtocol.readHeaders(s, in);
      if (!"SENDFILESTREAM".equals(fhdr.get("CONTENT-TYPE")))
        throw new IOException("Unexpected block " + fhdr.get("CONTENT-TYPE"));
      // The sender's folder separators are backslashes, e.g. "docs\sub\" for "docs/sub/".
      String path = (wide ? fromBase64(fhdr.get("FILE-WIDEPATH")) : (String) fhdr.get("FILE-PATH")).replace("\\", "/");
      String name = wide ? fromBase64(fhdr.get("FILE-WIDENAME")) : (String) fhdr.get("FILE-NAME");
      // A missing or non-numeric FILE-SIZE throws and ends the whole transfer as status 7.
      long size = Long.parseLong((String) fhdr.get("FILE-SIZE"));
      // ACCEPT is sent before any of this file's bytes are read.
      FileTransferProtocol.writeHeaders(Collections.singletonMap("ACCEPT", "1"), os);
      Uri uri = createTarget(transfer.savePath, path, name);
      try (OutputStream out = openTarget(uri)) {
        long left = size;
        while (left > 0) {
          if (transfer.cancelIfActive())
            return;
          // Capping the read at left keeps the next file's header block out of this file: a
          // 700000-byte file is read as at most 614400 and then 85600 bytes.
          int count = in.read(data, 0, (int) Math.min(data.length, left));
          if (count == -1)
            throw new EOFException("Connection closed inside " + name);
          // Decrypting exactly count bytes keeps the cipher's counter in step with the stream.
          aes.decrypt(data, count);
          out.write(data, 0, count);
          left -= count;
          transfer.addProgress(count);
        }
      }
      // A row is written only for a file whose bytes all arrived.
      new FileRecord(transfer.id, name, path, uri.toString(), size).insert();
    }
    // Reached only when every one of fileCount files was read.
    transfer.setStatus(6);
    NotificationHelper.showFileTransferNotification(transfer);
  }

  private static String fromBase64(Object value) {
    return new String(Base64.decode((String) value, Base64.DEFAULT), StandardCharsets.UTF_8);
  }

  /**
   * An absolute savePath is a folder in the file system. On Android 10 savePath is relative to
   * the shared storage ("Download/..."), and the file is created through MediaStore.
   */
  private static Uri createTarget(String savePath, String path, String name) {
    // Example: savePath /storage/x and path docs/sub/ give the parent folder /storage/x/docs/sub/,
    // which mkdirs is then asked to create.
    if (savePath.startsWith("/")) {
      File file = new File(savePath + "/" + path, name);
      file.getParentFile().mkdirs();
      return Uri.fromFile(file);
    }
    ContentValues values = new ContentValues();
    values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
    values.put(MediaStore.MediaColumns.RELATIVE_PATH, savePath + "/" + path);
    return App.appContext.getContentResolver().insert(MediaStore.Downloads.EXTERNAL_CONTENT_URI, values);
  }

  private static OutputStream openTarget(Uri uri) throws IOException {
    // file URIs from createTarget's first branch are opened directly; MediaStore ones go through
    // the content resolver.
    if ("file".equals(uri.getScheme()))
      return new FileOutputStream(uri.getPath());
    return App.appContext.getContentResolver().openOutputStream(uri);
  }
}
