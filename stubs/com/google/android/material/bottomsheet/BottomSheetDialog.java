// Stand-in for com.google.android.material.bottomsheet.BottomSheetDialog (Material Components are not
// served here): a Dialog whose content view sits in a full-width sheet at the bottom of the screen,
// collapsed (at most the peek height) at first; getBehavior().setState(..) expands, collapses or hides it.
package com.google.android.material.bottomsheet;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;

public class BottomSheetDialog extends Dialog {
    private final BottomSheetBehavior<FrameLayout> behavior = new BottomSheetBehavior<>();
    private final FrameLayout sheet;

    public BottomSheetDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        sheet = new FrameLayout(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                if (behavior.state == BottomSheetBehavior.STATE_COLLAPSED) {
                    // The library's automatic peek height: what a 16:9 area under the screen's width leaves.
                    int screenWidth = getResources().getDisplayMetrics().widthPixels;
                    int screenHeight = getResources().getDisplayMetrics().heightPixels;
                    int minPeek = (int) (64 * getResources().getDisplayMetrics().density);
                    int peek = Math.max(minPeek, screenHeight - screenWidth * 9 / 16);
                    if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                        peek = Math.min(peek, MeasureSpec.getSize(heightMeasureSpec));
                    }
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(peek, MeasureSpec.AT_MOST);
                }
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            }
        };
        behavior.onStateChanged = () -> {
            if (behavior.state == BottomSheetBehavior.STATE_HIDDEN) {
                cancel();
            } else {
                sheet.requestLayout();
            }
        };
    }

    @Override
    public void setContentView(View view) {
        sheet.removeAllViews();
        sheet.addView(view);
        super.setContentView(sheet);
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.setGravity(Gravity.BOTTOM);
    }

    public BottomSheetBehavior<FrameLayout> getBehavior() {
        return behavior;
    }
}
