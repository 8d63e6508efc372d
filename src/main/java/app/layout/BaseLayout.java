/*
 * Abstract ConstraintLayout base for layouts that also implement LayoutBehavior.
 */
package app.layout;

import app.view.LayoutBehavior;

import androidx.constraintlayout.widget.ConstraintLayout;

public abstract class BaseLayout extends ConstraintLayout implements LayoutBehavior {
    /**
     * Static, so one value is shared across all subclasses.
     */
    public static boolean enabled;

    protected BaseLayout() {
        super(null, null);
    }
}
