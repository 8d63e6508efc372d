/*
 * Defines a launch contract: a subclass builds the Intent for an input and turns a result code and
 * Intent into an output. It may also return a SyncResult to skip launching; by default
 * getSynchronousResult returns null, so a launch is needed.
 */
package app.activity.contract;

import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;

public abstract class ActivityResultContract {

   public abstract Intent createIntent(Context context, Object input);

   public abstract Object parseResult(int resultCode, Intent intent);

   // A result that is already known without launching, or null
   public ActivityResultContract.SyncResult getSynchronousResult(Context context, Object input) {
      Intrinsics.checkNotNullParameter(context, "context");
      return null;
   }

   public static final class SyncResult {

      private final Object value;

      public SyncResult(Object value) {
         this.value = value;
      }

      public final Object getValue() {
         return this.value;
      }

   }

}
