/*
 * Shows one dialog for both adding a group, when group is null, and renaming the given group. The
 * positive button starts disabled when the dialog shows. A text watcher enables it only for a
 * non-empty name that differs from both reserved group names. Submitting either inserts a new
 * Group or renames the given one and updates it, both asynchronously.
 */
package app.dialogs;

import ui.DialogBuilder;
import ui.TextWatcherAdapter;

import res.IdRes;
import res.LayoutIds;
import res.ResString;

import core.AppContainer;

import app.group.Group;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

public class GroupNameDialog {
	EditText nameField;
	private Button positiveButton;

	public GroupNameDialog(Group group, Activity activity) {
		if(activity==null) return;

		DialogBuilder builder = new DialogBuilder(activity);

		View inflated = View.inflate(activity, LayoutIds.dialog_group_name, null);
		nameField = inflated.findViewById(IdRes.etGroupName);
		if (group!=null) nameField.setText(group.name);

		builder.setView(inflated);
		builder.setTitle(group==null?"Add new group":"Rename group");
		builder.setPositiveButton(group!=null?"RENAME":"ADD",
				(d,i) -> onSubmit(group,d,i));

		builder.setNegativeButton("CANCEL", null);
		AlertDialog dlg = builder.create();
		dlg.setOnShowListener((d)->onShown(dlg, activity, d));
		dlg.show();
	}

	private void onSubmit(Group group, DialogInterface dialog, int which) {
		String name = nameField.getText().toString();

		if(group==null) {
			Group newGroup = new Group(name);
			AppContainer c = AppContainer.getInstance();
			c.groupRepository.insertAsync(newGroup);
		} else {
			group.setName(name);
			AppContainer c = AppContainer.getInstance();
			c.groupRepository.updateAsync(group);
		}

	}

	private void onShown(AlertDialog dlg, Activity activity, DialogInterface d) {
		positiveButton = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
		// Stays disabled until the first edit, even in rename mode where the field is already
		// filled.
		positiveButton.setEnabled(false);

		nameField.addTextChangedListener(new TextWatcherAdapter(
				(editable) -> updateButtonState(activity, editable))
		);
	}

	private void updateButtonState(Activity activity, Editable editable) {
		String newName = editable.toString();

		// Exact, case-sensitive comparison with no trimming, so a name of only spaces is accepted.
		boolean enabled = !newName.isEmpty() &&
				!newName.equals(activity.getString(ResString.default_group)) &&
				!newName.equals(activity.getString(ResString.other_group));
		positiveButton.setEnabled(enabled);
	}
}
