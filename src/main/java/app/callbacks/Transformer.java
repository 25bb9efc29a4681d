/*
 * Callback contract mapping one object to another, typed as a Kotlin Function.
 */
package app.callbacks;

import kotlin.Function;

public interface Transformer extends Function<Object> {
    Object transform(Object obj);
}
