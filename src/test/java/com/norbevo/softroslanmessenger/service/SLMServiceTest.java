/*
 * Checks that SLMService starts only after MainActivity's notification request is granted. It also
 * checks the channels and sounds the grant creates, the foreground notification, and the poll and
 * heartbeat tasks the service keeps on its handler. The last test checks that Logout and the
 * drawer's Exit both send UO to the configured address and end the process. setUp resets the
 * service's static start flag and AppLifecycle, so each test runs as a fresh process start. The
 * exit test installs a SecurityManager that turns System.exit into a counted exception, so the JVM
 * survives.
 */
package com.norbevo.softroslanmessenger.service;

import static com.norbevo.softroslanmessenger.GUI.MainScreen.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.Menu;

import com.google.android.material.navigation.NavigationView;
import com.norbevo.softroslanmessenger.GUI.MainActivity;
import com.norbevo.softroslanmessenger.GUI.MainScreen;
import com.norbevo.softroslanmessenger.presentation.settings.SettingsActivityTest;

import account.AccountInfo;
import platform.AppLifecycle;
import res.IdRes;
import res.RawIds;

import java.net.DatagramSocket;
import java.security.Permission;
import java.time.Duration;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;

/** The service runs the network parts and broadcasts to a configured 127.0.0.2: run inside `unshare -n`. */
@RunWith(RobolectricTestRunner.class)
public class SLMServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        MainScreen.account("Ana", 0);
        // A normal permission, granted on a device when the manifest asks for it.
        shadowOf(app).grantPermissions(Manifest.permission.WAKE_LOCK);
        // Only the first start in a process starts the service; each test is a new start of the app.
        java.lang.reflect.Field started = SLMService.class.getDeclaredField("started");
        // The field is static, so it keeps its value from earlier tests in the same JVM; the null
        // target in set works because of that.
        started.setAccessible(true);
        started.set(null, false);
        // Activities are tracked from the service's start, on this test's application.
        AppLifecycle.clear();
    }

    @Test
    public void mainScreenAsksToNotifyMakesTheChannelsAndStartsTheServiceInTheForeground() throws Exception {
        MainActivity activity = MainScreen.start();
        NotificationManager manager = app.getSystemService(NotificationManager.class);
        // MainScreen.start asks only for POST_NOTIFICATIONS at first, and until the answer comes
        // there are no channels and no service start, which the next asserts check.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        assertTrue(manager.getNotificationChannels().isEmpty());
        assertNull(shadowOf(app).getNextStartedService());

        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The shadow is granted first and then the result is delivered, as on a device, and this
        // grant is what makes the channels and starts the service.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Four channels: the service channel has no sound, and the message, file-transfer and
        // user-in channels each use a raw resource URI from NotificationHelper.resourceUri.
        assertEquals(4, manager.getNotificationChannels().size());
        assertNull(manager.getNotificationChannel("norbevo service").getSound());
        assertEquals(NotificationHelper.resourceUri(RawIds.mob_level2), manager.getNotificationChannel("norbevo message").getSound());
        assertEquals(NotificationHelper.resourceUri(RawIds.mob_level1), manager.getNotificationChannel("norbevo filetransfer").getSound());
        assertEquals(NotificationHelper.resourceUri(RawIds.whistle), manager.getNotificationChannel("norbevo userin").getSound());

        // Robolectric only records startService, so the recorded intent is replayed through
        // buildService to really create and start the service.
        Intent start = shadowOf(app).getNextStartedService();
        assertEquals(SLMService.class.getName(), start.getComponent().getClassName());
        ServiceController<SLMService> service = Robolectric.buildService(SLMService.class, start).create().startCommand(0, 1);
        try {
            // The service went to the foreground with a "<app_name> is active" notification whose
            // first action is Logout, which the logout test also relies on.
            Notification active = shadowOf(service.get()).getLastForegroundNotification();
            assertEquals(app.getString(com.norbevo.softroslanmessenger.R.string.app_name) + " is active",
                    active.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
            assertEquals("Logout", active.actions[0].title.toString());
            // Once the presence listener is up the poll has run and the heartbeat waits 7 s; then the
            // next poll waits 6 minutes.
            settle(() -> SLMService.handler.hasCallbacks(SLMService.heartbeatTask));
            // Timeline: the heartbeat is queued 7 s after the first poll, so idling 7 s runs it
            // and queues the poll; idling 360 s more runs that poll and queues the heartbeat
            // again.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(7));
            assertTrue(SLMService.handler.hasCallbacks(SLMService.pollTask));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(360));
            assertTrue(SLMService.handler.hasCallbacks(SLMService.heartbeatTask));
        } finally {
            // In finally so the service's sockets and handler tasks are ended even when an assert
            // fails, since later tests bind the same ports.
            service.destroy();
        }
    }

    @Test
    public void serviceMadeWithoutTheWakeLockPermissionStopsCleanly() throws Exception {
        shadowOf(app).denyPermissions(Manifest.permission.WAKE_LOCK);
        // Only create runs here, with no start command; the test passes if create and destroy
        // throw nothing without the wake lock.
        ServiceController<SLMService> service = Robolectric.buildService(SLMService.class).create();
        // Once the presence listener is up, so its port is freed again.
        settle(() -> SLMService.handler.hasCallbacks(SLMService.heartbeatTask));
        service.destroy();
    }

    /** Counts System.exit calls and stops them, so the test JVM goes on. */
    static class ExitCatcher extends SecurityManager {
        final Semaphore exits = new Semaphore(0);

        /**
         * Allowing every other check lets the finally block remove this manager again; the default
         * check could refuse setSecurityManager.
         */
        @Override
        public void checkPermission(Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // The permit is released before the throw, because exit never returns and the waiting
            // test would otherwise see nothing.
            exits.release();
            throw new SecurityException("exit " + status);
        }
    }

    /**
     * Each call needs a UO at the peer and then takes one permit within 20 s, so two calls need
     * two separate exits.
     */
    private static void endedWithUo(DatagramSocket peer, ExitCatcher catcher) throws Exception {
        SettingsActivityTest.received(peer, "UO");
        assertTrue(catcher.exits.tryAcquire(20, TimeUnit.SECONDS));
    }

    @Test
    public void logoutAndExitSayGoodbyeAndEndTheApp() throws Exception {
        AccountInfo.getInstance().putString("row_ip_in_string", "127.0.0.2,");
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ExitCatcher catcher = new ExitCatcher();
        // Bound first, the peer holds the port, so the service's own listener cannot take the
        // goodbye away.
        try (DatagramSocket peer = SettingsActivityTest.peer()) {
            ServiceController<SLMService> service = Robolectric.buildService(SLMService.class).create().startCommand(0, 1);
            // Installed after the service starts and before the activity, so only the exits from
            // logout and Exit are caught.
            System.setSecurityManager(catcher);
            try {
                MainActivity activity = MainScreen.start();
                Notification.Action logout = shadowOf(service.get()).getLastForegroundNotification().actions[0];
                // Replays the Logout action's saved intent as start id 2, the same path as a tap
                // on the notification button.
                service.withIntent(shadowOf(logout.actionIntent).getSavedIntent()).startCommand(0, 2);
                endedWithUo(peer, catcher);
                assertTrue(shadowOf(service.get()).isStoppedBySelf());
                settle(activity::isFinishing);
                service.destroy();

                // The app started again, and ended with Exit in the drawer.
                service = Robolectric.buildService(SLMService.class).create();
                // The second round is a new service made without a start command plus a new
                // activity, ended from the navigation drawer instead of the notification.
                MainActivity again = MainScreen.start();
                Menu menu = ((NavigationView) again.findViewById(IdRes.navigationView)).getMenu();
                menu.performIdentifierAction(IdRes.navExit, 0);
                endedWithUo(peer, catcher);
                assertTrue(shadowOf(service.get()).isStoppedBySelf());
                settle(again::isFinishing);
            } finally {
                // Removed before destroy, so exits are no longer caught once the test's checks are
                // over.
                System.setSecurityManager(null);
                service.destroy();
            }
        }
    }
}
