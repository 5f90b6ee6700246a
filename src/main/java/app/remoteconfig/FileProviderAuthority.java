/*
 * Exposes static authority strings, one formed by appending a fileprovider suffix to a fixed
 * package name.
 */
package app.remoteconfig;

public class FileProviderAuthority {
    public static String emptyAuthority = "";
    public static String fileProviderAuthority = String.format("%1$s.fileprovider", "com.answer.dashen");
}
