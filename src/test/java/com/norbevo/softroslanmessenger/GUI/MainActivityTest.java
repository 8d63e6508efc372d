/*
 * Robolectric tests of MainActivity: the drawer header, the drawer items and online switch, the
 * toolbar toggle, the two-pane layout, restoring a saved or notified chat, and the back stack.
 * Each test first writes its own account through MainScreen.account, may store contacts with
 * MainScreen.store, then starts the screen. MainScreen.settle is used to wait whenever work is
 * posted to the main looper from other threads. The AccountInfo singleton's preferences are the
 * state that tests set before starting and read afterwards.
 */
package com.norbevo.softroslanmessenger.GUI;

import static com.norbevo.softroslanmessenger.GUI.MainScreen.settle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.*;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import account.AccountInfo;
import app.compose.ConversationFragment;
import protocol.IncomingPacketTest;
import res.IdRes;
import res.ResString;
import userinfo.UserInfoFragment;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.navigation.NavigationView;
import com.norbevo.softroslanmessenger.presentation.settings.SettingsActivity;
import com.norbevo.softroslanmessenger.presentation.settings.SettingsActivityTest;
import com.norbevo.softroslanmessenger.service.SLMService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void headerShowsTheUserAndOpensUserInfoAndStatusDialog() {
        // Status 2 is expected to show as the labelStatus2 string in the header.
        MainScreen.account("Ana", 2);
        MainActivity activity = MainScreen.start();
        TextView name = activity.findViewById(IdRes.headerUserName);
        TextView status = activity.findViewById(IdRes.headerStatus);
        assertEquals("Ana", name.getText().toString());
        assertEquals(activity.getString(ResString.labelStatus2), status.getText().toString());

        // A click on the name starts SettingsActivity. The test builds that page from the same
        // intent to check that it opens a UserInfoFragment under the detail tag.
        name.performClick();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        SettingsActivity page = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        assertTrue(page.getSupportFragmentManager().findFragmentByTag("tag_fragment_detail_settings")
                instanceof UserInfoFragment);

        // A click on the status opens a dialog that holds the etStatus field.
        status.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertNotNull(dialog.findViewById(IdRes.etStatus));
    }

    @Test
    public void drawerItemsFlipOnlineOpenNewGroupAndSettings() throws Exception {
        MainScreen.account("Ana", 0);
        // The peer list is a comma-ended string of addresses. Its one entry is the address that
        // the socket from SettingsActivityTest.peer receives for.
        AccountInfo.getInstance().putString("row_ip_in_string", "127.0.0.2,");
        MainActivity activity = MainScreen.start();
        Menu menu = ((NavigationView) activity.findViewById(IdRes.navigationView)).getMenu();
        MaterialSwitch onlineSwitch = activity.findViewById(IdRes.onlineSwitch);
        // The switch starts checked, so the first menu action turns online off.
        assertTrue(onlineSwitch.isChecked());
        try (DatagramSocket peer = SettingsActivityTest.peer()) {
            // The menu action has to change both the AccountInfo flag and the switch.
            menu.performIdentifierAction(IdRes.navOnline, 0);
            assertFalse(AccountInfo.getInstance().online);
            assertFalse(onlineSwitch.isChecked());
            // The peer at 127.0.0.2 is told, and while the switch is off nothing announces the
            // user: no AL to the peer's RL, no RL from the poll.
            SettingsActivityTest.received(peer, "UO");
            // A peer's RL is fed in and a service task is run; while offline neither may send
            // anything, which the short timeout below checks.
            IncomingPacketTest.receive("127.0.0.2", "RL", "0", "V2", "*", "Bob", "General");
            SLMService.runTask(null);
            // One second is enough here because silence is expected, and it keeps the test fast.
            peer.setSoTimeout(1000);
            assertThrows(SocketTimeoutException.class, () -> peer.receive(new DatagramPacket(new byte[4096], 4096)));

            // The longer timeout applies to packets that must arrive, so slow startup work cannot
            // fail the test.
            peer.setSoTimeout(20000);
            // Clicking the switch itself, not the menu item, has to turn online back on.
            onlineSwitch.performClick();
            assertTrue(AccountInfo.getInstance().online);
            assertTrue(onlineSwitch.isChecked());
            // Announced as at start: UI, then the poll's RL.
            SettingsActivityTest.received(peer, "UI");
            SettingsActivityTest.received(peer, "RL");
        }

        // MainScreen.shown waits for the new-group dialog, which must hold the etGroupName field.
        menu.performIdentifierAction(IdRes.navNewGroup, 0);
        assertNotNull(MainScreen.shown().findViewById(IdRes.etGroupName));
        menu.performIdentifierAction(IdRes.navSettings, 0);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), settings.getComponent().getClassName());
        // Settings opened from the drawer carry no extras.
        assertNull(settings.getExtras());
    }

    @Test
    public void toolbarToggleOpensTheDrawer() {
        MainScreen.account("Ana", 0);
        MainActivity activity = MainScreen.start();
        DrawerLayout drawer = activity.findViewById(IdRes.drawerLayout);
        MaterialToolbar toolbar = activity.findViewById(IdRes.toolbar);
        ArrayList<View> buttons = new ArrayList<>();
        // The toggle button has no id to look up, so it is found by its drawerOpen content
        // description.
        toolbar.findViewsWithText(buttons, activity.getString(ResString.drawerOpen), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);

        buttons.get(0).performClick();
        // The drawer opens over several looper rounds, so the test polls instead of asserting
        // once.
        settle(() -> drawer.isDrawerOpen(GravityCompat.START));
    }

    /**
     * The w960dp qualifier gives the wide layout: the chat fragment, tagged with its uid, goes
     * into detailContainer while the list fragment stays.
     */
    @Test
    @Config(qualifiers = "w960dp-h600dp")
    public void twoPaneShowsTheChatBesideTheList() throws Exception {
        MainScreen.account("Ana", 0);
        MainScreen.store(MainScreen.contact("V2", "Bob", "General", 0));
        MainActivity activity = MainScreen.start();

        // selectUser commits the fragment through the looper, so the test waits for the tag before
        // reading it.
        activity.selectUser("V2");
        settle(() -> activity.getSupportFragmentManager().findFragmentByTag("V2") != null);
        Fragment chat = activity.getSupportFragmentManager().findFragmentByTag("V2");
        assertEquals(IdRes.detailContainer, ((View) chat.getView().getParent()).getId());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("tag_fragment_list"));
    }

    @Test
    public void savedSelectedChatIsOpenedAgain() throws Exception {
        MainScreen.account("Ana", 0);
        MainScreen.store(MainScreen.contact("V2", "Bob", "General", 0));
        // The saved uid is set before the activity is created, so creation opens that chat in
        // mainContainer under the default single-pane config.
        AccountInfo.getInstance().putString("saved_selected_uid", "V2");

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // One idle round runs the work that setup posted.
        settle(() -> true);

        Fragment chat = controller.get().getSupportFragmentManager().findFragmentByTag("V2");
        assertTrue(chat instanceof ConversationFragment);
        assertEquals(IdRes.mainContainer, ((View) chat.getView().getParent()).getId());
        // The saved uid is cleared, so the assertion below shows that saving the state writes it
        // again.
        AccountInfo.getInstance().putString("saved_selected_uid", null);
        // Android saves the state after the activity has paused and stopped.
        controller.pause().stop().saveInstanceState(new Bundle());
        assertEquals("V2", AccountInfo.getInstance().getString("saved_selected_uid"));
    }

    @Test
    public void choosingTheOpenChatAgainKeepsItAndOneBackStepLeavesIt() throws Exception {
        MainScreen.account("Ana", 0);
        MainScreen.store(MainScreen.contact("V2", "Bob", "General", 0));
        MainActivity activity = MainScreen.start();
        activity.selectUser("V2");
        // ConversationFragment.currentUid is set once the chat is shown.
        settle(() -> "V2".equals(ConversationFragment.currentUid));

        // Choosing the same chat again must not push a second entry: one pop leaves the chat and
        // clears currentUid, and a second pop finds nothing.
        activity.selectUser("V2");
        assertTrue(activity.getSupportFragmentManager().popBackStackImmediate());
        assertNull(ConversationFragment.currentUid);
        assertFalse(activity.getSupportFragmentManager().popBackStackImmediate());
    }

    @Test
    public void notificationStartingTheActivityOpensItsChat() throws Exception {
        MainScreen.account("Ana", 0);
        MainScreen.store(MainScreen.contact("V3", "Eve", "General", 0));
        // The extra uses the same key that the saved selection uses in preferences.
        Intent fromNotification = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra("saved_selected_uid", "V3");

        MainActivity activity = Robolectric.buildActivity(MainActivity.class, fromNotification).setup().get();
        settle(() -> activity.getSupportFragmentManager().findFragmentByTag("V3") != null);
        assertEquals("V3", ConversationFragment.currentUid);
    }
}
