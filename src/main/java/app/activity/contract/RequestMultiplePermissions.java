/*
 * Requests several runtime permissions through one Intent and maps the reply to
 * permission-to-granted entries. Before launching, checkPermissions answers synchronously when the
 * array is empty or every permission is already held; otherwise it returns null and the caller
 * launches the Intent from createIntent. parseResult reads the two extras on the result Intent and
 * pairs them by position. The static Companion builds the request Intent, and RequestPermission
 * uses the same builder.
 */
package app.activity.contract;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.TuplesKt;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;

import kotlin.ranges.RangesKt;

public final class RequestMultiplePermissions extends ActivityResultContract{
   public static final RequestMultiplePermissions.Companion Companion = new RequestMultiplePermissions.Companion(null);


   @Override
   public Intent createIntent(Context context, Object input) {
      return buildRequestIntent(context, (String[]) input );

   }

   @Override
   public ActivityResultContract.SyncResult getSynchronousResult(Context context, Object input) {
      return checkPermissions(context, (String[]) input );
   }

   public Intent buildRequestIntent(Context context, String[] input) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(input, "input");
      return RequestMultiplePermissions.Companion.createIntent(input);
   }

   public ActivityResultContract.SyncResult checkPermissions(Context context, String[] input) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(input, "input");
      // An empty request needs no launch, so the synchronous result is an empty map.
      if (input.length == 0) {
         return new ActivityResultContract.SyncResult(MapsKt.emptyMap());
      } else {
         // A single permission that is not granted yet means the request has to be launched
         for (String permission : input) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
               return null;
            }
         }

         // Sized for the input count but never below 16; the map keeps the input order, and a
         // permission listed twice ends up as one entry.
         int capacity = RangesKt.coerceAtLeast(MapsKt.mapCapacity(input.length), 16);
         Map grantedMap = new LinkedHashMap(capacity);
         for (String permission : input) {
            Pair pair = TuplesKt.to(permission, Boolean.TRUE);
            grantedMap.put(pair.getFirst(), pair.getSecond());
         }

         return new ActivityResultContract.SyncResult(grantedMap);
      }
   }

   @Override
   public Map parseResult(int resultCode, Intent intent) {
      // Any code other than RESULT_OK, such as a cancelled request, yields an empty map rather
      // than a map of false values.
      if (resultCode != Activity.RESULT_OK) {
         return MapsKt.emptyMap();
      } else if (intent == null) {
         return MapsKt.emptyMap();
      } else {
         String[] permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS");
         int[] grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS");
         // Both extras must be present; if either is missing the reply is treated as empty.
         if (grantResults != null && permissions != null) {
            List permissionList = ArraysKt.filterNotNull(permissions);
            int size = grantResults.length;
            Collection grantedList = new ArrayList(size);
            int index = 0;
            int count = grantResults.length;

            while(index < count) {
               int result = grantResults[index];
               // Each grant code becomes a Boolean by position; any value other than
               // PERMISSION_GRANTED, including PERMISSION_DENIED, maps to false.
               grantedList.add(result == PackageManager.PERMISSION_GRANTED);
               ++index;
            }

            // zip stops at the shorter list, so three names with two results give two entries;
            // toMap keeps the last value for a repeated name.
            return MapsKt.toMap(CollectionsKt.zip(permissionList, grantedList));
         } else {
            return MapsKt.emptyMap();
         }
      }
   }


   public static final class Companion {
      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      private Companion() {
      }

      public final Intent createIntent(String[] input) {
         Intrinsics.checkNotNullParameter(input, "input");
         // The permission array is stored as the PERMISSIONS extra under the REQUEST_PERMISSIONS
         // action, and parseResult reads the reply using the same extra names.
         Intent intent = (new Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")).putExtra("androidx.activity.result.contract.extra.PERMISSIONS", input);
         Intrinsics.checkNotNullExpressionValue(intent, "Intent(ACTION_REQUEST_PE…EXTRA_PERMISSIONS, input)");
         return intent;
      }
   }
}
