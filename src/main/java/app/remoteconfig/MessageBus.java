package app.remoteconfig;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's bus: the process-wide EventBus.
 */
public class MessageBus {
    public static EventBus getDefault() {
        return EventBus.getDefault();
    }
}
