package app.callbacks;

import lang.FunctionMarker;

/**
 * Marker for callbacks; it declares no method of its own.
 */
public interface Listener extends FunctionMarker {
}
