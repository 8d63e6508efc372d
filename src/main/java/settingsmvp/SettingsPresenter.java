/*
 * Records the display name when the settings view resumes and compares it when the view pauses. A
 * UC update is broadcast only when the name has changed and is not empty. onViewResumed must run
 * before onViewPaused; otherwise nameOnResume is null and any non-empty name counts as changed.
 */
package settingsmvp;

import account.AccountInfo;

import android.text.TextUtils;

import com.norbevo.softroslanmessenger.Network.BroadcastSender;

import javax.inject.Inject;

/**
 * Tells the peers about a new display name when the settings screen is left (UC), and sends the
 * user back to the user info page while the name is empty.
 */
public class SettingsPresenter {
    private final SettingsView view;
    private final AccountInfo preferences;
    /**
     * The display name as it was at the last resume; it is the baseline for the change check on
     * pause.
     */
    private String nameOnResume;

    @Inject
    public SettingsPresenter(SettingsView view, AccountInfo preferences) {
        this.view = view;
        this.preferences = preferences;
    }

    public void onViewResumed() {
        nameOnResume = preferences.displayName;
        if (TextUtils.isEmpty(nameOnResume)) {
            view.showUserInfoSettings();
        }
    }

    public void onViewPaused() {
        String name = preferences.displayName;
        if (!TextUtils.isEmpty(name) && !name.equals(nameOnResume)) {
            BroadcastSender.sendUpdate(name);
        }
    }
}
