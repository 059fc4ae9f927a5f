package config;

/**
 * The widgets' preference settings. They only take its INSTANCE.
 */
public final class PrefsConfig {
    public static final PrefsConfig INSTANCE = new PrefsConfig();

    private PrefsConfig() {
    }
}
