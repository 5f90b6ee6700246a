package app.remoteconfig;

import java.util.HashMap;

/**
 * The app's analytics backend is not part of this code: each report goes to the log.
 */
public class EventReporter {
    /**
     * Params are only printed through string concatenation, so null prints as "null".
     */
    public static void report(String event, HashMap<String, String> params) {
        LogUtil.log("EventReporter", event + " " + params);
    }
}
