/*
 * Keeps one process-wide object whose volatile fields hold the user's stored account values, with
 * defaults filled in where a value is missing or empty. getInstance creates the object and binds
 * it to the default preferences of App.appContext. attach loads every field and then registers a
 * listener, so any later change reloads all of them. Writers either use putString and putBoolean,
 * which reload at once, or write to the preferences directly and rely on the listener. Every
 * reload runs under the instance lock.
 */
package account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.norbevo.softroslanmessenger.App;

import res.ResString;

import java.nio.charset.Charset;

/**
 * The user's own account and settings, kept on the app's default SharedPreferences (the same file
 * that PreferenceManager.getDefaultSharedPreferences gives every other reader).
 *
 * The public fields mirror the stored values. They are reloaded whenever the preferences change,
 * also when a value is written straight to {@link #sharedPreferences} (StatusDialog, IpRangeDialog,
 * the settings screens), so every reader sees a new value as soon as it is written.
 */
public class AccountInfo {

    /**
     * Code that writes to sharedPreferences directly must use these same key names, or load will
     * not pick the values up.
     */
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_DEVICE_KEY = "device_key";
    public static final String KEY_VERSION_NAME = "version_name";
    public static final String KEY_USER_NAME = "user_name";
    public static final String KEY_DISPLAY_NAME = "display_name";
    public static final String KEY_STATUS = "status";
    public static final String KEY_AWAY_MESSAGE = "status_message_away";
    public static final String KEY_BUSY_MESSAGE = "status_message_busy";
    public static final String KEY_GROUP_NAME = "group_name";
    public static final String KEY_FLAGS = "flags";
    public static final String KEY_CHARSET = "charset";
    public static final String KEY_ONLINE = "online";
    public static final String KEY_HIDE_OFFLINE = "hide_offline";

    /** Protocol version sent in field 14 of presence packets; 4 marks a client that reads UTF-8. */
    public static final String CLIENT_VERSION = "4";

    private static AccountInfo instance;

    /**
     * Public so other screens can write to it directly. Only attach replaces it.
     */
    public SharedPreferences sharedPreferences;
    private Context context;

    /** The local user id, "V" and nine digits, made once by PreloaderActivity. */
    public volatile String userId;
    public volatile String deviceKey;
    public volatile String versionName;
    /** The login name sent in field 2 of presence packets. */
    public volatile String userName;
    public volatile String displayName;
    /** 0 online, 1 busy, 2 away. */
    public volatile int status;
    public volatile String awayMessage;
    public volatile String busyMessage;
    /** The message presence packets send for the current status; "*" when there is none. */
    public volatile String statusMessage;
    public volatile String groupName;
    public volatile int flags;
    public volatile String clientVersion = CLIENT_VERSION;
    /** Charset of packets for peers that do not read UTF-8. */
    public volatile Charset charset;
    public volatile boolean online;
    public volatile boolean hideOffline;

    /**
     * Held in a field: SharedPreferences keeps its listeners only weakly.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener changeListener =
            (prefs, key) -> load();

    private AccountInfo() {
    }

    /**
     * Binds this instance to the preferences of the given application.
     */
    private void attach(Context context) {
        // Unregistering from the previously bound preferences first stops them from calling load
        // on this instance after it has been rebound.
        if (sharedPreferences != null)
            sharedPreferences.unregisterOnSharedPreferenceChangeListener(changeListener);
        this.context = context;
        sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        // Loading before registering fills the fields before any change callback can run.
        load();
        sharedPreferences.registerOnSharedPreferenceChangeListener(changeListener);
    }

    /**
     * The one instance, on the preferences of the running application. It stays the same object
     * when the application is created anew (as under tests), so holders of it see the new values.
     */
    public static synchronized AccountInfo getInstance() {
        Context appContext = App.appContext;
        if (instance == null)
            instance = new AccountInfo();
        // Compares by identity. A new application context rebinds the same instance, while
        // repeated calls with the same context only return it.
        if (instance.context != appContext)
            instance.attach(appContext);
        return instance;
    }

    /**
     * Rebuilds every field on each call, whatever key changed. It is synchronized so that reloads
     * from the listener and from putString cannot interleave their writes.
     */
    private synchronized void load() {
        SharedPreferences p = sharedPreferences;
        userId = p.getString(KEY_USER_ID, "");
        deviceKey = p.getString(KEY_DEVICE_KEY, "");
        versionName = p.getString(KEY_VERSION_NAME, "");
        // The device model is the first fallback for the user name, and "Android" is used when the
        // model is empty.
        String model = TextUtils.isEmpty(Build.MODEL) ? "Android" : Build.MODEL;
        // Names go into packet fields, which may not be empty, so an emptied name falls back.
        userName = orDefault(p.getString(KEY_USER_NAME, null), model);
        // Falls back to the already resolved userName, so this line must follow it. With no names
        // stored, both names become the device model.
        displayName = orDefault(p.getString(KEY_DISPLAY_NAME, null), userName);
        awayMessage = p.getString(KEY_AWAY_MESSAGE, "");
        busyMessage = p.getString(KEY_BUSY_MESSAGE, "");
        status = p.getInt(KEY_STATUS, 0);
        // Example: status 2 with an empty awayMessage gives "", so statusMessage becomes "*".
        // Status 0, or any value outside 1 and 2, gives null and also "*".
        String message = status == 2 ? awayMessage : status == 1 ? busyMessage : null;
        statusMessage = TextUtils.isEmpty(message) ? "*" : message;
        // The default is the localized defaultGroupName string, which needs the context that
        // attach stored.
        groupName = orDefault(p.getString(KEY_GROUP_NAME, null), context.getString(ResString.defaultGroupName));
        flags = p.getInt(KEY_FLAGS, 0);
        // If the stored name is not a supported charset, Charset.forName throws and the reload
        // stops at this line.
        charset = Charset.forName(p.getString(KEY_CHARSET, "windows-1252"));
        // online defaults to true and hideOffline to false when they were never stored.
        online = p.getBoolean(KEY_ONLINE, true);
        hideOffline = p.getBoolean(KEY_HIDE_OFFLINE, false);
    }

    private static String orDefault(String value, String defValue) {
        return TextUtils.isEmpty(value) ? defValue : value;
    }

    /**
     * Reads the raw stored value with no default, so a missing key gives null, unlike the fields,
     * which carry defaults.
     */
    public String getString(String key) {
        return sharedPreferences.getString(key, null);
    }

    /**
     * Writes the value and reloads the fields at once, also when called off the main thread
     * (where the change listener would only run later).
     */
    public void putString(String key, String value) {
        // apply writes to disk later but updates the in-memory preferences at once, so the load
        // that follows already sees the new value.
        sharedPreferences.edit().putString(key, value).apply();
        load();
    }

    public void putBoolean(String key, boolean value) {
        sharedPreferences.edit().putBoolean(key, value).apply();
        load();
    }

    /**
     * Static and goes through getInstance, so the instance may be bound first. A missing key gives
     * defValue.
     */
    public static boolean getBoolean(String key, boolean defValue) {
        return getInstance().sharedPreferences.getBoolean(key, defValue);
    }

    /**
     * Each setter goes through putString or putBoolean, so the matching field is already current
     * when the setter returns.
     */
    public void setUserId(String userId) {
        putString(KEY_USER_ID, userId);
    }

    public void setDeviceKey(String deviceKey) {
        putString(KEY_DEVICE_KEY, deviceKey);
    }

    public void setVersionName(String versionName) {
        putString(KEY_VERSION_NAME, versionName);
    }

    public void setOnline(boolean online) {
        putBoolean(KEY_ONLINE, online);
    }
}
