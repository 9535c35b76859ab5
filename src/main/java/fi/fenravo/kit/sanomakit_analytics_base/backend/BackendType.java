package fi.fenravo.kit.sanomakit_analytics_base.backend;

/**
 * The analytics backends. ALL stands for every backend in event filters and parameters and has no
 * properties file.
 */
public enum BackendType {

    ALL(null),
    GOOGLE_ANALYTICS("google_analytics.properties"),
    GTM("gtm.properties"),
    KRUX("krux.properties"),
    COMSCORE("comscore.properties");

    private final String defaultPropertyName;

    BackendType(String defaultPropertyName) {
        this.defaultPropertyName = defaultPropertyName;
    }

    /**
     * Name of the backend's properties file in assets.
     */
    public String getDefaultPropertyName() {
        return defaultPropertyName;
    }
}
