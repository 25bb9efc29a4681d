package consentplugin;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The consent plugin's state: the channel its callbacks go out on. */
public class PluginState {

    /** A method channel; keeps each invocation in order. */
    public static class Channel {
        /** One method invocation. */
        public record Invocation(String method, Object arguments, Object result) {
        }

        public final List<Invocation> invocations = new CopyOnWriteArrayList<>();

        public void invokeMethod(String method, Object arguments, Object result) {
            invocations.add(new Invocation(method, arguments, result));
        }
    }

    public Channel channel = new Channel();
}
