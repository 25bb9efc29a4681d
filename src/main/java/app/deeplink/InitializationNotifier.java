package app.deeplink;

/** Tells the consent plugin that initialization has completed. */
public class InitializationNotifier {

    /** Debug log of the notifier. */
    public static class Log {
        public void debug(String message) {
            android.util.Log.d("InitializationNotifier", message);
        }
    }

    /** Holds the callback target: a consentplugin.PluginState. */
    public static class CallbackHolder {
        public Object target;
    }

    public static final Log log = new Log();

    public CallbackHolder callbackHolder = new CallbackHolder();
}
