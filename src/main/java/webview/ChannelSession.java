package webview;

import bridge.MessageCodec;
import bridge.MessengerHandle;

/** A JavaScript channel session; its handler's registry gives the codec and messenger for posting. */
public class ChannelSession {
    public final Handler handler;

    public ChannelSession(Handler handler) {
        this.handler = handler;
    }

    /** The session's message handler. */
    public static class Handler {
        public final Registry registry;

        public Handler(Registry registry) {
            this.registry = registry;
        }

        /** Codec and messenger of the webview channels. */
        public static class Registry {
            public final MessengerHandle messenger;
            private final MessageCodec codec;

            public Registry(MessengerHandle messenger, MessageCodec codec) {
                this.messenger = messenger;
                this.codec = codec;
            }

            public MessageCodec codec() {
                return codec;
            }
        }
    }
}
