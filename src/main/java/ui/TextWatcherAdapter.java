/*
 * Adapts TextWatcher to a single Consumer, so callers can pass a lambda. The two earlier callbacks
 * do nothing, and afterTextChanged forwards the Editable. It fires after every change, including
 * setText calls made once the watcher is attached.
 */
package ui;

import android.text.Editable;
import android.text.TextWatcher;

import java.util.function.Consumer;

/**
 * A TextWatcher that hands the edited text to one callback after each change.
 */
public class TextWatcherAdapter implements TextWatcher {
    private final Consumer<Editable> afterChanged;

    public TextWatcherAdapter(Consumer<Editable> afterChanged) {
        this.afterChanged = afterChanged;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        afterChanged.accept(s);
    }
}
