/*
 * Writes and reads the text header blocks that frame each step of a file transfer. readHeaders
 * reads byte by byte and stops at the empty line, so a caller can keep reading file bytes from the
 * same stream right after it.
 */
package com.norbevo.softroslanmessenger.Network;

import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ProtocolException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Header blocks of the file port (TCP 19880). A block is one "NAME: value" line per header, each
 * ended by CR LF, and an empty line after the last one, all in UTF-8, for example
 * "CONTENT-TYPE: SENDFILESTREAM\r\nFILE-SIZE: 12\r\n\r\n". File bytes follow a block directly.
 */
public abstract class FileTransferProtocol {

  /**
   * Writes the whole block in one write. A name or value holding CR or LF, or a name holding ':',
   * cannot be written and throws before anything is sent.
   */
  public static void writeHeaders(Map hdr, OutputStream os) throws IOException {
    StringBuilder sb = new StringBuilder();
    // Headers go out in the map's iteration order, which a HashMap does not fix.
    for (Object o : hdr.entrySet()) {
      Map.Entry e = (Map.Entry) o;
      String name = String.valueOf(e.getKey());
      String value = String.valueOf(e.getValue());
      if (name.indexOf(':') >= 0 || hasLineBreak(name) || hasLineBreak(value))
        throw new ProtocolException("Header cannot be written: " + name);
      sb.append(name).append(": ").append(value).append("\r\n");
    }
    sb.append("\r\n");
    os.write(sb.toString().getBytes(StandardCharsets.UTF_8));
    os.flush();
  }

  /**
   * Reads one block. With in null the socket's own stream is read a byte at a time, so nothing
   * after the empty line is taken; a caller that reads file bytes after the block passes the
   * stream it reads them from. A line without ':' throws ProtocolException, and an end of stream
   * before the empty line throws EOFException.
   */
  public static Map readHeaders(Socket socket, InputStream in) throws IOException {
    if (in == null)
      in = socket.getInputStream();
    Map hdr = new HashMap();
    while (true) {
      String line = readLine(in);
      // The empty line ends the block; an empty first line gives an empty map.
      if (line.isEmpty())
        return hdr;
      int colon = line.indexOf(':');
      if (colon < 0)
        throw new ProtocolException("Bad header line: " + line);
      String value = line.substring(colon + 1);
      // Only one space is stripped: "A:  b" gives " b".
      if (value.startsWith(" "))
        value = value.substring(1);
      // A repeated name keeps its last value, and the name is not trimmed.
      hdr.put(line.substring(0, colon), value);
    }
  }

  private static boolean hasLineBreak(String s) {
    return s.indexOf('\r') >= 0 || s.indexOf('\n') >= 0;
  }

  /**
   * Builds the line from raw bytes and decodes UTF-8 only once the whole line is in, so multi-byte
   * characters are never split.
   */
  private static String readLine(InputStream in) throws IOException {
    ByteArrayOutputStream line = new ByteArrayOutputStream();
    while (true) {
      int b = in.read();
      if (b == -1)
        throw new EOFException("Connection closed inside a header block");
      // LF ends a line and a CR right before it is dropped below, so lines ended by LF alone also
      // work.
      if (b == '\n')
        break;
      line.write(b);
    }
    byte[] bytes = line.toByteArray();
    int length = bytes.length;
    if (length > 0 && bytes[length - 1] == '\r')
      length--;
    return new String(bytes, 0, length, StandardCharsets.UTF_8);
  }
}
