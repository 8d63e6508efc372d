/*
 * Holds the two framing bytes of the packet format: FIELD_SEPARATOR after each field and
 * TERMINATOR after a whole packet on a TCP stream.
 */
package protocol;

/**
 * Values shared by the senders and the readers of packets.
 */
public final class PacketConstants {

  /**
   * Ends a packet on a TCP stream. PacketCodec.encode never writes this byte, and on UDP the
   * zero padding after the datagram plays the same part.
   */
  public static final int TERMINATOR = 0x00;

  /** Follows every field inside a packet, before PacketCodec encoding. */
  public static final int FIELD_SEPARATOR = 0xA6;

  private PacketConstants() { }
}
