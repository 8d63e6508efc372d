/*
 * Loads one file transfer record asynchronously by id and, in the callback, shows its fields as
 * bold-labelled lines of HTML in a dialog. buildInfoText turns the record into that text, and
 * statusText names the status codes it knows.
 */
package app.dialogs;

import ui.DialogBuilder;

import res.IdRes;
import res.LayoutIds;
import res.ResString;

import core.AppContainer;

import app.download.FileTransfer;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

public class FileInfoDialog {

	Activity activity;

	public FileInfoDialog(Activity activity, long id) {
		if(activity==null) return;


		this.activity = activity;

		AppContainer c = AppContainer.getInstance();
		c.transfers.loadAsync(activity, id,
				tinfo -> showInfo((FileTransfer) tinfo));
	}

	private String buildInfoText(FileTransfer transfer) {
		// LinkedHashMap keeps insertion order, so lines appear in the order they are put below;
		// the keys are string resource ids used as labels.
		Map<Integer, String> infoMap = new LinkedHashMap<>();
		Format dateFormat = new SimpleDateFormat("MMMM dd, yyyy HH:mm", Locale.getDefault());

		infoMap.put(ResString.info_file_name, transfer.savePath);
		infoMap.put(ResString.info_size, String.valueOf(transfer.totalSize));
		infoMap.put(ResString.info_status, statusText(transfer.status));
		infoMap.put(ResString.info_date, dateFormat.format(transfer.receivedTime));
		infoMap.put(ResString.info_user, transfer.originalSenderName);

		StringBuilder sb = new StringBuilder();
		int count = 0;
		for (Map.Entry<Integer, String> entry : infoMap.entrySet()) {
			count++;
			sb.append("<b>");
			sb.append(activity.getString(entry.getKey()));
			sb.append(":</b> ");
			// Values are escaped so they show as plain text, and String.valueOf turns a missing
			// value into the text "null" rather than failing.
			sb.append(Html.escapeHtml(String.valueOf(entry.getValue())));
			// Adds a line break between entries but not after the last one.
			if (count < infoMap.size())
				sb.append("<br>");
		}

		return sb.toString();
	}

	/** The status as the chat's file rows name it, or the number for any other status. */
	private String statusText(int status) {
		switch (status) {
			case 0: return activity.getString(ResString.statusPreparing);
			case 1: return activity.getString(ResString.statusSending);
			case 2: return activity.getString(ResString.statusWaiting);
			case 6: return activity.getString(ResString.statusCompleted);
			case 7: return activity.getString(ResString.statusFailed);
			default: return String.valueOf(status);
		}
	}

	private void showInfo(FileTransfer fileInfo) {
		DialogBuilder builder = new DialogBuilder(activity);

		View inflated = View.inflate(activity, LayoutIds.dialog_file_info, null);
		TextView infoText = inflated.findViewById(IdRes.tvFileInfo);

		infoText.setText(Html.fromHtml(buildInfoText(fileInfo)));

		builder.setTitle("File Transfer Info");
		builder.setPositiveButton("OK",null);
		builder.setView(inflated);
		builder.show();
	}
}
