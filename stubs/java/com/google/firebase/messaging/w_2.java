// Stand-in for an obfuscated message channel: sends messages on a named channel over a messenger.
package com.google.firebase.messaging;

import bridge.MessageCodec;
import bridge.MessengerHandle;
import java.util.function.Consumer;

/** A named message channel over a messenger; the in-process messenger runs handlers on the caller's thread. */
public class w_2 {
    public final MessengerHandle messenger;
    public final String name;
    public final MessageCodec codec;

    public w_2(MessengerHandle messenger, String name, MessageCodec codec, Object taskQueue) {
        this.messenger = messenger;
        this.name = name;
        this.codec = codec;
    }

    /** Sends the encoded message on this channel; the answer goes to the reply. */
    public void a0(Object message, Consumer<Object> reply) {
        messenger.send(name, codec.encode(message), reply);
    }
}
