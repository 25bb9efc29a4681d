package bridge;

/** Turns a message into what travels on a channel. */
public interface MessageCodec {
    Object encode(Object message);
}
