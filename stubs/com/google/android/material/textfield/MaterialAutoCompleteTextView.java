// Stand-in for com.google.android.material.textfield.MaterialAutoCompleteTextView (Material
// Components is not served here): the framework AutoCompleteTextView with setSimpleItems, which
// fills its dropdown with plain text rows.
package com.google.android.material.textfield;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

public class MaterialAutoCompleteTextView extends AutoCompleteTextView {
    public MaterialAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSimpleItems(String[] stringArray) {
        // Rows use the framework dropdown row layout, unlike Material's own item layout.
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, stringArray));
    }
}
