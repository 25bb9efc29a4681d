package maps;

/** A tile request: overlay api and name, zoom, and the reply once it comes. */
public class GoogleMapsTileRequest {
    public final Args args;
    public final int zoom;
    public volatile Object reply;

    public GoogleMapsTileRequest(Args args, int zoom) {
        this.args = args;
        this.zoom = zoom;
    }

    /** The request's overlay api (a TileOverlayHolder) and overlay name. */
    public static class Args {
        public final Object api;
        public final Object name;

        public Args(Object api, Object name) {
            this.api = api;
            this.name = name;
        }
    }
}
