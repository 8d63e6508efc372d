/*
 * Fails fast on Android older than 8.0 (API 26); any code path that needs notification channels
 * calls ensure first, and the class cannot be instantiated.
 */
package platform;

import android.os.Build;

/**
 * Guards the code paths that use notification channels.
 */
public final class ChannelSupport {

  private ChannelSupport() { }

  /** Throws when the running Android has no notification channels (before 8.0). */
  public static void ensure() {
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
      throw new IllegalStateException("Notification channels need Android 8.0 or later");
  }
}
