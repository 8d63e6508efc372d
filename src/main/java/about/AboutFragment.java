/*
 * Shows a single padded text view, built in code without a layout, that fills the about string
 * with the app name and the version name stored in AccountInfo.
 */
package about;

import account.AccountInfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norbevo.softroslanmessenger.R;

/**
 * The app's name and the version PreloaderActivity stored.
 */
public class AboutFragment extends Fragment {

    /**
     * Takes no arguments, so the fragment the framework rebuilds through the no-argument
     * constructor is the same as one made here.
     */
    public static AboutFragment newInstance() {
        return new AboutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(inflater.getContext());
        // Converts 16 dp to pixels using the screen density. At density 2.0 this gives 32 px,
        // truncated to int.
        int padding = (int) (16 * inflater.getContext().getResources().getDisplayMetrics().density);
        text.setPadding(padding, padding, padding, padding);
        // The version is read once, when the view is made. A version that was never stored loads
        // as an empty string and shows as nothing.
        text.setText(getString(R.string.settingsAboutText, getString(R.string.app_name),
                AccountInfo.getInstance().versionName));
        return text;
    }
}
