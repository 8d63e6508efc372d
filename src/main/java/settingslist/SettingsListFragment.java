/*
 * Builds the settings menu in code as a ListView with four titles taken from string resources, and
 * turns each tap into a call on the hosting activity's OnSettingSelectedListener. The order of the
 * titles array is the contract: position 0 is user info, 1 notifications, 2 network, and anything
 * else opens about. The activity must implement the listener, because getActivity is cast without
 * a check.
 */
package settingslist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.norbevo.softroslanmessenger.R;

/**
 * The list of settings pages; a tap asks the hosting activity to show that page.
 */
public class SettingsListFragment extends Fragment {

    /** Implemented by the activity that hosts the list. */
    public interface OnSettingSelectedListener {
        void showUserInfoSettings();

        void showNotificationSettings();

        void showNetworkSettings();

        void showAboutSettings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView list = new ListView(inflater.getContext());
        // A fixed id lets the framework save and restore the list's state, such as its scroll
        // position, when the fragment is recreated.
        list.setId(R.id.settingsList);
        String[] titles = {getString(R.string.userInfo), getString(R.string.settingsNotifications),
                getString(R.string.settingsNetwork), getString(R.string.settingsAbout)};
        list.setAdapter(new ArrayAdapter<>(inflater.getContext(), android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener((parent, view, position, id) -> onItemClicked(position));
        return list;
    }

    private void onItemClicked(int position) {
        // A host that does not implement the interface throws ClassCastException here; null means
        // the fragment is no longer attached, and the tap is ignored.
        OnSettingSelectedListener listener = (OnSettingSelectedListener) getActivity();
        if (listener == null) {
            return;
        }
        switch (position) {
            case 0:
                listener.showUserInfoSettings();
                break;
            case 1:
                listener.showNotificationSettings();
                break;
            case 2:
                listener.showNetworkSettings();
                break;
            // Position 3 lands here. A new title must get its own case before this default, or it
            // would also open the about page.
            default:
                listener.showAboutSettings();
        }
    }
}
