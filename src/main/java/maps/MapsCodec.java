package maps;

import bridge.MessageCodec;

/** Codec of the maps channels; over the in-process messenger values travel as they are. */
public class MapsCodec implements MessageCodec {
    public static final MapsCodec DEFAULT = new MapsCodec();

    @Override
    public Object encode(Object message) {
        return message;
    }
}
