/*
 * Adds nothing to AppCompat's AlertDialog.Builder; the one-argument constructor uses the context's
 * alert dialog theme.
 */
package ui;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;

/**
 * The builder every dialog of the app is made with: an AlertDialog.Builder on the app's theme.
 */
public class DialogBuilder extends AlertDialog.Builder {

    public DialogBuilder(Context context) {
        super(context);
    }
}
