package fi.fenravo.kit.sanomakit_analytics_base.backend;

import android.content.Context;

import fi.fenravo.kit.sanomakit_analytics_base.events.Event;

import org.json.JSONException;

/**
 * An analytics service the Engine hands events to.
 */
public interface Backend {

    BackendType getBackendType();

    /**
     * Sets the backend up from its properties file in assets.
     *
     * @return this backend
     * @throws BackEndInitializationException when the file or a required value is missing
     */
    Backend initializeFromConfigFile(Context context) throws BackEndInitializationException;

    void sendData(Event event) throws JSONException;

    void dispatch();

    void shutdown();

    void toggleDebugMode();

    class BackEndInitializationException extends Exception {

        public BackEndInitializationException(String message) {
            super(message);
        }
    }
}
