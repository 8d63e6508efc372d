// Stand-in for androidx.appcompat.app.AppCompatActivity (AndroidX is not served here): a
// FragmentActivity that can use a Toolbar from its layout as its action bar (the framework's
// Activity.setActionBar; the theme must have no window action bar).
package androidx.appcompat.app;

import android.widget.Toolbar;

import androidx.fragment.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {
    public void setSupportActionBar(Toolbar toolbar) {
        // Framework setActionBar here, not AppCompat's delegate.
        setActionBar(toolbar);
    }
}
