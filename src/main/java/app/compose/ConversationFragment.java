/*
 * Shows one conversation with the peer or group named by opponentUid. onCreateView observes that
 * session, and every update goes through bindSession, which sets peerStatus, peerName, isGroup,
 * groupMembers and isLeft. bindSession then refreshes the header, rebuilds the drawer menu and
 * creates the message list adapter on the first update only. onNavigationItemSelected reads the
 * numbered menu items back through nextMenuId, so it must agree with the layout that rebuildMenu
 * and addMenuItems produce. onResume and onPause report the open chat to MainActivity and to the
 * static currentUid.
 */
package app.compose;

import res.DrawableIds;
import res.IdRes;
import res.LayoutIds;
import res.ResString;

import app.dialogs.ChatActionDialog;
import app.dialogs.ConversationInfoDialog;
import app.dialogs.GroupMembersDialog;
import app.dialogs.MoveToGroupDialog;

import drawer.DrawerLayoutHolder;

import account.AccountInfo;

import core.AppContainer;

import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.chat.store.ChatSession;
import app.chat.store.MemberSync;
import app.message.MessageEntity;
import app.offline.message.OfflineMessage;

import com.google.android.material.navigation.NavigationView;
import com.norbevo.softroslanmessenger.GUI.MainActivity;
import com.norbevo.softroslanmessenger.GUI.conversation.ConversMessagesAdapter;
import com.norbevo.softroslanmessenger.Network.BroadcastSender;
import com.norbevo.softroslanmessenger.Network.MessageSender;
import com.norbevo.softroslanmessenger.service.NotificationHelper;

import java.time.Instant;

import util.AppUtils;

import androidx.core.view.MenuItemCompat;

import java.util.List;
import java.util.Set;

/**
 * Screen for one conversation. It holds the header, the right-hand drawer menu, the input bar and
 * the message list, and all of them are refreshed from the observed session.
 */
public class ConversationFragment extends Fragment
        implements NavigationView.OnNavigationItemSelectedListener {

    /**
     * Set in onResume and cleared in onPause, so it holds this chat's uid only while the chat is
     * resumed.
     */
    public static String currentUid = null;

    /**
     * Set on every session update in bindSession. Together with peerStatus, these flags decide the
     * menu layout, typing signals and how a message is sent.
     */
    boolean isGroup;
    boolean isLeft;
    /**
     * The member uids from MemberSync.splitToSet. Only group updates refresh it, so in a
     * one-to-one chat it keeps its last value, or null.
     */
    Set groupMembers;
    /**
     * Menu ids are handed out from 1 by rebuildMenu. After a build it equals the id of the last
     * item added, the leave item in a group or the move item otherwise, and
     * onNavigationItemSelected compares against that.
     */
    int nextMenuId;
    /** Counts the rebuilds; only the newest one's members are added to the menu. */
    int menuBuild;

    /**
     * Set by the constructor, and restored from the saved state in onCreate after recreation.
     */
    String opponentUid;
    /**
     * The session's status code. The value 10 makes sends go out as offline messages and stops
     * typing signals.
     */
    int peerStatus;

    String peerName;
    MessageInputController inputBar;
    AttachmentPicker photoPicker;
    /**
     * Posted by updateHeader and removed in onDestroyView, so it never runs against released
     * views.
     */
    Runnable refreshTask = () -> updateStatusText();

    // Before InputBar exists
    private String pendingText = null;
    /**
     * Uses the looper of the thread that creates the fragment.
     */
    Handler handler = new Handler();
    /**
     * Found in initHeader and written by updateHeader and refreshTask.
     */
    ImageView avatarView;
    TextView nameView;
    TextView statusView;
    ImageView moreButton;
    private DrawerLayoutHolder drawerLayout;
    private NavigationView navigationView;

    /**
     * The uid is kept only in a field, so after recreation it comes back only through the key that
     * onSaveInstanceState writes.
     */
    public ConversationFragment(String opponentUid) {
        this.opponentUid = opponentUid;
    }

    /**
     * The framework recreates the fragment through this constructor; onCreate then restores
     * opponentUid from the saved state.
     */
    public ConversationFragment() {
    }

    /**
     * Wires the navigation click and the right-hand NavigationView. rebuildMenu later uses
     * navigationView, so this must run before the first session update.
     */
    private void bindViews(View root) {
        drawerLayout = root.findViewById(IdRes.drawerLayout);

        drawerLayout.setOnNavigationClickListener(new DrawerLayoutHolder.OnNavigationClickListener() {
            @Override
            public void onNavigationClick(View view) {
                AppUtils.onDrawerClick(drawerLayout);
            }
        });

        navigationView = root.findViewById(IdRes.navigationView);
        navigationView.setNavigationItemSelectedListener(this);
    }

    /**
     * Runs on the UI thread. The user's own session (isMe) gets no item. The leave item takes nextMenuId without
     * incrementing it, so nextMenuId keeps pointing at that item.
     */
    private void addMenuItems(List sessions, Menu menu) {
        // Takes the list the session repository delivered.
        for (ChatSession entity : (List<ChatSession>) sessions) {

            if (entity.isMe)
                continue;

            // All items share order 100, so they appear in the order they are added, each
            // participant with the next free id.
            menu.add(
                    IdRes.menuGroupParticipants,
                    nextMenuId,
                    100,
                    entity.name);
            // The item is looked up by its id right after it is added, so its icon can be set.
            MenuItem item = menu.findItem(nextMenuId);
            item.setIcon(ChatSession.iconIdFor(entity.status));
            // DST keeps the destination pixels, so the tint is ignored and the icon keeps its own
            // colours.
            MenuItemCompat.setIconTintMode(item, PorterDuff.Mode.DST);
            nextMenuId++;
        }

        // Example: a group not yet left, with three other members, gets edit 1, members 2–4 and
        // leave 5, and nextMenuId ends at 5.
        if (!isLeft) {
            menu.add(IdRes.menuGroupLeave, nextMenuId, 100,
                    ResString.leaveConversation);
            menu.findItem(nextMenuId).setIcon(
                    DrawableIds.icLeaveConversation);
        }
    }

    /**
     * build is the menuBuild value from when the load started. A rebuild in the meantime raises
     * menuBuild, so a stale load is dropped instead of adding members to a cleared menu.
     */
    private void showMenuItems(Menu menu, List sessions, int build) {
        // The member callback may arrive off the main thread, so menu changes are posted to the UI
        // thread.
        getActivity().runOnUiThread(() -> {
            if (build == menuBuild)
                addMenuItems(sessions, menu);
        });
    }

    /**
     * Runs directly from updateHeader, or later as refreshTask.
     */
    private void updateStatusText() {
        statusView.setText(
                ChatSession.labelIdFor(peerStatus));
    }

    /**
     * Called for every session update, not only the first. A null session leaves the screen as it
     * is.
     */
    private void bindSession(View root, ChatSession entity) {
        if (entity == null)
            return;

        // These are copied first because updateHeader and rebuildMenu read them rather than the
        // entity.
        peerStatus = entity.status;
        peerName = entity.name;
        // This is an assignment: isGroup takes entity.isGroupChat, and the member set is refreshed only
        // for groups.
        if (isGroup = entity.isGroupChat) {
            groupMembers = MemberSync.splitToSet(entity.memberIds);
        }

        // Must follow the member refresh. This is true only for a group whose member set lacks the
        // own account uid.
        isLeft = isGroup && !groupMembers.contains(AccountInfo.getInstance().userId);

        // idleTime is the value updateHeader reads as epoch seconds.
        updateHeader(entity.idleTime);
        // Must run after isGroup and isLeft are set, because the menu layout depends on both.
        rebuildMenu(entity);
        // Runs on every update, after isGroup and peerStatus have changed.
        inputBar.updateEndIcon();

        // The adapter is created only on the first update; see setupMessageList.
        setupMessageList(root);
    }

    /**
     * Bound to the header's more button and toggles the end drawer.
     */
    private void toggleDrawer(View view) {
        if (drawerLayout.isDrawerOpen(Gravity.END))
            drawerLayout.closeDrawer(Gravity.END);
        else
            drawerLayout.openDrawer(Gravity.END);
    }

    /**
     * Example: with the time now 1000 and lastSeen 999 the gap is 1, not over 2, so the waiting
     * text shows and refreshTask runs after 2000 ms. With lastSeen 990 the gap is 10 and the
     * status label shows at once.
     */
    private void updateHeader(String lastSeen) {
        avatarView.setImageResource(
                ChatSession.iconIdFor(peerStatus));
        nameView.setText(peerName);
        // A missing or unparsable value leaves uptime at 0.
        long uptime = 0;
        try {
            uptime = Long.parseLong(lastSeen);
        } catch (Exception x) {
        }

        if (Instant.now().getEpochSecond() - uptime > 2) {
            // Drops any delayed refresh first so it does not run a second time after this
            // immediate one.
            handler.removeCallbacks(refreshTask);
            refreshTask.run();
        } else {
            statusView.setText(ResString.statusWaiting);
            // Shows a waiting text and retries after 2000 ms.
            handler.postDelayed(refreshTask, 2000);
        }
    }

    /**
     * Finds the header views that updateHeader writes, so this must run before the first session
     * update is delivered.
     */
    private void initHeader(View root) {
        AppUtils.setupToolbar(root, "", true);

        avatarView = root.findViewById(IdRes.headerAvatar);
        nameView = root.findViewById(IdRes.headerName);
        statusView = root.findViewById(IdRes.headerStatus);
        moreButton = root.findViewById(IdRes.moreButton);

        moreButton.setOnClickListener(this::toggleDrawer);
    }

    @Override
    public void onPause() {
        super.onPause();

        // getActivity can be null once the fragment is detached, hence the check.
        MainActivity main = (MainActivity) getActivity();
        // Only a closed chat clears the selection, which MainActivity then saves for the next start.
        if (main != null && isRemoving()) {
            main.onSelectedUidChanged(null);
        }
        // Cleared together with the activity selection so both agree while the chat is not in
        // front.
        currentUid = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Marks this chat as selected each time it comes to the front, the counterpart of the
        // clear in onPause.
        MainActivity main = (MainActivity) getActivity();
        if (main != null) {
            main.onSelectedUidChanged(opponentUid);
        }

        currentUid = opponentUid;
        // Dismisses any notification for this conversation once it is on screen.
        NotificationHelper.cancelNotification(opponentUid);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the reads in onCreate and onViewCreated.
        outState.putString("opponentUid", opponentUid);
        if (inputBar != null) {
            outState.putCharSequence("typedButNotSend", inputBar.editText.getText());
        }
        // pendingUri is static on AttachmentPicker. Saving it lets an attachment started before
        // recreation survive.
        if (AttachmentPicker.pendingUri != null) {
            outState.putString("attachPhotoUri", AttachmentPicker.pendingUri.toString());
        }

    }

    public void sendTyping() {
        // Typing signals go only to one-to-one chats with peerStatus other than 10. Keep this in
        // line with isTypingAllowed.
        if (!isGroup && peerStatus != 10) {
            BroadcastSender.sendTo(opponentUid, "TP");
        }
    }

    /**
     * Opens the attachment sheet again through photoPicker, which onCreate creates.
     */
    public void resetAttachment() {
        photoPicker.showAttachmentSheet();
    }

    @Override
    public void onStop() {
        super.onStop();

        // Removes the messages deleted in this chat from storage each time this fragment stops.
        AppContainer.getInstance().chatRepository.deleteFailed();
    }

    /**
     * Must match the condition in sendTyping.
     */
    public boolean isTypingAllowed() {
        return !isGroup && peerStatus != 10;
    }

    /**
     * Restores opponentUid before onCreateView observes the session by that uid.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            opponentUid = savedInstanceState.getString("opponentUid");
        }

        // A new picker is made for each fragment instance, while its pendingUri is static and
        // shared.
        photoPicker = new AttachmentPicker(this);

        if (savedInstanceState != null) {
            String attachUriString = savedInstanceState.getString("attachPhotoUri");

            if (attachUriString != null) {
                // Static fields are lost when the process is recreated, so the saved Uri is set
                // again from the bundle.
                AttachmentPicker.pendingUri = Uri.parse(attachUriString);
            }
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            ViewGroup container,
            Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned view to the container.
        View root = inflater.inflate(LayoutIds.fragmentChat, container, false);

        AppContainer
                ioc = AppContainer.getInstance();

        // Observing before the views are bound is fine. LiveData delivers only once the view
        // lifecycle is started, after initHeader, bindViews and onViewCreated have run.
        ioc.sessionRepository.observeSession(opponentUid)
                .observe(getViewLifecycleOwner(), e -> bindSession(root, (ChatSession) e));

        // Both run before the view lifecycle starts, so the views exist when the first session
        // update arrives.
        initHeader(root);
        bindViews(root);

        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removes refreshTask and any other pending posts tied to the old view.
        handler.removeCallbacksAndMessages(null);
        // Hands the shown rows back through the adapter, which marks the received ones seen.
        ((RecyclerView) getView().findViewById(IdRes.messageList)).setAdapter(null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // inputBar exists only from here on. Until then, setInputText buffers into pendingText.
        inputBar = new MessageInputController(this);

        // The saved draft is restored first. pendingText below is applied after it, so a text set
        // through setInputText wins.
        if (savedInstanceState != null) {
            CharSequence typedText = savedInstanceState.getCharSequence("typedButNotSend");
            inputBar.editText.setText(typedText);
        }

        // Flush text set before InputBar was ready
        if (pendingText != null) {
            inputBar.editText.setText(pendingText);
            pendingText = null;
        }
    }

    /**
     * Clears the menu and renumbers from 1. Id 1 is "edit members" only when the user has not
     * left. Group participants are added later, asynchronously.
     */
    public void rebuildMenu(ChatSession entity) {
        // The menu is cleared and numbering restarts at 1 on each rebuild, so ids always match the
        // current layout.
        navigationView.getMenu().clear();
        nextMenuId = 1;
        // Each rebuild gets a new build number, so only the newest group load can fill the menu.
        int build = ++menuBuild;

        Menu menu = navigationView.getMenu();

        if (!isLeft) {
            menu.add(IdRes.menuGroupMembers, nextMenuId, 100,
                    ResString.editMembers);
            MenuItem item = menu.findItem(nextMenuId);
            item.setIcon(DrawableIds.icEditMembers);
            nextMenuId++;
        }

        // The members load asynchronously and are appended later with ids continuing from
        // nextMenuId. Until then the menu shows only the edit item.
        if (isGroup) {
            AppContainer
                    .getInstance().sessionRepository.loadSessionsAsync(
                            groupMembers,
                            sessions -> showMenuItems(menu, (List) sessions, build));
        } else {
            // A one-to-one chat is never left, so the ids are always edit 1, peer 2 and move 3.
            // nextMenuId stays at 3 because the move item takes it without incrementing.
            menu.add(IdRes.menuGroupParticipants, nextMenuId, 100, peerName);
            MenuItem peerItem = menu.findItem(nextMenuId);
            // entity.status is the same value bindSession just copied into peerStatus.
            peerItem.setIcon(ChatSession.iconIdFor(entity.status));
            MenuItemCompat.setIconTintMode(peerItem, PorterDuff.Mode.DST);
            nextMenuId++;
            menu.add(IdRes.menuGroupMove, nextMenuId, 100, ResString.moveToGroup);
            MenuItem moveItem = menu.findItem(nextMenuId);
            moveItem.setIcon(DrawableIds.icMoveToGroup);
        }
    }

    /**
     * Constructing a MessageEntity already stores the message as pending, so it shows in the chat
     * before it is sent.
     */
    public void sendMessage(String text) {
        MessageEntity messageEntity = new MessageEntity(
                opponentUid, text, isGroup);

        // A one-to-one chat with peerStatus 10 is sent as an OfflineMessage through sendOfflineMessage;
        // every other chat goes through sendSource.
        if (!isGroup && peerStatus == 10) {
            OfflineMessage message = new OfflineMessage(
                    messageEntity);
            MessageSender.sendOfflineMessage(message);
            return;
        }

        MessageSender.sendSource(messageEntity);
    }

    /**
     * Before onViewCreated the text is buffered and applied once the input bar exists.
     */
    public void setInputText(String text) {
        if (inputBar != null) {
            inputBar.editText.setText(text);
        } else {
            pendingText = text;
        }
    }

    void setupMessageList(View root) {
        RecyclerView view = root.findViewById(
                IdRes.messageList);

        // The adapter is built once per view, so later changes to isGroup do not rebuild it.
        if (view.getAdapter() == null) {
            // isGroup is fixed into the adapter when it is created. bindSession sets isGroup
            // before its first call here.
            ConversMessagesAdapter adapter = new ConversMessagesAdapter(
                    this, view, opponentUid, isGroup);
            view.setAdapter(adapter);
            view.setHasFixedSize(true);
        }
    }

    /**
     * Example: a group not yet left, with two members, has edit 1, members 2–3 and leave 4. Id 1
     * opens GroupMembersDialog, id 4 toggles the drawer and asks to leave, and ids 2–3 only toggle
     * the drawer.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        MainActivity main = (MainActivity) getActivity();
        if (main == null)
            return false;

        // Id 1 opens the members dialog only if the chat is not a group the user has left; in that
        // case id 1 is a participant item. Every other item toggles the drawer first.
        if (isGroup && isLeft || item.getItemId() != 1) {
            // Toggles the drawer rather than only closing it.
            if (drawerLayout.isDrawerOpen(Gravity.END))
                drawerLayout.closeDrawer(Gravity.END);
            else
                drawerLayout.openDrawer(Gravity.END);

            if (isGroup) {
                // In a group only the leave item, which exists when not left, opens a dialog.
                // Participant items just toggle the drawer.
                if (!isLeft && item.getItemId() == nextMenuId) {
                    new ChatActionDialog(
                            main,
                            ChatActionDialog.ConfirmAction.LeaveConversation,
                            opponentUid);
                }
            } else {
                // In a direct chat nextMenuId is the move item. The remaining non-1 item is the
                // participant, which opens its info.
                if (item.getItemId() == nextMenuId) {
                    new MoveToGroupDialog(
                            getActivity(),
                            opponentUid);
                } else {
                    new ConversationInfoDialog(
                            getActivity(),
                            opponentUid);
                }
            }

            return true;
        }

        // Reached only for id 1 when the chat is not a group the user has left, which is the edit
        // members item.
        new GroupMembersDialog(
                main,
                opponentUid);
        return true;
    }

}
