package lang;

/** The single "no result" value that coroutine bodies and callbacks return. */
public final class NoValue {
    public static final NoValue INSTANCE = new NoValue();

    private NoValue() {
    }
}
