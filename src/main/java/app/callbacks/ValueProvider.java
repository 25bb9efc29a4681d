/*
 * Callback contract that supplies an object on demand, typed as a Kotlin Function.
 */
package app.callbacks;

import kotlin.Function;

public interface ValueProvider extends Function<Object> {
    Object getValue();
}
