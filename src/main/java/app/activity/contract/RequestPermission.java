/*
 * Requests one runtime permission and yields a Boolean. It wraps the permission in a one-element
 * array and reuses the multiple-permission request Intent. A permission already held is answered
 * synchronously with true; otherwise the launch result is read from the grant codes.
 */
package app.activity.contract;

import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * An {@link ActivityResultContract} to request a permission.
 */
public final class RequestPermission extends ActivityResultContract{

   @Override
   public Intent createIntent(Context context, Object input) {
      return buildRequestIntent(context, (String) input);
   }

   @Override
   public ActivityResultContract.SyncResult getSynchronousResult(Context context, Object input) {
      return checkPermission(context, (String) input);
   }

   public Intent buildRequestIntent(Context context, String input) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(input, "input");
      // Using the shared builder means the reply carries the same extra names that parseResult
      // reads.
      return RequestMultiplePermissions.Companion.createIntent(
              new String[]{input});
   }

  public ActivityResultContract.SyncResult checkPermission(Context context, String input) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(input, "input");
      // Returning null rather than a false SyncResult is what makes the caller launch the request.
      return ContextCompat.checkSelfPermission(context, input) == PackageManager.PERMISSION_GRANTED ? new ActivityResultContract.SyncResult(Boolean.TRUE) : null;
   }

   @Override
   public Boolean parseResult(int resultCode, Intent intent) {
      // A missing Intent or a code other than RESULT_OK gives false.
      if (intent != null && resultCode == Activity.RESULT_OK) {
         int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
         boolean valid = false;
         if (grantResults != null) {
            int[] results = grantResults;
            int count = grantResults.length;

            // The result turns true as soon as any grant code equals PERMISSION_GRANTED; an absent
            // or empty array leaves it false.
            for(int index = 0; index < count; ++index) {
               int result = results[index];
               if (result == PackageManager.PERMISSION_GRANTED) {
                  valid = true;
                  break;
               }
            }
         }

         return valid;
      } else {
         return Boolean.FALSE;
      }
   }
}
