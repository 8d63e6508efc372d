/*
 * Turns a list of at least eight String or byte[] parts into one encoded packet. A part count and
 * a random nonce go in front, each part is followed by the field separator, and a terminator
 * closes the buffer before PacketCodec.encode. A null, empty or other-typed part makes
 * encodePacket log and return null.
 */
package com.norbevo.softroslanmessenger.Network;

import util.AppUtils;
import codec.PacketCodec;
import account.AccountInfo;
import protocol.PacketConstants;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public abstract class PacketEncoder {

  public static byte[] encodePacket(List fields, boolean utf8) {
    try {
      return encodeParts(fields, utf8);
    } catch (IOException e) {
      AppUtils.log(e.getMessage());
      return null;
    }
  }

  private static byte[] encodeParts(List parts, boolean utf8) throws IOException {
    if (parts.size() < 8) {
      throw new IOException("Invalid packet part count");
    }
    List buffer = new ArrayList(parts);
    buffer.add(0, randomNonce());
    // The count leaves itself out: 8 fields plus the nonce give "9", and BroadcastSender's 15 give
    // "16".
    buffer.add(0, String.valueOf(buffer.size()));
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    for (Object o : buffer) {
      if (o instanceof String) {
        String str = (String) o;
        if (str.isEmpty()) {
          throw new IOException("Empty string in packet");
        }
        // Strings follow the utf8 flag; byte arrays are written unchanged either way.
        out.write(utf8
            ? str.getBytes(StandardCharsets.UTF_8)
            : str.getBytes(AccountInfo.getInstance().charset));
      } else if (o instanceof byte[]) {
        byte[] b = (byte[]) o;
        if (b.length == 0) {
          throw new IOException("Empty byte array in packet");
        }
        out.write(b);
      } else {
        throw new IOException("Invalid packet part type");
      }
      out.write(PacketConstants.FIELD_SEPARATOR);
    }
    out.write(PacketConstants.TERMINATOR);
    return PacketCodec.encode(out.toByteArray());
  }

  private static String randomNonce() {
    int bound = 8000000;
    int offset = 1000000;
    // Always seven digits, from 1000000 to 8999999.
    return String.valueOf(new Random().nextInt(bound) + offset);
  }

}
