/*
 * Starts PreloaderActivity with a given intent and checks that it hands over to MainActivity,
 * returning the forwarded intent. ShareHandOverTest reuses launch for that reason. The test checks
 * that the first launch makes a V-and-nine-digit id and that a second launch keeps it.
 */
package com.norbevo.softroslanmessenger.GUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import account.AccountInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreloaderActivityTest {

    static Intent launch(Intent intent) {
        PreloaderActivity preloader = Robolectric.buildActivity(PreloaderActivity.class, intent).setup().get();
        // The hand-over is posted, so the looper is idled before reading the started activity.
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity takes the intent off Robolectric's list, so each launch reads
        // only its own.
        Intent next = shadowOf(preloader).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    static Intent launcherIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void idIsMadeOnceAsVAndNineDigits() {
        // The device id is placed in Robolectric's secure settings before the first launch.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "5f2a9c0d1e3b4a67");
        launch(launcherIntent());
        AccountInfo account = AccountInfo.getInstance();
        String id = account.userId;
        // The pattern asks for a V, a non-zero digit, then eight digits: ten characters in all.
        assertTrue(id, id.matches("V[1-9][0-9]{8}"));
        assertEquals("5f2a9c0d1e3b4a67", account.deviceKey);
        // The version name is read from the package.
        assertEquals("1.0", account.versionName);

        // The next start keeps it, even where the device id now reads differently.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "0000000000000001");
        launch(launcherIntent());
        assertEquals(id, AccountInfo.getInstance().userId);
    }
}
