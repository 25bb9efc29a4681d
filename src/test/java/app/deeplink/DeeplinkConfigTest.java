/*
 * Robolectric tests for parsing deeplink settings. They cover endpoint URIs built from a settings
 * message, schedule windows built from stored durations, match parameters as JSON, link
 * classification strings, and retry, timing, window and sampling defaults. Each test builds its
 * inputs directly and checks either the parsed fields or the defaults.
 */
package app.deeplink;

import static org.junit.Assert.*;

import android.net.Uri;
import data.DurationStore;
import data.MessageBuilder;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeeplinkConfigTest {
    @Test
    public void endpointUris() {
        String[] k = {"init", "install", "get_attribution", "update", "identityLink", "smartlink",
            "push_token_add", "push_token_remove", "session", "session_begin", "session_end", "event"};
        MessageBuilder m = MessageBuilder.create();
        // Each key maps to a URL ending in its own name, so a field read from the wrong key fails
        // at its index.
        for (String s : k) m.putString(s, "https://h/" + s);
        MessageBuilder byName = MessageBuilder.create();
        m.putObject(byName, "event_by_name");
        EndpointUris e = EndpointUris.fromSettings(m);
        // This array must list the fields in the same order as k for the index-wise check.
        Uri[] u = {e.initUrl, e.installUrl, e.attributionUrl, e.updateUrl, e.identityLinkUrl,
            e.smartLinkUrl, e.push_token_add, e.push_token_remove, e.sessionUrl, e.sessionBeginUrl,
            e.sessionEndUrl, e.eventUrl};
        for (int i = 0; i < k.length; i++) assertEquals(Uri.parse("https://h/" + k[i]), u[i]);
        // The nested message is kept by reference, not copied.
        assertSame(byName, e.eventByName);

        m = MessageBuilder.create();
        // The space makes the URI syntax invalid, and "no-scheme" has no scheme.
        m.putString("init", "http://a b");
        m.putString("event", "no-scheme");
        e = EndpointUris.fromSettings(m);
        assertSame(Uri.EMPTY, e.initUrl);
        assertSame(Uri.EMPTY, e.eventUrl);
        // The bad values and the missing session key all come back as Uri.EMPTY, not null.
        assertSame(Uri.EMPTY, e.sessionUrl);
        // event_by_name is absent here, yet the field is still non-null.
        assertNotNull(e.eventByName);
    }

    @Test
    public void windowsMillis() {
        long[] dflt = {7000, 30000, 300000, 1800000};
        // From the stored values 2, "x", "0.25", null and "NaN", only 2 and 0.25 survive, as 2000
        // and 250 milliseconds.
        assertArrayEquals(new long[]{2000, 250}, windows(2, "x", "0.25", null, "NaN"));
        // With no usable number, the four default windows come back, the same as from the
        // no-argument constructor.
        assertArrayEquals(dflt, windows("x", true));
        assertArrayEquals(dflt, new ScheduleConfig().getWindowsMillis());
    }

    private static long[] windows(Object... v) {
        return new ScheduleConfig(10, 0, new EndpointUris(), DurationStore.create(v)).getWindowsMillis();
    }

    @Test
    public void appMatchParams() throws Exception {
        JSONObject j = new AppMatch().toParams().build();
        assertTrue(j.getBoolean("match"));
        assertEquals("", j.getString("detail"));
        assertFalse(j.has("deeplink"));
        MessageBuilder d = MessageBuilder.create();
        d.putString("u", "x");
        j = new AppMatch(false, null, d).toParams().build();
        // With match false and a null detail, match is false and detail is left out.
        assertFalse(j.getBoolean("match") || j.has("detail"));
        assertEquals("x", j.getJSONObject("deeplink").getString("u"));
    }

    @Test
    public void linkToString() {
        assertEquals("Applink(x)", new LinkClassification(true, "x", 3).toString());
        assertEquals("Unclassified", new LinkClassification(null, false, 3).toString());
        assertEquals("Applink()", new LinkClassification(3).toString());
        assertFalse(new LinkClassification(1).applink);
        // With 1 the link is not an applink, and toString falls back to the default class@hash
        // form.
        assertTrue(new LinkClassification(1).toString().contains("LinkClassification@"));
    }

    @Test
    public void policies() {
        assertEquals(10000, new RetryPolicy(1).getDelayMillis());
        RetryPolicy r = new RetryPolicy(true, 3, 2, 0.25, 2);
        // A delay of 0.25 seconds becomes 250 milliseconds; the one-argument constructor gives
        // 10000.
        assertEquals(250, r.getDelayMillis());
        assertEquals(3, r.getMaxRetries());
        // Argument 1 gives a 10-second delay and 0 gives 3.
        assertEquals(10, new TimingConfig(1).delaySeconds, 0);
        assertEquals(3, new TimingConfig(0).delaySeconds, 0);
        assertEquals(14400, new AttributionWindow().windowSeconds, 0);
        assertEquals(0.25, new ReportPolicy().samplingRate, 0);
    }
}
