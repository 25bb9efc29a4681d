package app.deeplink;

/** An app-match rule: a match flag, a target (the known app names or a deeplink object) and a detail. */
public final class AppMatch {

    /**
     * The no-argument constructor stores this same array, so changes to its elements show in every
     * such rule.
     */
    public static final String[] knownApps = new String[]{"facebook", "instagram", "facebooklite"};

    public final boolean matched;
    public final Object target;
    public final String detail;

    /** Matched, targeting {@link #knownApps}, with an empty detail. */
    public AppMatch() {
        this.matched = true;
        this.target = knownApps;
        this.detail = "";
    }

    /**
     * Detail comes second here but last in the array overload; the target's type picks the
     * overload.
     */
    public AppMatch(boolean matched, String detail, data.Settings target) {
        this.matched = matched;
        this.detail = detail;
        this.target = target;
    }

    public AppMatch(boolean matched, String[] target, String detail) {
        this.matched = matched;
        this.target = target;
        this.detail = detail;
    }

    /**
     * The rule as a params object; {@code detail} is carried only when present, {@code deeplink}
     * only when the target is a deeplink object (never for the known-apps array).
     */
    public data.MessageBuilder toParams() {
        data.MessageBuilder m = data.MessageBuilder.create();
        m.putBoolean("match", matched);
        // Only a null detail is left out; an empty detail is still written.
        if (detail != null) {
            m.putString("detail", detail);
        }
        if (target instanceof data.Settings) {
            m.putObject((data.Settings) target, "deeplink");
        }

        return m;
    }
}
