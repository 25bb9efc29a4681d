/*
 * Marker callback type extending Kotlin's Function, with no method of its own.
 */
package app.callbacks;

import kotlin.Function;

public interface Listener extends Function<Object> {
}
