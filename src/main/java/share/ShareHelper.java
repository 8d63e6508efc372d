package share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/** Shares a text with another app through the system chooser. */
public final class ShareHelper {
    private ShareHelper() {
    }

    public static class Builder {
        final Context context;
        final Intent intent = new Intent(Intent.ACTION_SEND);

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setType(String type) {
            intent.setType(type);
            return this;
        }

        public Builder setSubject(String subject) {
            intent.putExtra(Intent.EXTRA_SUBJECT, subject);
            return this;
        }

        public Builder setText(CharSequence text) {
            intent.putExtra(Intent.EXTRA_TEXT, text);
            return this;
        }

        /** Opens the chooser; outside an activity it starts in a new task. */
        public void start() {
            Intent chooser = Intent.createChooser(intent, null);
            if (!(context instanceof Activity))
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(chooser);
        }
    }
}
