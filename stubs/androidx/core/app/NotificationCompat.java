// Stand-in for androidx.core.app.NotificationCompat (AndroidX is not served here): Builder builds
// a real android.app.Notification through the framework's Notification.Builder; Action and
// MessagingStyle become the framework's Notification.Action and Notification.MessagingStyle, and
// a posted messaging notification can be read back into a MessagingStyle from its extras.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.core.graphics.drawable.IconCompat;

import java.util.ArrayList;
import java.util.List;

public class NotificationCompat {
    /** The group that silent notifications go to when they have none of their own. */
    public static final String GROUP_KEY_SILENT = "silent";

    public static class Builder {
        final Context mContext;
        final Notification.Builder mBuilder;
        Style mStyle;
        boolean mSilent;

        public Builder(Context context, String channelId) {
            mContext = context;
            mBuilder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? new Notification.Builder(context, channelId)
                    : new Notification.Builder(context);
            mBuilder.setWhen(System.currentTimeMillis());
        }

        public Builder setContentTitle(CharSequence title) {
            mBuilder.setContentTitle(title);
            return this;
        }

        public Builder setSmallIcon(int icon) {
            mBuilder.setSmallIcon(icon);
            return this;
        }

        public Builder setContentIntent(PendingIntent intent) {
            mBuilder.setContentIntent(intent);
            return this;
        }

        public Builder setCategory(String category) {
            mBuilder.setCategory(category);
            return this;
        }

        public Builder setOngoing(boolean ongoing) {
            mBuilder.setOngoing(ongoing);
            return this;
        }

        public Builder setAutoCancel(boolean autoCancel) {
            mBuilder.setAutoCancel(autoCancel);
            return this;
        }

        /** Neither sound nor vibration, whatever the channel or this builder says otherwise. */
        public Builder setSilent(boolean silent) {
            mSilent = silent;
            return this;
        }

        public Builder setForegroundServiceBehavior(int behavior) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                mBuilder.setForegroundServiceBehavior(behavior);
            }
            return this;
        }

        public Builder setBadgeIconType(int icon) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mBuilder.setBadgeIconType(icon);
            }
            return this;
        }

        @SuppressWarnings("deprecation")
        public Builder setSound(Uri sound) {
            mBuilder.setSound(sound);
            return this;
        }

        @SuppressWarnings("deprecation")
        public Builder setVibrate(long[] pattern) {
            mBuilder.setVibrate(pattern);
            return this;
        }

        @SuppressWarnings("deprecation")
        public Builder setLights(int argb, int onMs, int offMs) {
            mBuilder.setLights(argb, onMs, offMs);
            return this;
        }

        /** A null action is skipped. */
        public Builder addAction(Action action) {
            if (action != null) {
                mBuilder.addAction(action.toAndroidAction(mContext));
            }
            return this;
        }

        public Builder setStyle(Style style) {
            mStyle = style;
            return this;
        }

        @SuppressWarnings("deprecation")
        public Notification build() {
            if (mStyle != null) {
                mBuilder.setStyle(mStyle.toAndroidStyle());
            }
            if (mSilent) {
                mBuilder.setSound(null);
                mBuilder.setVibrate(null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    mBuilder.setGroup(GROUP_KEY_SILENT);
                    mBuilder.setGroupAlertBehavior(Notification.GROUP_ALERT_SUMMARY);
                }
            }
            return mBuilder.build();
        }
    }

    public static class Action {
        final IconCompat mIcon;
        final CharSequence mTitle;
        final PendingIntent mActionIntent;
        final List<RemoteInput> mRemoteInputs;
        final int mSemanticAction;

        public Action(IconCompat icon, CharSequence title, PendingIntent intent) {
            this(icon, title, intent, new ArrayList<>(), 0);
        }

        Action(IconCompat icon, CharSequence title, PendingIntent intent, List<RemoteInput> remoteInputs,
                int semanticAction) {
            mIcon = icon;
            mTitle = title;
            mActionIntent = intent;
            mRemoteInputs = remoteInputs;
            mSemanticAction = semanticAction;
        }

        Notification.Action toAndroidAction(Context context) {
            Notification.Action.Builder builder = new Notification.Action.Builder(
                    mIcon == null ? null : mIcon.toIcon(context), mTitle, mActionIntent);
            for (RemoteInput remoteInput : mRemoteInputs) {
                builder.addRemoteInput(remoteInput.toAndroidRemoteInput());
            }
            builder.setAllowGeneratedReplies(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                builder.setSemanticAction(mSemanticAction);
            }
            return builder.build();
        }

        public static final class Builder {
            private final IconCompat mIcon;
            private final CharSequence mTitle;
            private final PendingIntent mIntent;
            private final List<RemoteInput> mRemoteInputs = new ArrayList<>();
            private int mSemanticAction;

            public Builder(int icon, CharSequence title, PendingIntent intent) {
                this(icon == 0 ? null : IconCompat.createWithResource(null, "", icon), title, intent);
            }

            public Builder(IconCompat icon, CharSequence title, PendingIntent intent) {
                mIcon = icon;
                mTitle = title;
                mIntent = intent;
            }

            public Builder addRemoteInput(RemoteInput remoteInput) {
                if (remoteInput != null) {
                    mRemoteInputs.add(remoteInput);
                }
                return this;
            }

            public Builder setSemanticAction(int semanticAction) {
                mSemanticAction = semanticAction;
                return this;
            }

            public Action build() {
                return new Action(mIcon, mTitle, mIntent, mRemoteInputs, mSemanticAction);
            }
        }
    }

    public abstract static class Style {
        abstract Notification.Style toAndroidStyle();
    }

    public static class MessagingStyle extends Style {
        /** Older messages are dropped beyond this many, as the system shows no more. */
        public static final int MAXIMUM_RETAINED_MESSAGES = 25;

        private final List<Message> mMessages = new ArrayList<>();
        private final Person mUser;
        private boolean mIsGroupConversation;

        public MessagingStyle(Person user) {
            if (TextUtils.isEmpty(user.getName())) {
                throw new IllegalArgumentException("User's name must not be empty.");
            }
            mUser = user;
        }

        public MessagingStyle setGroupConversation(boolean isGroupConversation) {
            mIsGroupConversation = isGroupConversation;
            return this;
        }

        public MessagingStyle addMessage(CharSequence text, long timestamp, Person person) {
            return addMessage(new Message(text, timestamp, person));
        }

        public MessagingStyle addMessage(Message message) {
            if (message != null) {
                mMessages.add(message);
                if (mMessages.size() > MAXIMUM_RETAINED_MESSAGES) {
                    mMessages.remove(0);
                }
            }
            return this;
        }

        public List<Message> getMessages() {
            return mMessages;
        }

        @Override
        @SuppressWarnings("deprecation")
        Notification.Style toAndroidStyle() {
            Notification.MessagingStyle style;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                style = new Notification.MessagingStyle(mUser.toAndroidPerson());
                style.setGroupConversation(mIsGroupConversation);
            } else {
                style = new Notification.MessagingStyle(mUser.getName());
            }
            for (Message message : mMessages) {
                style.addMessage(message.toAndroidMessage());
            }
            return style;
        }

        /**
         * Reads the messaging style back from the extras the framework wrote into a built
         * notification, or null if the notification has no messaging style.
         */
        @SuppressWarnings("deprecation")
        public static MessagingStyle extractMessagingStyleFromNotification(Notification notification) {
            Bundle extras = notification.extras;
            if (extras == null || !Notification.MessagingStyle.class.getName().equals(
                    extras.getString(Notification.EXTRA_TEMPLATE))) {
                return null;
            }
            Person user = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                android.app.Person person = extras.getParcelable(Notification.EXTRA_MESSAGING_PERSON);
                if (person != null) {
                    user = Person.fromAndroidPerson(person);
                }
            }
            if (user == null) {
                user = new Person.Builder()
                        .setName(extras.getCharSequence(Notification.EXTRA_SELF_DISPLAY_NAME)).build();
            }
            // If the extras hold neither a person nor a non-empty self display name, this
            // constructor throws IllegalArgumentException; the library rebuilds the style through
            // a constructor without that name check and returns it.
            MessagingStyle style = new MessagingStyle(user);
            style.mIsGroupConversation = extras.getBoolean(Notification.EXTRA_IS_GROUP_CONVERSATION);
            Parcelable[] bundles = extras.getParcelableArray(Notification.EXTRA_MESSAGES);
            if (bundles != null) {
                for (Parcelable parcelable : bundles) {
                    // Each entry is cast to Bundle with no check, so an entry that is not a Bundle
                    // throws ClassCastException; the library skips such entries.
                    Message message = Message.fromBundle((Bundle) parcelable);
                    if (message != null) {
                        style.mMessages.add(message);
                    }
                }
            }
            return style;
        }

        public static final class Message {
            // Keys of the bundles the framework's Notification.MessagingStyle.Message writes.
            static final String KEY_TEXT = "text";
            static final String KEY_TIMESTAMP = "time";
            static final String KEY_SENDER = "sender";
            static final String KEY_SENDER_PERSON = "sender_person";
            static final String KEY_DATA_MIME_TYPE = "type";
            static final String KEY_DATA_URI = "uri";

            private final CharSequence mText;
            private final long mTimestamp;
            private final Person mPerson;
            private String mDataMimeType;
            private Uri mDataUri;

            public Message(CharSequence text, long timestamp, Person person) {
                mText = text;
                mTimestamp = timestamp;
                mPerson = person;
            }

            public CharSequence getText() {
                return mText;
            }

            /** Attaches content such as an image; the system shows it in place of the text. */
            public Message setData(String dataMimeType, Uri dataUri) {
                mDataMimeType = dataMimeType;
                mDataUri = dataUri;
                return this;
            }

            @SuppressWarnings("deprecation")
            Notification.MessagingStyle.Message toAndroidMessage() {
                Notification.MessagingStyle.Message message;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    message = new Notification.MessagingStyle.Message(mText, mTimestamp,
                            mPerson == null ? null : mPerson.toAndroidPerson());
                } else {
                    message = new Notification.MessagingStyle.Message(mText, mTimestamp,
                            mPerson == null ? null : mPerson.getName());
                }
                if (mDataMimeType != null) {
                    message.setData(mDataMimeType, mDataUri);
                }
                return message;
            }

            @SuppressWarnings("deprecation")
            static Message fromBundle(Bundle bundle) {
                if (!bundle.containsKey(KEY_TEXT) || !bundle.containsKey(KEY_TIMESTAMP)) {
                    return null;
                }
                Person person = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P
                        && bundle.getParcelable(KEY_SENDER_PERSON) != null) {
                    person = Person.fromAndroidPerson(bundle.getParcelable(KEY_SENDER_PERSON));
                } else if (bundle.containsKey(KEY_SENDER)) {
                    person = new Person.Builder().setName(bundle.getCharSequence(KEY_SENDER)).build();
                }
                Message message = new Message(bundle.getCharSequence(KEY_TEXT),
                        bundle.getLong(KEY_TIMESTAMP), person);
                if (bundle.containsKey(KEY_DATA_MIME_TYPE) && bundle.containsKey(KEY_DATA_URI)) {
                    message.setData(bundle.getString(KEY_DATA_MIME_TYPE), bundle.getParcelable(KEY_DATA_URI));
                }
                return message;
            }
        }
    }
}
