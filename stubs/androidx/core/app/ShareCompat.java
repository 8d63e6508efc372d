// Stand-in for androidx.core.app.ShareCompat (AndroidX is not served here): IntentReader reads
// the text, HTML and streams of an ACTION_SEND / ACTION_SEND_MULTIPLE intent; IntentBuilder makes
// an ACTION_SEND intent and starts the system chooser with it.
package androidx.core.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;

import java.util.ArrayList;

public final class ShareCompat {
    private ShareCompat() {
    }

    public static class IntentBuilder {
        private final Context mContext;
        /**
         * Only the action is set; the AndroidX builder also records the launching context's
         * package name as a calling-package extra.
         */
        private final Intent mIntent = new Intent(Intent.ACTION_SEND);

        public IntentBuilder(Context launchingContext) {
            mContext = launchingContext;
        }

        public IntentBuilder setType(String mimeType) {
            mIntent.setType(mimeType);
            return this;
        }

        public IntentBuilder setSubject(String subject) {
            mIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            return this;
        }

        public IntentBuilder setText(CharSequence text) {
            mIntent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        /** Starts the system chooser with the built intent, from the launching context. */
        public void startChooser() {
            mContext.startActivity(Intent.createChooser(mIntent, null));
        }
    }

    public static class IntentReader {
        private final Intent mIntent;
        private ArrayList<Uri> mStreams;

        public IntentReader(Activity activity) {
            this(activity, activity.getIntent());
        }

        public IntentReader(Context context, Intent intent) {
            // The context is unused and neither argument is null-checked; AndroidX keeps the
            // context and also reads the calling package and activity from the intent.
            mIntent = intent;
        }

        public boolean isShareIntent() {
            final String action = mIntent.getAction();
            return Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action);
        }

        // The streams of a multiple share, read once; null for a single share.
        private ArrayList<Uri> streams() {
            if (mStreams == null && Intent.ACTION_SEND_MULTIPLE.equals(mIntent.getAction())) {
                mStreams = mIntent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            }
            return mStreams;
        }

        public String getType() {
            return mIntent.getType();
        }

        public CharSequence getText() {
            return mIntent.getCharSequenceExtra(Intent.EXTRA_TEXT);
        }

        /** The HTML extra, or else the text extra turned into HTML. */
        public String getHtmlText() {
            String result = mIntent.getStringExtra(Intent.EXTRA_HTML_TEXT);
            if (result == null) {
                CharSequence text = getText();
                if (text instanceof Spanned) {
                    result = Html.toHtml((Spanned) text, Html.TO_HTML_PARAGRAPH_LINES_CONSECUTIVE);
                } else if (text != null) {
                    result = Html.escapeHtml(text);
                }
            }
            return result;
        }

        public Uri getStream(int index) {
            if (streams() != null) {
                return mStreams.get(index);
            }
            if (index == 0) {
                return mIntent.getParcelableExtra(Intent.EXTRA_STREAM);
            }
            throw new IndexOutOfBoundsException("Stream items available: " + getStreamCount()
                    + " index requested: " + index);
        }

        public int getStreamCount() {
            if (streams() != null) {
                return mStreams.size();
            }
            return mIntent.hasExtra(Intent.EXTRA_STREAM) ? 1 : 0;
        }
    }
}
