/*
 * A DrawerLayout subclass whose only addition forwards the navigation clicks of the toolbar it
 * holds to a listener interface.
 */
package drawer;

import res.IdRes;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Toolbar;

import androidx.drawerlayout.widget.DrawerLayout;

/**
 * The chat screen's drawer layout: a DrawerLayout that also reports clicks on the navigation
 * button of the toolbar it holds.
 */
public class DrawerLayoutHolder extends DrawerLayout {

    public interface OnNavigationClickListener {
        void onNavigationClick(View view);
    }

    public DrawerLayoutHolder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnNavigationClickListener(OnNavigationClickListener listener) {
        // The toolbar is looked up among the inflated children, so this works only after the
        // layout containing it is inflated; a null listener clears the click handler.
        Toolbar toolbar = findViewById(IdRes.toolbar);
        toolbar.setNavigationOnClickListener(listener == null ? null : listener::onNavigationClick);
    }
}
