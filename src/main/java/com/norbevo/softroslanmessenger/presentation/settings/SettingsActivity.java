/*
 * Settings screen that shows a list of sections and one detail fragment. It uses two panes when
 * the layout contains settings_detail_container and one pane otherwise. Choosing a section goes
 * through showDetailFragment and records a tag in selectedItemTag. onSaveInstanceState stores that
 * tag along with the pane mode, and onCreate uses both to show the same section again after
 * recreation, first removing a detail fragment left in the old layout's container. The injected
 * presenter is told about pause and resume.
 */
package com.norbevo.softroslanmessenger.presentation.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import javax.inject.Inject;

import com.norbevo.softroslanmessenger.R;
import com.norbevo.softroslanmessenger.App;

import about.AboutFragment;
import di.AppComponent;
import networksettings.NetworkSettingsFragment;
import notificationsettings.NotificationSettingsFragment;
import settingslist.SettingsListFragment;
import settingsmvp.SettingsModule;
import settingsmvp.SettingsPresenter;
import settingsmvp.SettingsView;
import userinfo.UserInfoFragment;

public class SettingsActivity extends AppCompatActivity implements SettingsView, SettingsListFragment.OnSettingSelectedListener {
    @Inject
    SettingsPresenter presenter;
    private boolean isTwoPane;
    private String selectedItemTag;
    private FragmentManager fragmentManager;
    private FrameLayout detailContainer;

    /**
     * presenter is only set once this runs, and onPause and onResume call it; onCreate runs this
     * first, before the layout is set.
     */
    private void injectDependencies() {
        AppComponent component = App.class.cast(this.getApplication()).getAppComponent();
        DaggerSettingsComponent.builder()
                .settingsModule(new SettingsModule(this))
                .appComponent(component)
                .build()
                .inject(this);
    }

    private void showListFragment() {
        SettingsListFragment listFragment = new SettingsListFragment();
        // Runs on every onCreate, including recreation, so the list container always gets a fresh
        // list fragment under its tag.
        this.fragmentManager.beginTransaction().replace(R.id.settings_list_container, listFragment, "tag_fragment_list_settings").commit();
    }

    /**
     * Needed when the pane mode changed: the restored detail fragment sits in the old layout's
     * container. Popping with a null name and POP_BACK_STACK_INCLUSIVE drops every back-stack
     * entry, and executePendingTransactions completes the removal before onCreate shows the
     * section again. For example, going from one pane to two pulls the detail out of the list
     * container so it can be placed in the detail container.
     */
    private void popDetailFragment() {
        Fragment detailFragment = this.fragmentManager.findFragmentByTag("tag_fragment_detail_settings");
        if (detailFragment != null) {
            this.fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            this.fragmentManager.beginTransaction().remove(detailFragment).commit();
            this.fragmentManager.executePendingTransactions();
        }

    }

    @Override
    public void showNetworkSettings() {
        this.showDetailFragment(NetworkSettingsFragment.newInstance());
        this.selectedItemTag = "tag_fragment_network";
    }

    /**
     * In two panes, the detail replaces whatever is in the detail container. In one pane, it
     * replaces the list and is added to the back stack, so Back returns to the list.
     * commitAllowingStateLoss lets this run even after state was saved, but such a change can then
     * be lost.
     */
    public void showDetailFragment(Fragment fragment) {
        FragmentTransaction transaction;
        if (this.isTwoPane) {
            transaction = this.fragmentManager.beginTransaction().replace(R.id.settings_detail_container, fragment, "tag_fragment_detail_settings");
        } else {
            transaction = this.fragmentManager.beginTransaction().replace(R.id.settings_list_container, fragment, "tag_fragment_detail_settings").addToBackStack("tag_fragment_detail_settings");
        }

        transaction.commitAllowingStateLoss();
    }

    @Override
    public void showAboutSettings() {
        this.showDetailFragment(AboutFragment.newInstance());
        this.selectedItemTag = "tag_fragment_about";
    }

    @Override
    public void showNotificationSettings() {
        this.showDetailFragment(NotificationSettingsFragment.newInstance());
        this.selectedItemTag = "tag_fragment_notification";
    }

    @Override
    public void showUserInfoSettings() {
        this.showDetailFragment(UserInfoFragment.newInstance());
        this.selectedItemTag = "tag_fragment_user_info";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.injectDependencies();
        this.setContentView(R.layout.activity_settings);
        this.fragmentManager = this.getSupportFragmentManager();
        this.detailContainer = this.findViewById(R.id.settings_detail_container);
        boolean twoPane;
        if (this.detailContainer != null) {
            twoPane = true;
        } else {
            twoPane = false;
        }

        this.isTwoPane = twoPane;
        this.showListFragment();
        Bundle extras = this.getIntent().getExtras();
        if (extras == null) {
            if (savedInstanceState == null) {
                // On a first launch with no extras, two panes open on notification settings so the
                // detail pane is not empty; one pane shows only the list.
                if (twoPane) {
                    this.showNotificationSettings();
                }

                return;
            }

            this.selectedItemTag = savedInstanceState.getString("saved_selected_item");
            boolean savedTwoPane = savedInstanceState.getBoolean("saved_orientation");
            if (twoPane != savedTwoPane) {
                this.popDetailFragment();
            }

            // Nothing was selected before the configuration change
            if (this.selectedItemTag == null) {
                return;
            }

            // A tag matching none of the four cases falls to default and shows no section.
            switch(this.selectedItemTag) {
                case "tag_fragment_about":
                    this.showAboutSettings();
                    return;
                case "tag_fragment_user_info":
                    this.showUserInfoSettings();
                    return;
                case "tag_fragment_notification":
                    this.showNotificationSettings();
                    return;
                case "tag_fragment_network":
                    this.showNetworkSettings();
                    return;
                default:
                    return;
            }
        }

        // When extras exist, saved state is never consulted; only the user-info flag is read, and
        // a missing key reads as false.
        boolean showUserInfo = extras.getBoolean("tag_fragment_user_info");
        if (showUserInfo) {
            this.showUserInfoSettings();
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home acts like Back, and the item is still passed to super, whose result is returned.
        if (item.getItemId() == android.R.id.home) {
            this.onBackPressed();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.presenter.onViewPaused();
    }

    @Override
    public void onResume() {
        super.onResume();
        this.presenter.onViewResumed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("saved_selected_item", this.selectedItemTag);
        // Stores the two-pane flag under this key; onCreate compares it with the new layout to
        // decide whether popDetailFragment must run.
        outState.putBoolean("saved_orientation", this.isTwoPane);
    }
}
