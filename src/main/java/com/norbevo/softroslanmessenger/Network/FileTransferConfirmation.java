/*
 * Connects a connection thread waiting on a CompletableFuture with the UI actions that decide it.
 * expect registers the future by transfer id, answer completes and removes it, and the permission
 * path routes a grant through the launcher into answer. registerLauncher must have run before
 * requestStoragePermission needs the launcher.
 */
package com.norbevo.softroslanmessenger.Network;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;

import app.activity.contract.RequestPermission;

import com.norbevo.softroslanmessenger.App;

import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The user's answer to an incoming transfer that FileReceiver holds open: the chat row's Accept
 * and Reject, the notification's Accept and Decline, and MainActivity's intent for an Accept that
 * first needs the storage permission.
 */
public abstract class FileTransferConfirmation {

  /** Transfers whose connection waits for an answer, by FileTransfer id. */
  private static final Map<Long, CompletableFuture<Boolean>> waiting = new ConcurrentHashMap<>();

  /**
   * Set by registerLauncher; used only when the permission is not yet held.
   */
  private static ActivityResultLauncher launcher;

  /** The transfer that the running permission request will accept when it is granted. */
  private static long permissionFor = -1;

  /**
   * Must run before the activity is STARTED, as every registerForActivityResult. A refused
   * permission leaves the transfer waiting, so Accept can be tried again or Reject pressed.
   */
  public static void registerLauncher(ComponentActivity activity) {
    // Runs with the user's choice; on a grant it accepts whichever id permissionFor holds when the
    // result arrives.
    ActivityResultCallback<Boolean> result = granted -> {
      if (granted)
        answer(permissionFor, true);
    };
    launcher = activity.registerForActivityResult(new RequestPermission(), result);
  }

  /**
   * From Android 10 on, files are saved into Downloads without a permission; before that, writing
   * there needs WRITE_EXTERNAL_STORAGE.
   */
  public static boolean hasStoragePermission() {
    // On older versions the check is made on every call, so a permission granted later is seen.
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
        || App.appContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
  }

  /**
   * Accepts at once when the permission is held, otherwise asks for it through the launcher
   * that MainActivity registered and accepts when it is granted.
   */
  public static void requestStoragePermission(long transferId) {
    if (hasStoragePermission()) {
      answer(transferId, true);
      return;
    }
    // Only one id is remembered: a second request before the first result replaces it, and only
    // the later transfer is accepted on a grant.
    permissionFor = transferId;
    launcher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
  }

  /**
   * Hands the answer to the connection waiting for it. An id that no connection waits for (already
   * answered, or -1 for a missing id) changes nothing.
   */
  public static void answer(long transferId, boolean accept) {
    // Removing before completing makes the answer one-shot, so a second tap on Accept or Reject
    // finds nothing.
    CompletableFuture<Boolean> pending = waiting.remove(transferId);
    if (pending != null)
      pending.complete(accept);
  }

  /**
   * Called by FileReceiver before it shows the transfer, so an answer given at once is not lost.
   */
  static CompletableFuture<Boolean> expect(long transferId) {
    // put replaces any future already held for the same id.
    CompletableFuture<Boolean> pending = new CompletableFuture<>();
    waiting.put(transferId, pending);
    return pending;
  }
}
