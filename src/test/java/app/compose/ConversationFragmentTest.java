/*
 * Robolectric tests of the conversation screen. They cover the header's name and typing status,
 * the two drawers and the menu of the right one, how rows show dates, senders, edits and delivery
 * icons and hide failed messages, long-press actions, and marking messages seen when the chat
 * closes. They also cover paging while scrolling and the input bar. The input bar test catches the
 * UDP packets sent to Bob on a local socket and decodes them with PacketCodec, and all tests poll
 * with settle until the app's asynchronous work lands.
 */
package app.compose;

import static app.compose.ChatScreen.PEER;
import static app.compose.ChatScreen.message;
import static app.compose.ChatScreen.open;
import static app.compose.ChatScreen.peer;
import static app.compose.ChatScreen.row;
import static app.compose.ChatScreen.rows;
import static app.compose.ChatScreen.text;
import static app.compose.ChatScreen.waitForRow;
import static com.norbevo.softroslanmessenger.GUI.MainScreen.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toolbar;

import androidx.drawerlayout.widget.DrawerLayout;

import app.chat.store.ChatSession;
import app.data.BaseMessage;
import app.message.MessageEntity;
import codec.PacketCodec;
import core.AppContainer;
import core.DataIdle;
import res.DrawableIds;
import res.IdRes;
import res.ResString;

import com.google.android.material.navigation.NavigationView;
import com.norbevo.softroslanmessenger.GUI.MainScreen;
import com.norbevo.softroslanmessenger.data.room.roomDB.AppDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConversationFragmentTest {

    @Test
    public void headerShowsThePeerAndItsTypingWhileItLasts() throws Exception {
        ChatSession bob = peer();
        ConversationFragment chat = open(PEER, bob);
        String online = chat.getString(ResString.labelStatusDefault);
        assertEquals("Bob", chat.nameView.getText().toString());
        assertEquals(online, chat.statusView.getText().toString());

        // A TP packet stores when the peer typed, in seconds, on its session.
        bob.idleTime = String.valueOf(System.currentTimeMillis() / 1000);
        AppContainer.getInstance().sessionRepository.saveSessionAsync(bob);
        // While the stored typing time is fresh, the status line shows the waiting text in place
        // of the default one.
        settle(() -> chat.getString(ResString.statusWaiting).equals(chat.statusView.getText().toString()));
        // Moving the main looper 2100 ms ahead, past two seconds, lets the typing status expire
        // and the default text return.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(online, chat.statusView.getText().toString());
    }

    private static ChatSession team() {
        ChatSession team = new ChatSession("G1");
        team.name = "Team";
        team.isGroupChat = true;
        team.status = 4;
        // Bob and the test's own account are the group's members.
        team.memberIds = MainScreen.ME + "," + PEER;
        return team;
    }

    /** The drawer's menu, after picking an item (if one is given) that opens a dialog. */
    private static Menu act(ConversationFragment chat, int itemId) {
        Dialog before = ShadowDialog.getLatestDialog();
        Menu menu = ((NavigationView) chat.getView().findViewById(IdRes.navigationView)).getMenu();
        if (itemId > 0) {
            menu.performIdentifierAction(itemId, 0);
            settle(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        }
        return menu;
    }

    @Test
    public void rightDrawerEditsMembersShowsTheParticipantMovesAndLeaves() throws Exception {
        ConversationFragment chat = open(PEER, peer());
        // The toolbar's navigation button opens the app's own drawer.
        Toolbar toolbar = chat.getView().findViewById(IdRes.toolbar);
        // The toolbar's navigation button is found as its ImageButton child.
        for (int i = 0; i < toolbar.getChildCount(); i++)
            if (toolbar.getChildAt(i) instanceof ImageButton)
                toolbar.getChildAt(i).performClick();
        assertTrue(((DrawerLayout) chat.getActivity().findViewById(IdRes.drawerLayout)).isDrawerOpen(Gravity.START));
        // The more button opens the end drawer of the fragment's own DrawerLayout, which is a
        // different drawer from the activity's start drawer.
        chat.moreButton.performClick();
        assertTrue(((DrawerLayout) chat.getView().findViewById(IdRes.drawerLayout)).isDrawerOpen(Gravity.END));
        Menu menu = act(chat, 0);
        assertEquals(chat.getString(ResString.editMembers), menu.findItem(1).getTitle().toString());
        assertEquals("Bob", menu.findItem(2).getTitle().toString());
        assertEquals(chat.getString(ResString.moveToGroup), menu.findItem(3).getTitle().toString());
        // Each of items 3, 2 and 1 must open a dialog, or act's wait does not end.
        act(chat, 3);
        act(chat, 2);
        act(chat, 1);

        // Passing the open chat switches the same activity to the group without a new account.
        ConversationFragment group = open(chat, "G1", team());
        Menu groupMenu = act(group, 0);
        // Two session updates in a row: only the newest fills the menu.
        group.rebuildMenu(team());
        group.rebuildMenu(team());
        settle(() -> groupMenu.size() == 3);
        DataIdle.settle();
        // After background work is idle the menu still has 3 items, so the older rebuild added
        // nothing later.
        assertEquals(3, groupMenu.size());
        assertEquals("Bob", groupMenu.findItem(2).getTitle().toString());
        assertEquals(group.getString(ResString.leaveConversation), groupMenu.findItem(3).getTitle().toString());
        act(group, 3);
    }

    private static int endIcon(View row) {
        // Index 2 of getCompoundDrawables is the right-hand drawable. Its source resource id is
        // compared, and 0 means no icon.
        Drawable d = ((TextView) row.findViewById(IdRes.timeText)).getCompoundDrawables()[2];
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    @Test
    public void rowsShowDatesSendersEditedMarkPendingThenSentAndHideFailed() throws Exception {
        // DateUtils.isToday reads the framework's clock; the app's own code reads the wall clock.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        // Anchoring at noon keeps today minus 86,400,000 ms inside yesterday and today plus 1 or 2
        // ms inside today.
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        long today = noon.getTimeInMillis();
        message("G1", "hello", 0, today - 86_400_000L, 1, "0");
        message("G1", "hi", 1, today, 0, "0");
        // Status 2 marks this message as failed, and its row's card is hidden.
        message("G1", "gone", 0, today + 1, 2, "0");
        message("G1", "fixed", 0, today + 2, 1, "1");
        ConversationFragment chat = open("G1", peer(), team());

        View hello = waitForRow(chat, "hello");
        assertEquals(chat.getString(ResString.yesterday), text(hello, IdRes.dateHeader));
        // In a group chat the sender's name is shown above the message.
        assertEquals("Bob", text(hello, IdRes.senderName));
        assertEquals(View.VISIBLE, hello.findViewById(IdRes.senderName).getVisibility());
        assertEquals(View.GONE, hello.findViewById(IdRes.editedIndicator).getVisibility());
        assertEquals(chat.getString(ResString.today), text(row(chat, "hi"), IdRes.dateHeader));
        assertEquals(DrawableIds.pending, endIcon(row(chat, "hi")));
        // Rows are ordered by time, so index 2 is "gone", the failed message.
        assertEquals(View.GONE, rows(chat).get(2).findViewById(IdRes.card).getVisibility());
        assertEquals(View.VISIBLE, row(chat, "fixed").findViewById(IdRes.editedIndicator).getVisibility());
        // "fixed" falls on the same day as the row above it, so it gets no date header.
        assertEquals(View.GONE, row(chat, "fixed").findViewById(IdRes.dateHeader).getVisibility());

        // The peer's reply marks the message delivered.
        AppDatabase.executor.submit(() -> AppContainer.getInstance().chatRepository.setDeliveryStatus("hi", 1)).get();
        settle(() -> endIcon(row(chat, "hi")) == DrawableIds.sent);
    }

    /** Long-presses the row and picks the context menu item with this title. */
    private static void pick(View row, int title) {
        // The long click goes to the card, and idling the main looper lets the context menu dialog
        // appear.
        row.findViewById(IdRes.card).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        ListView items = ShadowAlertDialog.getLatestAlertDialog().getListView();
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (row.getContext().getString(title).equals(((MenuItem) items.getAdapter().getItem(i)).getTitle().toString())) {
                // After the item click the looper is idled so the chosen action runs before the
                // caller checks it.
                items.performItemClick(null, i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    @Test
    public void longPressSharesCopiesAndDeletesAMessage() throws Exception {
        message(PEER, "see you", 0, 1000, 1, "0");
        ConversationFragment chat = open(PEER, peer());
        View row = waitForRow(chat, "see you");

        pick(row, ResString.share);
        // Picking an action clears the card's checked state.
        assertFalse(((Checkable) row.findViewById(IdRes.card)).isChecked());
        // The started intent is a chooser that wraps the share intent in EXTRA_INTENT.
        Intent share = shadowOf(chat.getActivity()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("see you", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Message from Bob", share.getStringExtra(Intent.EXTRA_SUBJECT));

        pick(row, ResString.copy);
        ClipboardManager clipboard = (ClipboardManager) chat.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("see you", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A message that arrives after the chat opened leaves the shown rows their objects.
        message(PEER, "later", 0, 2000, 1, "0");
        waitForRow(chat, "later");
        // The row object captured before "later" arrived still has to act on "see you".
        pick(row, ResString.delete);
        settle(() -> rows(chat).get(0).findViewById(IdRes.card).getVisibility() == View.GONE);
        DataIdle.settle();
        // History comes back oldest first, so index 0 is "see you", stored with status 2 after
        // deletion.
        assertEquals(2, AppContainer.getInstance().chatRepository.getChatHistory(PEER, 0, 9).get(0).deliveryStatus);
    }

    @Test
    public void closingTheChatMarksItsShownReceivedMessagesSeen() throws Exception {
        message(PEER, "one", 0, 1000, 0, "0");
        message(PEER, "two", 0, 2000, 0, "0");
        ChatSession bob = peer();
        // The session starts with two unread messages, and closing must reset the count to 0.
        bob.unreadCount = 2;
        ConversationFragment chat = open(PEER, bob);
        waitForRow(chat, "two");

        chat.getActivity().onBackPressed();
        DataIdle.settle();
        for (BaseMessage m : AppContainer.getInstance().chatRepository.getChatHistory(PEER, 0, 9))
            assertEquals(1, m.deliveryStatus);
        assertEquals(0, AppContainer.getInstance().sessionRepository.findSession(PEER).unreadCount);
    }

    @Test
    public void pagesLoadWhileScrollingAndANewMessageScrollsIntoViewOnlyAtTheBottom() throws Exception {
        // Directions alternate, and only m148 gets status 2, so it is hidden.
        for (int i = 0; i < 150; i++)
            message(PEER, "m" + i, i % 2, 1000 + i, i == 148 ? 2 : 1, "0");
        ConversationFragment chat = open(PEER, peer());
        waitForRow(chat, "m149");
        // Because the list is at the bottom when m150 arrives, it scrolls into view.
        message(PEER, "m150", 0, 2000, 0, "0");
        waitForRow(chat, "m150");

        // Scrolling to position 0 pulls in older pages until m0 shows.
        ChatScreen.list(chat).scrollToPosition(0);
        waitForRow(chat, "m0");
        // Rows reused from the hidden failed message show their own message.
        assertTrue(rows(chat).stream().allMatch(r -> r.findViewById(IdRes.card).getVisibility() == View.VISIBLE));
        message(PEER, "m151", 0, 2001, 0, "0");
        // 150 stored, plus m150 and m151, gives 152 items.
        settle(() -> ChatScreen.list(chat).getAdapter().getItemCount() == 152);
        DataIdle.settle();
        assertNotNull(row(chat, "m0"));
        // At the top, the new m151 is counted but must not scroll into view, and m0 stays shown.
        assertNull(row(chat, "m151"));
    }

    private static List<String> stored() {
        DataIdle.settle();
        List<String> texts = new ArrayList<>();
        for (BaseMessage m : AppContainer.getInstance().chatRepository.getChatHistory(PEER, 0, 99))
            texts.add(((MessageEntity) m).message);
        return texts;
    }

    /** The types of the UDP packets that reached the peer's address, until a second passes without one. */
    private static List<String> packets(DatagramSocket peer) throws Exception {
        // One buffer is reused for every packet, so each one is cut to its own length before
        // decoding. Only the first decoded field, the packet type, is kept.
        List<String> types = new ArrayList<>();
        byte[] buffer = new byte[2048];
        try {
            while (true) {
                DatagramPacket p = new DatagramPacket(buffer, buffer.length);
                peer.receive(p);
                types.add(PacketCodec.text(PacketCodec.decode(Arrays.copyOf(buffer, p.getLength())).get(0)));
            }
        } catch (SocketTimeoutException end) {
            return types;
        }
    }

    @Test
    public void inputSendsTrimmedTextByIconOrCtrlEnterNeverBlankAndNotifiesTypingEveryTwoSeconds() throws Exception {
        try (DatagramSocket bob = new DatagramSocket(19771, InetAddress.getByName("127.0.0.1"))) {
            // The 1000 ms timeout is what ends packets() once a second passes with nothing
            // received.
            bob.setSoTimeout(1000);
            ConversationFragment chat = open(PEER, peer());
            EditText input = chat.inputBar.editText;
            // Empty input puts the end icon in record mode.
            assertEquals(chat.getString(ResString.recordModeDescription), ChatScreen.endIcon(chat).getContentDescription());

            // Two edits within two seconds produce a single TP.
            input.setText("  hi ");
            input.setText("  hi  ");
            assertEquals(Arrays.asList("TP"), packets(bob));
            // packets() already waited 1000 ms of silence, so with this 1100 ms more than two
            // seconds have passed and the next edit sends another TP.
            Thread.sleep(1100);
            input.setText("  hi");
            assertEquals(Arrays.asList("TP"), packets(bob));

            // Non-blank text switches the icon to send.
            assertEquals(chat.getString(ResString.sendDescription), ChatScreen.endIcon(chat).getContentDescription());
            ChatScreen.endIcon(chat).performClick();
            // "  hi" is stored trimmed as "hi" and the field is cleared.
            assertEquals("", input.getText().toString());
            assertEquals(Arrays.asList("hi"), stored());

            // Ctrl and Enter on blank text must store nothing.
            input.setText("   ");
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CTRL_LEFT));
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            assertEquals(Arrays.asList("hi"), stored());
            // Ctrl was pressed down and never released before this Enter, and "yo" is stored.
            input.setText("yo");
            input.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
            assertEquals(Arrays.asList("hi", "yo"), stored());
        }
    }
}
