package networksettings;

import account.AccountInfo;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dialogs.IpRangeDialog;

import com.norbevo.softroslanmessenger.R;

/**
 * The addresses the app also reaches beyond the local broadcast ("row_ip_in_string", a
 * comma-separated list IpRangeDialog appends to).
 */
public class NetworkSettingsFragment extends Fragment {
    private TextView rangesView;

    public static NetworkSettingsFragment newInstance() {
        return new NetworkSettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        rangesView = new TextView(context);
        rangesView.setId(R.id.settingsIpRanges);
        root.addView(rangesView);

        Button add = new Button(context);
        add.setText(R.string.add_ip_range);
        add.setOnClickListener(v -> new IpRangeDialog(getActivity(), this::showRanges));
        root.addView(add);

        Button clear = new Button(context);
        clear.setText(R.string.settingsClearIpRanges);
        clear.setOnClickListener(v -> {
            AccountInfo.getInstance().putString("row_ip_in_string", "");
            showRanges();
        });
        root.addView(clear);

        showRanges();
        return root;
    }

    private void showRanges() {
        String ranges = AccountInfo.getInstance().getString("row_ip_in_string");
        rangesView.setText(TextUtils.isEmpty(ranges) ? getString(R.string.settingsNoIpRanges)
                : TextUtils.join("\n", ranges.split(",")));
    }
}
