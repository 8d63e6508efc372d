package com.norbevo.softroslanmessenger.presentation.settings;

import static com.norbevo.softroslanmessenger.GUI.MainScreen.confirm;
import static com.norbevo.softroslanmessenger.GUI.MainScreen.settle;
import static com.norbevo.softroslanmessenger.GUI.MainScreen.shown;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.*;

import androidx.fragment.app.Fragment;

import about.AboutFragment;
import account.AccountInfo;
import codec.PacketCodec;
import networksettings.NetworkSettingsFragment;
import notificationsettings.NotificationSettingsFragment;
import res.IdRes;
import res.ResString;
import userinfo.UserInfoFragment;

import com.norbevo.softroslanmessenger.GUI.MainScreen;
import com.norbevo.softroslanmessenger.GUI.PreloaderActivity;
import com.norbevo.softroslanmessenger.R;
import com.norbevo.softroslanmessenger.service.NotificationHelper;
import com.norbevo.softroslanmessenger.service.SLMService;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Presence packets go to a configured 127.0.0.2, where the test listens: run inside `unshare -n`. */
@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    private static Fragment page(SettingsActivity activity) {
        // Pending work runs first, so the page added or removed by a click or a back press is in
        // place before the lookup by tag.
        settle(() -> true);
        return activity.getSupportFragmentManager().findFragmentByTag("tag_fragment_detail_settings");
    }

    private static ActivityController<SettingsActivity> open(String pageTag) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SettingsActivity.class);
        if (pageTag != null) {
            // The extra's name is the page tag and its value is true; with null, the activity
            // opens on the list alone.
            intent.putExtra(pageTag, true);
        }
        return Robolectric.buildActivity(SettingsActivity.class, intent).setup();
    }

    private static void click(SettingsActivity activity, int text) {
        ArrayList<View> found = new ArrayList<>();
        // Clicks the first view that shows the string's text, so the first match wins; if nothing
        // matches, get(0) throws.
        activity.getWindow().getDecorView().findViewsWithText(found, activity.getString(text), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    /** A peer at 127.0.0.2: the next presence packet of this type that reaches it. */
    public static List<byte[]> received(DatagramSocket peer, String type) throws Exception {
        while (true) {
            DatagramPacket packet = new DatagramPacket(new byte[4096], 4096);
            // Blocks for up to the socket's 20 s timeout; a timeout throws and fails the test.
            peer.receive(packet);
            // Packets that do not decode, or are of another type, are skipped, so other presence
            // traffic does not disturb the check.
            List<byte[]> fields = PacketCodec.decode(packet.getData());
            if (fields != null && type.equals(PacketCodec.text(fields.get(0)))) {
                return fields;
            }
        }
    }

    public static DatagramSocket peer() throws Exception {
        DatagramSocket peer = new DatagramSocket(new InetSocketAddress("127.0.0.2", 19771));
        peer.setSoTimeout(20000);
        return peer;
    }

    @Test
    public void listOpensEachPageAndTheSelectedPageSurvivesARotation() {
        ActivityController<SettingsActivity> controller = open(null);
        SettingsActivity activity = controller.get();
        Class<?>[] pages = {UserInfoFragment.class, NotificationSettingsFragment.class,
                NetworkSettingsFragment.class, AboutFragment.class};
        for (int i = 0; i < pages.length; i++) {
            ListView list = activity.findViewById(R.id.settingsList);
            // Position i of the list must open pages[i], and back must remove the detail page
            // again.
            list.performItemClick(null, i, i);
            assertEquals(pages[i], page(activity).getClass());
            activity.onBackPressed();
            assertNull(page(activity));
        }

        ((ListView) activity.findViewById(R.id.settingsList)).performItemClick(null, 2, 2);
        // Turned to landscape the screen gets the two-pane layout; the page moves beside the list.
        RuntimeEnvironment.setQualifiers("w960dp-h600dp");
        // recreate keeps the saved state, so the restored page must be the network page selected
        // at position 2.
        controller.recreate();
        Fragment restored = page(controller.get());
        assertTrue(restored instanceof NetworkSettingsFragment);
        // After the rotation the page's parent is the detail container of the two-pane layout.
        assertEquals(R.id.settings_detail_container, ((View) restored.getView().getParent()).getId());
    }

    @Test
    public void userInfoChangesAreSentInPresencePackets() throws Exception {
        MainScreen.account("Ana", 0);
        // Presence goes to the addresses in row_ip_in_string; a single address is stored with a
        // trailing comma.
        AccountInfo.getInstance().putString("row_ip_in_string", "127.0.0.2,");
        try (DatagramSocket peer = peer()) {
            ActivityController<SettingsActivity> controller = open("tag_fragment_user_info");
            SettingsActivity activity = controller.get();
            assertTrue(page(activity) instanceof UserInfoFragment);
            activity.<EditText>findViewById(R.id.settingsUserName).setText("ana.pc");
            activity.<EditText>findViewById(R.id.settingsDisplayName).setText("Ana B");
            activity.<EditText>findViewById(R.id.settingsGroupName).setText("Sales");

            // Leaving the screen announces the new display name.
            controller.pause();
            // Index 7 of the UC packet carries the display name.
            assertEquals("Ana B", PacketCodec.text(received(peer, "UC").get(7)));
            // runTask sends the RL broadcast, which must carry all three new values: user name at
            // 2, display name at 7 and group at 8.
            SLMService.runTask(null);
            List<byte[]> refresh = received(peer, "RL");
            assertEquals("ana.pc", PacketCodec.text(refresh.get(2)));
            assertEquals("Ana B", PacketCodec.text(refresh.get(7)));
            assertEquals("Sales", PacketCodec.text(refresh.get(8)));
        }
    }

    @Test
    public void networkPageAddsAnAddressThatIsBroadcastToAndRemovesIt() throws Exception {
        MainScreen.account("Ana", 0);
        SettingsActivity activity = open(null).get();
        activity.showNetworkSettings();
        assertTrue(page(activity) instanceof NetworkSettingsFragment);
        activity.<CheckBox>findViewById(R.id.settingsHideOffline).performClick();
        // The click turns hideOffline on in the account.
        assertTrue(AccountInfo.getInstance().hideOffline);

        click(activity, ResString.add_ip_range);
        AlertDialog dialog = shown();
        dialog.<EditText>findViewById(IdRes.etIPRangeStart).setText("127.0.0.2");
        confirm(dialog);
        ListView ranges = activity.findViewById(R.id.settingsIpRanges);
        assertEquals(1, ranges.getCount());
        // The list shows the address exactly as it was typed.
        assertEquals("127.0.0.2", ranges.getItemAtPosition(0));
        try (DatagramSocket peer = peer()) {
            SLMService.runTask(null);
            // Index 2 of RL is the user name, here the account name Ana.
            assertEquals("Ana", PacketCodec.text(received(peer, "RL").get(2)));
        }

        // Clicking the entry removes it, and the stored list becomes empty.
        ranges.performItemClick(null, 0, 0);
        assertEquals(0, ((ListView) activity.findViewById(R.id.settingsIpRanges)).getCount());
        assertEquals("", AccountInfo.getInstance().getString("row_ip_in_string"));
    }

    @Test
    public void ipRangeDialogTakesWholeAddressesMasksAndOrderedRangesOfAtMost10000() {
        SettingsActivity activity = open(null).get();
        activity.showNetworkSettings();
        settle(() -> true);
        click(activity, ResString.add_ip_range);
        AlertDialog dialog = shown();
        Button add = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        EditText start = dialog.findViewById(IdRes.etIPRangeStart);
        EditText end = dialog.findViewById(IdRes.etIPRangeEnd);

        // An octet above 255 cannot be typed; a partial address is not enough.
        start.setText("10.0.300");
        // The filter refuses the whole edit, so 10.0.300 leaves the field empty rather than cut
        // short.
        assertEquals("", start.getText().toString());
        start.setText("10.0.0");
        // Three octets are not a whole address, so Add stays disabled.
        assertFalse(add.isEnabled());

        dialog.<RadioButton>findViewById(IdRes.rbIPMask).setChecked(true);
        // Mask mode relabels the two fields as base address and subnet mask.
        assertEquals(activity.getString(ResString.base_ip_address), start.getHint().toString());
        assertEquals(activity.getString(ResString.subnet_mask), end.getHint().toString());
        start.setText("10.0.0.0");
        end.setText("255.255.0.255");
        assertFalse(add.isEnabled());
        end.setText("255.255.255.0");
        assertTrue(add.isEnabled());

        dialog.<RadioButton>findViewById(IdRes.rbIPRange).setChecked(true);
        start.setText("10.0.0.9");
        end.setText("10.0.0.1");
        // A range whose end lies below its start is refused.
        assertFalse(add.isEnabled());
        end.setText("10.0.40.0");
        assertFalse(add.isEnabled());
        assertNotNull(end.getError());
        end.setText("10.0.0.20");
        assertTrue(add.isEnabled());
        confirm(dialog);
        // A range is stored as start-end with a trailing comma, in the same list as single
        // addresses.
        assertEquals("10.0.0.9-10.0.0.20,", AccountInfo.getInstance().getString("row_ip_in_string"));
    }

    @Test
    public void mutedMessageSoundStopsItsNotification() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        SettingsActivity activity = open(null).get();
        activity.showNotificationSettings();
        settle(() -> true);
        // The first click turns the message sound off; while it is off, no message notification is
        // posted.
        click(activity, R.string.settingsSoundMessage);
        NotificationManager manager = activity.getSystemService(NotificationManager.class);

        NotificationHelper.showMessageNotification("hi", "Bob", "V2", 0);
        assertEquals(0, shadowOf(manager).size());
        // The second click turns the sound back on, and the same call posts a notification again.
        click(activity, R.string.settingsSoundMessage);
        NotificationHelper.showMessageNotification("hi", "Bob", "V2", 0);
        assertEquals(1, shadowOf(manager).size());
    }

    @Test
    public void aboutShowsTheVersionTheLauncherStored() {
        // PreloaderActivity stores the version that the about page shows, so it has to run first.
        Robolectric.buildActivity(PreloaderActivity.class).setup();
        SettingsActivity activity = open(null).get();
        activity.showAboutSettings();
        TextView about = (TextView) page(activity).getView();
        // The about page's root view is itself the TextView that shows the app name and version.
        assertEquals(activity.getString(R.string.app_name) + ", version 1.0", about.getText().toString());
    }
}
