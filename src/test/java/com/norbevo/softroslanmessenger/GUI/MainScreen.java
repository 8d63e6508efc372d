/*
 * Helpers shared by the main-screen tests. account writes the own id ME with a name and status,
 * and contact builds an unsaved ChatSession. store and db run their work on AppDatabase.executor
 * and block on its Future, so rows exist before start builds and resumes MainActivity. account and
 * store therefore have to run before start. settle is the polling loop that every wait goes
 * through.
 */
package com.norbevo.softroslanmessenger.GUI;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import account.AccountInfo;
import app.chat.store.ChatSession;
import app.group.Group;
import core.AppContainer;

import com.norbevo.softroslanmessenger.data.room.roomDB.AppDatabase;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

import java.util.function.BooleanSupplier;

/** What the main-screen tests share: the own account, stored contacts and groups, a started screen. */
public final class MainScreen {
    /**
     * The fixed own id has the V plus nine digits shape that PreloaderActivityTest expects of made
     * ids.
     */
    public static final String ME = "V100000001";

    private MainScreen() {
    }

    public static void account(String name, int status) {
        AccountInfo account = AccountInfo.getInstance();
        account.setUserId(ME);
        account.putString(AccountInfo.KEY_USER_NAME, name);
        // commit writes synchronously, unlike apply, so the status is stored before the activity
        // is built.
        account.sharedPreferences.edit().putInt(AccountInfo.KEY_STATUS, status).commit();
    }

    public static ChatSession contact(String id, String name, String group, int status) {
        ChatSession session = new ChatSession(id);
        session.name = name;
        session.groupName = group;
        session.status = status;
        return session;
    }

    /** Stores groups and sessions on the database thread, as the app does, and waits for it. */
    public static void store(Object... rows) throws Exception {
        // get blocks until the task ends and rethrows any failure inside it as an
        // ExecutionException, so a failed insert fails the test.
        AppDatabase.executor.submit(() -> {
            for (Object row : rows) {
                // Any row that is not a Group is cast to ChatSession. Another type throws inside
                // the task and surfaces through get.
                if (row instanceof Group) {
                    AppContainer.getInstance().groupRepository.insertOnCaller((Group) row);
                } else {
                    AppContainer.getInstance().sessionRepository.saveSession((ChatSession) row);
                }
            }
        }).get();
    }

    public static MainActivity start() {
        // setup drives the activity through create, start, resume and visible.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A condition that is always true makes settle idle the main looper exactly once.
        settle(() -> true);
        return activity;
    }

    /** The dialog shown last, once it shows. */
    public static AlertDialog shown() {
        // The cast assumes the latest dialog is an AlertDialog.
        settle(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static void confirm(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive click dismisses the dialog, and settle waits until it is gone.
        settle(() -> !dialog.isShowing());
    }

    /** Runs a query on the database thread, as the app does. */
    public static <T> T db(Callable<T> query) throws Exception {
        return AppDatabase.executor.submit(query).get();
    }

    /** Runs the main looper until the condition holds, while background threads post to it. */
    public static void settle(BooleanSupplier done) {
        // The deadline is 20 seconds. A condition that stays false runs about 2000 rounds of 10 ms
        // before the AssertionError.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // idle runs only the tasks queued so far. Background threads can post more afterwards,
            // which is why the loop repeats.
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a condition that becomes true in
            // the last round still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the screen did not settle");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
