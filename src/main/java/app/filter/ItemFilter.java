/*
 * Declares a single test deciding whether one item of type T matches.
 */
package app.filter;

public interface ItemFilter<T> {
    boolean matches(T item);
}
