/*
 * Posts and updates the app's Android notifications: channel setup after the permission request,
 * the ongoing foreground-service notification, per-conversation message and file-transfer
 * notifications, and a direct sound and vibration alert when a user comes online. Conversation
 * notifications are posted under the chat or user id as tag with id 0. Each new post reads the
 * active notification's MessagingStyle back through getOrCreateStyle and appends to it, so the
 * thread grows, and cancelNotification clears that same slot. Action buttons are PendingIntents to
 * SLMService, and their request codes come from a CRC32 of the uid. Most posts are gated by
 * canPostNotifications and per-account sound preferences.
 */
package com.norbevo.softroslanmessenger.service;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.app.PendingIntentCompat;
import androidx.core.app.Person;
import androidx.core.app.RemoteInput;

import res.DrawableIds;
import res.RawIds;

import account.AccountInfo;

import androidx.core.content.ContextCompat;

import androidx.activity.ComponentActivity;

import androidx.activity.result.ActivityResultCallback;

import app.activity.contract.RequestPermission;

import app.compose.ConversationFragment;
import core.AppContainer;
import app.download.FileTransfer;
import app.filetransfer.FileRecord;

import util.AppUtils;

import platform.ChannelSupport;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.ImageDecoder;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.service.notification.StatusBarNotification;
import android.text.TextUtils;

import com.norbevo.softroslanmessenger.App;
import com.norbevo.softroslanmessenger.GUI.MainActivity;
import com.norbevo.softroslanmessenger.Network.FileTransferConfirmation;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.zip.CRC32;

/**
 * Holds only static members and is abstract, so it is never instantiated directly.
 */
public abstract class NotificationHelper {

    /**
     * The channels are created inside the result callback, so they are set up and the callback
     * runs whether permission is granted or denied, because the lambda ignores allow. When
     * permission is already held, or below Android 13, this all happens synchronously.
     */
    public static void requestNotificationPermission(ComponentActivity caller, Runnable callback) {
        ActivityResultCallback<Boolean> result = allow -> {
            // Sound id 0 gives a channel with no sound, which createChannel turns into low
            // importance with no badge, lights or vibration.
            createChannel("norbevo service", "Is Active", "Notification is required to work properly in background.", 0);
            createChannel("norbevo message", "Incoming Messages", "Incoming Messages Notifications", RawIds.mob_level2);
            createChannel("norbevo filetransfer", "Incoming File Transfers", "Incoming File Transfers Notifications", RawIds.mob_level1);
            createChannel("norbevo userin", "User Online", "Other User Online Notification", RawIds.whistle);
            callback.run();
        };

        if (canPostNotifications()) {
            result.onActivityResult(true);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            caller.registerForActivityResult(new RequestPermission(), result)
                    .launch(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    /**
     * A true result means "post nothing": no notification permission, the conversation is open on
     * screen, or the file-transfer sound preference (default true) has been turned off.
     */
    static boolean isSilent(FileTransfer ft) {
        if (!canPostNotifications())
            return true;

        // Direction 0 is incoming, so the conversation is the sender's.
        String personId = ft.direction == 0 ? ft.userId : ft.chatRoomId;
        boolean isConversationOpen = personId.equals(ConversationFragment.currentUid);
        if (isConversationOpen) {
            return true;
        }

        boolean isDefaultSound = AccountInfo.getBoolean("is_default_ringtone_for_file_transfer", true);
        return !isDefaultSound;
    }

    /*
     * Create Notification Channels
     * */

    public static boolean canPostNotifications() {
        // Notifications have no runtime permission below Android 13, so those versions always
        // count as allowed.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU ||
                ContextCompat.checkSelfPermission(App.appContext, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Channels that have a sound get default importance, a badge, yellow lights and vibration, and
     * silent ones get low importance. The sound URI is resolved before the version check, but
     * below API 26 no channel is made.
     */
    private static void createChannel(String channelId, String name, String description, int soundResourceId) {
        Uri sound = soundResourceId != 0 ? resourceUri(soundResourceId) : null;

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O)
            return;

        ChannelSupport.ensure();

        NotificationChannel channel = new NotificationChannel(
                channelId,
                name,
                sound == null ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_DEFAULT
        );
        channel.setDescription(description);
        channel.setSound(sound, null);
        channel.setShowBadge(sound != null);
        if (sound != null) {
            channel.enableLights(true);
            channel.setLightColor(Color.YELLOW);
            channel.enableVibration(true);
        }
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(App.appContext);
        // Re-creating a channel that already exists only updates its name and description; the
        // sound, importance, lights and vibration keep whatever the channel first got or the user
        // has since set.
        notificationManager.createNotificationChannel(channel);
    }

    /**
     * Opens MainActivity with the chat preselected by the saved_selected_uid extra. With a
     * transfer it also carries the accept id and a distinct action.
     */
    private static PendingIntent createContentIntent(String uid, FileTransfer ft) {
        Context context = App.appContext;
        Intent intent = new Intent(context, MainActivity.class);

        if(uid != null) {
            intent.putExtra("saved_selected_uid", uid);

            if (ft != null) {
                intent.putExtra("file_transfer_to_accept_id", ft.id);
                // Its own PendingIntent, apart from the chat's content intent.
                intent.setAction(SLMService.ServiceAction.AcceptFileTransfer.name());
            }
        }

        // A null uid gives request code 0, which the service notification's content intent uses.
        int requestCode = requestCodeFor(uid);
        return PendingIntentCompat.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT, true);
    }


    /*
     * Service (system) Notification
     * */

    public static Notification buildServiceNotification() {
        // The title is the app's label plus " is active". The notification is ongoing, silent and
        // shown at once as a foreground service, with a Logout button and a content intent that
        // opens MainActivity with no chat selected. SLMService passes it to startForeground.
        Context context = App.appContext;
        ApplicationInfo app = context.getApplicationInfo();
        CharSequence appName = app.loadLabel(context.getPackageManager());
        String title = appName + " is active";

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "norbevo service")
                .setContentTitle(title)
                .setOngoing(true)
                .setForegroundServiceBehavior(Notification.FOREGROUND_SERVICE_IMMEDIATE)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setSmallIcon(DrawableIds.warning)
                .addAction(buildAction(SLMService.ServiceAction.Logout, null, null))
                .setContentIntent(createContentIntent(null, null))
                .setAutoCancel(false)
                .setSilent(true)
                .setBadgeIconType(Notification.BADGE_ICON_NONE);

        return builder.build();
    }

    /**
     * Gives each conversation its own request code, so its PendingIntents are not merged with
     * another chat's.
     */
    private static int requestCodeFor(String uid) {
        if (uid == null)
            return 0;

        // used to obtain the intent request code from the uid
        CRC32 crc = new CRC32();
        crc.update(uid.getBytes());
        // CRC32 yields an unsigned 32-bit value in a long, and the int cast wraps the upper half
        // to negatives; for example 0xFFFFFFFF becomes -1, which is still a valid request code.
        return (int) crc.getValue();
    }

    /**
     * A null name falls back to the account's own display name, which is how the Reply echo from
     * SLMService (sender null) shows as the user's own message.
     */
    private static Person makeSenderPerson(String senderName) {
        if (senderName == null) {
            senderName = AccountInfo.getInstance().displayName;
        }
        return new Person.Builder().setName(senderName).build();
    }

    /*
     * File Transfer
     * */

    public static void showFileTransferNotification(FileTransfer ft) {
        // Status 1 appends the transfer summary as a new, audible message. Status 6 rebuilds the
        // conversation so the message whose text equals the summary carries the file as image
        // data, then reposts silently. Any other status, or status 6 with more than one file,
        // posts nothing.
        if (isSilent(ft))
            return;

        NotificationCompat.Builder builder;
        boolean update;
        boolean isIncoming = ft.direction == 0;

        NotificationCompat.MessagingStyle messagingStyle = getOrCreateStyle(ft.chatRoomId, isIncoming);
        if (ft.status == 6) {
            if (ft.fileCount != 1)
                return;

            FileRecord fileRecord = AppContainer.getInstance().fileRecords.findFirst(ft.id, true, 0);

            // The existing messages are copied into a fresh style so that only the matching
            // message gains data while the rest of the thread stays in order.
            List<NotificationCompat.MessagingStyle.Message> messages = messagingStyle.getMessages();
            messagingStyle = new NotificationCompat.MessagingStyle(makeSenderPerson(null))
                    .setGroupConversation(isIncoming);
            boolean found = false;
            for (NotificationCompat.MessagingStyle.Message m: messages) {
                if (TextUtils.equals(m.getText(), ft.getSummary())) {
                    found = true;
                    String mimeType = AppUtils.getMimeType(fileRecord.fileName, true);
                    // An image preview needs API 29 and a mime type ImageDecoder can read.
                    // Otherwise the whole update is dropped and the earlier notification stays
                    // unchanged.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q &&
                            ImageDecoder.isMimeTypeSupported(mimeType)) {
                        m.setData(mimeType, fileRecord.getUri());
                    } else {
                        return;
                    }
                }
                messagingStyle.addMessage(m);
            }
            // No message matches the summary, for example when the earlier notification was
            // dismissed, so there is nothing to update.
            if (!found)
                return;
            update = true;
        } else if (ft.status == 1) {
            Date datePosted = new Date();
            messagingStyle.addMessage(ft.getSummary(), datePosted.getTime(), makeSenderPerson(ft.originalSenderName));
            update = false;
        } else {
            return;
        }

        Context context = App.appContext;

        // Tagged with the chat id, as the accept notification is. With id 0 this is the same slot
        // message notifications use, so cancelNotification(uid) removes either kind.
        String chatId  = ft.chatRoomId;

        // Per-notification sound, vibration and lights take effect only below API 26; from API 26
        // on, the "norbevo filetransfer" channel's settings govern.
        builder = new NotificationCompat.Builder(context, "norbevo filetransfer")
                .setSmallIcon(DrawableIds.notification_icon)
                .setStyle(messagingStyle)
                .addAction(buildAction(SLMService.ServiceAction.Reply, chatId, null))
                .addAction(buildAction(SLMService.ServiceAction.MarkAsRead, chatId, null))
                .setSound(resourceUri(RawIds.mob_level1))
                .setVibrate(new long[]{ 0, 200 })
                .setLights(Color.YELLOW, 100, 300)
                .setContentIntent(createContentIntent(chatId, null));

        // Replacing the preview must not sound or vibrate a second time.
        if (update) {
            builder.setSilent(true);
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(chatId, 0, builder.build());
    }

    public static void showAcceptFileTransfer(String senderName, FileTransfer ft) {
        // The transfer offer is added to the chat's existing thread and posted in the same tag
        // slot, so it replaces any message notification for that chat while keeping its messages.
        if (isSilent(ft))
            return;

        Context context = App.appContext;
        boolean isIncoming = ft.direction == 0;

        Date datePosted = new Date();
        NotificationCompat.MessagingStyle messagingStyle = getOrCreateStyle(ft.chatRoomId, isIncoming);
        messagingStyle.addMessage(ft.getSummary(), datePosted.getTime(), makeSenderPerson(senderName));

        Notification notification = new NotificationCompat.Builder(context, "norbevo filetransfer")
                .setSmallIcon(DrawableIds.notification_icon)
                .setStyle(messagingStyle)
                .addAction(buildAction(SLMService.ServiceAction.AcceptFileTransfer, ft.chatRoomId, ft))
                .addAction(buildAction(SLMService.ServiceAction.DeclineFileTransfer, ft.chatRoomId, ft))
                .setAutoCancel(true)
                .setSound(resourceUri(RawIds.mob_level1))
                .setVibrate(new long[]{ 0, 200 })
                .setLights(Color.YELLOW, 100, 300)
                .setContentIntent(createContentIntent(ft.chatRoomId, null))
                .build();

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(App.appContext);
        notificationManager.notify(ft.chatRoomId, 0, notification);
    }


    /*
     * Building Message Notification
     * */
    static StatusBarNotification findNotificationByTag(String uid) {
        // Scans this app's active notifications and returns the first whose tag equals uid,
        // whatever its id. Untagged notifications are skipped, and a null uid never matches.
        Context context = App.appContext;
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        List<StatusBarNotification> notifications = notificationManager.getActiveNotifications();
        for (StatusBarNotification n : notifications) {
            String tag = n.getTag();
            if (tag == null)
                continue;
            if (tag.equals(uid)) {
                return n;
            }
        }
        return null;
    }

    static NotificationCompat.MessagingStyle getOrCreateStyle(String uid, Boolean isGroupConversation) {
        // Reusing the extracted style keeps earlier messages in the thread. When none is active, a
        // new style is started with the account's own Person. isGroupConversation applies only to
        // a new style, since an extracted one keeps its own setting.
        NotificationCompat.MessagingStyle style = null;
        StatusBarNotification sbn = findNotificationByTag(uid);
        if (sbn != null) {
            style = NotificationCompat.MessagingStyle.extractMessagingStyleFromNotification(sbn.getNotification());
        }
        if (style == null) {
            style = new NotificationCompat.MessagingStyle(makeSenderPerson(null)).setGroupConversation(isGroupConversation);
        }
        return style;
    }

    static Uri resourceUri(int id) {
        Resources resources = App.appContext.getResources();
        String packageName = resources.getResourcePackageName(id);

        return new Uri.Builder()
                .scheme(ContentResolver.SCHEME_ANDROID_RESOURCE)
                .authority(packageName)
                .appendPath(resources.getResourceTypeName(id))
                .appendPath(resources.getResourceEntryName(id))
                .build();
    }

    private static NotificationCompat.Action buildAction(SLMService.ServiceAction actionType, String uid, FileTransfer ft) {

        // The intent targets SLMService with the enum name as its action, which onStartCommand
        // turns back with valueOf. The uid and transfer id ride along as extras.
        Context context = App.appContext;
        String action = actionType.name();
        Intent intent = new Intent(context, SLMService.class).setAction(action);
        if (uid != null) {
            intent.putExtra("user or chat", uid);
        }
        if(ft != null) {
            intent.putExtra("file_transfer_to_accept_id", ft.id);
        }

        PendingIntent pi;
        // From API 26 a foreground-service PendingIntent is used so the service can start from the
        // background. On API 24–25 a plain service intent is used. Below 24, inline reply is not
        // available, so Reply opens the app instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            // The PendingIntent is made mutable because the system must add the RemoteInput text
            // to the Reply intent.
            pi = PendingIntentCompat.getForegroundService(context, requestCodeFor(uid), intent, flags, true);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N && actionType == SLMService.ServiceAction.Reply) {
            pi = createContentIntent(uid, null);
        } else {
            int flags = PendingIntent.FLAG_UPDATE_CURRENT;
            pi = PendingIntentCompat.getService(context,requestCodeFor(uid), intent, flags, true);
        }

        String title;
        switch (actionType) {
            case AcceptFileTransfer:
                if (FileTransferConfirmation.hasStoragePermission()) {
                    title = "Accept";
                } else {
                    title = "Accept";
                    // Without storage permission, Accept opens MainActivity with the transfer id
                    // and the AcceptFileTransfer action instead of calling the service.
                    pi = createContentIntent(uid, ft);
                }
                return new NotificationCompat.Action(null, title, pi);
            case DeclineFileTransfer:
                title = "Decline";
                return new NotificationCompat.Action(null, title, pi);
            case Reply:
                title = "Reply";
                // The RemoteInput result key is the action name "Reply", which SLMService reads
                // back through ServiceAction.Reply.name().
                RemoteInput remoteInput = new RemoteInput.Builder(action).setLabel(title).build();
                return new NotificationCompat.Action.Builder(DrawableIds.reply_icon, title, pi)
                        .addRemoteInput(remoteInput)
                        .setSemanticAction(Notification.Action.SEMANTIC_ACTION_REPLY)
                        .build();
            case MarkAsRead:
                title = "Mark as read";
                return new NotificationCompat.Action.Builder(null, title, pi)
                        .setSemanticAction(Notification.Action.SEMANTIC_ACTION_MARK_AS_READ)
                        .build();
            case Logout:
                title = "Logout";
                return new NotificationCompat.Action(null, title, pi);
            // StartService has no button and yields null.
            case StartService:
            default:
                return null;
        }
    }

    public static void showMessageNotification(String text, String senderName, String uid, int flags) {
        // Nothing is posted while that conversation is on screen.
        if (uid.equals(ConversationFragment.currentUid) || !canPostNotifications())
            return;

        // Flag bits are 1 for a group conversation and 2 for an echoed own
        // reply. For example, 3 sets both.
        boolean isGroupConversation = (flags & 0x1) != 0;
        boolean sendResponse = (flags & 0x2) != 0;

        boolean isDefaultSound = AccountInfo.getBoolean("is_default_ringtone_for_msg", true);
        // An echoed own reply is posted even when the message sound preference is off, and it is
        // silent. Otherwise, with the preference off, nothing is posted. For example, flags 2 from
        // SLMService's Reply give a silent, non-group update that shows the reply in the thread.
        if (!sendResponse && !isDefaultSound)
            return;

        NotificationCompat.Builder builder;
        Context context = App.appContext;
        NotificationCompat.MessagingStyle messagingStyle = getOrCreateStyle(uid, isGroupConversation);

        Date datePosted = new Date();
        messagingStyle.addMessage(text, datePosted.getTime(), makeSenderPerson(senderName));

        builder = new NotificationCompat.Builder(context, "norbevo message")
                .setSmallIcon(DrawableIds.notification_icon)
                .setStyle(messagingStyle)
                .addAction(buildAction(SLMService.ServiceAction.Reply, uid, null))
                .addAction(buildAction(SLMService.ServiceAction.MarkAsRead, uid, null))
                .setSound(resourceUri(RawIds.mob_level2))
                .setVibrate(new long[]{ 0, 200 })
                .setLights(Color.YELLOW, 100, 300)
                .setContentIntent(createContentIntent(uid, null));

        if (sendResponse) {
            builder.setSilent(true);
        }

        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        // Tag uid with id 0 is the slot that getOrCreateStyle reads back and cancelNotification
        // clears.
        notificationManager.notify(uid, 0, builder.build());
    }

    /**
     * Removes whichever message or file-transfer notification currently holds this chat's tag
     * slot.
     */
    public static void cancelNotification(String uid) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(App.appContext);
        notificationManager.cancel(uid, 0);
    }

    public static void playUserInAlert() {
        // Plays the alert directly instead of posting a notification. Its preference defaults to
        // false, so it stays off until enabled.
        boolean isDefaultSound = AccountInfo.getBoolean("is_default_ringtone_for_user_in", false);
        if(!isDefaultSound || !canPostNotifications())
           return;

        boolean beep = true, vibrate = true;
        Context context = App.appContext;
        long[] pattern = null;
        Uri soundUri = null;
        // From API 26 the user-editable "norbevo userin" channel decides the alert. If it is
        // missing or blocked, nothing happens; otherwise its sound, vibration flag and pattern are
        // used. Below 26 both sound and vibration are on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            NotificationChannel nc = manager.getNotificationChannel("norbevo userin");
            if (nc == null || nc.getImportance() == NotificationManager.IMPORTANCE_NONE)
                return;
            beep = nc.getSound() != null;
            vibrate = nc.shouldVibrate();
            pattern = nc.getVibrationPattern();
            soundUri = nc.getSound();
        }

        if(beep) {
            MediaPlayer mp = new MediaPlayer();
            try {
                // On API 26 and up, a null channel sound already made beep false, so the whistle
                // fallback is used only below API 26.
                mp.setDataSource(context, soundUri == null ? resourceUri(RawIds.whistle) : soundUri);
                mp.setAudioAttributes(new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build());
                // prepareAsync returns at once; playback starts when preparation finishes, and the
                // player releases itself on completion or when setDataSource throws.
                mp.setOnPreparedListener(MediaPlayer::start);
                mp.setOnCompletionListener(MediaPlayer::release);
                mp.prepareAsync();
            } catch (IOException e) {
                // ignore exceptions
                mp.release();
            }
        }

        if (vibrate) {
            Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && pattern != null) {
                // Repeat index -1 plays the pattern once. Without a pattern, a single 200 ms pulse
                // is used.
                VibrationEffect effect = VibrationEffect.createWaveform(pattern, -1);
                vibrator.vibrate(effect);
            } else {
                vibrator.vibrate(200);
            }
        }
    }

}
