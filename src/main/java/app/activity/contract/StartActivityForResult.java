/*
 * Passes a caller-built Intent through as the launch Intent and wraps the returned result code and
 * Intent in an ActivityResult, leaving interpretation to the caller. No synchronous result is
 * offered, because the inherited default returns null. The Companion holds no state.
 */
package app.activity.contract;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;

public final class StartActivityForResult extends ActivityResultContract {
   public static final StartActivityForResult.Companion Companion = new StartActivityForResult.Companion(null);

   @Override
   public Intent createIntent(Context context, Object input) {
      return this.createIntentFromInput(context, (Intent) input);
   }

   public Intent createIntentFromInput(Context context, Intent input) {
      Intrinsics.checkNotNullParameter(context, "context");
      Intrinsics.checkNotNullParameter(input, "input");
      // The same Intent object is returned, not a copy.
      return input;
   }

   @Override
   public ActivityResult parseResult(int resultCode, Intent intent) {
      return new ActivityResult(resultCode, intent);
   }


   public static final class Companion {
      public Companion(DefaultConstructorMarker marker) {
         this();
      }

      private Companion() {
      }

   }
}
