/*
 * Main messenger screen on top of the navigation drawer base. On a fresh start it shows the user
 * list and reopens the last selected chat, starts the messenger service through the notification
 * permission helper, and collects shared text or files from the launch intent. Shared content
 * waits in pendingText or pendingFiles until selectUser opens a chat; text goes into the
 * conversation input, and files go to a sharing confirmation dialog. onNewIntent repeats the chat,
 * download and share handling for an instance that is already running.
 */
package com.norbevo.softroslanmessenger.GUI;

import account.AccountInfo;

import res.IdRes;

import app.compose.ConversationFragment;

import app.dialogs.ChatActionDialog;
import app.dialogs.StatusDialog;

import chats.ui.UserListFragment;

import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;

import androidx.activity.EdgeToEdge;
import androidx.annotation.NonNull;
import androidx.core.app.ShareCompat;

import com.norbevo.softroslanmessenger.presentation.settings.SettingsActivity;
import com.norbevo.softroslanmessenger.Network.FileTransferConfirmation;
import com.norbevo.softroslanmessenger.service.NotificationHelper;
import com.norbevo.softroslanmessenger.service.SLMService;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class MainActivity extends BaseNavigationActivity {
    /**
     * Raw weak reference, replaced on each onCreate, so other code can reach the running activity
     * without keeping it alive.
     */
    public static WeakReference instance;
    private AccountInfo settings;
    private String pendingText = null;
    private ArrayList pendingFiles = null;

    private void onUserNameClick(View unused) {
        openUserInfo();
        closeDrawer();
    }

    private void onStatusClick(View unused) {
        new StatusDialog(this);
        closeDrawer();
    }

    private void startMessengerService() {
        SLMService.start(this);
    }

    /**
     * Not registered by the base class, which routes drawer taps to its own private handler
     * instead.
     */
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Called before super.onCreate, where the base class sets the content view.
        EdgeToEdge.enable(this);
        super.onCreate(savedInstanceState);

        instance = new WeakReference<>(this);
        FileTransferConfirmation.registerLauncher(this);

        settings = AccountInfo.getInstance();
        // The uid saved in settings is the default, and the intent extra under the same key
        // overrides it.
        selectedUid = settings.getString("saved_selected_uid");
        // A notification that starts the activity opens its own chat, as onNewIntent does later.
        if (getIntent().getStringExtra("saved_selected_uid") != null) {
            selectedUid = getIntent().getStringExtra("saved_selected_uid");
        }

        userNameView.setOnClickListener(this::onUserNameClick);
        statusView.setOnClickListener(this::onStatusClick);

        // Only on a fresh start, because after recreation the fragment manager restores the list
        // and conversation fragments itself.
        if (savedInstanceState == null) {
            //App is being opened here:
            showUserList();
            if (!TextUtils.isEmpty(selectedUid)) {
                selectUser(selectedUid);
            }
        }

        userNameView.setText(settings.userName);
        updateStatusView();
        NotificationHelper.requestNotificationPermission(this, this::startMessengerService);
        // Runs after the restored chat is selected, so on first launch shared content waits until
        // the next selectUser call.
        // On recreation it is read again only if it was still pending.
        if (savedInstanceState == null || savedInstanceState.getBoolean("share_pending"))
            handleShareIntent(getIntent());
        // -1 means no download was requested. Checking savedInstanceState keeps a recreation with
        // the same launch intent from asking a second time.
        long requestedDownloadId = getIntent().getLongExtra("file_transfer_to_accept_id", -1);
        if (savedInstanceState == null && requestedDownloadId != -1) {
            FileTransferConfirmation.requestStoragePermission(requestedDownloadId);
        }
    }

    private void openUserInfo() {
        Intent intent = new Intent(this, SettingsActivity.class);
        Bundle args = new Bundle();
        args.putBoolean("tag_fragment_user_info", true);
        intent.putExtras(args);
        startActivity(intent);
    }

    private UserListFragment listFragment;
    private void showUserList() {
        listFragment = new UserListFragment();
        // commitAllowingStateLoss lets the replacement run even after state was saved, at the cost
        // of losing it on a later restore.
        getSupportFragmentManager().beginTransaction().replace(IdRes.mainContainer, listFragment, "tag_fragment_list").commitAllowingStateLoss();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // getIntent is not updated here, so the launch intent that onCreate reads stays the
        // original one.
        String otherUid = intent.getStringExtra("saved_selected_uid");
        if (otherUid != null) {
            selectUser(otherUid);
        }

        long requestedDownloadId = intent.getLongExtra("file_transfer_to_accept_id", -1);
        if (requestedDownloadId != -1) {
            FileTransferConfirmation.requestStoragePermission(requestedDownloadId);
        }
        handleShareIntent(intent);
    }

    /**
     * A share of non-text type replaces pendingFiles and leaves it null when there are no streams.
     * Text and forwarded content overwrite pendingText only when they are non-empty. For example,
     * an image share with two streams leaves two URIs in pendingFiles and pendingText unchanged.
     */
    void handleShareIntent(Intent currentIntent) {
        ShareCompat.IntentReader reader = new ShareCompat.IntentReader(this, currentIntent);
        if (reader.isShareIntent()) {
            String mimeType = reader.getType();
            if ("text/plain".equals(mimeType) || "text/html".equals(mimeType)) {
                CharSequence text = reader.getText();
                String sharedText = text != null ? text.toString() : null;
                if (!TextUtils.isEmpty(sharedText)) {
                    pendingText = sharedText;
                }
            } else {
                pendingFiles = new ArrayList<>();
                for (int i = 0; i < reader.getStreamCount(); i++) {
                    pendingFiles.add(reader.getStream(i));
                }
                if (pendingFiles.isEmpty()) {
                    pendingFiles = null;
                }
            }
        }
        // PreloaderActivity hands a share on as text under "tag_forwarded_text" and as file
        // URIs in the clip data (a share intent's own clip data mirrors what was read above).
        String forwardedText = currentIntent.getStringExtra("tag_forwarded_text");
        if (!TextUtils.isEmpty(forwardedText)) {
            pendingText = forwardedText;
        }
        ClipData clip = currentIntent.getClipData();
        // Clip data is read only for intents that are not shares, so share streams are not added a
        // second time.
        if (clip != null && !reader.isShareIntent()) {
            ArrayList<Uri> uris = new ArrayList<>();
            for (int i = 0; i < clip.getItemCount(); i++) {
                if (clip.getItemAt(i).getUri() != null)
                    uris.add(clip.getItemAt(i).getUri());
            }
            if (!uris.isEmpty())
                pendingFiles = uris;
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The uid goes to persistent settings rather than the bundle, so onCreate also finds it
        // after a process restart. share_pending tells onCreate whether to read the share again.
        settings.putString("saved_selected_uid", selectedUid);
        outState.putBoolean("share_pending", pendingText != null || pendingFiles != null);
    }

    public void selectUser(String uid) {
        // A detail container in the layout means two panes, and the chat goes there; otherwise it
        // replaces the list in the main container.
        boolean hasSecondPane = null != findViewById(IdRes.detailContainer);
        // Fragments are tagged with their uid, so reselecting a chat reuses its fragment and skips
        // the transaction if it is already added.
        ConversationFragment fragment = (ConversationFragment) getSupportFragmentManager().findFragmentByTag(uid);
        if (null == fragment) {
            fragment = new ConversationFragment(uid);
        }
        if (!fragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().replace(hasSecondPane ? IdRes.detailContainer : IdRes.mainContainer, fragment,
                    uid).addToBackStack(uid).commit();
        }

        // Pending content is handed to the first chat opened and then cleared, so it is used once.
        if (pendingText != null) {
            fragment.setInputText(pendingText);
            pendingText = null;
        }
        if (pendingFiles != null) {
            new ChatActionDialog(this, ChatActionDialog.ConfirmAction.FileSharing, uid, pendingFiles);
            pendingFiles = null;
        }
    }

    /**
     * Static, so it outlives the activity instance and survives recreation within the process.
     */
    private static String selectedUid;

    public void onSelectedUidChanged(String uid) {
        selectedUid = uid;
        // listFragment is set only by showUserList, so after a recreation it is null and only
        // selectedUid changes.
        if (listFragment != null) {
            listFragment.setSelectedUid(uid);
        }
    }
}
