package plugin;

/** The messenger and channel suffix a tile overlay's requests use. */
public class TileOverlayHolder {
    public final Object messenger;
    public final Object suffix;

    public TileOverlayHolder(Object messenger, Object suffix) {
        this.messenger = messenger;
        this.suffix = suffix;
    }
}
