package versions;

import java.util.Objects;

/** Version comparison. */
public final class VersionUtils {
    private VersionUtils() {
    }

    /** True when both versions are equal (two nulls count as equal). */
    public static boolean matches(String current, String installed) {
        return Objects.equals(current, installed);
    }
}
