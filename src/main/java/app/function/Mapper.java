/*
 * Declares a one-argument function type mapping a T to an E.
 */
package app.function;

import app.core.FunctionType;

public interface Mapper<T, E> extends FunctionType {
    E apply(T t);
}
