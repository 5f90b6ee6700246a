package app.remoteconfig;

import android.app.Application;
import android.content.Context;

/**
 * The app's start: keeps the application context and requests the config on each launch.
 */
public class RemoteConfigApp extends Application {
    static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before requestConfig, because the answer is stored through PrefsUtil, which needs
        // this context.
        context = getApplicationContext();
        RemoteConfig.requestConfig();
    }
}
