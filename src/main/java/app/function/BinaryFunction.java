/*
 * Declares a two-argument function type whose combine may throw any Throwable.
 */
package app.function;

import app.core.FunctionType;

public interface BinaryFunction<T, E, R> extends FunctionType {
    R combine(T t, E e) throws Throwable;
}
