// Stand-in for androidx.appcompat.app.AlertDialog (AndroidX is not served here): the framework's
// android.app.AlertDialog (title, message, custom view, positive and negative buttons that call
// their listener and dismiss) made by a Builder; multi-choice items show as a checkable ListView
// above any custom view.
package androidx.appcompat.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

public class AlertDialog extends android.app.AlertDialog {
    protected AlertDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context mContext;
        private CharSequence mTitle;
        private CharSequence mMessage;
        private View mView;
        private CharSequence mPositiveButtonText;
        private DialogInterface.OnClickListener mPositiveButtonListener;
        private CharSequence mNegativeButtonText;
        private DialogInterface.OnClickListener mNegativeButtonListener;
        private CharSequence[] mItems;
        private boolean[] mCheckedItems;
        private DialogInterface.OnMultiChoiceClickListener mOnCheckboxClickListener;

        public Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(int titleId) {
            mTitle = mContext.getText(titleId);
            return this;
        }

        public Builder setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        public Builder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public Builder setView(View view) {
            mView = view;
            return this;
        }

        public Builder setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            return setPositiveButton(mContext.getText(textId), listener);
        }

        public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mPositiveButtonText = text;
            mPositiveButtonListener = listener;
            return this;
        }

        public Builder setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(mContext.getText(textId), listener);
        }

        public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            mNegativeButtonText = text;
            mNegativeButtonListener = listener;
            return this;
        }

        /**
         * Checkable items; checkedItems (may be null) gives the initial states and is kept up to
         * date as the user checks and unchecks.
         */
        public Builder setMultiChoiceItems(CharSequence[] items, boolean[] checkedItems,
                DialogInterface.OnMultiChoiceClickListener listener) {
            mItems = items;
            mCheckedItems = checkedItems;
            mOnCheckboxClickListener = listener;
            return this;
        }

        public AlertDialog create() {
            final AlertDialog dialog = new AlertDialog(mContext);
            if (mTitle != null) {
                dialog.setTitle(mTitle);
            }
            if (mMessage != null) {
                dialog.setMessage(mMessage);
            }
            View content = mView;
            // The list shows even when a message is set, because the framework dialog shows a
            // message and a custom view together; in the library a set message takes the content
            // area and the items list does not appear.
            if (mItems != null) {
                final ListView listView = createMultiChoiceList(dialog);
                if (mView != null) {
                    final LinearLayout column = new LinearLayout(mContext);
                    column.setOrientation(LinearLayout.VERTICAL);
                    column.addView(listView);
                    column.addView(mView);
                    content = column;
                } else {
                    content = listView;
                }
            }
            if (content != null) {
                dialog.setView(content);
            }
            if (mPositiveButtonText != null) {
                dialog.setButton(BUTTON_POSITIVE, mPositiveButtonText, mPositiveButtonListener);
            }
            if (mNegativeButtonText != null) {
                dialog.setButton(BUTTON_NEGATIVE, mNegativeButtonText, mNegativeButtonListener);
            }
            return dialog;
        }

        private ListView createMultiChoiceList(AlertDialog dialog) {
            final ListView listView = new ListView(mContext);
            listView.setAdapter(new ArrayAdapter<>(mContext, android.R.layout.simple_list_item_multiple_choice, mItems));
            listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
            if (mCheckedItems != null) {
                for (int i = 0; i < mCheckedItems.length && i < mItems.length; i++) {
                    listView.setItemChecked(i, mCheckedItems[i]);
                }
            }
            final boolean[] checkedItems = mCheckedItems;
            final DialogInterface.OnMultiChoiceClickListener listener = mOnCheckboxClickListener;
            listView.setOnItemClickListener((parent, view, position, id) -> {
                final boolean checked = listView.isItemChecked(position);
                if (checkedItems != null && position < checkedItems.length) {
                    checkedItems[position] = checked;
                }
                if (listener != null) {
                    listener.onClick(dialog, position, checked);
                }
            });
            return listView;
        }

        public AlertDialog show() {
            final AlertDialog dialog = create();
            dialog.show();
            return dialog;
        }
    }
}
