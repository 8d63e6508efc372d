/*
 * Callback with one method that takes a single result of type T.
 */
package callback;

/**
 * Receives the result of work done elsewhere, for example a row loaded on the database executor.
 * The thread it is called on is the one the caller documents.
 */
public interface ResultCallback<T> {
    void accept(T result);
}
