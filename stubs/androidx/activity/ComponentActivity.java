// Stand-in for androidx.activity.ComponentActivity (AndroidX is not served here): an Activity that
// is a LifecycleOwner (its Lifecycle follows onCreate..onDestroy), takes activity-result
// registrations (its ActivityResultRegistry starts activities for results or requests permissions
// and hands the answers to the registered callbacks) and is a menu host for MenuProviders.
package androidx.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.ActivityResultRegistry;
import androidx.core.view.MenuHostHelper;
import androidx.core.view.MenuProvider;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import app.activity.contract.ActivityResultContract;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Only a LifecycleOwner here; the library's ComponentActivity is also a ViewModelStoreOwner,
 * SavedStateRegistryOwner and OnBackPressedDispatcherOwner, which this stub lacks.
 */
public class ComponentActivity extends Activity implements LifecycleOwner {
    // The action and extras of the permission contracts' request intent.
    private static final String ACTION_REQUEST_PERMISSIONS =
            "androidx.activity.result.contract.action.REQUEST_PERMISSIONS";
    private static final String EXTRA_PERMISSIONS = "androidx.activity.result.contract.extra.PERMISSIONS";
    private static final String EXTRA_PERMISSION_GRANT_RESULTS =
            "androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS";

    private final LifecycleRegistry mLifecycleRegistry = new LifecycleRegistry(this);
    private final MenuHostHelper mMenuHostHelper = new MenuHostHelper(this::invalidateOptionsMenu);
    private final AtomicInteger mNextLocalRequestCode = new AtomicInteger();

    private final ActivityResultRegistry mActivityResultRegistry = new ActivityResultRegistry() {
        @Override
        public <I, O> void onLaunch(int requestCode, ActivityResultContract contract, I input) {
            final ComponentActivity activity = ComponentActivity.this;
            final ActivityResultContract.SyncResult synchronousResult = contract.getSynchronousResult(activity, input);
            if (synchronousResult != null) {
                new Handler(Looper.getMainLooper()).post(
                        () -> dispatchResult(requestCode, synchronousResult.getValue()));
                return;
            }
            final Intent intent = contract.createIntent(activity, input);
            if (ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                String[] permissions = intent.getStringArrayExtra(EXTRA_PERMISSIONS);
                activity.requestPermissions(permissions == null ? new String[0] : permissions, requestCode);
            } else {
                // Every other intent goes to startActivityForResult; the library also sends
                // intent-sender requests to startIntentSenderForResult and passes launch options,
                // which this stub does not.
                activity.startActivityForResult(intent, requestCode);
            }
        }
    };

    @Override
    public Lifecycle getLifecycle() {
        return mLifecycleRegistry;
    }

    public final ActivityResultRegistry getActivityResultRegistry() {
        return mActivityResultRegistry;
    }

    /** Must be called before the activity is STARTED, as in the library. */
    public final <I, O> ActivityResultLauncher<I> registerForActivityResult(ActivityResultContract contract,
            ActivityResultCallback<O> callback) {
        final Lifecycle.State state = mLifecycleRegistry.getCurrentState();
        if (state.isAtLeast(Lifecycle.State.STARTED)) {
            throw new IllegalStateException("LifecycleOwner " + this + " is attempting to register while current state is "
                    + state + ". LifecycleOwners must call register before they are STARTED.");
        }
        // The library registers through the lifecycle-aware register that holds results until
        // STARTED; this stub uses the plain one, so results reach the callback at once in any
        // state.
        return mActivityResultRegistry.register("activity_rq#" + mNextLocalRequestCode.getAndIncrement(),
                contract, callback);
    }

    public void addMenuProvider(MenuProvider provider) {
        mMenuHostHelper.addMenuProvider(provider);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME);
    }

    @Override
    protected void onPause() {
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE);
        super.onPause();
    }

    @Override
    protected void onStop() {
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        mLifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY);
        super.onDestroy();
    }

    /** Saving the state ends the STARTED part of the lifecycle, as in the library. */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (mLifecycleRegistry.getCurrentState().isAtLeast(Lifecycle.State.CREATED)) {
            mLifecycleRegistry.setCurrentState(Lifecycle.State.CREATED);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (!mActivityResultRegistry.dispatchResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        final Intent data = new Intent()
                .putExtra(EXTRA_PERMISSIONS, permissions)
                .putExtra(EXTRA_PERMISSION_GRANT_RESULTS, grantResults);
        if (!mActivityResultRegistry.dispatchResult(requestCode, Activity.RESULT_OK, data)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        if (featureId == Window.FEATURE_OPTIONS_PANEL) {
            super.onCreatePanelMenu(featureId, menu);
            mMenuHostHelper.onCreateMenu(menu, getMenuInflater());
            return true;
        }
        return super.onCreatePanelMenu(featureId, menu);
    }

    @Override
    public boolean onPreparePanel(int featureId, View view, Menu menu) {
        if (featureId == Window.FEATURE_OPTIONS_PANEL) {
            super.onPreparePanel(featureId, view, menu);
            mMenuHostHelper.onPrepareMenu(menu);
            return true;
        }
        return super.onPreparePanel(featureId, view, menu);
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (super.onMenuItemSelected(featureId, item)) {
            return true;
        }
        if (featureId == Window.FEATURE_OPTIONS_PANEL) {
            return mMenuHostHelper.onMenuItemSelected(item);
        }
        return false;
    }

    /** Every closed panel, the options menu and context menus alike, is reported to the providers. */
    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        mMenuHostHelper.onMenuClosed(menu);
        super.onPanelClosed(featureId, menu);
    }
}
