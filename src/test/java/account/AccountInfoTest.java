/*
 * Robolectric test that AccountInfo follows the default SharedPreferences live: a status written
 * there directly shows up in status, awayMessage and statusMessage without any reload.
 */
package account;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountInfoTest {

    @Test
    public void statusWrittenStraightToThePreferencesIsSeenAtOnce() {
        AccountInfo account = AccountInfo.getInstance();
        // With nothing stored yet, the status message is "*", the packet value for none.
        assertEquals("*", account.statusMessage);

        // As StatusDialog saves: straight to the default preferences, not through AccountInfo.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("status", 2).putString("status_message_away", "at lunch").apply();
        // apply writes to disk in the background but updates the in-memory preferences at once, so
        // the new values can be read right away.
        assertEquals(2, account.status);
        assertEquals("at lunch", account.awayMessage);
        assertEquals("at lunch", account.statusMessage);

        // Busy with no message of its own: packets still get a non-empty field.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("status", 1).apply();
        // Status 1 with no busy message of its own falls back to "*", not to the away message that
        // is still stored.
        assertEquals(1, AccountInfo.getInstance().status);
        assertEquals("*", AccountInfo.getInstance().statusMessage);
    }
}
