/*
 * Holds updater timing and turns the stored retry windows from seconds into milliseconds.
 * getWindowsMillis reads the store as a DurationStore, keeps the entries that parse as doubles,
 * uses four defaults when none do, then rounds each one to milliseconds.
 */
package app.deeplink;

import java.util.ArrayList;

/** Updater cadence: an initial delay, a jitter, the endpoint URIs and a list of retry windows. */
public final class ScheduleConfig {

    public ScheduleConfig() {
        this.initialDelay = 10;
        this.jitter = 0;
        this.endpoints = new EndpointUris();
        this.store = data.DurationStore.create();
    }

    public final double initialDelay; // default 10
    public final double jitter; // default 0
    public final EndpointUris endpoints;
    public final data.DurationSource store; // retry windows in seconds; empty = {7, 30, 300, 1800}

    public ScheduleConfig(double initialDelay, double jitter, EndpointUris endpoints,
        data.DurationSource store) {
        this.initialDelay = initialDelay;
        this.jitter = jitter;
        this.endpoints = endpoints;
        this.store = store;
    }

    /** Retry windows in millis; entries that don't parse as numbers are skipped. */
    public final long[] getWindowsMillis() {
        ArrayList<Double> blocks = new ArrayList<>();
        int i = 0;
        // The cast needs the store to be a DurationStore; any other DurationSource makes it throw
        // ClassCastException.
        while(i < ((data.DurationStore) store).size()) {
            data.DurationStore source = (data.DurationStore) store;
            Double window;
            synchronized (source) {
                window = util.ValueParsers.doubleOr(source.get(i), null);
            }
            if(window != null) blocks.add(window);
            i++;
        }
        double[] seconds = blocks.isEmpty()? new double[]{
            7,
            30,
            300,
            1800
        }: new double[blocks.size()];
        // When nothing parsed, this loop runs zero times and the defaults stay; otherwise the
        // array was sized to the number of parsed entries.
        i = 0;
        while(i < blocks.size()) {
            seconds[i] = blocks.get(i) != null? blocks.get(i): 0;
            i++;
        }

        long[] millis = new long[seconds.length];
        i = 0;
        while(i < millis.length) {
            // Rounding makes 7 s into 7000 ms and 0.0015 s into 2 ms.
            millis[i] = Math.round(seconds[i] * 1000);
            i++;
        }

        return millis;
    }
}
