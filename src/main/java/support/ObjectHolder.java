package support;

/** Mutable holder of one object. */
public final class ObjectHolder {
    public Object value;
}
