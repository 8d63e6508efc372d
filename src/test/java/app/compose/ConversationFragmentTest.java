package app.compose;

import static app.compose.ChatScreen.PEER;
import static com.norbevo.softroslanmessenger.GUI.MainScreen.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.MenuItem;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.norbevo.softroslanmessenger.GUI.MainScreen;
import com.norbevo.softroslanmessenger.data.room.roomDB.AppDatabase;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import app.chat.store.ChatSession;
import app.data.BaseMessage;
import codec.PacketCodec;
import app.message.MessageEntity;
import core.AppContainer;
import core.DataIdle;
import res.DrawableIds;
import res.IdRes;
import res.ResString;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ConversationFragmentTest {

    @Test
    public void headerShowsThePeerAndItsTypingWhileItLasts() throws Exception {
        ChatSession peer = ChatScreen.peer();
        ConversationFragment chat = ChatScreen.open(PEER, peer);
        assertEquals("Bob", chat.nameView.getText().toString());
        assertEquals(chat.getString(ResString.labelRoleDefault), chat.statusView.getText().toString());

        // A TP packet stores the time the peer typed (in seconds) on its session.
        peer.manufacturer = String.valueOf(System.currentTimeMillis() / 1000);
        AppContainer.getInstance().sessionRepository.saveSessionAsync(peer);
        String waiting = chat.getString(ResString.statusWaiting);
        settle(() -> waiting.equals(chat.statusView.getText().toString()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertEquals(chat.getString(ResString.labelRoleDefault), chat.statusView.getText().toString());
    }

    private static ChatSession team() {
        ChatSession team = new ChatSession("G1");
        team.name = "Team";
        team.online = true;
        team.role = 4;
        team.memberNames = MainScreen.ME + "," + PEER;
        return team;
    }

    private static Dialog act(ConversationFragment chat, int itemId) {
        Dialog before = ShadowDialog.getLatestDialog();
        NavigationView nav = chat.getView().findViewById(IdRes.navigationView);
        nav.getMenu().performIdentifierAction(itemId, 0);
        settle(() -> ShadowDialog.getLatestDialog() != before);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void rightDrawerEditsMembersShowsTheParticipantMovesAndLeaves() throws Exception {
        ConversationFragment chat = ChatScreen.open(PEER, ChatScreen.peer());
        DrawerLayout drawer = chat.getView().findViewById(IdRes.drawerLayout);
        chat.moreButton.performClick();
        assertTrue(drawer.isDrawerOpen(Gravity.END));
        Menu menu = ((NavigationView) chat.getView().findViewById(IdRes.navigationView)).getMenu();
        assertEquals(chat.getString(ResString.editMembers), menu.findItem(1).getTitle().toString());
        assertEquals("Bob", menu.findItem(2).getTitle().toString());
        assertEquals(chat.getString(ResString.moveToGroup), menu.findItem(3).getTitle().toString());
        act(chat, 3);
        act(chat, 2);
        act(chat, 1);

        ConversationFragment group = ChatScreen.reopen(chat, "G1", team());
        Menu groupMenu = ((NavigationView) group.getView().findViewById(IdRes.navigationView)).getMenu();
        settle(() -> groupMenu.size() == 3);
        assertEquals("Bob", groupMenu.findItem(2).getTitle().toString());
        assertEquals(group.getString(ResString.leaveConversation), groupMenu.findItem(3).getTitle().toString());
        act(group, 3);
    }

    @Test
    public void rowsShowDatesSendersEditedMarkPendingThenSentAndHideFailed() throws Exception {
        // The framework's clock (DateUtils.isToday) follows the wall clock the app's own code reads.
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
        Calendar noon = Calendar.getInstance();
        noon.set(Calendar.HOUR_OF_DAY, 12);
        long today = noon.getTimeInMillis();
        ChatScreen.message("G1", "hello", 0, today - 86_400_000L, 1);
        ChatScreen.message("G1", "hi", 1, today, 0);
        ChatScreen.message("G1", "gone", 0, today + 1, 2);
        MessageEntity fixed = ChatScreen.entity("G1", "fixed", 0, today + 2, 1);
        fixed.mass = "1";
        ChatScreen.insert(fixed);
        ConversationFragment chat = ChatScreen.open("G1", ChatScreen.peer(), team());

        View hello = ChatScreen.waitForRow(chat, "hello");
        assertEquals(chat.getString(ResString.yesterday), ChatScreen.text(hello, IdRes.dateHeader));
        assertEquals("Bob", ChatScreen.text(hello, IdRes.senderName));
        assertEquals(View.VISIBLE, hello.findViewById(IdRes.senderName).getVisibility());
        assertEquals(View.GONE, hello.findViewById(IdRes.editedIndicator).getVisibility());
        View hi = ChatScreen.row(chat, "hi");
        assertEquals(chat.getString(ResString.today), ChatScreen.text(hi, IdRes.dateHeader));
        assertEquals(DrawableIds.pending, endDrawable(hi));
        assertEquals(4, ChatScreen.rows(chat).size());
        assertEquals(View.GONE, ChatScreen.rows(chat).get(2).findViewById(IdRes.card).getVisibility());
        View edited = ChatScreen.row(chat, "fixed");
        assertEquals(View.VISIBLE, edited.findViewById(IdRes.editedIndicator).getVisibility());
        assertEquals(View.GONE, edited.findViewById(IdRes.dateHeader).getVisibility());

        // The peer's reply marks the message delivered.
        AppDatabase.executor.submit(() -> AppContainer.getInstance().chatRepository.setDeliveryStatus("hi", 1)).get();
        settle(() -> endDrawable(ChatScreen.row(chat, "hi")) == DrawableIds.sent);
    }

    private static int endDrawable(View row) {
        Drawable d = ((TextView) row.findViewById(IdRes.timeText)).getCompoundDrawables()[2];
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    /** Long-presses the row and picks the context menu item with this title. */
    private static void pick(View row, int title) {
        row.findViewById(IdRes.card).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = menu.getListView();
        String wanted = row.getContext().getString(title);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (wanted.equals(String.valueOf(((MenuItem) items.getAdapter().getItem(i)).getTitle()))) {
                items.performItemClick(null, i, 0);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no menu item " + wanted);
    }

    @Test
    public void longPressSharesCopiesAndDeletesAMessage() throws Exception {
        ChatScreen.message(PEER, "see you", 0, 1000, 1);
        ConversationFragment chat = ChatScreen.open(PEER, ChatScreen.peer());
        View row = ChatScreen.waitForRow(chat, "see you");

        pick(row, ResString.share);
        Intent chooser = shadowOf(chat.getActivity()).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("see you", share.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("Message from Bob", share.getStringExtra(Intent.EXTRA_SUBJECT));

        pick(row, ResString.copy);
        ClipboardManager clipboard = (ClipboardManager) chat.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("see you", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        pick(row, ResString.delete);
        settle(() -> ChatScreen.rows(chat).get(0).findViewById(IdRes.card).getVisibility() == View.GONE);
        DataIdle.settle();
        assertEquals(2, AppContainer.getInstance().chatRepository.getChatHistory(PEER, 0, 9).get(0).deliveryStatus);
    }

    @Test
    public void pagesLoadWhileScrollingAndANewMessageScrollsIntoViewOnlyAtTheBottom() throws Exception {
        for (int i = 0; i < 150; i++)
            ChatScreen.message(PEER, "m" + i, i % 2, 1000 + i, 1);
        ConversationFragment chat = ChatScreen.open(PEER, ChatScreen.peer());
        ChatScreen.waitForRow(chat, "m149");
        assertEquals(150, ChatScreen.list(chat).getAdapter().getItemCount());

        ChatScreen.message(PEER, "m150", 0, 2000, 0);
        ChatScreen.waitForRow(chat, "m150");

        ChatScreen.list(chat).scrollToPosition(0);
        ChatScreen.waitForRow(chat, "m0");
        ChatScreen.message(PEER, "m151", 0, 2001, 0);
        settle(() -> ChatScreen.list(chat).getAdapter().getItemCount() == 152);
        DataIdle.settle();
        assertNotNull(ChatScreen.row(chat, "m0"));
        assertNull(ChatScreen.row(chat, "m151"));
    }

    /** The texts of the chat's stored messages, oldest first. */
    private static List<String> stored() {
        DataIdle.settle();
        List<String> texts = new ArrayList<>();
        for (BaseMessage m : AppContainer.getInstance().chatRepository.getChatHistory(PEER, 0, 99))
            texts.add(((MessageEntity) m).message);
        return texts;
    }

    private static void key(View view, int action, int code) {
        view.dispatchKeyEvent(new KeyEvent(action, code));
    }

    /** The type of each UDP packet that reached the peer's address within a second. */
    private static List<String> packets(DatagramSocket peer) throws Exception {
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
        try (DatagramSocket peer = new DatagramSocket(19771, InetAddress.getByName("127.0.0.1"))) {
            peer.setSoTimeout(1000);
            ConversationFragment chat = ChatScreen.open(PEER, ChatScreen.peer());
            EditText input = chat.inputBar.editText;
            assertEquals(chat.getString(ResString.recordModeDescription), ChatScreen.endIcon(chat).getContentDescription());

            input.setText("  hi ");
            input.setText("  hi  ");
            assertEquals(chat.getString(ResString.sendDescription), ChatScreen.endIcon(chat).getContentDescription());
            ChatScreen.endIcon(chat).performClick();
            assertEquals("", input.getText().toString());
            assertEquals(Arrays.asList("hi"), stored());
            assertEquals(Arrays.asList("TP"), packets(peer));

            input.setText("   ");
            key(input, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_CTRL_LEFT);
            key(input, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
            assertEquals(Arrays.asList("hi"), stored());
            Thread.sleep(1100);
            input.setText("yo");
            key(input, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER);
            assertEquals(Arrays.asList("hi", "yo"), stored());
            assertEquals(Arrays.asList("TP"), packets(peer));
        }
    }
}
