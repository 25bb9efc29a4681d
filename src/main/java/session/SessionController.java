package session;

import background.tasks.PeriodKey;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import model.SessionConfig;
import model.SessionMetadata;

/** A playback session: its environment holds the runtime state, listeners and analytics. */
public class SessionController {

    /** What an analytics event carries out; EventAction and KindedHandler are actions. */
    public interface Action {
    }

    /** The session's environment. */
    public static class Environment {

        /** Runtime state of the session. */
        public static class Runtime {

            /** Delivers events to the registered listeners. */
            public static class Listeners {

                /** Receives session events. */
                public interface Listener {
                    void onEvent(int id, Object event);
                }

                public final List<Listener> all = new CopyOnWriteArrayList<>();

                public void send(int id, Object event) {
                    for (Listener listener : all) {
                        listener.onEvent(id, event);
                    }
                }
            }

            /** Creates event times and keeps each dispatched analytics event in order. */
            public static class Analytics {

                /** The media periods tracked; reading holds a PeriodKey. */
                public static class Periods {
                    public Object reading;
                }

                /** When an event happened and for which period (null: the current one). */
                public record EventTime(long realtimeMs, PeriodKey period) {
                }

                /** One dispatched event. */
                public record Dispatched(EventTime time, int id, Action action) {
                }

                public Periods periods = new Periods();
                public final List<Dispatched> dispatched = new CopyOnWriteArrayList<>();

                public EventTime currentEventTime() {
                    return new EventTime(android.os.SystemClock.elapsedRealtime(), null);
                }

                public EventTime eventTimeFor(PeriodKey key) {
                    return new EventTime(android.os.SystemClock.elapsedRealtime(), key);
                }

                public void dispatch(EventTime time, int id, Action action) {
                    dispatched.add(new Dispatched(time, id, action));
                }
            }

            public SessionMetadata metadata;
            public SessionConfig config;
            public Listeners listeners = new Listeners();
            public Analytics analytics = new Analytics();
        }

        public Runtime runtime = new Runtime();
    }

    public Environment environment = new Environment();
}
