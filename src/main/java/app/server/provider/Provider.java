/*
 * Supplies values of type T through a single get() method.
 */
package app.server.provider;

/**
 * describe how to get data from somewhere.
 *
 * @param <T> type of object that provider return when using get() method.
 */
public interface Provider<T> {
    T get();
}
