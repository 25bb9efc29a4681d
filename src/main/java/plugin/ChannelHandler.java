package plugin;

import android.content.Intent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Handles the intents given to the plugin's channel; keeps them in order. */
public class ChannelHandler {
    public final List<Intent> intents = new CopyOnWriteArrayList<>();

    public void handleIntent(Intent intent) {
        intents.add(intent);
    }
}
