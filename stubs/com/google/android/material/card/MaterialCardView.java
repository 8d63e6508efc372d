// Stand-in for com.google.android.material.card.MaterialCardView (Material Components are not served
// here): a FrameLayout card that can be checked once android:checkable="true" is set on it, as the
// library's card; a checked card has state_checked in its drawable state and is drawn with an overlay.
package com.google.android.material.card;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.FrameLayout;

public class MaterialCardView extends FrameLayout implements Checkable {
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    private static final int CHECKED_OVERLAY = 0x1F000000;

    private boolean checkable;
    private boolean checked;

    public MaterialCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] {android.R.attr.checkable});
        checkable = a.getBoolean(0, false);
        a.recycle();
    }

    // A card that is not checkable stays unchecked.
    @Override
    public void setChecked(boolean checked) {
        if (checkable && this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
            invalidate();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }

    @Override
    public void onDrawForeground(Canvas canvas) {
        super.onDrawForeground(canvas);
        if (checked) {
            canvas.drawColor(CHECKED_OVERLAY);
        }
    }
}
