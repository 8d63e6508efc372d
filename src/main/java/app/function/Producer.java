/*
 * Declares a no-argument function type that supplies a value of T.
 */
package app.function;

import app.core.FunctionType;

public interface Producer<T> extends FunctionType {
    T produce();
}
