// Stand-in for com.google.android.material.textfield.TextInputEditText (Material Components is
// not served here): the framework EditText that a TextInputLayout wraps.
package com.google.android.material.textfield;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Adds nothing to EditText, unlike Material's subclass.
 */
public class TextInputEditText extends EditText {
    public TextInputEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
