/*
 * Builds the page in code: a checkbox bound to the hide-offline preference, a button that opens
 * IpRangeDialog, and a list of the stored entries with a text shown when the list is empty. The
 * list is always rebuilt from the preference text split on commas, so list positions line up with
 * the entries. Tapping a row writes the preference back without that entry and shows the list
 * again.
 */
package networksettings;

import account.AccountInfo;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.dialogs.IpRangeDialog;

import com.norbevo.softroslanmessenger.R;

import ui.SettingsPage;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The addresses the app also reaches beyond the local broadcast ("row_ip_in_string", entries each
 * followed by a comma, as IpRangeDialog appends them; a tapped entry is removed), and whether the
 * contact list hides offline contacts.
 */
public class NetworkSettingsFragment extends Fragment {
    private ListView rangesView;

    public static NetworkSettingsFragment newInstance() {
        return new NetworkSettingsFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = SettingsPage.column(context);

        CheckBox hideOffline = SettingsPage.option(context, R.string.settingsHideOffline, AccountInfo.KEY_HIDE_OFFLINE, false);
        // The framework saves and restores the state of views that have ids when the fragment is
        // recreated.
        hideOffline.setId(R.id.settingsHideOffline);
        root.addView(hideOffline);

        Button add = new Button(context);
        add.setText(R.string.add_ip_range);
        // showRanges is passed to the dialog so the list can be rebuilt from the preference after
        // it changes.
        add.setOnClickListener(v -> new IpRangeDialog(getActivity(), this::showRanges));
        root.addView(add);

        TextView empty = new TextView(context);
        empty.setText(R.string.settingsNoIpRanges);
        root.addView(empty);
        rangesView = new ListView(context);
        rangesView.setId(R.id.settingsIpRanges);
        rangesView.setEmptyView(empty);
        rangesView.setOnItemClickListener((parent, view, position, id) -> removeRange(position));
        root.addView(rangesView);

        showRanges();
        return root;
    }

    private static ArrayList<String> ranges() {
        String ranges = AccountInfo.getInstance().getString("row_ip_in_string");
        // split drops the empty part after the final comma, so a,b, gives two entries.
        return TextUtils.isEmpty(ranges) ? new ArrayList<>() : new ArrayList<>(Arrays.asList(ranges.split(",")));
    }

    private void removeRange(int position) {
        ArrayList<String> ranges = ranges();
        ranges.remove(position);
        StringBuilder kept = new StringBuilder();
        for (String range : ranges) {
            kept.append(range).append(',');
        }
        // Every kept entry is written back with a comma after it; removing the only entry stores
        // empty text.
        AccountInfo.getInstance().putString("row_ip_in_string", kept.toString());
        showRanges();
    }

    private void showRanges() {
        rangesView.setAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, ranges()));
    }
}
