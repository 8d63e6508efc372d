// Stand-in for androidx.fragment.app.FragmentActivity (AndroidX is not served here): a
// ComponentActivity that owns a FragmentManager, moves its fragments along with its own lifecycle,
// saves and restores them with its state, lets Back pop the fragment back stack first and hands
// context-menu items to its fragments.
package androidx.fragment.app;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.Window;

import androidx.activity.ComponentActivity;

public class FragmentActivity extends ComponentActivity {
    private static final String FRAGMENTS_TAG = "android:support:fragments";

    final FragmentManager mFragments = new FragmentManager(this);

    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            mFragments.restoreSaveState(savedInstanceState.getBundle(FRAGMENTS_TAG));
        }
        mFragments.dispatchCreate();
    }

    /** Transactions committed so far run here, before the fragments are started. */
    @Override
    protected void onStart() {
        super.onStart();
        mFragments.noteStateNotSaved();
        mFragments.execPendingActions();
        mFragments.dispatchStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mFragments.noteStateNotSaved();
        mFragments.execPendingActions();
    }

    /** Fragments are resumed once the activity's own onResume has finished. */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        mFragments.dispatchResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mFragments.dispatchPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mFragments.dispatchStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFragments.dispatchDestroy();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBundle(FRAGMENTS_TAG, mFragments.saveAllState());
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        if (super.onMenuItemSelected(featureId, item)) {
            return true;
        }
        if (featureId == Window.FEATURE_CONTEXT_MENU) {
            return mFragments.dispatchContextItemSelected(item);
        }
        return false;
    }

    @Override
    @SuppressWarnings("deprecation")
    public void onBackPressed() {
        if (mFragments.isStateSaved() || !mFragments.popBackStackImmediate()) {
            super.onBackPressed();
        }
    }
}
