/*
 * Supplies an id for this device: ANDROID_ID when the platform gives one, otherwise a UUID derived
 * from the build identifiers. The value is read again on every call and is not cached.
 */
package util;

import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.norbevo.softroslanmessenger.App;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public final class DeviceUtils {
    private DeviceUtils() {
    }

    /**
     * The device's ANDROID_ID. Where the platform gives none, a name-based UUID of the build
     * fingerprint and model, so repeated calls on one device still give the same value.
     */
    public static String getDeviceId() {
        String id = Settings.Secure.getString(App.appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) {
            String build = Build.MANUFACTURER + "/" + Build.MODEL + "/" + Build.FINGERPRINT;
            // nameUUIDFromBytes makes a version 3 (MD5-based) UUID, so the same manufacturer,
            // model and fingerprint always give the same id, while a system update that changes
            // the fingerprint changes it.
            id = UUID.nameUUIDFromBytes(build.getBytes(StandardCharsets.UTF_8)).toString();
        }
        return id;
    }
}
