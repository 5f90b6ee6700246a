/*
 * Called with no arguments each time RemoteConfig applies a config answer.
 */
package app.remoteconfig;

public interface ConfigListener {
    void onConfigChanged();
}
