package app.callbacks;

import lang.FunctionMarker;

/**
 * Zero-argument callback that produces one value per call.
 */
public interface ValueProvider extends FunctionMarker {
    Object getValue();
}
