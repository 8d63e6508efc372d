/*
 * Turns the user's address list into InetAddress objects. Dotted IPv4 text is packed into an
 * unsigned 32-bit value held in a long, the mask or range arithmetic is done on that value, and
 * the result is unpacked into four bytes. ipv4ToLong returns a negative value for text that does
 * not parse, and every caller skips such entries. The other helpers resolve a host, read an
 * address literal without a lookup, and list the addresses of active interfaces.
 */
package netutil;

import com.norbevo.softroslanmessenger.App;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.HashSet;

/**
 * Address helpers for the presence broadcasts.
 */
public final class NetUtils {

  /** Preference written by IpRangeDialog: entries separated by commas. */
  static final String PREF_ADDRESSES = "row_ip_in_string";

  private NetUtils() { }

  /**
   * The addresses the user added in the settings. Each comma-separated entry of
   * "row_ip_in_string" is an address ("10.0.0.5"), an address with a subnet mask
   * ("10.0.0.0/255.255.255.0", giving that subnet's broadcast address) or a first-last range
   * ("10.0.0.5-10.0.0.9", giving every address in it). Entries that do not parse are skipped.
   */
  public static HashSet<InetAddress> getConfiguredAddresses() {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(App.appContext);
    // An unset preference reads as empty text, which gives an empty set.
    return parseAddresses(prefs.getString(PREF_ADDRESSES, ""));
  }

  static HashSet<InetAddress> parseAddresses(String value) {
    // A HashSet, so an address named by several entries is kept only once.
    HashSet<InetAddress> result = new HashSet<>();
    if (value == null)
      return result;
    for (String entry : value.split(",")) {
      entry = entry.trim();
      if (entry.isEmpty())
        continue;
      if (entry.contains("/")) {
        String[] parts = entry.split("/", 2);
        long address = ipv4ToLong(parts[0]);
        long mask = ipv4ToLong(parts[1]);
        if (address < 0 || mask < 0)
          continue;
        result.add(longToInet((address & mask) | (~mask & 0xFFFFFFFFL)));
      } else if (entry.contains("-")) {
        String[] parts = entry.split("-", 2);
        long first = ipv4ToLong(parts[0]);
        long last = ipv4ToLong(parts[1]);
        if (first < 0 || last < 0)
          continue;
        for (long a = first; a <= last; a++)
          result.add(longToInet(a));
      } else {
        long address = ipv4ToLong(entry);
        if (address >= 0)
          result.add(longToInet(address));
      }
    }
    return result;
  }

  /** Dotted IPv4 text as an unsigned number, or -1 when it is not four numbers from 0 to 255. */
  static long ipv4ToLong(String text) {
    // Limit -1 keeps trailing empty parts, so text like 1.2.3. has four parts, the last one empty,
    // and is rejected.
    String[] parts = text.trim().split("\\.", -1);
    if (parts.length != 4)
      return -1;
    long value = 0;
    for (String p : parts) {
      if (p.isEmpty() || p.length() > 3 || !p.chars().allMatch(Character::isDigit))
        return -1;
      int octet = Integer.parseInt(p);
      if (octet > 255)
        return -1;
      value = (value << 8) | octet;
    }
    return value;
  }

  static InetAddress longToInet(long value) {
    // Casting to byte keeps the low eight bits of each shift, giving the address bytes from high
    // to low.
    byte[] b = {(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    try {
      return InetAddress.getByAddress(b);
    } catch (Exception e) {
      // Four bytes are always a valid IPv4 address.
      throw new IllegalStateException(e);
    }
  }

  /** Looks a host name or address up; null when it does not resolve. */
  public static InetAddress resolveHost(String host) {
    if (host == null || host.isEmpty())
      return null;
    try {
      // For a host name, getByName does a network lookup, so this call can block.
      return InetAddress.getByName(host);
    } catch (Exception e) {
      return null;
    }
  }

  /** The addresses of every network interface that is up; empty when they cannot be listed. */
  public static HashSet<InterfaceAddress> getInterfaceAddresses() {
    HashSet<InterfaceAddress> result = new HashSet<>();
    try {
      for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
        // A SocketException from any interface ends the whole loop; the addresses gathered before
        // it are still returned.
        if (ni.isUp())
          result.addAll(ni.getInterfaceAddresses());
      }
    } catch (SocketException | NullPointerException e) {
      // getNetworkInterfaces returns null when the system has no interfaces at all.
    }
    return result;
  }

  /**
   * An IP address literal (IPv4 or IPv6) as an InetAddress, without any name lookup. Returns null
   * for text that is not an address.
   */
  public static InetAddress toInetAddress(String text) {
    if (text == null)
      return null;
    long v4 = ipv4ToLong(text);
    if (v4 >= 0)
      return longToInet(v4);
    // Only text shaped like an IPv6 literal (hex digits, colons, dots, an optional %scope) goes to
    // getByName, which parses such text without any lookup.
    if (!text.contains(":") || !text.matches("[0-9A-Fa-f:.]+(%[\\w.]+)?"))
      return null;
    try {
      return InetAddress.getByName(text);
    } catch (Exception e) {
      return null;
    }
  }
}
