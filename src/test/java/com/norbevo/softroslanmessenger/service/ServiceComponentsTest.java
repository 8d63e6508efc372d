/*
 * Checks that creating SLMService opens TCP ports 19771 and 19880 and binds UDP port 19771, and
 * that destroying it releases all three. The helpers probe each port from outside and poll until
 * the expected state holds or 20 s pass.
 */
package com.norbevo.softroslanmessenger.service;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import account.AccountInfo;

import java.net.DatagramSocket;
import java.net.Socket;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** The listener announces this user when it starts, so run inside `unshare -n`. */
@RunWith(RobolectricTestRunner.class)
public class ServiceComponentsTest {

    static boolean connects(int port) {
        try (Socket s = new Socket("127.0.0.1", port)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    static boolean udpPortFree() {
        // The bind succeeds only when nothing holds UDP 19771, so true means the presence listener
        // is down.
        try (DatagramSocket d = new DatagramSocket(19771)) {
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Polls every 50 ms and fails the test after 20000 ms, because the servers open and close on
     * their own timing.
     */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            Thread.sleep(50);
        }
    }

    @Test
    public void serviceStartsAndStopsThePresenceListenerAndBothServers() throws Exception {
        AccountInfo.getInstance().setUserId("V000000001");
        // A normal permission, granted on a device when the manifest asks for it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WAKE_LOCK);
        ServiceController<SLMService> service = Robolectric.buildService(SLMService.class).create();
        waitFor(() -> connects(19771) && connects(19880) && !udpPortFree());
        service.destroy();
        // Polls again instead of checking at once, so the test does not depend on the ports being
        // closed when destroy returns.
        waitFor(() -> !connects(19771) && !connects(19880) && udpPortFree());
    }
}
