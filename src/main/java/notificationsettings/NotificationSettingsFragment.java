/*
 * Builds a column of three checkboxes in code. Each is tied to one preference key that is passed
 * to SettingsPage.option together with the default used while the key is unset.
 */
package notificationsettings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.norbevo.softroslanmessenger.R;

import ui.SettingsPage;

/**
 * The notification sounds NotificationHelper reads: incoming messages, file transfers, and a
 * contact coming online (the last one off by default, as NotificationHelper reads it).
 */
public class NotificationSettingsFragment extends Fragment {

    public static NotificationSettingsFragment newInstance() {
        return new NotificationSettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = SettingsPage.column(context);
        // These key strings have to match the ones NotificationHelper reads; a checkbox with any
        // other key changes nothing it uses.
        root.addView(SettingsPage.option(context, R.string.settingsSoundMessage, "is_default_ringtone_for_msg", true));
        root.addView(SettingsPage.option(context, R.string.settingsSoundFileTransfer, "is_default_ringtone_for_file_transfer", true));
        root.addView(SettingsPage.option(context, R.string.settingsSoundUserIn, "is_default_ringtone_for_user_in", false));
        return root;
    }
}
