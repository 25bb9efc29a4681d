package lang;

/** Marker shared by the callback interfaces. */
public interface FunctionMarker {
}
