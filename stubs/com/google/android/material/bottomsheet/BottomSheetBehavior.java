// Stand-in for com.google.android.material.bottomsheet.BottomSheetBehavior (Material Components are not
// served here): the state of a bottom sheet. Collapsed shows at most the peek height, expanded the whole
// content, hidden closes the sheet; the sheet (BottomSheetDialog's) applies each change.
package com.google.android.material.bottomsheet;

import android.view.View;

public class BottomSheetBehavior<V extends View> {
    public static final int STATE_COLLAPSED = 4;
    public static final int STATE_HIDDEN = 5;

    int state = STATE_COLLAPSED;
    // Set by the sheet that shows this state.
    Runnable onStateChanged;

    public void setState(int state) {
        this.state = state;
        if (onStateChanged != null) {
            onStateChanged.run();
        }
    }
}
