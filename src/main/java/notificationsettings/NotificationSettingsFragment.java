package notificationsettings;

import account.AccountInfo;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.norbevo.softroslanmessenger.R;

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
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        root.addView(option(context, R.string.settingsSoundMessage, "is_default_ringtone_for_msg", true));
        root.addView(option(context, R.string.settingsSoundFileTransfer, "is_default_ringtone_for_file_transfer", true));
        root.addView(option(context, R.string.settingsSoundUserIn, "is_default_ringtone_for_user_in", false));
        return root;
    }

    private static CheckBox option(Context context, int title, String key, boolean defValue) {
        CheckBox box = new CheckBox(context);
        box.setText(title);
        box.setChecked(AccountInfo.getBoolean(key, defValue));
        box.setOnCheckedChangeListener((button, checked) -> AccountInfo.getInstance().putBoolean(key, checked));
        return box;
    }
}
