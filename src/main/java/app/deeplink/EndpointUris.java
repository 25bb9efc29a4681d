package app.deeplink;

import android.net.Uri;

/**
 * Endpoint URIs, each read from its key in an endpoint map.
 */
public final class EndpointUris {

    /**
     * A missing key is read as an empty string, and whenever the uriOrNull result is null the fallback
     * is returned instead.
     */
    private static Uri parseOr(data.Settings cfg, String key, Uri fallback) {
        Uri p = util.ValueParsers.uriOrNull(cfg.getString(key, ""));
        return p != null? p: fallback;
    }

    public final Uri initUrl;
    public final Uri installUrl;
    public final Uri attributionUrl; // {@code get_attribution}
    public final Uri updateUrl;
    public final Uri identityLinkUrl;
    public final Uri smartLinkUrl; // {@code smartlink}
    public final Uri eventUrl;
    public final Uri sessionUrl; // {@code session}
    public final Uri sessionBeginUrl; // {@code session_begin}
    public final Uri sessionEndUrl; // {@code session_end}
    public final Uri push_token_add;
    public final Uri push_token_remove;
    public final data.Settings eventByName; // {@code event_by_name}
    /**
     * Shared by all defaults and by every key that yields no URI; it is an empty Uri, not null.
     */
    private static final Uri FALLBACK = Uri.EMPTY;

    /**
     * Arguments are not in field order: the push-token URIs come before the session URIs, and the
     * event URI is last before the map. Swapping two Uri arguments still compiles, so callers must
     * keep this order.
     */
    public EndpointUris(Uri initUrl, Uri installUrl, Uri attributionUri,
        Uri updateUrl, Uri identityLinkUrl, Uri smartLinkUrl, Uri push_token_add, Uri push_token_remove,
        Uri sessionUrl, Uri sessionBeginUrl, Uri sessionEndUrl, Uri eventUrl, data.Settings eventByName) {
        this.initUrl = initUrl;
        this.installUrl = installUrl;
        this.attributionUrl = attributionUri;
        this.updateUrl = updateUrl;
        this.identityLinkUrl = identityLinkUrl;
        this.smartLinkUrl = smartLinkUrl;
        this.push_token_add = push_token_add;
        this.push_token_remove = push_token_remove;
        this.sessionUrl = sessionUrl;
        this.sessionBeginUrl = sessionBeginUrl;
        this.sessionEndUrl = sessionEndUrl;
        this.eventUrl = eventUrl;
        this.eventByName = eventByName;
    }

    /**
     * Fallback URIs (all empty) and an empty per-name map.
     */
    public EndpointUris() {
        this.initUrl = FALLBACK;
        this.installUrl = FALLBACK;
        this.attributionUrl = FALLBACK;
        this.updateUrl = FALLBACK;
        this.identityLinkUrl = FALLBACK;
        this.smartLinkUrl = FALLBACK;
        this.push_token_add = FALLBACK;
        this.push_token_remove = FALLBACK;
        this.sessionUrl = FALLBACK;
        this.sessionBeginUrl = FALLBACK;
        this.sessionEndUrl = FALLBACK;
        this.eventUrl = FALLBACK;
        this.eventByName = data.MessageBuilder.create();
    }

    /**
     * Build the URI set from an endpoint map.
     * Absent/invalid keys fall back to {@link Uri#EMPTY}.
     *
     * @param endpoint the endpoint map.
     */
    public static EndpointUris fromSettings(data.Settings endpoint) {

        // The endpoint map must not be null, because parseOr and getSettings both call methods on
        // it.
        // The argument order matches the constructor. get_attribution fills attributionUrl and
        // identityLink fills identityLinkUrl; the other keys match their field names.
        // event_by_name is read with getSettings and the flag true instead of going through
        // parseOr.
        return new EndpointUris(
            parseOr(endpoint, "init", FALLBACK),
            parseOr(endpoint, "install", FALLBACK),
            parseOr(endpoint, "get_attribution", FALLBACK),
            parseOr(endpoint, "update", FALLBACK),
            parseOr(endpoint, "identityLink", FALLBACK),
            parseOr(endpoint, "smartlink", FALLBACK),
            parseOr(endpoint, "push_token_add", FALLBACK),
            parseOr(endpoint, "push_token_remove", FALLBACK),
            parseOr(endpoint, "session", FALLBACK),
            parseOr(endpoint, "session_begin", FALLBACK),
            parseOr(endpoint, "session_end", FALLBACK),
            parseOr(endpoint, "event", FALLBACK),
            endpoint.getSettings("event_by_name", true)
        );
    }
}
