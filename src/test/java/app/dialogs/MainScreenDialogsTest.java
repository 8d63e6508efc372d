/*
 * Robolectric tests that drive the main screen's dialogs through their views: status, new group
 * name, move to group, chat action confirmations, conversation info and group members. Setup logs
 * in the account "Ana", stores Bob (V2, with a loopback address) and Dan (V4) in General, and
 * starts MainActivity. Static helpers from MainScreen fetch the dialog on screen, confirm it, wait
 * with settle and query the database through db. Each test first opens a dialog, then fills its
 * views, then confirms, and then checks what was stored.
 */
package app.dialogs;

import static com.norbevo.softroslanmessenger.GUI.MainScreen.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.google.android.material.navigation.NavigationView;
import com.google.android.material.textfield.MaterialAutoCompleteTextView;
import com.norbevo.softroslanmessenger.GUI.MainActivity;
import com.norbevo.softroslanmessenger.GUI.MainScreen;
import com.norbevo.softroslanmessenger.Network.PacketEncoder;

import account.AccountInfo;
import app.chat.store.ChatSession;
import app.group.Group;
import codec.PacketCodec;
import core.AppContainer;
import protocol.PacketConstants;
import res.IdRes;
import res.ResString;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class MainScreenDialogsTest {
    private MainActivity activity;

    @Before
    public void showMainScreen() throws Exception {
        MainScreen.account("Ana", 0);
        ChatSession bob = contact("V2", "Bob", "General", 0);
        // The loopback address lets the conversation-info test answer Bob's requests from a local
        // ServerSocket.
        bob.ipAddress = "127.0.0.1";
        MainScreen.store(bob, contact("V4", "Dan", "General", 0));
        activity = MainScreen.start();
    }

    @Test
    public void statusDialogStoresThePickedPresetAndItsMessage() {
        activity.findViewById(IdRes.headerStatus).performClick();
        AlertDialog dialog = shown();
        // The status message row stays hidden until a preset is picked.
        assertEquals(View.GONE, dialog.findViewById(IdRes.llStatusMessage).getVisibility());
        dialog.findViewById(IdRes.etStatus).performClick();
        // The presets open in a popup window rather than in the dialog, so the latest popup of the
        // application is searched for the Away entry.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(IdRes.tvStatusAway).performClick();
        assertEquals(View.VISIBLE, dialog.findViewById(IdRes.llStatusMessage).getVisibility());
        ((EditText) dialog.findViewById(IdRes.etStatusMessage)).setText("at lunch");
        confirm(dialog);
        // Picking the Away preset stores status 2, together with the typed away message.
        assertEquals(2, AccountInfo.getInstance().status);
        assertEquals("at lunch", AccountInfo.getInstance().awayMessage);
    }

    @Test
    public void groupNameDialogKeepsAddOffForEmptyAndReservedNames() throws Exception {
        ((NavigationView) activity.findViewById(IdRes.navigationView)).getMenu().performIdentifierAction(IdRes.navNewGroup, 0);
        AlertDialog dialog = shown();
        EditText name = dialog.findViewById(IdRes.etGroupName);
        View add = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        // Each refused name goes through the dialog's check in turn. The Add button must be off
        // after the last one, the reserved "other" group name.
        for (String refused : new String[]{"x", "", activity.getString(ResString.default_group), activity.getString(ResString.other_group)}) {
            name.setText(refused);
        }
        assertFalse(add.isEnabled());
        name.setText("Work");
        assertTrue(add.isEnabled());
        confirm(dialog);
        assertNotNull(db(() -> AppContainer.getInstance().groupRepository.findByName("Work")));
    }

    @Test
    public void moveToGroupDialogMovesTheContactToANewGroup() throws Exception {
        new MoveToGroupDialog(activity, "V2");
        AlertDialog dialog = shown();
        MaterialAutoCompleteTextView groups = dialog.findViewById(IdRes.groupDropdown);
        // The dropdown starts on the contact's current group.
        assertEquals("General", groups.getText().toString());
        groups.showDropDown();
        settle(() -> true);
        // The last dropdown entry is the one that reveals the new group input, as the next
        // assertion shows.
        groups.setListSelection(groups.getAdapter().getCount() - 1);
        groups.performCompletion();
        assertEquals(View.VISIBLE, dialog.findViewById(IdRes.newGroupContainer).getVisibility());
        // Confirm stays off until a name for the new group is typed.
        assertFalse(dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled());
        ((EditText) dialog.findViewById(IdRes.newGroupInput)).setText("Friends");
        confirm(dialog);
        assertEquals("Friends", db(() -> AppContainer.getInstance().sessionRepository.findSession("V2").groupName));
        assertNotNull(db(() -> AppContainer.getInstance().groupRepository.findByName("Friends")));
    }

    @Test
    public void chatActionDialogKeepsEachActionsOwnDontAskKey() throws Exception {
        new ChatActionDialog(activity, ChatActionDialog.ConfirmAction.LeaveConversation, "V2");
        AlertDialog dialog = shown();
        ((CheckBox) dialog.findViewById(IdRes.cbDontAsk)).setChecked(true);
        confirm(dialog);
        // Each action keeps its own "don't ask" key: checking the box for LeaveConversation sets
        // only that key.
        assertTrue(AccountInfo.getBoolean("dont_ask_leave_conversation", false));
        assertFalse(AccountInfo.getBoolean("dont_ask_remove_chat_history", false));

        new ChatActionDialog(activity, ChatActionDialog.ConfirmAction.LeaveConversation, "V2");
        // With the key set, a second LeaveConversation shows no new dialog, so the latest dialog
        // is still the first one.
        assertSame(dialog, ShadowDialog.getLatestDialog());

        ArrayList<Uri> files = new ArrayList<>(Arrays.asList(Uri.parse("content://x/1")));
        new ChatActionDialog(activity, ChatActionDialog.ConfirmAction.FileSharing, "V2", files);
        // FileSharing uses a different key, so a new dialog appears; settle waits until it
        // replaces the old one as latest.
        settle(() -> ShadowDialog.getLatestDialog() != dialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void conversationInfoAsksThePeerThenShowsItsStoredDetails() throws Exception {
        try (ServerSocket peer = new ServerSocket(19771, 1, InetAddress.getByName("127.0.0.1"))) {
            peer.setSoTimeout(20000);
            new ConversationInfoDialog(activity, "V2");
            AlertDialog dialog = shown();
            TextView info = dialog.findViewById(IdRes.infoText);
            // The loading text shows until the peer's answer arrives.
            assertEquals(activity.getString(ResString.loading), info.getText().toString());
            try (Socket asker = peer.accept()) {
                // The first field of the first packet read is the command, TRI.
                assertEquals("TRI", PacketCodec.text(PacketCodec.readPacket(asker).get(0)));
                OutputStream out = asker.getOutputStream();
                // A TRI answer carrying Bob's device details and addressed to MainScreen.ME. It is
                // encoded with the app's own encoder and ended with the protocol terminator so the
                // reader sees a complete packet.
                out.write(PacketEncoder.encodePacket(Arrays.asList("TRI", "*", "Bob", "V2", "1", MainScreen.ME,
                        "Android", "14", "2.1", "de_DE", "Europe/Berlin", "Pixel 7", "Android", "Google", "14"), true));
                out.write(PacketConstants.TERMINATOR);
                out.flush();
                // The dialog has shown the stored details once the answer's device model appears
                // in the text.
                settle(() -> info.getText().toString().contains("Pixel 7"));
            }
            assertEquals(View.GONE, dialog.findViewById(IdRes.infoProgress).getVisibility());
        }
    }

    /**
     * A depth-first search returns the first ListView under the given view, or null if there is
     * none. The members dialog's candidate list is found by its type.
     */
    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void groupMembersDialogSavesTheChosenMembersAndOpensTheChat() throws Exception {
        GroupMembersDialog members = new GroupMembersDialog(activity, "V2");
        AlertDialog dialog = shown();
        ListView candidates = listIn(dialog.getWindow().getDecorView());
        // Only Dan is offered: the dialog starts from Bob (V2), so Bob is not listed.
        assertEquals(1, candidates.getCount());
        assertEquals("Dan", candidates.getItemAtPosition(0).toString());
        candidates.performItemClick(candidates.getChildAt(0), 0, 0);
        confirm(dialog);
        // A fragment tagged with the new group's id shows that the chat was opened.
        settle(() -> activity.getSupportFragmentManager().findFragmentByTag(members.groupId) != null);
        // The chat opens only after the members are saved. It replaces the contact list, so nothing
        // observes users() any more and that LiveData may still hold the list from before the save:
        // the stored group is read from the database.
        ChatSession room = db(() -> AppContainer.getInstance().sessionRepository.findSession(members.groupId));
        assertTrue(room.isGroupChat);
        // The members are the starting contact, the picked contact and the account itself. Sets
        // are compared so the stored order does not matter.
        assertEquals(new HashSet<>(Arrays.asList("V2", "V4", MainScreen.ME)), new HashSet<>(Arrays.asList(room.memberIds.split(","))));
    }
}
