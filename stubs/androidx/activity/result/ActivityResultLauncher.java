// Stand-in for androidx.activity.result.ActivityResultLauncher (AndroidX is not served here): returned
// by registerForActivityResult; launch(input) starts the contract's request.
package androidx.activity.result;

/**
 * Only launch(input) here; the library's launcher also has unregister and getContract.
 */
public abstract class ActivityResultLauncher<I> {
    public abstract void launch(I input);
}
