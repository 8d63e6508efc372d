// Stand-in for androidx.activity.result.ActivityResultCaller (AndroidX is not served here): what
// ComponentActivity and Fragment offer to register a contract and its callback. The contract is the
// app's own app.activity.contract.ActivityResultContract (androidx.activity.result.contract's class
// under the name the code uses).
package androidx.activity.result;

import app.activity.contract.ActivityResultContract;

public interface ActivityResultCaller {
    <I, O> ActivityResultLauncher<I> registerForActivityResult(ActivityResultContract contract, ActivityResultCallback<O> callback);
}
