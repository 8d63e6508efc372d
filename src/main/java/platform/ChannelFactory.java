package platform;

import android.app.NotificationChannel;

/**
 * Creates notification channels (Android 8.0 and later only).
 */
public final class ChannelFactory {

  private ChannelFactory() { }

  public static NotificationChannel create(String channelId, CharSequence name, int importance) {
    return new NotificationChannel(channelId, name, importance);
  }
}
