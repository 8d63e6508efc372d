// Stand-in for androidx.core.app.RemoteInput (AndroidX is not served here): a free-text reply
// field of a notification action, on the framework's android.app.RemoteInput.
package androidx.core.app;

import android.content.Intent;
import android.os.Bundle;

public final class RemoteInput {
    private final String mResultKey;
    private final CharSequence mLabel;

    RemoteInput(String resultKey, CharSequence label) {
        mResultKey = resultKey;
        mLabel = label;
    }

    android.app.RemoteInput toAndroidRemoteInput() {
        // Free-form input is always on; AndroidX's Builder can turn it off and add choices and
        // extras, which this Builder lacks.
        return new android.app.RemoteInput.Builder(mResultKey)
                .setLabel(mLabel)
                .setAllowFreeFormInput(true)
                .build();
    }

    /** The typed replies carried by an intent that a reply action sent, keyed by result key. */
    public static Bundle getResultsFromIntent(Intent intent) {
        return android.app.RemoteInput.getResultsFromIntent(intent);
    }

    public static final class Builder {
        private final String mResultKey;
        private CharSequence mLabel;

        public Builder(String resultKey) {
            if (resultKey == null) {
                throw new IllegalArgumentException("Result key can't be null");
            }
            mResultKey = resultKey;
        }

        public Builder setLabel(CharSequence label) {
            mLabel = label;
            return this;
        }

        public RemoteInput build() {
            return new RemoteInput(mResultKey, mLabel);
        }
    }
}
