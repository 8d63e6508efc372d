/*
 * Fixtures shared by the chat-screen tests. They build and store Bob's session, messages and
 * transfers, then start MainActivity or reuse a running one and open a chat the way selecting a
 * user does. Rows are read from the message RecyclerView after forcing a fixed-size layout,
 * because RecyclerView only attaches child views to its rows during a layout pass. The shown rows
 * are then matched by message text or by file summary.
 */
package app.compose;

import static com.norbevo.softroslanmessenger.GUI.MainScreen.settle;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import account.AccountInfo;
import app.chat.store.ChatSession;
import app.download.FileTransfer;
import app.message.MessageEntity;
import core.AppContainer;
import res.IdRes;
import res.ResString;

import com.norbevo.softroslanmessenger.GUI.MainActivity;
import com.norbevo.softroslanmessenger.GUI.MainScreen;
import com.norbevo.softroslanmessenger.data.room.roomDB.AppDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What the chat-screen tests share: the peer Bob, stored rows, the chat opened as a user opens it. */
final class ChatScreen {
    /**
     * Used both as Bob's user id and as the id of the one-to-one chat with him.
     */
    static final String PEER = "V200000002";

    private ChatScreen() {
    }

    static ChatSession peer() {
        ChatSession peer = MainScreen.contact(PEER, "Bob", "General", 0);
        // A loopback address, so anything the app sends to Bob can be caught by a local socket in
        // the tests.
        peer.ipAddress = "127.0.0.1";
        return peer;
    }

    /** Stores a message of the chat from Bob (incoming 0) or to it; mass "1" marks it edited. */
    static void message(String chat, String text, int incoming, long time, int status, String mass) throws Exception {
        MessageEntity m = new MessageEntity();
        m.message = text;
        m.chatRoomId = chat;
        m.userId = PEER;
        m.originalSenderName = "Bob";
        m.direction = incoming;
        m.receivedTime = time;
        m.deliveryStatus = status;
        m.mass = mass;
        // Using the text as the message id lets tests address a message by its text, as
        // setDeliveryStatus("hi", 1) does.
        m.messageId = text;
        // Blocks until the insert has finished on the database executor, so a chat opened
        // afterwards sees the message.
        AppDatabase.executor.submit(() -> AppContainer.getInstance().chatRepository.insert(m)).get();
    }

    /** A transfer with Bob as FileReceiver (incoming) or FileSender stores it, at this status. */
    static FileTransfer transfer(boolean incoming, int files, long size, int status) {
        Map<String, String> header = new HashMap<>();
        // The header key tells the two directions apart: FROM-ID for incoming, TO-USER for
        // outgoing.
        header.put(incoming ? "FROM-ID" : "TO-USER", PEER);
        header.put("CHATROOM-ID", "0");
        header.put("FILES-NUMBER", String.valueOf(files));
        header.put("FILES-TOTALSIZE", String.valueOf(size));
        FileTransfer transfer = new FileTransfer(header, incoming);
        transfer.setStatus(status);
        return transfer;
    }

    /** Starts the main screen with these rows stored (on a started one: just stores them) and opens the chat. */
    static ConversationFragment open(String chat, Object... rows) throws Exception {
        return open(null, chat, rows);
    }

    /**
     * With no earlier fragment a fresh account is set up and the activity started; otherwise the
     * rows are stored and the same activity switches chats. The wait needs a fragment other than
     * `from`, with a view and a name shown, so it cannot return the chat it came from.
     */
    static ConversationFragment open(ConversationFragment from, String chat, Object... rows) throws Exception {
        if (from == null) {
            MainScreen.account("Ana", 0);
            AccountInfo.getInstance().putString(AccountInfo.KEY_DISPLAY_NAME, "Ana");
        }
        MainScreen.store(rows);
        MainActivity activity = from == null ? MainScreen.start() : (MainActivity) from.getActivity();
        activity.selectUser(chat);
        settle(() -> fragment(activity) != from && fragment(activity).getView() != null
                && fragment(activity).nameView.getText().length() > 0);
        return fragment(activity);
    }

    static ConversationFragment fragment(MainActivity activity) {
        return (ConversationFragment) activity.getSupportFragmentManager().findFragmentByTag(ConversationFragment.currentUid);
    }

    static RecyclerView list(ConversationFragment chat) {
        return chat.getView().findViewById(IdRes.messageList);
    }

    static RecyclerView layout(RecyclerView list) {
        // The list is measured and laid out at exactly 480 by 800. Only rows that fit this area
        // become children, so messages outside the viewport are not found.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /** The shown rows, top to bottom, after a layout pass. */
    static List<View> rows(ConversationFragment chat) {
        RecyclerView list = layout(list(chat));
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(list.getChildAt(i));
        return rows;
    }

    /** The row showing this message text or file summary, or null. */
    static View row(ConversationFragment chat, String text) {
        for (View row : rows(chat)) {
            // File rows are matched by their fileName view and message rows by their messageText
            // view.
            TextView t = row.findViewById(row.findViewById(IdRes.fileName) != null ? IdRes.fileName : IdRes.messageText);
            if (text.equals(t.getText().toString()))
                return row;
        }
        return null;
    }

    static View waitForRow(ConversationFragment chat, String text) {
        settle(() -> row(chat, text) != null);
        return row(chat, text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The input field's end icon, found by its description (send or record mode). */
    static View endIcon(ConversationFragment chat) {
        ArrayList<View> found = new ArrayList<>();
        chat.inputBar.inputLayout.findViewsWithText(found, chat.getString(chat.inputBar.recordMode
                ? ResString.recordModeDescription : ResString.sendDescription), View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }
}
