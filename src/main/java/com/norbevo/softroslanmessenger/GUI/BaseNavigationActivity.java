/*
 * Base activity for the screens with a navigation drawer. onCreate inflates the main layout,
 * caches the drawer header's name and status views, and finds the switch inside the Online menu
 * item's action view. Tapping the switch or the Online item runs toggleOnline, which flips the
 * account's online flag, broadcasts the change and saves the session again. The header is
 * refreshed from the shared AccountInfo while the drawer slides. Subclasses call setupToolbar to
 * attach the drawer toggle to their toolbar.
 */
package com.norbevo.softroslanmessenger.GUI;

import account.AccountInfo;

import core.AppContainer;

import res.IdRes;
import res.LayoutIds;
import res.ResString;

import app.chat.store.ChatSession;
import app.dialogs.GroupNameDialog;

import util.AppUtils;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.materialswitch.MaterialSwitch;
import com.google.android.material.navigation.NavigationView;
import com.norbevo.softroslanmessenger.Network.BroadcastSender;
import com.norbevo.softroslanmessenger.presentation.settings.SettingsActivity;
import com.norbevo.softroslanmessenger.service.SLMService;

public abstract class BaseNavigationActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {
    TextView userNameView;
    TextView statusView;
    DrawerLayout drawerLayout;
    MaterialSwitch onlineSwitch;

    /**
     * The switch has already flipped itself by the time this click runs; toggleOnline then sets it
     * from the stored flag, so the switch and the account stay in step.
     */
    private void onStatusSwitchClick(View unused) {
        toggleOnline();
    }

    /**
     * Checks each id separately and always returns true, so the tapped item is shown as selected.
     * Settings and New group also close the drawer, while Online and Exit leave it open.
     */
    private boolean onNavItemSelected(@NonNull MenuItem item) {
        int id = item.getItemId();

        if (IdRes.navSettings == id) {
            openSettings();
            drawerLayout.closeDrawers();
        }

        if (IdRes.navOnline == id) {
            toggleOnline();
        }
        if (IdRes.navNewGroup == id) {
            new GroupNameDialog(null, this);
            drawerLayout.closeDrawers();
        }

        if (IdRes.navExit == id) {
            SLMService.shutdown();
        }
        return true;
    }

    private void toggleOnline() {
        // Read before the change, so both the switch and the branch below use the old value:
        // offline to online sends UI and runs the service task, online to offline sends UO.
        boolean currentlyOnline = settings.online;
        settings.setOnline(!currentlyOnline);
        onlineSwitch.setChecked(!currentlyOnline);
        // The peers are told: offline as at Exit, online as at start (UI, then the poll).
        if (currentlyOnline) {
            BroadcastSender.sendType("UO");
        } else {
            BroadcastSender.sendType("UI");
            SLMService.runTask(null);
        }
        // Reloads the current user's session asynchronously and saves it again from the callback.
        AppContainer.getInstance().sessionRepository.loadSessionAsync(settings.userId,
                chatSession ->  AppContainer.getInstance().sessionRepository.saveSessionNowChecked(chatSession));
    }

    private void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    public void closeDrawer() {
        drawerLayout.closeDrawers();
    }

    private AccountInfo settings;

    /**
     * Compared against the account values on each drawer slide to decide whether the header views
     * need setting.
     */
    int lastStatus = -1;
    String lastUserName = "";

    public void updateStatusView() {
        int status = settings.status;
        int iconRes = ChatSession.iconIdFor(status);
        String statusTitle = ChatSession.labelFor(status, this);
        statusView.setText(statusTitle);
        Drawable[] relativeDrawables = statusView.getCompoundDrawablesRelative();
        // Only the start drawable is replaced with the status icon. Index 2 of the relative array
        // (start, top, end, bottom) keeps the end drawable, and top and bottom are cleared.
        statusView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                ResourcesCompat.getDrawable(getResources(), iconRes, null),
                null, relativeDrawables[2], null);
        statusView.setContentDescription(statusTitle);
    }

    public void setupToolbar(MaterialToolbar toolbar) {
        setSupportActionBar(toolbar);
        // Looks the drawer up by id instead of using the drawerLayout field. syncState must come
        // after addDrawerListener so the indicator matches the drawer's current open state.
        DrawerLayout drawer = findViewById(IdRes.drawerLayout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(this, drawer, toolbar,
                ResString.drawerOpen, ResString.drawerClose);
        drawer.addDrawerListener(toggle);
        toggle.setDrawerIndicatorEnabled(true);
        toggle.syncState();
    }

    private void setupNavigation(NavigationView navigationView) {
        // Registers the private onNavItemSelected rather than this activity's own
        // onNavigationItemSelected, so a subclass override of the interface method is not reached
        // from drawer taps.
        navigationView.setNavigationItemSelectedListener(this::onNavItemSelected);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain the navigation view, the drawer and the Online item with its
        // switch, because the lookups below use them without null checks.
        setContentView(LayoutIds.activityMain);

        // Must be assigned before the drawer listener and the switch read it.
        settings = AccountInfo.getInstance();
        NavigationView navigationView = findViewById(IdRes.navigationView);
        View navigationHeader = navigationView.getHeaderView(0);
        userNameView = navigationHeader.findViewById(IdRes.headerUserName);
        statusView = navigationHeader.findViewById(IdRes.headerStatus);

        drawerLayout = findViewById(IdRes.drawerLayout);
        drawerLayout.addDrawerListener(new DrawerLayout.SimpleDrawerListener() {
            @Override
            public void onDrawerOpened(@NonNull View drawerView) {
                AppUtils.handleDrawerOpened(drawerLayout);
            }

            @Override
            public void onDrawerSlide(@NonNull View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
                // Runs on every slide step, so a name or status changed elsewhere shows as soon as
                // the drawer starts to open.
                if (!lastUserName.equals(settings.userName)) {
                    userNameView.setText(settings.userName);
                }
                if (lastStatus != settings.status) {
                    updateStatusView();
                }
            }
        });

        setupNavigation(navigationView);
        // The switch sits in the Online menu item's action view, not in the header, so it is
        // reached through the menu.
        onlineSwitch = navigationView.getMenu().findItem(IdRes.navOnline).getActionView().findViewById(IdRes.onlineSwitch);
        onlineSwitch.setOnClickListener(this::onStatusSwitchClick);
        onlineSwitch.setChecked(settings.online);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // android.R.id.home is the toolbar's navigation button; tapping it opens the drawer from
        // the start edge.
        if (item.getItemId() == android.R.id.home) {
            drawerLayout.openDrawer(GravityCompat.START);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
