/*
 * Builds the user info page in code: a padded SettingsPage column holding three single-line
 * EditTexts. Each field is filled from AccountInfo and writes every keystroke back under its
 * preference key through a TextWatcherAdapter. Because writes happen per keystroke, nothing needs
 * saving on pause.
 */
package userinfo;

import account.AccountInfo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.norbevo.softroslanmessenger.R;

import ui.SettingsPage;
import ui.TextWatcherAdapter;

/**
 * The user's own details that presence packets send: login name, display name and workgroup.
 * Every edit is stored at once.
 */
public class UserInfoFragment extends Fragment {

    public static UserInfoFragment newInstance() {
        return new UserInfoFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        AccountInfo account = AccountInfo.getInstance();
        LinearLayout root = SettingsPage.column(context);

        root.addView(field(context, R.id.settingsUserName, R.string.settingsUserName, AccountInfo.KEY_USER_NAME, account.userName));
        root.addView(field(context, R.id.settingsDisplayName, R.string.settingsDisplayName, AccountInfo.KEY_DISPLAY_NAME, account.displayName));
        root.addView(field(context, R.id.settingsGroupName, R.string.settingsGroupName, AccountInfo.KEY_GROUP_NAME, account.groupName));
        return root;
    }

    private static EditText field(Context context, int id, int hint, String key, String value) {
        EditText field = new EditText(context);
        // Fixed ids let each EditText restore its text when the fragment is recreated.
        field.setId(id);
        field.setHint(hint);
        field.setSingleLine(true);
        // setText runs before the watcher is attached, so filling in the stored value does not
        // write it back.
        field.setText(value);
        // An emptied field is stored as an empty string, not removed.
        field.addTextChangedListener(new TextWatcherAdapter(
                editable -> AccountInfo.getInstance().putString(key, editable.toString())));
        return field;
    }
}
