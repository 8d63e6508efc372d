// Stand-in for androidx.activity.result.ActivityResultRegistry (AndroidX is not served here): keeps one
// request code per key with its contract and callback; launch() goes to onLaunch, which the owning
// ComponentActivity implements (a posted synchronous result, requestPermissions for the permission
// contracts, else startActivityForResult); the activity hands onActivityResult and
// onRequestPermissionsResult to dispatchResult, which parses the result and calls the callback.
package androidx.activity.result;

import android.content.Intent;
import android.util.SparseArray;

import app.activity.contract.ActivityResultContract;

import java.util.HashMap;
import java.util.Map;

/**
 * This stub has no unregister and no saving or restoring of its codes across recreation, both of
 * which the library provides.
 */
public abstract class ActivityResultRegistry {
    // Codes above the 16 bits apps use for their own requests, like the library's.
    private int nextRequestCode = 0x10000;
    private final Map<String, Integer> keyToRequestCode = new HashMap<>();
    private final SparseArray<ActivityResultContract> contracts = new SparseArray<>();
    private final SparseArray<ActivityResultCallback> callbacks = new SparseArray<>();

    public abstract <I, O> void onLaunch(int requestCode, ActivityResultContract contract, I input);

    // Registering a key again (a recreated fragment) keeps its request code and takes the new callback.
    public final <I, O> ActivityResultLauncher<I> register(String key, ActivityResultContract contract, ActivityResultCallback<O> callback) {
        Integer code = keyToRequestCode.get(key);
        if (code == null) {
            // Codes count up from 0x10000 here, while the library draws them at random above that
            // bound.
            code = nextRequestCode++;
            keyToRequestCode.put(key, code);
        }
        int requestCode = code;
        contracts.put(requestCode, contract);
        callbacks.put(requestCode, callback);
        return new ActivityResultLauncher<I>() {
            @Override
            public void launch(I input) {
                onLaunch(requestCode, contract, input);
            }
        };
    }

    // False when the request code is not one of this registry's.
    public final boolean dispatchResult(int requestCode, int resultCode, Intent data) {
        ActivityResultContract contract = contracts.get(requestCode);
        if (contract == null) {
            return false;
        }
        return dispatchResult(requestCode, contract.parseResult(resultCode, data));
    }

    public final <O> boolean dispatchResult(int requestCode, O result) {
        ActivityResultCallback<O> callback = callbacks.get(requestCode);
        if (callback == null) {
            return false;
        }
        callback.onActivityResult(result);
        return true;
    }
}
