/*
 * Reports the u_activate event, with an empty parameter map.
 */
package app.remoteconfig;

import java.util.HashMap;

public class ActivationHelper {
    public static void activate() {
        EventReporter.report("u_activate", new HashMap<>());
    }
}
