/*
 * Four-argument function type; unlike BinaryFunction, its combine declares no checked exceptions.
 */
package app.function;

import app.core.FunctionType;

public interface QuadFunction<T, E, V, Q, R> extends FunctionType {
    R combine(T t, E e, V v, Q q);
}
