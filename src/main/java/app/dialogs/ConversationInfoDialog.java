package app.dialogs;

import res.IdRes;
import res.LayoutIds;
import res.ResString;

import ui.DialogBuilder;

import core.AppContainer;

import app.chat.store.ChatSession;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.norbevo.softroslanmessenger.Network.MessageSender;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Shows a peer's details. It sends "TRI" once the dialog is visible, then reads the stored
 * session.
 */
public class ConversationInfoDialog {
    Activity activity;
    ChatSession info;
    TextView contentView;
    ProgressBar progressBar;

    private void onDialogShown(String sessionId, Activity activity, AlertDialog dialog, DialogInterface dialogInterface) {
        // The callback reloads the session and fills the dialog, so the text stays "loading" until
        // it fires.
        MessageSender.sendWithCallback(
                sessionId,
                "TRI",
                () -> loadInfo(sessionId, activity, dialog));
    }

    private String buildInfoText() {
        Map<Integer, String> fields = new LinkedHashMap<>();

        String idleTime = info.idleTime;

        // An idle time of "0" is treated as absent, so that line is skipped.
        if (idleTime != null && idleTime.equals("0")) {
            idleTime = null;
        }

        // Display order: insertion order is preserved
        fields.put(ResString.labelId, info.sessionId);
        fields.put(ResString.labelOsVersion, info.osVersion);
        fields.put(ResString.labelAppVersion, info.appVersion);
        fields.put(ResString.labelTimezone, info.timezone);
        fields.put(ResString.labelModel, info.model);
        fields.put(ResString.labelStatus, ChatSession.labelFor(info.status, activity));
        fields.put(ResString.labelStatusMessage, info.statusMessage);
        fields.put(ResString.labelIdleTime, idleTime);
        fields.put(ResString.labelLocale, info.locale);
        fields.put(ResString.labelOsName, info.osName);
        fields.put(ResString.labelIpAddress, info.ipAddress);
        fields.put(ResString.labelPlatform, info.platform);
        fields.put(ResString.labelRelease, info.release);

        StringBuilder builder = new StringBuilder();

        // Bold notice first for status 10
        if (info.status == 10) {
            builder.append("<b>");
            builder.append(activity.getString(ResString.roleNotice));
            builder.append("</b><br><br>");
        }

        // index counts every field, skipped ones included, so the line-break test uses the
        // position in the full map.
        int index = 0;
        for (Map.Entry<Integer, String> entry : fields.entrySet()) {
            index++;

            // Skip null or empty values
            if (entry.getValue() == null || entry.getValue().isEmpty()) {
                continue;
            }

            builder.append("<b>");
            builder.append(activity.getString(entry.getKey()));
            builder.append(":</b> ");
            // Values are HTML-escaped because the result is parsed with Html.fromHtml; labels come
            // from resources.
            builder.append(TextUtils.htmlEncode(entry.getValue()));

            // Separate entries with a line break, but not after the last one
            if (index < fields.size()) {
                builder.append("<br>");
            }
        }

        return builder.toString();
    }

    private void showInfo(AlertDialog dialog) {
        progressBar.setVisibility(View.GONE);
        dialog.setTitle(info.name);
        contentView.setText(Html.fromHtml(buildInfoText()));
        contentView.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
    }

    private void loadInfo(String sessionId, Activity activity, AlertDialog dialog) {
        AppContainer
                ioc = AppContainer.getInstance();

        info = ioc.sessionRepository.findSession(sessionId);

        // The UI is updated on the UI thread because this runs from the send callback.
        activity
                .runOnUiThread(() -> showInfo(dialog));
    }

    public ConversationInfoDialog(Activity activity, String sessionId) {
        // With a null activity or session id no dialog is shown.
        if (activity == null)
            return;
        if (sessionId == null)
            return;

        this.activity = activity;

        View layout = View.inflate(activity, LayoutIds.dialogInfo, null);
        this.contentView = layout
                .findViewById(IdRes.infoText);
        this.contentView.setText(ResString.loading);
        this.progressBar = layout
                .findViewById(IdRes.infoProgress);
        DialogBuilder builder = new DialogBuilder(activity);
        builder
                .setTitle(activity.getString(ResString.userInfo))
                .setPositiveButton(ResString.ok, null).setView(layout);
        AlertDialog dialog = builder.create();
        dialog
                .setOnShowListener(dialogInterface -> onDialogShown(sessionId, activity, dialog, dialogInterface));
        dialog.show();
    }

}
