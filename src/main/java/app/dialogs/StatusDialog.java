/*
 * Lets the user choose online, busy or away and edit the message kept for busy or away. Tapping
 * the status field opens a popup of three presets. Picking one goes through setStatus, which
 * updates the label, the icon, the message row and the loaded message. OK writes the status code
 * and, for busy or away, the message to shared preferences, then broadcasts an "SS" type. Cancel
 * discards the choice.
 */
package app.dialogs;

import ui.DialogBuilder;

import res.DrawableIds;
import res.IdRes;
import res.LayoutIds;
import res.ResString;

import account.AccountInfo;

import app.chat.store.ChatSession;

import com.norbevo.softroslanmessenger.Network.BroadcastSender;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Map;

public class StatusDialog {

    // For retrieving the selected status value from the field ID.
    static final Map statusIds = MapFactory.mapOf(
            IdRes.tvStatusOnline, 0,
            IdRes.tvStatusAway, 2,
            IdRes.tvStatusBusy, 1
    );

    AccountInfo preferences;

    EditText statusView, messageField;
    View iconView, messageRow;
    /**
     * Current status, specified as one of:
     * 0 - online
     * 1 - busy
     * 2 - away
     */
    int status;

    Activity activity;

    PopupWindow popup;

    DialogInterface.OnClickListener confirmListener = this::saveStatus;

    View.OnClickListener presetListener = this::onPresetPicked;

    View.OnClickListener menuListener = this::showPresetMenu;

    public StatusDialog(Activity activity) {
        if (activity==null) return;

        this.activity = activity;

        DialogBuilder builder = new DialogBuilder(activity);
        builder.setTitle(ResString.status);

        View view = View.inflate(activity, LayoutIds.dialog_status, null);
        statusView = view.findViewById(IdRes.etStatus);
        statusView.setOnClickListener(menuListener);

        iconView = view.findViewById(IdRes.ivStatusIcon);
        messageRow = view.findViewById(IdRes.llStatusMessage);
        messageField = view.findViewById(IdRes.etStatusMessage);

        preferences = AccountInfo.getInstance();
        // Starts from the saved status so the dialog opens showing the current state.
        setStatus(preferences.status);

        builder.setView(view);



        builder.setNegativeButton(ResString.cancel, null);
        builder.setPositiveButton(ResString.ok, confirmListener);
        builder.show();
    }

    void setStatus(int status) {
        this.status = status;

        // Only online hides the message row.
        messageRow.setVisibility(status== 0 ? View.GONE : View.VISIBLE);

        statusView.setText(ChatSession.labelIdFor(status));

        int icon;
        String message;
        // Any code other than 1 or 2 gets the online icon and an empty message.
        if (status== 2) {
            icon = DrawableIds.ic_status_away;
            message = preferences.awayMessage;
        } else if (status== 1) {
            icon = DrawableIds.ic_status_busy;
            message = preferences.busyMessage;
        } else {
            icon = DrawableIds.ic_status_online;
            message = "";
        }

        // Switching presets reloads the saved message for that status, discarding any unsaved
        // edit.
        messageField.setText(message);

        statusView.setCompoundDrawablesRelativeWithIntrinsicBounds(icon,0,DrawableIds.ic_arrow_drop_down,0);
    }

    private void saveStatus(DialogInterface dlg, int id) {
        // Find which preference key will be used to save the status message,
        // if any.
        String key = null;
        // Online saves no message, so the stored away and busy messages are left untouched.
        if (status== 2) {
            key = "status_message_away";
        } else if (status== 1) {
            key = "status_message_busy";
        }

        // Save the status code and/or message.
        SharedPreferences.Editor edit = preferences.sharedPreferences.edit();
        edit.putInt("status", status);
        if (key != null) {
            edit.putString(key, messageField.getText().toString());
        }
        edit.apply();

        BroadcastSender.sendType("SS");
    }


    private void showPresetMenu(View view) {
        View menuContainer = View.inflate(activity, LayoutIds.popup_status_menu, null);
        menuContainer.findViewById(IdRes.tvStatusOnline).setOnClickListener(presetListener);
        menuContainer.findViewById(IdRes.tvStatusAway).setOnClickListener(presetListener);
        menuContainer.findViewById(IdRes.tvStatusBusy).setOnClickListener(presetListener);

        // The popup is as wide as the status field and focusable, so a tap outside it dismisses
        // it.
        popup = new PopupWindow(menuContainer, statusView.getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setElevation(8);
        popup.setClippingEnabled(false);

        // Measuring with no constraints gives the popup's natural height before it is shown, which
        // the placement check below needs.
        menuContainer.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int popupHeight = menuContainer.getMeasuredHeight();

        Rect anchorRect = new Rect();
        iconView.getGlobalVisibleRect(anchorRect);

        int screenHeight = activity.getWindow().getDecorView().getHeight();
        // For example, with an icon bottom of 1700, an icon height of 60, a popup of 300 and a
        // window of 2000, the sum 2060 reaches the limit and the popup is shifted up by 60.
        boolean noRoomBelow = anchorRect.bottom+popupHeight+anchorRect.height()>=screenHeight;

        popup.showAsDropDown(statusView,0, noRoomBelow ? - anchorRect.height() : 0);
    }

    private void onPresetPicked(View view) {
        TextView tv = (TextView)view;
        int status = (int)statusIds.get(tv.getId());
        setStatus(status);
        popup.dismiss();
    }
}
