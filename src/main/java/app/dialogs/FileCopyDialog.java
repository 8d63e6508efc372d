/*
 * Scans a user-picked document tree on a background thread, recording every file under a new
 * transfer id, then shows totals and lets the user send them. The constructor builds the dialog,
 * and onShown disables the send button and starts the scan thread. copyFiles walks the tree
 * through copyFolder. It then either deletes the records, if cancelled, or marks the scan finished
 * and posts showResult to the main thread, which enables sending when anything was found. The
 * cancelled and finished flags tie the cancel button to the scan's progress.
 */
package app.dialogs;

import ui.DialogBuilder;

import res.IdRes;
import res.LayoutIds;
import res.ResString;

import app.files.DocumentFile;

import core.AppContainer;

import app.download.TransferDao;
import app.filetransfer.FileRecord;

import com.norbevo.softroslanmessenger.Network.FileSender;

import util.AppUtils;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

public class FileCopyDialog {

	Button actionButton;
	ProgressBar progressBar;
	TextView statusView;
	long transferId = 0;

	boolean cancelled = false, finished = false;

	public FileCopyDialog(Activity activity, Uri folderUri, String messageTo) {
		if (activity==null) return;

		// Get the name of the selected folder.
		String displayName = DocumentFile.fromTreeUri(activity, folderUri).getDisplayName();

		// Every file found is recorded under this id, and sending or deleting later uses the same
		// id.
		transferId = FileSender.newSessionId();

		DialogBuilder builder = new DialogBuilder(activity);

		View progressView = View.inflate(activity, LayoutIds.dialog_folder_copy, null);
		progressBar = progressView.findViewById(IdRes.pbCopy);
		statusView = progressView.findViewById(IdRes.tvCopyStatus);
		statusView.setText(ResString.scanning_files);
		builder.setView(progressView);
		builder.setTitle(ResString.send_folder);
		builder.setPositiveButton(ResString.send, (d,i) -> onStartClicked(messageTo,d,i));
		builder.setNegativeButton(ResString.cancel_copy, this::onCancelClicked);

		// The thread is only created here; onShown starts it once actionButton exists, because
		// showResult needs that button to enable it.
		Thread t = new Thread(() -> copyFiles(activity, folderUri, displayName));
		AlertDialog dlg = builder.create();
		dlg.setOnShowListener((d) -> onShown(dlg, t, d));
		dlg.show();
	}

	private void onStartClicked(String messageTo, DialogInterface dlg, int id) {
		new FileSender(messageTo, transferId);
	}

	private void onCancelClicked(DialogInterface dlg, int id) {
		// Before the scan ends, the flag makes copyFolder stop and copyFiles delete what was
		// recorded; after it ends, the records are deleted here directly.
		if (finished) AppContainer.getInstance().fileRecords.deleteInBackground(transferId);
		else cancelled = true;
	}

	private void showResult(TransferDao.TransferTotals info, Activity activity, String displayName) {
		progressBar.setVisibility(View.GONE);
		// An empty folder leaves the send button disabled and shows only the empty-folder text.
		if (info.size == 0 || info.count == 0) {
			statusView.setText(ResString.folder_empty);
			return;
		}

		String s = activity.getString(ResString.folder_summary,
				info.count,
				AppUtils.formatSize(info.size),
				displayName);
		statusView.setText(Html.fromHtml(s));
		statusView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
		actionButton.setEnabled(true);
	}

	private void copyFiles(Activity activity, Uri folder, String displayName) {
		// An empty parent path and a null id make copyFolder start at the tree root.
		copyFolder(activity, folder, "", null);

		if (cancelled) AppContainer.getInstance().fileRecords.deleteInBackground(transferId);
		else {
			finished = true;
			TransferDao.TransferTotals info = AppContainer.getInstance().transfers.getTotals(transferId);
			// showResult touches views, so it is posted to the main looper rather than run on the
			// scan thread.
			new Handler(Looper.getMainLooper()).post(() -> showResult(info, activity, displayName));
		}

	}


	private void onShown(AlertDialog dlg, Thread t, DialogInterface d) {
		actionButton = dlg.getButton(AlertDialog.BUTTON_POSITIVE);
		actionButton.setEnabled(false);
		t.start();
	}

	/**
	 * Copy the folder selected by the user and its contents, recursively.
	 * If the path cannot be accessed, this function reports it and returns,
	 * skipping the item.
	 *
	 * @param context   An activity context.
	 * @param rootUri   Document tree URI of the "root" copied folder.
	 * @param parentDir The parent directory of the folder being copied,
	 *                  used to determine the path argument for the file.
	 * @param documentId Document ID of the file or folder to be copied.
	 *                   If it's null, the method will copy the root folder.
	 */
	private void copyFolder(Context context, Uri rootUri, String parentDir, String documentId) {
		// A null id means the root of the picked tree.
		if (documentId == null) documentId = DocumentsContract.getTreeDocumentId(rootUri);
		Uri children = DocumentsContract.buildChildDocumentsUriUsingTree(rootUri, documentId);

		Cursor c;
		try {
			// Any exception from the query is logged and this folder is skipped; a null cursor is
			// skipped silently.
			c = context.getContentResolver().query(children,
					new String[]{DocumentsContract.Document.COLUMN_DOCUMENT_ID,
							DocumentsContract.Document.COLUMN_DISPLAY_NAME,
							DocumentsContract.Document.COLUMN_MIME_TYPE},
					null, null, null);
		} catch (Exception exc) {
			AppUtils.logError(context.getString(ResString.cannot_read_folder, children));
			return;
		}
		if (c == null) return;

		while (c.moveToNext()) {
			// Checked for every row, so a cancel stops the current level, and each enclosing level
			// stops at its next row.
			if(cancelled){
				c.close();
				return;
			}
			// Column indices follow the order of the projection above.
			String childId = c.getString(0);
			String name = c.getString(1);
			String mime = c.getString(2);
			Uri fileUri = DocumentsContract.buildDocumentUriUsingTree(rootUri, childId);
			if (DocumentsContract.Document.MIME_TYPE_DIR.equals(mime)) {
				// For example, the root's child "Photos" becomes "Photos/", and its child "2020"
				// becomes "Photos/2020/"; files are recorded with their folder's path, with "" at
				// the root.
				String subDir = parentDir.isEmpty() ? name + "/" : parentDir + name + "/";
				copyFolder(context, fileUri, subDir, childId);
			} else FileRecord.addFile(transferId, name, parentDir, fileUri);
		}

		c.close();
	}

}
