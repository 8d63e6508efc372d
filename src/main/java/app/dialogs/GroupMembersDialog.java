package app.dialogs;

import res.ResString;

import ui.DialogBuilder;

import core.AppContainer;

import account.AccountInfo;

import app.chat.store.ChatSession;
import app.chat.store.MemberSync;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.norbevo.softroslanmessenger.GUI.MainActivity;
import com.norbevo.softroslanmessenger.Network.MessageSender;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Random;

/**
 * Loads a session, lists candidate members, then saves the chosen set under groupId and opens that
 * chat.
 */
public class GroupMembersDialog {
    private DialogInterface.OnMultiChoiceClickListener choiceListener;
    String groupId;
    Activity activity;
    int selectedCount = 0;
    HashSet selectedUids = new HashSet();
    DialogInterface.OnClickListener confirmListener;
    String[] memberIds;
    String[] memberNames;
    Runnable showDialogTask;

    public GroupMembersDialog(Activity activity, String sessionId) {
        this.choiceListener = (dialog, which, isChecked) -> onChoiceChanged(dialog, which, isChecked);
        this.confirmListener = (dialog, which) -> onConfirm(dialog, which);
        this.showDialogTask = () -> showDialog();

        this.activity = activity;
        AppContainer.getInstance().sessionRepository.loadSessionAsync(
                sessionId, session -> onSessionLoaded(activity, (ChatSession) session));
    }

    public static String sessionIdOf(ChatSession entity) {
        return entity.sessionId;
    }

    public static String displayNameOf(ChatSession entity) {
        return entity.name;
    }

    /**
     * Yields a decimal string from 0 to 999998.
     */
    static String randomId() {
        return String.valueOf(new Random().nextInt(999999));
    }

    private void showDialog() {
        DialogBuilder builder = new DialogBuilder(this.activity);
        builder.setTitle(ResString.selectMembers)
                .setMultiChoiceItems(this.memberNames, null, this.choiceListener)
                .setNegativeButton(ResString.cancel, null)
                .setPositiveButton(ResString.confirm, this.confirmListener);
        Dialog dialog = builder.create();
        // -1 is DialogInterface.BUTTON_POSITIVE. Confirm stays disabled until a choice changes.
        dialog.setOnShowListener(dialogInterface -> ((AlertDialog) dialogInterface).getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false));
        dialog.show();
    }

    private void onSessionLoaded(Activity activity, ChatSession entity) {
        if (entity == null)
            return;

        String memberList = entity.memberIds;
        // A comma-separated member list seeds the selection. Otherwise the selection starts with
        // this session and the own account.
        if (memberList != null) {
            this.selectedUids.addAll(Arrays.asList(memberList.split(",")));
        } else {
            this.selectedUids.add(entity.sessionId);
            this.selectedUids.add(AccountInfo.getInstance().userId);
        }

        // An existing group keeps its id; anything else gets a fresh random one.
        this.groupId = entity.isGroupChat ? entity.sessionId : randomId();

        AppContainer
                ioc = AppContainer.getInstance();

        List<ChatSession> members = ioc.sessionRepository.listSessionsExcept(this.selectedUids);

        this.memberNames = (String[]) members
                .stream()
                .map(new DisplayNameMapper())
                .toArray(size -> new String[size]);

        this.memberIds = members.stream()
                .map(new SessionIdMapper())
                .toArray(size -> new String[size]);

        // The dialog is built on the UI thread because this callback may arrive elsewhere.
        activity.runOnUiThread(this.showDialogTask);
    }

    private void onChoiceChanged(DialogInterface dialog, int which, boolean isChecked) {
        if (isChecked) {
            this.selectedUids.add(this.memberIds[which]);
        } else {
            this.selectedUids.remove(this.memberIds[which]);
        }

        // Counts net toggles. For example, checking two items and unchecking one gives 1, and
        // confirm is enabled while the count is non-zero.
        this.selectedCount += isChecked ? 1 : -1;
        AlertDialog alertDialog = (AlertDialog) dialog;
        alertDialog
                .getButton(DialogInterface.BUTTON_POSITIVE)
                .setEnabled(this.selectedCount != 0);
    }

    private void finishCreate() {
        MessageSender.sendMessage(this.groupId, "CRJR");
        ((MainActivity) this.activity)
                .selectUser(this.groupId);
    }

    private void finishOnUiThread() {
        this.activity.runOnUiThread(() -> finishCreate());
    }

    /**
     * Members are saved asynchronously. Only after the save does the runnable hop to the UI thread
     * to send "CRJR" and select the chat.
     */
    private void onConfirm(DialogInterface dialog, int which) {
        Runnable runnable = () -> finishOnUiThread();
        String accountId = AccountInfo.getInstance().userId;
        MemberSync.saveMembersAsync(accountId, this.groupId,
                this.selectedUids, runnable);
    }
}
