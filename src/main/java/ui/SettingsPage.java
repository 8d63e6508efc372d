/*
 * Static helpers that build settings pages in code. column returns a vertical LinearLayout padded
 * 16dp on each side. option returns a CheckBox that starts from the stored boolean and writes
 * every change straight back under the same key.
 */
package ui;

import account.AccountInfo;

import android.content.Context;
import android.widget.CheckBox;
import android.widget.LinearLayout;

/**
 * What the settings pages are built from: a padded column, and switches stored at once under
 * their preference keys.
 */
public final class SettingsPage {
    private SettingsPage() {
    }

    public static LinearLayout column(Context context) {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Converts 16dp to pixels, truncated by the cast: density 2.0 gives 32 px, 1.5 gives 24,
        // and 1.33 gives 21.
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);
        return root;
    }

    public static CheckBox option(Context context, int title, String key, boolean defValue) {
        CheckBox box = new CheckBox(context);
        box.setText(title);
        box.setChecked(AccountInfo.getBoolean(key, defValue));
        box.setOnCheckedChangeListener((button, checked) -> AccountInfo.getInstance().putBoolean(key, checked));
        return box;
    }
}
