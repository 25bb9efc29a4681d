package runtime;

/** Counters of a session, reported when the session's device state is cleared. */
public class SessionCounters {
}
