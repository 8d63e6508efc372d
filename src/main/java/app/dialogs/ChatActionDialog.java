/*
 * Asks the user to confirm one chat action and then runs it, unless a stored "don't ask"
 * preference for that action says to run it straight away. Each public constructor fills the
 * fields its action reads and then reaches showConfirmation. The files constructor does this only
 * after an asynchronous session lookup supplies the display name. showConfirmation picks a
 * runnable, texts and a preference key from the ConfirmAction. The positive button saves the
 * checkbox state under that key before running the action.
 */
package app.dialogs;

import ui.DialogBuilder;

import res.IdRes;
import res.LayoutIds;
import res.PluralRes;
import res.ResString;

import account.AccountInfo;
import core.AppContainer;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.widget.CheckBox;

import app.chat.store.ChatSession;

import com.norbevo.softroslanmessenger.Network.FileSender;
import com.norbevo.softroslanmessenger.Network.MessageSender;

import java.util.ArrayList;

public class ChatActionDialog {
	Activity activity;
	String displayName;

	String chatRoomId, groupName, targetId;
	ArrayList files;
	ConfirmAction action;

	public ChatActionDialog(Activity activity, ConfirmAction action, String messageTo) {
		this(activity, action);
		// DeleteGroup uses the argument as the group name; every other action uses it as the chat
		// room id.
		if(action== ConfirmAction.DeleteGroup) groupName = messageTo;
		else chatRoomId = messageTo;

		showConfirmation();
	}

	/**
	 * No dialog appears here until the session lookup calls back; onNameReceived then fills
	 * displayName and posts showConfirmation to the UI thread.
	 */
	public ChatActionDialog(Activity activity, ConfirmAction action, String messageTo,
	                        ArrayList files) {
		this(activity, action);
		this.targetId = messageTo;
		this.files = files;

		AppContainer.getInstance().sessionRepository.loadSessionAsync(targetId,
				(v) -> onNameReceived(activity, (ChatSession) v));
	}

	/**
	 * displayName is used only in message text, while targetId is the id that removeUser and
	 * deleteHistory act on.
	 */
	public ChatActionDialog(Activity activity, ConfirmAction action, String name, String messageTo) {
		this(activity, action);
		displayName = name;
		targetId = messageTo;

		showConfirmation();
	}

	/**
	 * Sets only the shared fields and shows nothing, so each caller must set its own fields and
	 * then trigger showConfirmation.
	 */
	ChatActionDialog(Activity activity, ConfirmAction action) {
		this.activity = activity;
		this.action = action;
	}

	private void onNameReceived(Activity activity, ChatSession session) {
		displayName = session.name;
		activity.runOnUiThread(this::showConfirmation);
	}

	/**
	 * Assigned in showConfirmation just before the dialog is built and read in onConfirmed; it
	 * stays unset when the dialog is skipped, but then onConfirmed never runs.
	 */
	CheckBox dontAskCheckBox;

	private void stopFileSharing() {
		// Building a FileSender from the target id and file list is the whole action; the instance
		// is not kept.
		new FileSender(targetId, files);
	}

	private void leaveConversation() {
		// Sends the fixed control string to the chat room.
		MessageSender.sendMessage(chatRoomId, "CRLR");
	}

	private void deleteHistory() {
		deleteLocalHistory(targetId);
	}

	private void deleteGroup() {
		deleteGroupData(groupName);
	}

	private void removeUser() {
		AppContainer.getInstance().sessionRepository.deleteSessionAsync(targetId);
	}

	void deleteGroupData(String groupid) {
		// Passes the localized default group name along with the group id to the repository's
		// asynchronous merge.
		String owner = activity.getString(ResString.default_group);
		AppContainer.getInstance().groupRepository.mergeAsync(groupid, owner);
	}

	/**
	 * Delete local history for a given user.
	 */
	void deleteLocalHistory(String id) {
		AppContainer c = AppContainer.getInstance();
		// Clears both the chat messages and the transfer records for the id, each asynchronously.
		c.chatRepository.deleteConversationAsync(id);
		c.transfers.deleteConversationAsync(id);
	}

	private void onConfirmed(String prefKey, Runnable action, DialogInterface dlg, int id) {
		// Writes the checkbox state every time, so an unticked box stores false and a ticked one
		// makes later requests for this action run without asking.
		AccountInfo.getInstance().putBoolean(prefKey, dontAskCheckBox.isChecked());
		action.run();
	}

	void showConfirmation() {
		if (activity==null)return;


		// Defaults describe removing a user; each case below overrides them, and any action
		// without a case, such as DeleteUser, keeps these.
		Runnable action = this::removeUser;
		String title = activity.getString(ResString.remove_user_title),
				message = activity.getString(ResString.remove_confirmation_message, escape(this.displayName)),
				prefKey = "dont_ask_remove_user",
				buttonText = activity.getString(ResString.remove);

		switch (this.action) {
			case LeaveConversation:
				action = this::leaveConversation;
				prefKey = "dont_ask_leave_conversation";
				title = activity.getString(ResString.leave_conversation_title);
				message = activity.getString(ResString.leave_conversation_message);
				buttonText = activity.getString(ResString.leave);
				break;

			case DeleteHistory:
				action = this::deleteHistory;
				prefKey = "dont_ask_remove_chat_history";
				title = activity.getString(ResString.delete_history_title);
				message = activity.getString(ResString.delete_history_message, escape(this.displayName));
				buttonText = activity.getString(ResString.delete);
				break;

			case DeleteGroup:
				action = this::deleteGroup;
				message = activity.getString(ResString.remove_confirmation_message, escape(this.groupName));
				prefKey = "dont_ask_remove_group";
				title = activity.getString(ResString.delete_group_title);
				buttonText = activity.getString(ResString.remove);
				break;

			case FileSharing:
				action = this::stopFileSharing;
				prefKey = "dont_ask_share_files";
				title = activity.getString(ResString.share_files_title);
				// Needs files to be non-null; the count picks the plural form and is also a
				// format argument.
				message = activity.getResources()
						.getQuantityString(PluralRes.share_files_message, files.size(),
						files.size(), escape(displayName));
				buttonText = activity.getString(ResString.send);
				break;
		}

		boolean skipDialog = AccountInfo.getBoolean(prefKey, false);
		if (skipDialog) {
			action.run();
			return;
		}

		// The switch reassigns action and prefKey, so the lambda needs these copies, which are
		// never reassigned.
		String confirmedKey = prefKey;
		Runnable confirmedAction = action;
		DialogInterface.OnClickListener listener =
				(DialogInterface dlg, int id) -> onConfirmed(confirmedKey, confirmedAction, dlg, id);
		View customView = View.inflate(activity, LayoutIds.dialog_confirm, null);
		dontAskCheckBox = customView.findViewById(IdRes.cbDontAsk);
		// Names were passed through escape, so only the resource text's own markup is rendered;
		// the negative button has no listener and just dismisses.
		new DialogBuilder(activity)
				.setTitle(title)
				.setMessage(Html.fromHtml(message))
				.setView(customView)
				.setPositiveButton(buttonText, listener)
				.setNegativeButton(ResString.cancel, null)
				.show();
	}

	private static String escape(String text) {
		// A null name stays null instead of failing inside escapeHtml.
		return text == null ? null : Html.escapeHtml(text);
	}

	public enum ConfirmAction {
		DeleteHistory, DeleteGroup, DeleteUser, LeaveConversation, FileSharing
	}
}
