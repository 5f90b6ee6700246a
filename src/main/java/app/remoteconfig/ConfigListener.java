package app.remoteconfig;

public interface ConfigListener {
}
