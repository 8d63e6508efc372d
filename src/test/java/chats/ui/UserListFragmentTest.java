/*
 * Robolectric tests of the contact list on the main screen, an ExpandableListView backed by a
 * UserGroupAdapter. Setup logs in Ana, stores the group Work, Bob in General with 3 unread
 * messages and Eve in Work with status 10. It then starts the activity and waits until the adapter
 * shows both groups with Eve in Work. The tests check how rows are drawn, that offline contacts
 * can be hidden, pull to refresh, opening a chat with a tap, and renaming by context menu,
 * including how the peer's packets treat a name the user gave.
 */
package chats.ui;

import static com.norbevo.softroslanmessenger.GUI.MainScreen.contact;
import static com.norbevo.softroslanmessenger.GUI.MainScreen.settle;
import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import account.AccountInfo;
import app.chat.store.ChatSession;
import app.compose.ConversationFragment;
import app.group.Group;
import core.AppContainer;
import protocol.IncomingPacketTest;
import res.IdRes;
import res.ResString;

import com.norbevo.softroslanmessenger.GUI.MainActivity;
import com.norbevo.softroslanmessenger.GUI.MainScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UserListFragmentTest {
    private MainActivity activity;
    private ExpandableListView list;
    private UserGroupAdapter adapter;

    @Before
    public void showContacts() throws Exception {
        MainScreen.account("Ana", 0);
        ChatSession bob = contact("V2", "Bob", "General", 0);
        bob.unreadCount = 3;
        MainScreen.store(new Group("Work"), bob, contact("V3", "Eve", "Work", 10));
        activity = MainScreen.start();
        list = activity.findViewById(IdRes.userList);
        adapter = (UserGroupAdapter) list.getExpandableListAdapter();
        // The adapter is filled asynchronously, so setup waits for both groups and Eve's row.
        settle(() -> adapter.getGroupCount() == 2 && adapter.getChildrenCount(group("Work")) == 1);
    }

    /**
     * Returns a group's index by name, or -1 if it is missing, so the tests do not depend on group
     * order.
     */
    private int group(String name) {
        for (int i = 0; i < adapter.getGroupCount(); i++) {
            if (adapter.getGroup(i).group.name.equals(name)) {
                return i;
            }
        }
        return -1;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void groupsShowTheirContactsWithBadgeStatusSelectionAndHideOffline() throws Exception {
        int general = group("General");
        assertEquals("General", ((TextView) adapter.getGroupView(general, true, null, list)).getText().toString());
        View bob = adapter.getChildView(general, 0, false, null, list);
        assertEquals("Bob", text(bob, IdRes.childName));
        assertEquals("3", text(bob, IdRes.unreadBadge));
        assertEquals(View.VISIBLE, bob.findViewById(IdRes.unreadBadge).getVisibility());
        // Bob's status 0 shows the default status label.
        assertEquals(activity.getString(ResString.labelStatusDefault), text(bob, IdRes.childStatus));
        View eve = adapter.getChildView(group("Work"), 0, false, null, list);
        // With no unread messages the badge is hidden.
        assertEquals(View.GONE, eve.findViewById(IdRes.unreadBadge).getVisibility());
        // Status 10 shows as the icon's description, not as text.
        assertEquals(activity.getString(ResString.labelStatus10), eve.findViewById(IdRes.childIcon).getContentDescription());
        assertNull(bob.getBackground());

        adapter.setSelectedUid("V2");
        // The selected contact's row is redrawn with a background.
        assertNotNull(adapter.getChildView(general, 0, false, null, list).getBackground());

        AccountInfo.getInstance().putBoolean(AccountInfo.KEY_HIDE_OFFLINE, true);
        MainScreen.store(contact("V4", "Dan", "General", 0));
        // With hide-offline on and Dan added, General shows Bob and Dan, and Work shows nothing
        // because Eve has status 10.
        settle(() -> adapter.getChildrenCount(group("General")) == 2 && adapter.getChildrenCount(group("Work")) == 0);
    }

    @Test
    public void pullingTheListDownRefreshesAndStopsTheSpinner() {
        SwipeRefreshLayout refresh = activity.findViewById(IdRes.refreshLayout);
        long now = SystemClock.uptimeMillis();
        // The touch goes down at y 10, moves to 60 and then 400, and is lifted there. The drag of
        // 390 px starts a refresh, as the assertion after the loop shows.
        float[] ys = {10, 60, 400, 400};
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < ys.length; i++) {
            // Events are 20 ms apart at x 50.
            refresh.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20, actions[i], 50, ys[i], 0));
        }
        assertTrue(spinnerShown(refresh));
        // The spinner is hidden again once the refresh finishes.
        settle(() -> !spinnerShown(refresh));
    }

    /**
     * The spinner counts as shown while any ProgressBar child is visible.
     */
    private static boolean spinnerShown(ViewGroup refresh) {
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (refresh.getChildAt(i) instanceof ProgressBar && refresh.getChildAt(i).getVisibility() == View.VISIBLE) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void tappingAContactOpensItsChat() {
        int general = group("General");
        list.expandGroup(general);
        // After the group is expanded, the child's packed position is turned into the list's flat
        // position.
        list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(general, 0)), 0);
        // The chat fragment is tagged with ConversationFragment.currentUid.
        settle(() -> activity.getSupportFragmentManager().findFragmentByTag(ConversationFragment.currentUid) != null);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag(ConversationFragment.currentUid) instanceof ConversationFragment);
    }

    /** Long-presses the row at this flat position and picks the item from the context menu shown. */
    private void choose(int flatPosition, int itemId) {
        // Child indexes are relative to the first visible row, so this waits until that row has
        // been laid out.
        settle(() -> list.getChildCount() > flatPosition - list.getFirstVisiblePosition());
        list.showContextMenuForChild(list.getChildAt(flatPosition - list.getFirstVisiblePosition()));
        // The context menu appears as the latest dialog, whose list holds the MenuItems.
        ListView items = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (((MenuItem) items.getAdapter().getItem(i)).getItemId() == itemId) {
                items.performItemClick(null, i, itemId);
                return;
            }
        }
        throw new AssertionError("no such menu item");
    }

    @Test
    public void contextMenusRenameAGroupAndAContact() throws Exception {
        choose(list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(group("Work"))), IdRes.menuRenameGroup);
        // The rename dialog opens filled with the group's current name.
        assertEquals("Work", ((EditText) ShadowDialog.getLatestDialog().findViewById(IdRes.etGroupName)).getText().toString());

        int general = group("General");
        list.expandGroup(general);
        choose(list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(general, 0)), IdRes.menuChangeName);
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = rename.findViewById(IdRes.renameInput);
        assertEquals("Bob", name.getText().toString());
        name.setText("Robert");
        MainScreen.confirm((AlertDialog) rename);
        assertEquals("Robert", MainScreen.db(() -> AppContainer.getInstance().sessionRepository.findSession("V2").name));
        // The peer's presence leaves the name the user gave; the peer renaming itself (UC) does not.
        IncomingPacketTest.receive("127.0.0.2", "RL", "0", "V2", "*", "Bob", "General");
        assertEquals("Robert", MainScreen.db(() -> AppContainer.getInstance().sessionRepository.findSession("V2").name));
        // A UC packet carries the old and new name, and its rename replaces the user's name.
        IncomingPacketTest.receive("127.0.0.2", "UC", "0", "V2", "Bob", "Bobby", "General");
        assertEquals("Bobby", MainScreen.db(() -> AppContainer.getInstance().sessionRepository.findSession("V2").name));
    }
}
