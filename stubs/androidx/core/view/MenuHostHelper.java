// Stand-in for androidx.core.view.MenuHostHelper (AndroidX is not served here): the list of MenuProviders
// a menu host (ComponentActivity) holds, and the hand-over of the host's menu callbacks to each of them:
// ComponentActivity.addMenuProvider adds here, and its onCreateOptionsMenu, onPrepareOptionsMenu,
// onOptionsItemSelected and onPanelClosed (which also closes context menus) call the matching methods.
package androidx.core.view;

import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import java.util.concurrent.CopyOnWriteArrayList;

public class MenuHostHelper {
    private final Runnable onInvalidateMenuCallback;
    private final CopyOnWriteArrayList<MenuProvider> providers = new CopyOnWriteArrayList<>();

    // The callback rebuilds the host's menu (e.g. Activity::invalidateOptionsMenu).
    public MenuHostHelper(Runnable onInvalidateMenuCallback) {
        this.onInvalidateMenuCallback = onInvalidateMenuCallback;
    }

    /**
     * Providers can only be added; AndroidX also offers removeMenuProvider and lifecycle-bound
     * adds that drop and invalidate providers.
     */
    public void addMenuProvider(MenuProvider provider) {
        providers.add(provider);
        onInvalidateMenuCallback.run();
    }

    public void onCreateMenu(Menu menu, MenuInflater menuInflater) {
        for (MenuProvider provider : providers) {
            provider.onCreateMenu(menu, menuInflater);
        }
    }

    public void onPrepareMenu(Menu menu) {
        for (MenuProvider provider : providers) {
            provider.onPrepareMenu(menu);
        }
    }

    // True once a provider has handled the item.
    public boolean onMenuItemSelected(MenuItem item) {
        for (MenuProvider provider : providers) {
            if (provider.onMenuItemSelected(item)) {
                return true;
            }
        }
        return false;
    }

    public void onMenuClosed(Menu menu) {
        for (MenuProvider provider : providers) {
            provider.onMenuClosed(menu);
        }
    }
}
