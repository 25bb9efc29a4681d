package data;

/** A fixed list of duration values, as given (numbers or numeric text). */
public final class DurationStore implements DurationSource {
    private final Object[] values;

    private DurationStore(Object[] values) {
        this.values = values;
    }

    public static DurationStore create(Object... values) {
        return new DurationStore(values);
    }

    public int size() {
        return values.length;
    }

    public Object get(int i) {
        return values[i];
    }
}
