// Stand-in for androidx.core.view.MenuProvider (AndroidX is not served here): a component that adds to
// and handles a host's menu; the host (ComponentActivity through MenuHostHelper) calls these.
package androidx.core.view;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

public interface MenuProvider {
    void onCreateMenu(Menu menu, MenuInflater menuInflater);

    default void onPrepareMenu(Menu menu) {
    }

    boolean onMenuItemSelected(MenuItem menuItem);

    default void onMenuClosed(Menu menu) {
    }
}
