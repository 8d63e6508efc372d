/*
 * Long-running service whose @Subscribe methods each take one event type, mostly passing the
 * event's fields on to a single MessageHandler unchanged. A few handlers add logic of their own.
 * They skip the local user's own group messages, pick a group or private conversation for received
 * files, shift and deduplicate offline messages, or build and send a user-info packet directly.
 * onCreate gives the handler the app component's preferences and data store, resets it, and starts
 * listening, the server and discovery. It also acquires a Wi-Fi lock and a wake lock that are held
 * until onDestroy. onStartCommand either handles an exit request or puts the service in the
 * foreground.
 */
package com.norbevo.softroslanmessenger.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.IBinder;
import android.os.PowerManager;

import androidx.core.app.ServiceCompat;
import androidx.core.content.ContextCompat;

import com.norbevo.softroslanmessenger.R;
import com.norbevo.softroslanmessenger.presentation.App;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import config.Preferences;
import database.DataStore;
import di.AppComponent;
import events.AcceptTransferEvent;
import events.AddContactEvent;
import events.ApplySettingsEvent;
import events.BroadcastEvent;
import events.CancelTransferEvent;
import events.ClearContactsEvent;
import events.ClearHistoryEvent;
import events.ContactStatusEvent;
import events.CreateGroupEvent;
import events.DeleteConversationEvent;
import events.DeleteGroupEvent;
import events.DeleteMessageEvent;
import events.DeliveryReportEvent;
import events.EditMessageEvent;
import events.ExitEvent;
import events.FileReceivedEvent;
import events.GroupMembersEvent;
import events.GroupMessageEvent;
import events.HistoryMessageEvent;
import events.HistoryRequestEvent;
import events.InviteToGroupEvent;
import events.JoinGroupEvent;
import events.LeaveGroupEvent;
import events.LogEvent;
import events.MessageReadEvent;
import events.MessageSentEvent;
import events.OfflineMessageEvent;
import events.OpenConversationEvent;
import events.PingEvent;
import events.PresenceAsyncEvent;
import events.PresenceEvent;
import events.PrivateMessageEvent;
import events.ReadReceiptEvent;
import events.ReconnectEvent;
import events.RefreshUsersEvent;
import events.RemoveContactEvent;
import events.RenameContactEvent;
import events.RenameGroupEvent;
import events.ReplyEvent;
import events.RequestAvatarEvent;
import events.ResetEvent;
import events.SendFileEvent;
import events.SendFileMessageEvent;
import events.SendMessageEvent;
import events.SendUserInfoEvent;
import events.StatusEvent;
import events.SyncEvent;
import events.TransferFailedEvent;
import events.TransferStateEvent;
import events.TypingEvent;
import events.UpdateAvatarEvent;
import events.UpdateContactEvent;
import events.UserInfoEvent;
import events.UserInfoRequestEvent;
import helpers.ServiceHelper;
import helpers.SyncManager;
import locks.SharedLock;
import model.User;
import packets.UserInfoPacket;
import protocol.PacketEncoder;
import transport.PacketSender;
import updates.GroupsChangedEvent;
import utils.DebugLog;
import utils.StringHelper;

import java.util.Objects;
import java.util.TimeZone;

public class WorkService extends Service {
    public static SharedLock sharedLock = new SharedLock();
    protected Preferences preferences;
    protected DataStore dataStore;
    private MessageHandler messageHandler;
    /**
     * Both locks are created and acquired in onCreate and released in onDestroy.
     */
    WifiManager.WifiLock wifiLock;
    PowerManager.WakeLock wakeLock;
    private SyncManager syncManager;

    private void resetHandler() {
        messageHandler.reset();
    }

    public static void startService(Context context) {
        Intent intent = new Intent(context, WorkService.class);
        // Android expects a service started this way to call startForeground soon afterwards;
        // onStartCommand does so on every start except the Exit action.
        ContextCompat.startForegroundService(context, intent);
    }

    @Subscribe
    public void onEventAsync(PresenceAsyncEvent event) {
        // Makes the same call as the PresenceEvent handler; only the event type differs.
        messageHandler.sendPresence();
    }

    @Subscribe
    public void onMessageEvent(UserInfoRequestEvent event) {
        messageHandler.requestUserInfo(event.userId);
    }

    @Subscribe
    public void onEventAsync(BroadcastEvent event) {
        throw null;
    }

    @Subscribe
    public void onMessageEvent(SendFileEvent event) {
        messageHandler.sendFile(event.userId, event.filePath, event.fileName, event.isGroup, event.transferId);
    }

    @Subscribe
    public void onMessageEvent(CancelTransferEvent event) {
        messageHandler.cancelTransfer(event.transferId);
    }

    @Subscribe
    public void onMessageEvent(RefreshUsersEvent event) {
        messageHandler.refreshUsers();
    }

    @Subscribe
    public void onMessageEvent(GroupMessageEvent event) {
        String senderId = event.senderId;
        String text = event.text;
        String messageId = event.messageId;
        String groupId = event.groupId;
        // The sender's name is read from the local user store, so the sender id must be known
        // there.
        User sender = this.dataStore.users.getUser(senderId);
        // Messages whose sender id equals the local user id are not stored, added to the
        // conversation or notified.
        if (!senderId.equals(this.preferences.userId)) {
            messageHandler.saveGroupMessage(senderId, text, messageId, groupId, sender.getName());
            messageHandler.updateConversation(groupId, text, messageId);
            messageHandler.showNotification(groupId, text);
        }

    }

    @Subscribe
    public void onMessageEvent(MessageReadEvent event) {
        messageHandler.markMessageRead(event.userId, event.messageId, event.time);
    }

    @Subscribe
    public void onMessageEvent(DeleteMessageEvent event) {
        messageHandler.deleteMessage(event.messageId);
    }

    @Subscribe
    public void onMessageEvent(DeleteConversationEvent event) {
        messageHandler.deleteConversation(event.conversationId);
    }

    @Subscribe
    public void onMessageEvent(ClearHistoryEvent event) {
        messageHandler.clearHistory(event.conversationId);
    }

    @Subscribe
    public void onMessageEvent(ExitEvent event) {
        // Also reached through the ExitEvent that onStartCommand creates for the Exit action.
        messageHandler.exit();
    }

    @Subscribe
    public void onMessageEvent(UserInfoEvent event) {
        String userId = event.userId;
        String userName = event.userName;
        String hostName = event.hostName;
        String address = event.address;
        String status = event.status;
        String groupName = event.groupName;
        String version = event.version;
        messageHandler.updateUserInfo(userId, userName, hostName, address, status, groupName, version);
    }

    @Subscribe
    public void onMessageEvent(SendMessageEvent event) {
        String senderId = event.senderId;
        String receiverId = event.receiverId;
        String text = event.text;
        String messageId = event.messageId;
        // Sends first, then hands EventBus a MessageSentEvent with the same ids; the
        // MessageSentEvent handler further down passes such ids to trackSentMessage.
        messageHandler.sendMessage(senderId, receiverId, text);
        EventBus.c().k(new MessageSentEvent(senderId, receiverId, messageId));
    }

    @Subscribe
    public void onMessageEvent(RenameGroupEvent event) {
        String groupId = event.groupId;
        String name = event.name;
        // renameGroup takes the name before the group id, the reverse of the event's field order.
        // A GroupsChangedEvent with no data follows.
        messageHandler.renameGroup(name, groupId);
        EventBus.c().k(new GroupsChangedEvent());
    }

    @Subscribe
    public void onMessageEvent(FileReceivedEvent event) {
        messageHandler.saveReceivedFile(event.transfer, event.data);
        String conversationId = event.transfer.getSenderId();
        // Group id "0" marks a transfer with no group. With sender V123 and group "0", the file
        // message goes to conversation V123; with group g7, it goes to g7. The notification shows
        // the file_received string, not the file name.
        if (!event.transfer.getGroupId().equals("0")) {
            conversationId = event.transfer.getGroupId();
        }

        String text = event.transfer.getFileName();
        messageHandler.addFileMessage(conversationId, text);
        text = this.getString(R.string.file_received);
        messageHandler.showNotification(conversationId, text);
    }

    @Subscribe
    public void onMessageEvent(PrivateMessageEvent event) {
        String senderId = event.senderId;
        String text = event.text;
        String messageId = event.messageId;
        String time = event.time;
        // Unlike group messages, these are not checked against the local user id. The sender is
        // looked up only for its name, so it must be in the user store.
        User sender = this.dataStore.users.getUser(senderId);
        messageHandler.savePrivateMessage(senderId, text, messageId, time, sender.getName());
        messageHandler.updateConversation(senderId, text, messageId);
        messageHandler.showNotification(senderId, text);
    }

    @Subscribe
    public void onMessageEvent(LogEvent event) {
        DebugLog.write(event.message);
    }

    @Subscribe
    public void onMessageEvent(StatusEvent event) {
        messageHandler.setStatus(event.status);
    }

    @Subscribe
    public void onMessageEvent(GroupMembersEvent event) {
        String groupId = event.groupId;
        // Splits on a literal '|', escaped because split takes a regex. Limit -1 keeps empty
        // fields: "a|b|" gives a, b and an empty string, and "" gives one empty string.
        String[] members = event.members.split("\\|", -1);
        messageHandler.updateGroupMembers(groupId, members);
    }

    @Subscribe
    public void onMessageEvent(TypingEvent event) {
        throw null;
    }

    @Subscribe
    public void onMessageEvent(LeaveGroupEvent event) {
        String groupId = event.groupId;
        String userId = event.userId;
        messageHandler.leaveGroup(groupId, userId);
    }

    @Subscribe
    public void onMessageEvent(ApplySettingsEvent event) {
        messageHandler.applySettings();
    }

    @Subscribe
    public void onMessageEvent(SendFileMessageEvent event) {
        String filePath = event.filePath;
        String receiverId = event.receiverId;
        // The local user from preferences is the sender. The file message built from the path is
        // sent before the transfer starts, and the conversation is opened last.
        String messageText = StringHelper.buildFileMessage(filePath);
        messageHandler.sendMessage(this.preferences.userId, receiverId, messageText);
        messageHandler.startFileTransfer(filePath, receiverId);
        messageHandler.openConversation(receiverId);
    }

    @Subscribe
    public void onMessageEvent(CreateGroupEvent event) {
        messageHandler.createGroup(event.groupId, event.name, event.members);
    }

    @Subscribe
    public void onMessageEvent(InviteToGroupEvent event) {
        messageHandler.inviteToGroup(event.groupId, event.name, event.users);
    }

    @Subscribe
    public void onMessageEvent(DeleteGroupEvent event) {
        messageHandler.deleteGroup(event.groupId);
    }

    @Subscribe
    public void onMessageEvent(JoinGroupEvent event) {
        messageHandler.joinGroup(event.groupId, event.userId);
    }

    @Subscribe
    public void onMessageEvent(AddContactEvent event) {
        messageHandler.addContact(event.contact, event.groupId, true);
    }

    @Subscribe
    public void onMessageEvent(ContactStatusEvent event) {
        String userId = event.userId;
        String status = event.status;
        messageHandler.updateContactStatus(userId, status);
    }

    @Subscribe
    public void onMessageEvent(PresenceEvent event) {
        messageHandler.sendPresence();
    }

    @Subscribe
    public void onMessageEvent(MessageSentEvent event) {
        String senderId = event.senderId;
        String receiverId = event.receiverId;
        String messageId = event.messageId;
        // Receives the ids built by the SendMessageEvent handler.
        messageHandler.trackSentMessage(senderId, receiverId, messageId);
    }

    @Subscribe
    public void onMessageEvent(RemoveContactEvent event) {
        messageHandler.removeContact(event.userId);
    }

    @Subscribe
    public void onMessageEvent(ClearContactsEvent event) {
        messageHandler.clearContacts();
    }

    @Subscribe
    public void onMessageEvent(RenameContactEvent event) {
        messageHandler.renameContact(event.name, event.userId);
    }

    @Subscribe
    public void onMessageEvent(UpdateContactEvent event) {
        messageHandler.updateContact(event.contact);
    }

    @Subscribe
    public void onMessageEvent(SendUserInfoEvent event) {
        String userId = event.userId;
        String address = event.address;
        // Bypasses MessageHandler: the packet is built from preferences for the given address and
        // user id, then encoded. A PacketSender AsyncTask sends it on THREAD_POOL_EXECUTOR, so it
        // can run alongside other tasks instead of queuing on the serial default executor. The
        // address is set before the task executes.
        PacketSender sender = new PacketSender();
        sender.address = address;
        UserInfoPacket infoPacket = new UserInfoPacket(this.preferences, address, userId);
        byte[] packet = PacketEncoder.encode(infoPacket.build());
        sender.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new byte[][]{packet});
    }

    @Subscribe
    public void onMessageEvent(ReconnectEvent event) {
        // Listening is restarted before presence is sent, so the handler is receiving again when
        // it announces itself.
        messageHandler.startListening();
        messageHandler.sendPresence();
    }

    @Subscribe
    public void onMessageEvent(UpdateAvatarEvent event) {
        messageHandler.updateAvatar(event.userId, event.path);
    }

    @Subscribe
    public void onMessageEvent(PingEvent event) {
        throw null;
    }

    @Subscribe
    public void onMessageEvent(RequestAvatarEvent event) {
        messageHandler.requestAvatar(event.userId);
    }

    @Subscribe
    public void onMessageEvent(TransferStateEvent event) {
        messageHandler.updateTransferState(event.transferId, event.state, event.progress);
    }

    @Subscribe
    public void onMessageEvent(OpenConversationEvent event) {
        messageHandler.markConversationRead(event.conversationId);
    }

    @Subscribe
    public void onMessageEvent(TransferFailedEvent event) {
        String transferId = event.transferId;
        String fileName = event.fileName;
        // Sets status "10" on the transfer by its id, then removes the transfer entry by file name
        // rather than by id.
        messageHandler.setTransferStatus(transferId, "10");
        messageHandler.removeTransfer(fileName);
    }

    @Subscribe
    public void onMessageEvent(AcceptTransferEvent event) {
        messageHandler.acceptTransfer(event.transferId);
    }

    @Subscribe
    public void onMessageEvent(HistoryRequestEvent event) {
        throw null;
    }

    @Subscribe
    public void onMessageEvent(EditMessageEvent event) {
        messageHandler.editMessage(event.messageId, event.conversationId, event.text);
    }

    @Subscribe
    public void onMessageEvent(ReplyEvent event) {
        messageHandler.saveReply(event.messageId, event.conversationId, event.text, event.quotedId);
    }

    @Subscribe
    public void onMessageEvent(ReadReceiptEvent event) {
        messageHandler.saveReadReceipt(event.userId, event.messageId, event.time);
    }

    @Subscribe
    public void onMessageEvent(SyncEvent event) {
        messageHandler.syncHistory();
    }

    @Subscribe
    public void onMessageEvent(DeliveryReportEvent event) {
        messageHandler.saveDeliveryReport(event.userId, event.messageId, event.status);
    }

    @Subscribe
    public void onMessageEvent(ResetEvent event) {
        // Performs the same reset that onCreate does before starting listening, the server and
        // discovery.
        this.resetHandler();
    }

    @Subscribe
    public void onMessageEvent(OfflineMessageEvent event) {
        String userId = event.userId;
        String conversationId = event.conversationId;
        String messageId = event.messageId;
        String time = event.time;
        String senderName = event.senderName;
        String text = event.text;
        String attachment = event.attachment;
        // Shift the timestamp (in seconds) by the local time zone offset
        int offset = TimeZone.getDefault().getOffset(Long.valueOf(time) * 1000);
        // time must be decimal seconds; a non-numeric value makes Long.valueOf throw
        // NumberFormatException. The offset is looked up for that instant in milliseconds, so
        // daylight saving is included. For a zone at UTC+2, 7200000 becomes 7200, and 1700000000
        // becomes 1699992800.
        time = String.valueOf(Long.valueOf(time) - (long)(offset / 1000));
        // Deduplicates by message id: a message already in the store is not saved, added to the
        // conversation or notified again. The time is converted either way.
        if (this.dataStore.messages.findMessage(messageId) == null) {
            messageHandler.saveOfflineMessage(conversationId, messageId, time, senderName, text, attachment);
            messageHandler.updateConversation(conversationId, text, messageId);
            messageHandler.showNotification(conversationId, text);
        }

    }

    @Subscribe
    public void onMessageEvent(HistoryMessageEvent event) {
        String userId = event.userId;
        String conversationId = event.conversationId;
        String messageId = event.messageId;
        String time = event.time;
        String senderName = event.senderName;
        String text = event.text;
        String attachment = event.attachment;
        // History messages are saved as received, with no time shift, no duplicate check and no
        // notification, unlike offline messages.
        messageHandler.saveHistoryMessage(userId, conversationId, messageId, time, senderName, text, attachment);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service cannot be bound; it only works as a started service.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        EventBus.c().o(this);
        AppComponent component = ((App)this.getApplication()).getAppComponent();
        this.preferences = component.getPreferences();
        this.dataStore = component.getDataStore();
        this.messageHandler = new MessageHandler(this.preferences, this, this.dataStore);
        this.resetHandler();
        this.syncManager = new SyncManager(this.preferences, this.dataStore);
        this.messageHandler.startListening();
        this.messageHandler.startServer();
        this.messageHandler.startDiscovery();
        // Both locks are acquired once without a timeout, so they stay held until onDestroy
        // releases each one once.
        WifiManager wifiManager = (WifiManager)this.getApplicationContext().getSystemService("wifi");
        this.wifiLock = wifiManager.createWifiLock(3, "SLM::WiFiLock");
        this.wifiLock.acquire();
        PowerManager powerManager = (PowerManager)this.getSystemService("power");
        this.wakeLock = powerManager.newWakeLock(1, "SLM::CPUPowerLock");
        this.wakeLock.acquire();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.c().q(this);
        this.wifiLock.release();
        this.wakeLock.release();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // intent is checked for null because the system can restart the service with a null
        // intent. The Exit action passes an ExitEvent to EventBus and returns without calling
        // startForeground.
        if (intent != null && Objects.equals(intent.getAction(), "Exit")) {
            EventBus.c().k(new ExitEvent());
            return 1;
        } else {
            // 16 = FOREGROUND_SERVICE_TYPE_CONNECTED_DEVICE
            ServiceCompat.startForeground(this, 2147483, ServiceHelper.buildNotification(this), 16);
            return 1;
        }
    }
}
