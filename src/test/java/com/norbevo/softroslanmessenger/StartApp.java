/*
 * Starts the app under Robolectric the way a launcher would and keeps it running. It builds the
 * launcher activity from the package's launch intent, then follows each service and activity start
 * that gets recorded, creating each one in turn. When the last screen has settled, it draws the
 * decor view twice, once plain and once with the start drawer open, and joins the two side by side
 * in one PNG. It then keeps the main looper running for the configured number of seconds so the
 * app stays up.
 */
package com.norbevo.softroslanmessenger;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import res.IdRes;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command (not a test; surefire runs it only when named with -Dtest=StartApp):
 * starts the launcher activity with the launcher intent the way Android does, follows it to the
 * service and the main screen, writes a PNG of the screen (the list, then the open drawer, side by
 * side) to -Dstart.png, and keeps the app running and listening for -Dstart.seconds seconds.
 * Run it only in a network namespace that holds nothing but loopback (README, Start).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h731dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        // Output path and run time come from system properties, defaulting to screen.png and 30
        // seconds.
        String png = System.getProperty("start.png", "screen.png");
        long seconds = Long.getLong("start.seconds", 30);
        Application app = RuntimeEnvironment.getApplication();

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity current = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // Follows every service and activity start until the screen stops changing hands.
        for (int round = 0; round < 10; round++) {
            // Each round first lets posted work run so that starts made during it are recorded. At
            // most ten rounds run, so a chain of starts that never ends cannot loop forever.
            settle(200);
            // Services are handled first. A round that starts one goes round again, so a screen
            // opened by that service is followed as well.
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                Robolectric.buildService(Class.forName(service.getComponent().getClassName())
                        .asSubclass(Service.class), service).create().startCommand(0, 1);
                continue;
            }
            Intent next = shadowOf(current).getNextStartedActivity();
            // No pending activity start means the current screen is the final one.
            if (next == null) {
                break;
            }
            if (next.getComponent() == null) {
                // A system screen (such as the permission request), which is not part of the app.
                System.out.println("StartApp: not followed: " + next);
                continue;
            }
            current = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
        }
        System.out.println("StartApp: showing " + current.getClass().getName());
        // The longer wait lets the final screen finish its first layout and loading before it is
        // drawn.
        settle(1500);

        View screen = current.getWindow().getDecorView();
        Bitmap list = draw(screen);
        DrawerLayout drawer = current.findViewById(IdRes.drawerLayout);
        drawer.openDrawer(GravityCompat.START);
        settle(500);
        Bitmap withDrawer = draw(screen);
        // Twice the width of one shot: at xhdpi the 411 dp width is 822 px, so the joined image is
        // 1644 px wide, with the drawer shot drawn from x = 822.
        Bitmap both = Bitmap.createBitmap(list.getWidth() * 2, list.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(both);
        canvas.drawBitmap(list, 0, 0, null);
        canvas.drawBitmap(withDrawer, list.getWidth(), 0, null);
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality value is ignored for PNG, which is lossless.
            both.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("StartApp: wrote " + png + ", listening for " + seconds + " s");
        // The app keeps running and listening only while this loop turns the main looper.
        settle(seconds * 1000);
    }

    /** Runs the main looper in step with the clock for the given time, as a device would. */
    private static void settle(long millis) throws InterruptedException {
        // Advances the looper's clock by 50 ms and runs due tasks, then sleeps 50 ms of real time
        // so background threads keep pace. The do-while runs at least once, even for 0.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
    }

    private static Bitmap draw(View screen) {
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Filled with white first, so areas that the views leave transparent come out white in the
        // PNG.
        bitmap.eraseColor(0xFFFFFFFF);
        screen.draw(new Canvas(bitmap));
        return bitmap;
    }
}
