package fi.fenravo.kit.sanomakit_analytics_base;

import android.content.Context;

import fi.fenravo.kit.sanomakit_analytics_base.backend.Backend;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType;
import fi.fenravo.kit.sanomakit_analytics_base.events.Event;
import fi.fenravo.kit.sanomakit_base.SKLogger;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Hands analytics events to the registered backends. getInstance is null until init has run;
 * the static settings may be changed before that.
 */
public class Engine {

    private static final int DEFAULT_DISPATCH_INTERVAL_IN_SECONDS = 1800;

    public static boolean DEBUG = false;

    /**
     * Ratas ad targeting. Ratas is not part of this kit, so no ad key-values ever arrive.
     */
    public static boolean USE_RATAS = false;

    private static volatile Engine ourInstance;

    private static int dispatchIntervalInSeconds = DEFAULT_DISPATCH_INTERVAL_IN_SECONDS;

    private static final List<EngineListener> listeners = new CopyOnWriteArrayList<>();

    private final Map<BackendType, Backend> backends = new EnumMap<>(BackendType.class);

    private Engine() {
    }

    /**
     * Null before init.
     */
    public static Engine getInstance() {
        return ourInstance;
    }

    /**
     * Initializes each backend from its properties file and registers it in a new Engine, which
     * becomes the instance once all of them succeeded.
     *
     * @throws Backend.BackEndInitializationException from the first backend that fails
     */
    public static void init(Context context, Backend... backends) throws Backend.BackEndInitializationException {
        Engine engine = new Engine();
        for (Backend backend : backends) {
            engine.registerBackendInEngine(backend.initializeFromConfigFile(context));
        }
        ourInstance = engine;
    }

    public static void enableDebugMode(boolean enabled) {
        DEBUG = enabled;
        Engine engine = ourInstance;
        if (engine != null) {
            for (Backend backend : engine.getBackends()) {
                backend.toggleDebugMode();
            }
        }
    }

    /**
     * Read by the backends when they are initialized, so set it before init.
     */
    public static void setDispatchIntervalInSeconds(int seconds) {
        dispatchIntervalInSeconds = seconds;
    }

    public static int getDispatchIntervalInSeconds() {
        return dispatchIntervalInSeconds;
    }

    /**
     * Registers an already initialized backend, replacing any of the same type.
     */
    public void registerBackendInEngine(Backend backend) {
        synchronized (backends) {
            backends.put(backend.getBackendType(), backend);
        }
        SKLogger.log(SKLogger.LogType.DEBUG, "Backend registered in Engine: " + backend.getBackendType());
    }

    /**
     * @throws Backend.BackEndInitializationException when no backend of that type is registered
     */
    public Backend getBackend(BackendType type) throws Backend.BackEndInitializationException {
        synchronized (backends) {
            Backend backend = backends.get(type);
            if (backend == null) {
                throw new Backend.BackEndInitializationException(type + " backend is not registered in Engine.");
            }
            return backend;
        }
    }

    public boolean isBackendRegistered(BackendType type) {
        synchronized (backends) {
            return backends.containsKey(type);
        }
    }

    /**
     * Nothing in the kit opts out, so both give the same answer as when there is no Engine.
     */
    public boolean isOptedInLocation() {
        return true;
    }

    public boolean isOptedInDeviceId() {
        return true;
    }

    /**
     * Hands the event to every registered backend, on the caller's thread. Without an instance
     * nothing is sent.
     */
    public static void send(Event event) {
        Engine engine = ourInstance;
        if (engine == null) {
            SKLogger.log(SKLogger.LogType.WARNING, "Engine not initialized, event dropped: " + event);
            return;
        }
        for (Backend backend : engine.getBackends()) {
            sendEventToBackend(event, backend);
        }
    }

    /**
     * Hands the event to that backend only, registered or not.
     */
    public static void sendEventToBackend(Event event, Backend backend) {
        try {
            backend.sendData(event);
        } catch (JSONException e) {
            SKLogger.log(SKLogger.LogType.ERROR, "Failed to send event to " + backend.getBackendType(), e);
        }
    }

    /**
     * The latest Ratas ad key-values, "key=value;key=value". Always null: Ratas is not part of
     * this kit.
     */
    public static String getAdKV() {
        return null;
    }

    public static void addListener(EngineListener listener) {
        listeners.add(listener);
    }

    public static void removeListener(EngineListener listener) {
        listeners.remove(listener);
    }

    private List<Backend> getBackends() {
        synchronized (backends) {
            return new ArrayList<>(backends.values());
        }
    }

    public interface EngineListener {
        void onAdKVChanged(String adKv);
    }
}
