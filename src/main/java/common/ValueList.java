package common;

import java.util.ArrayList;

/** A plain list of values. */
public final class ValueList extends ArrayList<Object> {
}
