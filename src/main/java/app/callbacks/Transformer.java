package app.callbacks;

import lang.FunctionMarker;

/**
 * One-argument callback that maps an input object to a result.
 */
public interface Transformer extends FunctionMarker {
    Object transform(Object obj);
}
