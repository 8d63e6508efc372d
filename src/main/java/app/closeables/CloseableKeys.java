/*
 * Turns a Kotlin class reference into a string key: its fully qualified name.
 */
package app.closeables;

import androidx.annotation.NonNull;

import kotlin.reflect.KClass;

public abstract class CloseableKeys {
    @NonNull
    public static final String toKey(@NonNull final KClass key) {
        return key.getQualifiedName();
    }
}
