package lists;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** List building. */
public final class ListHelper {
    private ListHelper() {
    }

    /** A new mutable list of the items, in order. */
    public static List<Object> of(Object... items) {
        return new ArrayList<>(Arrays.asList(items));
    }
}
