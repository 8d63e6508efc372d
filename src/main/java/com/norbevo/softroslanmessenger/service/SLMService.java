/*
 * Foreground service that keeps the messenger running. onCreate builds ServiceComponents and, when
 * WAKE_LOCK is granted, holds Wi‑Fi and CPU locks until onDestroy. onStartCommand handles the
 * actions from NotificationHelper's PendingIntents, and an intent with no action brings the
 * service to the foreground with the service notification. A static Handler alternates pollTask
 * and heartbeatTask for presence: broadcast "RL", wait 7 s for replies, mark non-responders
 * offline, then wait 6 minutes, so one round is 367000 ms. shutdown stops the service, broadcasts
 * "UO" and exits the process.
 */
package com.norbevo.softroslanmessenger.service;

import androidx.core.app.RemoteInput;
import androidx.core.app.ServiceCompat;

import android.Manifest;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;

import app.message.MessageEntity;

import com.norbevo.softroslanmessenger.Network.BroadcastSender;
import com.norbevo.softroslanmessenger.Network.FileTransferConfirmation;
import com.norbevo.softroslanmessenger.Network.MessageSender;

import androidx.core.content.ContextCompat;

import core.AppContainer;

import platform.AppLifecycle;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class SLMService extends Service {

    /**
     * The names travel as intent actions and are parsed with valueOf in onStartCommand, and
     * Reply's name is also the RemoteInput key, so renaming a constant breaks existing
     * PendingIntents.
     */
    public enum ServiceAction {
        Logout,
        Reply,
        MarkAsRead,
        StartService,
        AcceptFileTransfer,
        DeclineFileTransfer
    }

    public static Executor ioExecutor = Executors.newCachedThreadPool();

    static SLMService instance;

    /**
     * The no-argument Handler binds to the Looper of the thread that first initializes this class,
     * and both presence tasks run there.
     */
    static Handler handler = new Handler();

    static Runnable heartbeatTask = new Runnable() {
        @Override
        public void run() {
            // Sessions that did not answer the last "RL" broadcast within the 7 s window are
            // marked offline.
            AppContainer.getInstance().sessionRepository.markUnrespondedOfflineAsync();
            handler.postDelayed(pollTask, 360000L); // 6 minuta
        }
    };

    static Runnable pollTask = () -> {
        AppContainer.getInstance().sessionRepository.clearRespondFlagsAsync();
        BroadcastSender.sendType("RL");
        // pendingTask is not cleared here, so a task set by runTask runs again on every later
        // poll.
        if (SLMService.pendingTask != null) {
            BroadcastSender.broadcastExecutor.execute(SLMService.pendingTask);
        }
        handler.postDelayed(heartbeatTask, 7000L);
    };

    static Runnable pendingTask;

    public static void runTask(Runnable task) {
        pendingTask = task;
        // Clearing every queued callback stops the running cycle, so the immediate poll starts a
        // single new cycle instead of a second one in parallel.
        handler.removeCallbacksAndMessages(null);
        // forsira refresh...
        pollTask.run();
    }

    /**
     * Guards start for the life of the process; it is reset only by process exit, which shutdown
     * triggers.
     */
    private static boolean started;

    public static void shutdown() {
        if (instance != null) {
            ActivityManager am = (ActivityManager) instance.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null) {
                // The first app task is hidden from recents before the service stops.
                List<ActivityManager.AppTask> tasks = am.getAppTasks();
                if (tasks != null && !tasks.isEmpty())
                    tasks.get(0).setExcludeFromRecents(true);
            }
            instance.stopSelf();
        }
        AppLifecycle.clear();

        // invoke System.exit(0) from the send callback
        BroadcastSender.sendWithCallback("UO", () -> System.exit(0));
    }

    public static void start(Context context) {
        if (started)
            return;

        Intent intent = new Intent(context, SLMService.class);
        // The intent has no action, so onStartCommand takes the StartService path and calls
        // startForeground, which Android requires soon after startForegroundService.
        ContextCompat.startForegroundService(context, intent);

        started = true;
    }

    private ServiceComponents components;


    @Override
    public void onCreate() {
        super.onCreate();

        // Set before anything else so the static shutdown can reach this service.
        instance = this;

        components = new ServiceComponents();
        components.init(getApplicationContext());

        AppLifecycle.init();

        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WAKE_LOCK) == PackageManager.PERMISSION_GRANTED) {
            WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            // The high-performance Wi‑Fi lock and the partial CPU wake lock keep networking and
            // the CPU active while the screen is off.
            wifiLock = wifiManager.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "SLM::WiFiLock");
            wifiLock.acquire();

            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            cpuWakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SLM::CPUPowerLock");
            cpuWakeLock.acquire();
        }
    }


    WifiManager.WifiLock wifiLock;
    PowerManager.WakeLock cpuWakeLock;

    @Override
    public void onDestroy() {
        super.onDestroy();

        components.release(getApplicationContext());
        // The locks exist only if WAKE_LOCK was granted in onCreate, hence the null checks.
        if (wifiLock != null)
            wifiLock.release();
        if (cpuWakeLock != null)
            cpuWakeLock.release();
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A sticky restart after the process was killed delivers a null intent, and the service
        // simply stays running.
        if(intent == null) {
            return START_STICKY;
        }

        String uid = intent.getStringExtra("user or chat");
        // An intent with no action means StartService. valueOf throws on an unknown action name.
        ServiceAction action =  intent.getAction() == null ? ServiceAction.StartService : ServiceAction.valueOf(intent.getAction());

        switch (action){
            case Logout:
                shutdown();
                break;
            case Reply:
                Bundle remoteInput = RemoteInput.getResultsFromIntent(intent);
                if (remoteInput != null) {
                    CharSequence replyText = remoteInput.getCharSequence(ServiceAction.Reply.name());
                    if (replyText != null && uid != null) {
                        // The reply is sent, echoed into the conversation notification with flag 2
                        // (silent, own name via a null sender), and the chat is marked delivered.
                        MessageSender.sendSource(new MessageEntity(uid, replyText.toString(), false));
                        NotificationHelper.showMessageNotification(replyText.toString(), null, uid, 2);
                        AppContainer.getInstance().chatRepository.markDeliveredInBackground(uid);
                    }
                }
                break;
            case MarkAsRead:
                AppContainer.getInstance().chatRepository.markDeliveredInBackground(uid);
                NotificationHelper.cancelNotification(uid);
                break;
            case AcceptFileTransfer:
                // Cancelled first, because the accepted transfer posts its own notification under
                // the same tag. The action is only offered when no storage permission is missing.
                NotificationHelper.cancelNotification(uid);
                // -1 is passed when the transfer-id extra is missing.
                FileTransferConfirmation.answer(intent.getLongExtra("file_transfer_to_accept_id", -1L), true);
                break;
            case DeclineFileTransfer:
                long transferId = intent.getLongExtra("file_transfer_to_accept_id", -1L);
                FileTransferConfirmation.answer(transferId, false);
                NotificationHelper.cancelNotification(uid);
                break;
            // StartService, the one action without its own case, puts the service in the
            // foreground with the service notification.
            default:
                Notification notification = NotificationHelper.buildServiceNotification();
                ServiceCompat.startForeground(this,
                        2147483,
                        notification,
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_REMOTE_MESSAGING);
                break;
        }

        return START_STICKY;
    }



    @Override
    public IBinder onBind(Intent intent) {
        // The service is used only through start intents; binding is not supported.
        return null;
    }
}
