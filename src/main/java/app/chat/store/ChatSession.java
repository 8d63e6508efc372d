package app.chat.store;

import account.AccountInfo;
import base.BaseModel;
import core.AppContainer;
import res.DrawableIds;
import res.ResString;

import android.content.Context;
import android.text.TextUtils;

import java.net.InetAddress;
import java.util.Map;

import netutil.NetUtils;

public class ChatSession extends BaseModel {

    public String groupName;
    /**
     * The "*" default stays only for sessions built with the no-argument constructor until
     * sessionId is assigned.
     */
    public String sessionId = "*";
    public boolean isMe;
    public String memberIds;

    public String statusMessage;
    public String osName;
    public String osVersion;
    public String locale;
    public String timezone;
    public String model;
    public String idleTime;
    public String platform;
    public String brand;
    public String appVersion;
    public String release;
    public int majorAppVersion;

    public int unreadCount;
    public boolean respondedToLastRl;

    public long lastSeen;

    public int status;

    public boolean isGroupChat;

    /** IP address in text form. */
    public String ipAddress;

    public String lastMessage;

    /**
     * Statuses without an entry here fall back to iconStatusDefault. MemberSync creates new sessions
     * with status 4.
     */
    static final Map<Integer, Integer> iconMap = MapOf4Entries.mapOf(
            1, DrawableIds.iconStatus1,
            2, DrawableIds.iconStatus2,
            10, DrawableIds.iconStatus10,
            4, DrawableIds.iconStatus4
    );

    static final Map<Integer, Integer> labelMap = MapOf4EntriesAlt.mapOf(
            1, ResString.labelStatus1,
            2, ResString.labelStatus2,
            10, ResString.labelStatus10,
            4, ResString.labelStatus4
    );

    /**
     * Returns the number before the first dot, or 0 for null, empty or non-numeric text. For
     * example, "10.0.19041" gives 10, "6.1" gives 6, and "beta" or ".5" gives 0. The dot is
     * escaped because split takes a regex.
     */
    public static int parseMajorVersion(String version) {
        if (TextUtils.isEmpty(version)) return 0;
        String[] parts = version.split("\\.");
        try {
            return Integer.parseInt(parts[0]);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static int iconIdFor(int status) {
        return iconMap.getOrDefault(status, DrawableIds.iconStatusDefault);
    }


    public static String labelFor(int status, Context context) {
        // Statuses without an entry here fall back to labelStatusDefault.
        int resId = labelMap.getOrDefault(status, ResString.labelStatusDefault);
        return context.getString(resId);
    }

    public static int labelIdFor(int status) {
        return labelMap.getOrDefault(status, ResString.labelStatusDefault);
    }

    public static void setLastMessage(String sessionId, String lastMessage) {
        SessionRepository store = AppContainer.getInstance().sessionRepository;
        store.setLastMessage(sessionId, lastMessage);
    }

    /** Returns null when no IP address is set. */
    public InetAddress resolveAddress() {
        if (ipAddress == null) return null;
        return NetUtils.toInetAddress(ipAddress);
    }

    /** Whether the peer's app or OS version is recent enough. */
    public boolean isModernClient() {
        // A major app version of 4 or more is enough on its own. Otherwise both platform and
        // release must be non-empty.
        if (majorAppVersion >= 4) return true;
        if (TextUtils.isEmpty(platform) || TextUtils.isEmpty(release)) return false;
        int major = parseMajorVersion(release);
        // "windows" is matched case-insensitively anywhere in platform and needs major version 10
        // or higher. Any other platform needs 4 or higher: release "4.4" on Android passes, and
        // "6.1" on Windows fails.
        if (platform.toLowerCase().contains("windows")) return major >= 10;
        return major >= 4;
    }


  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ChatSession)) return false;
    final ChatSession other = (ChatSession) o;

    // Compare lastSeen when both are set, and sessionId always.
    if (this.lastSeen != 0L && other.lastSeen != 0L) {
      return this.lastSeen == other.lastSeen && this.sessionId.equals(other.sessionId);
    }
    return this.sessionId.equals(other.sessionId);
  }

  @Override
  public int hashCode() {
    // Only sessionId is hashed. It must be non-null here and in the sessionId comparison in
    // equals.
    return sessionId.hashCode();
  }

  public ChatSession() { }

    /**
     * A null sessionId throws at the self check. The local account's own session starts with isMe set,
     * which saveSessionNowChecked also enforces.
     */
    public ChatSession(String sessionId) {
        this.sessionId = sessionId;
        created = true;
        groupName = "General";

        if (sessionId.equals(AccountInfo.getInstance().userId)) {
            isMe = true;
        }
    }

}
