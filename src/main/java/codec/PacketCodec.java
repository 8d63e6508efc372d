/*
 * Turns packets into wire bytes free of the terminator and back. encode stuffs escape and
 * terminator bytes and decodeBytes reverses it. decode splits the plain form into fields and
 * checks the count, and readPacket reads one raw-terminated frame off a socket and hands it to
 * decode. text then reads single fields, trying UTF-8 before the account charset.
 */
package codec;

import account.AccountInfo;
import protocol.PacketConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Wire form of a packet. PacketEncoder builds the plain form: the count, the nonce and the
 * fields, each followed by 0xA6, ended by 0x00. encode turns it into bytes free of the
 * terminator 0x00 by byte stuffing: ESCAPE 0x01 is written as 0x01 0x02 and 0x00 as 0x01 0x01.
 * Any byte sequence round-trips through encode and decodeBytes.
 */
public final class PacketCodec {

  static final int ESCAPE = 0x01;

  private PacketCodec() { }

  /**
   * Example: plain bytes 41 00 01 become 41 01 01 01 02; the output holds no 00, so a raw 00 can
   * end the frame.
   */
  public static byte[] encode(byte[] plain) {
    ByteArrayOutputStream out = new ByteArrayOutputStream(plain.length + 16);
    for (byte b : plain) {
      int v = b & 0xFF;
      if (v == PacketConstants.TERMINATOR) {
        out.write(ESCAPE);
        out.write(0x01);
      } else if (v == ESCAPE) {
        out.write(ESCAPE);
        out.write(0x02);
      } else {
        out.write(v);
      }
    }
    return out.toByteArray();
  }

  /**
   * Undoes encode on the bytes before the first terminator (the rest of a zero-padded buffer is
   * ignored). Returns null for a broken escape.
   */
  public static byte[] decodeBytes(byte[] wire) {
    ByteArrayOutputStream out = new ByteArrayOutputStream(wire.length);
    for (int i = 0; i < wire.length; i++) {
      int v = wire[i] & 0xFF;
      if (v == PacketConstants.TERMINATOR)
        break;
      if (v != ESCAPE) {
        out.write(v);
        continue;
      }
      // An escape as the last byte has no partner, so the input counts as broken.
      if (++i >= wire.length)
        return null;
      int next = wire[i] & 0xFF;
      if (next == 0x01)
        out.write(PacketConstants.TERMINATOR);
      else if (next == 0x02)
        out.write(ESCAPE);
      else
        return null;
    }
    return out.toByteArray();
  }

  /**
   * Decodes a packet and returns its fields as byte arrays, without the count and the nonce, so
   * index 0 is the packet type. Returns null when the bytes are not a whole packet: a broken
   * escape, no closing 0x00 after the last separator, fewer than two header fields, or a count
   * that does not match the number of fields.
   */
  public static List<byte[]> decode(byte[] wire) {
    if (wire == null)
      return null;
    byte[] plain = decodeBytes(wire);
    if (plain == null || plain.length < 2)
      return null;
    // The plain form ends with separator and 0x00; without them the packet was cut short.
    if (plain[plain.length - 1] != PacketConstants.TERMINATOR
        || (plain[plain.length - 2] & 0xFF) != PacketConstants.FIELD_SEPARATOR)
      return null;
    List<byte[]> parts = new ArrayList<>();
    int start = 0;
    // The loop stops before the final 00, and because the byte before it is a separator, no bytes
    // are left over after the last field.
    for (int i = 0; i < plain.length - 1; i++) {
      if ((plain[i] & 0xFF) == PacketConstants.FIELD_SEPARATOR) {
        parts.add(Arrays.copyOfRange(plain, start, i));
        start = i + 1;
      }
    }
    if (parts.size() < 2)
      return null;
    int count;
    try {
      // Field 0 is the decimal count in ASCII; any text that does not parse makes the packet
      // invalid.
      count = Integer.parseInt(new String(parts.get(0), StandardCharsets.US_ASCII));
    } catch (NumberFormatException e) {
      return null;
    }
    // The count includes the nonce but not itself.
    if (count != parts.size() - 1)
      return null;
    // Example: count 3, nonce, TSM, x gives four parts, 3 equals 4 - 1, and the result is TSM, x;
    // a count of 1 leaves an empty list.
    return new ArrayList<>(parts.subList(2, parts.size()));
  }

  /**
   * A field as text. Peers that read UTF-8 get their packets in UTF-8 and the others in the
   * account charset (PacketEncoder), so a field that is valid UTF-8 is read as UTF-8 and any other
   * in the account charset.
   */
  public static String text(byte[] field) {
    try {
      // REPORT makes invalid UTF-8 throw instead of being replaced, which is what sends the field
      // to the fallback.
      return StandardCharsets.UTF_8.newDecoder()
          .onMalformedInput(CodingErrorAction.REPORT)
          .onUnmappableCharacter(CodingErrorAction.REPORT)
          .decode(ByteBuffer.wrap(field))
          .toString();
    } catch (CharacterCodingException e) {
      return new String(field, AccountInfo.getInstance().charset);
    }
  }

  /**
   * Reads one packet from the socket, up to PacketConstants.TERMINATOR, and decodes it. Returns
   * null when the stream ends before a terminator or the packet does not decode.
   */
  public static List<byte[]> readPacket(Socket socket) throws IOException {
    InputStream in = socket.getInputStream();
    ByteArrayOutputStream buffer = new ByteArrayOutputStream();
    while (true) {
      // One byte per read, so bytes after the terminator stay in the stream.
      int b = in.read();
      if (b == -1)
        return null;
      // This raw 00 ends the frame; the plain form's own 00 travels escaped as 01 01 and is
      // checked later by decode.
      if (b == PacketConstants.TERMINATOR)
        break;
      buffer.write(b);
    }
    return decode(buffer.toByteArray());
  }
}
