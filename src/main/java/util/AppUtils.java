/*
 * Static helpers used across the app. Logging goes to logcat under the tag SLM; showMessage posts
 * toasts to the main looper so any thread can call it, and reportError does both. formatSize and
 * getMimeType turn byte counts and file names into text. createMediaFile makes a file for the
 * camera in the app's own storage and exposes it through the FileProvider. The toolbar and drawer
 * helpers act on views found by id in a screen or its window.
 */
package util;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.core.content.FileProvider;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.norbevo.softroslanmessenger.App;

import res.DrawableIds;
import res.IdRes;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logging, messages to the user, size and MIME formatting, media files for the camera, and the
 * toolbar and drawer helpers.
 */
public final class AppUtils {
    public static final String TAG = "SLM";

    /**
     * Created once on the main looper when the class loads; every toast is posted through it, so
     * it is shown on the UI thread whichever thread asked.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private AppUtils() {
    }

    public static void log(String message) {
        // String.valueOf logs a null message as the text "null" instead of passing null to Log.
        Log.i(TAG, String.valueOf(message));
    }

    public static void logError(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    /**
     * @param withStackTrace also logs the stack of the caller, to find where the error came from.
     */
    public static void logError(String message, boolean withStackTrace) {
        // The Throwable is created right here, so its stack trace shows who called logError rather
        // than a real exception.
        if (withStackTrace)
            Log.e(TAG, String.valueOf(message), new Throwable("reported from"));
        else
            logError(message);
    }

    /**
     * Logs the error and shows it to the user.
     */
    public static void reportError(String message, boolean longDuration) {
        // Logged at once on the calling thread; the toast follows later on the main thread.
        logError(message);
        showMessage(message, longDuration);
    }

    public static void showMessage(String message) {
        showMessage(message, false);
    }

    /**
     * Shows a toast; safe to call from any thread.
     */
    public static void showMessage(String message, boolean longDuration) {
        // Uses the application context, so no activity needs to be open to show the toast.
        Context context = App.appContext;
        int duration = longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        mainHandler.post(() -> Toast.makeText(context, message, duration).show());
    }

    /**
     * A byte count for people: "999 B", "1.5 KB", "2.0 MB" (units of 1024).
     */
    public static String formatSize(long bytes) {
        // Below 1024 the exact count is shown with no decimals, for example 999 gives "999 B";
        // negative counts also end up here.
        if (bytes < 1024)
            return bytes + " B";
        String[] units = {"KB", "MB", "GB", "TB", "PB", "EB"};
        double value = bytes;
        int unit = -1;
        // Divides until the value is under 1024 or the unit is EB. For example, 1536 gives 1.5
        // after one division at unit 0, "1.5 KB"; 2097152 gives 2.0 after two divisions, "2.0 MB".
        do {
            value /= 1024;
            unit++;
        } while (value >= 1024 && unit < units.length - 1);
        // The default locale formats the number, so some devices show "1,5 KB".
        return String.format(Locale.getDefault(), "%.1f %s", value, units[unit]);
    }

    /**
     * The MIME type for the file name's extension, e.g. "image/jpeg" for "a.JPG". When no type is
     * known: the bare extension if {@code extensionIfUnknown} (for messages such as "No app can
     * open xyz files"), "*&#47;*" otherwise (or when there is no extension).
     */
    public static String getMimeType(String fileName, boolean extensionIfUnknown) {
        String ext = "";
        // lastIndexOf picks the final extension: "a.tar.gz" gives "gz", ".bashrc" gives "bashrc",
        // and "a." or a name with no dot gives no extension.
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        if (dot >= 0 && dot < fileName.length() - 1)
            ext = fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
        String type = null;
        if (!ext.isEmpty()) {
            // Android's MIME table is asked first; the JDK's name-based guess is only a fallback,
            // given a placeholder name with the same extension.
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
            if (type == null)
                type = URLConnection.guessContentTypeFromName("f." + ext);
        }
        if (type != null)
            return type;
        return extensionIfUnknown && !ext.isEmpty() ? ext : "*/*";
    }

    /**
     * Creates an empty file in the app's pictures (or, for ".mp4", movies) folder for the camera
     * to write into, and returns its FileProvider URI; null when no file could be made.
     */
    public static Uri createMediaFile(String ext) {
        Context context = App.appContext;
        // Only the exact string ".mp4" counts as video; ".MP4" or ".mov" go to the pictures
        // folder.
        boolean video = ".mp4".equals(ext);
        String folder = video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES;
        // getExternalFilesDir returns null when shared storage is unavailable; internal storage is
        // then used, under a subfolder of the same name.
        File dir = context.getExternalFilesDir(folder);
        if (dir == null)
            dir = new File(context.getFilesDir(), folder);
        // The US locale keeps the digits in the file name ASCII on every device.
        String stamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        try {
            if (!dir.isDirectory() && !dir.mkdirs())
                throw new IOException("cannot create " + dir);
            // createTempFile adds random digits after the stamp, so two calls in the same second
            // still make two different files.
            File file = File.createTempFile((video ? "VID_" : "IMG_") + stamp + "_", ext, dir);
            // The authority is the package name plus ".provider" and has to match the app's
            // FileProvider declaration. A file outside the provider's configured paths makes
            // getUriForFile throw IllegalArgumentException, which is caught below.
            return FileProvider.getUriForFile(context, context.getPackageName() + ".provider", file);
        } catch (IOException | IllegalArgumentException e) {
            logError("Cannot create a media file: " + e.getMessage());
            return null;
        }
    }

    /**
     * Sets up the toolbar (id toolbar) inside {@code root}: the title when one is given, and with
     * {@code withNavigation} a navigation (menu) button, whose clicks the screen handles.
     */
    public static void setupToolbar(View root, String title, boolean withNavigation) {
        // The view with IdRes.toolbar must be an android.widget.Toolbar, the framework class
        // imported here; any other view type with that id throws ClassCastException on assignment.
        Toolbar toolbar = root.findViewById(IdRes.toolbar);
        if (toolbar == null)
            return;
        if (title != null)
            toolbar.setTitle(title);
        // Without navigation the icon is set to null, which removes a button left by an earlier
        // call.
        if (withNavigation)
            toolbar.setNavigationIcon(DrawableIds.icMenu);
        else
            toolbar.setNavigationIcon(null);
    }

    /**
     * Sets up a screen's view; same arguments as {@link #setupToolbar}.
     */
    public static void configureView(View view, String title, boolean withNavigation) {
        setupToolbar(view, title, withNavigation);
    }

    /**
     * A click on a screen's navigation button: opens the app's navigation drawer (the outermost
     * drawer layout of the window holding {@code drawer}), or closes it when it is open.
     */
    public static void onDrawerClick(DrawerLayout drawer) {
        // Searching from the root view finds the window's main drawer even when a nested drawer is
        // passed in; if there is none, the given drawer is toggled instead.
        DrawerLayout main = drawer.getRootView().findViewById(IdRes.drawerLayout);
        if (main == null)
            main = drawer;
        if (main.isDrawerOpen(GravityCompat.START))
            main.closeDrawer(GravityCompat.START);
        else
            main.openDrawer(GravityCompat.START);
    }

    /**
     * An opened drawer covers the input field, so the soft keyboard is hidden.
     */
    public static void handleDrawerOpened(DrawerLayout drawer) {
        // Uses the drawer's window token; flag 0 hides the keyboard whether it was opened
        // explicitly or implicitly.
        InputMethodManager imm = (InputMethodManager) drawer.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null)
            imm.hideSoftInputFromWindow(drawer.getWindowToken(), 0);
    }
}
