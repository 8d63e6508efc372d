package app.dialogs;

import res.IdRes;
import res.LayoutIds;
import res.ResString;

import ui.DialogBuilder;
import ui.TextWatcherAdapter;

import core.AppContainer;

import app.chat.store.ChatSession;

import app.group.Group;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.textfield.MaterialAutoCompleteTextView;

import java.util.List;

/**
 * Assigns a conversation to an existing group or to a newly typed one.
 */
public class MoveToGroupDialog {
    private final DialogInterface.OnClickListener onConfirmClick;
    Activity activity;
    Button confirmButton;
    ChatSession conversation;
    EditText newGroupInput;
    View newGroupContainer;
    MaterialAutoCompleteTextView groupDropdown;
    boolean isNewGroup = false;
    List groupNames;
    AppContainer
            repository;

    /**
     * Loads the session, then builds the real dialog through the other constructor on the UI
     * thread. This instance shows nothing itself, and a null session shows nothing at all.
     */
    public MoveToGroupDialog(Activity activity, String sessionId) {
        this.onConfirmClick = (dialog, which) -> moveUser(dialog, which);

        AppContainer
                ioc = AppContainer.getInstance();

        ioc.sessionRepository.loadSessionAsync(sessionId, session -> {
            ChatSession entity = (ChatSession) session;

            if (entity == null)
                return;

            activity
                    .runOnUiThread(
                            () -> new MoveToGroupDialog(activity, entity));
        });
    }

    public MoveToGroupDialog(Activity activity, ChatSession entity) {
        this.onConfirmClick = (dialog, which) -> moveUser(dialog, which);

        // Without an activity nothing is loaded or shown.
        if (activity == null)
            return;

        this.activity = activity;
        this.conversation = entity;
        this.repository = AppContainer.getInstance();

        this.repository.groupRepository.consumeNamesAsync(groups -> onGroupsLoaded(activity, (List) groups));
    }

    private void onGroupSelected(AdapterView parent, View view, int position, long id) {
        boolean isNewOption;
        // The last dropdown entry is the "New group" option appended in setupDropdown.
        if (position == parent.getCount() - 1) {
            isNewOption = true;
        } else {
            isNewOption = false;
        }

        this.isNewGroup = isNewOption;
        // 8 is View.GONE and 0 is View.VISIBLE.
        this.newGroupContainer.setVisibility(!isNewOption ? 8 : 0);
        // The new-group choice keeps confirm off until onTextChanged sees text; an existing group
        // enables it at once.
        this.confirmButton.setEnabled(!this.isNewGroup);
    }

    private void onTextChanged(Editable editable) {
        boolean emit = editable.length() != 0;
        this.confirmButton.setEnabled(emit);
    }

    private void onDialogShown(AlertDialog dialog, DialogInterface dialogInterface) {
        // The positive button starts disabled until a group is picked or a name is typed.
        this.confirmButton = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
    	this.confirmButton.setEnabled(false);

        TextWatcherAdapter watcherAdapter = new TextWatcherAdapter(editable -> this.onTextChanged((Editable) editable));

        this.newGroupInput
                .addTextChangedListener(watcherAdapter);
    }

    private void moveUser(DialogInterface dialog, int which) {
        EditText edit = this.isNewGroup ? this.newGroupInput
                : this.groupDropdown;
        String selected = edit.getText()
                .toString();

        // An unknown name is saved as a new Group before the session points at it.
        boolean membership = this.groupNames.contains(selected);

        if (!membership) {
            Group group = new Group(selected);
            this.repository
                    .groupRepository.insertAsync(group);
        }

        this.conversation.groupName = selected;

        this.repository.sessionRepository.saveSessionAsync(this.conversation);
    }

    private void onGroupsLoaded(Activity activity, List groups) {
        this.groupNames = groups;
        activity
                .runOnUiThread(() -> showDialog());
    }

    void setupDropdown(View view) {
        String currentGroup = this.conversation.groupName;
        this.groupDropdown = view.findViewById(IdRes.groupDropdown);

        Context context = view.getContext();
        String noGroupLabel = context.getString(ResString.noGroup);

        // groupNames is the list passed to onGroupsLoaded and is changed in place here.
        this.groupNames
                .remove(noGroupLabel);
        String newGroupLabel = "New group";
        this.groupNames.add(
                newGroupLabel);
        // The snapshot includes "New group" as its last entry, which onGroupSelected relies on.
        // The entry is then removed so groupNames holds only real groups.
        String[] options = (String[]) this.groupNames.toArray(new String[0]);

        this.groupNames.remove(
                this.groupNames.size() - 1);
        this.groupDropdown
                .setSimpleItems(options);
        // false shows the current group without filtering the dropdown list.
        this.groupDropdown.setText(
                currentGroup, false);

        this.groupDropdown
                .setOnItemClickListener((parent, itemView, position, id) -> onGroupSelected(parent, itemView, position, id));
    }

    void showDialog() {
        View layout = View.inflate(this.activity, LayoutIds.dialogMoveToGroup, null);
        this.newGroupInput = (EditText) layout
                .findViewById(IdRes.newGroupInput);
        this.newGroupContainer = layout
                .findViewById(IdRes.newGroupContainer);

        setupDropdown(layout);
        DialogBuilder builder = new DialogBuilder(this.activity);
        builder.setView(layout)
                .setTitle("Move user to group")
                .setPositiveButton("MOVE", this.onConfirmClick)
                .setNegativeButton("CANCEL", null);
        AlertDialog dialog = builder.create();
        dialog
                .setOnShowListener(dialogInterface -> onDialogShown(dialog, dialogInterface));
        dialog.show();
    }

}
