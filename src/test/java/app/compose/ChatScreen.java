package app.compose;

import static com.norbevo.softroslanmessenger.GUI.MainScreen.settle;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import account.AccountInfo;
import app.chat.store.ChatSession;
import app.message.MessageEntity;
import core.AppContainer;
import res.IdRes;

import com.norbevo.softroslanmessenger.GUI.MainActivity;
import com.norbevo.softroslanmessenger.GUI.MainScreen;
import com.norbevo.softroslanmessenger.data.room.roomDB.AppDatabase;

import java.util.ArrayList;
import java.util.List;

/** What the chat-screen tests share: a contact, stored messages, the chat opened as a user opens it. */
final class ChatScreen {
    static final String PEER = "V200000002";

    private ChatScreen() {
    }

    static ChatSession peer() {
        ChatSession peer = MainScreen.contact(PEER, "Bob", "General", 0);
        peer.ipAddress = "127.0.0.1";
        return peer;
    }

    /** A stored message of the chat; incoming 0 is one received from the peer. */
    static MessageEntity message(String chat, String text, int incoming, long time, int status) throws Exception {
        return insert(entity(chat, text, incoming, time, status));
    }

    static MessageEntity entity(String chat, String text, int incoming, long time, int status) {
        MessageEntity m = new MessageEntity();
        m.message = text;
        m.chatRoomId = chat;
        m.userId = PEER;
        m.originalSenderName = "Bob";
        m.incoming = incoming;
        m.receivedTime = time;
        m.deliveryStatus = status;
        m.mass = "0";
        m.messageId = text;
        m.messageType = "TSM";
        return m;
    }

    static MessageEntity insert(MessageEntity m) throws Exception {
        AppDatabase.executor.submit(() -> AppContainer.getInstance().chatRepository.insert(m)).get();
        return m;
    }

    /** Starts the main screen with the account and rows stored, opens the chat and waits for its rows. */
    static ConversationFragment open(String chat, Object... rows) throws Exception {
        MainScreen.account("Ana", 0);
        AccountInfo.getInstance().putString(AccountInfo.KEY_DISPLAY_NAME, "Ana");
        MainScreen.store(rows);
        MainActivity activity = MainScreen.start();
        activity.selectUser(chat);
        settle(() -> fragment(activity) != null && fragment(activity).getView() != null
                && fragment(activity).nameView.getText().length() > 0);
        return fragment(activity);
    }

    static ConversationFragment fragment(MainActivity activity) {
        return (ConversationFragment) activity.getSupportFragmentManager().findFragmentByTag("TAG_FRAGMENT_DETAIL");
    }

    static RecyclerView list(ConversationFragment chat) {
        return chat.getView().findViewById(IdRes.messageList);
    }

    /** The shown rows, top to bottom, with their layout done. */
    static List<View> rows(ConversationFragment chat) {
        RecyclerView list = list(chat);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            rows.add(list.getChildAt(i));
        return rows;
    }

    /** The row whose text view (message text or file name) shows this text, or null. */
    static View row(ConversationFragment chat, String text) {
        for (View row : rows(chat)) {
            TextView t = row.findViewById(IdRes.messageText);
            if (t == null)
                t = row.findViewById(IdRes.fileName);
            if (t != null && text.equals(t.getText().toString()))
                return row;
        }
        return null;
    }

    /** Waits until a row shows this text. */
    static View waitForRow(ConversationFragment chat, String text) {
        settle(() -> row(chat, text) != null);
        return row(chat, text);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The end icon of the input field: the only ImageButton in the input layout. */
    static View endIcon(ConversationFragment chat) {
        ArrayList<View> found = new ArrayList<>();
        chat.inputBar.inputLayout.findViewsWithText(found,
                chat.inputBar.inputLayout.getContext().getText(chat.inputBar.recordMode
                        ? res.ResString.recordModeDescription : res.ResString.sendDescription),
                View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        return found.get(0);
    }

    /** Opens another chat on the same screen, the way the contact list does. */
    static ConversationFragment reopen(ConversationFragment from, String chat, Object... rows) throws Exception {
        MainScreen.store(rows);
        MainActivity activity = (MainActivity) from.getActivity();
        activity.selectUser(chat);
        settle(() -> fragment(activity) != from && fragment(activity).getView() != null
                && fragment(activity).nameView.getText().length() > 0);
        return fragment(activity);
    }
}
