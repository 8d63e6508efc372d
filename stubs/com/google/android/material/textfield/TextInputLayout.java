// Stand-in for com.google.android.material.textfield.TextInputLayout (Material Components is not
// served here): a vertical LinearLayout that puts the EditText it holds in a row with an end icon
// button. The hint (android:hint or setHint) is shown on the EditText; the end icon shows as soon
// as it has a drawable.
package com.google.android.material.textfield;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

public class TextInputLayout extends LinearLayout {
    private final LinearLayout inputFrame;
    private final ImageButton endIconView;
    private EditText editText;

    public TextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inputFrame = new LinearLayout(context);
        inputFrame.setOrientation(HORIZONTAL);
        inputFrame.setGravity(Gravity.CENTER_VERTICAL);
        super.addView(inputFrame, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        endIconView = new ImageButton(context, null, android.R.attr.actionButtonStyle);
        endIconView.setVisibility(GONE);
        inputFrame.addView(endIconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** An EditText child goes into the input row, before the end icon. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // A second EditText is added below; Material throws instead.
        if (child instanceof EditText && editText == null) {
            editText = (EditText) child;
            inputFrame.addView(child, 0, new LayoutParams(0, params.height, 1f));
        } else {
            super.addView(child, index, params);
        }
    }

    public void setHint(int hintId) {
        // Ignored with no EditText yet; Material keeps the hint itself as a floating label.
        if (editText != null) {
            editText.setHint(hintId);
        }
    }

    public void setEndIconDrawable(int resId) {
        // Visibility follows the drawable alone; Material ties it to the end icon mode.
        if (resId != 0) {
            endIconView.setImageResource(resId);
            endIconView.setVisibility(VISIBLE);
        } else {
            endIconView.setImageDrawable(null);
            endIconView.setVisibility(GONE);
        }
    }

    public void setEndIconContentDescription(int resId) {
        endIconView.setContentDescription(resId != 0 ? getContext().getText(resId) : null);
    }

    public void setEndIconOnClickListener(OnClickListener listener) {
        endIconView.setOnClickListener(listener);
    }
}
