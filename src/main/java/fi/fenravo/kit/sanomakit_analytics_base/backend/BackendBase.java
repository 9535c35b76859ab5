package fi.fenravo.kit.sanomakit_analytics_base.backend;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import fi.fenravo.kit.sanomakit_analytics_base.Engine;
import fi.fenravo.kit.sanomakit_analytics_base.events.ContentView;
import fi.fenravo.kit.sanomakit_analytics_base.events.CustomContentView;
import fi.fenravo.kit.sanomakit_analytics_base.events.Event;
import fi.fenravo.kit.sanomakit_base.SKLogger;
import fi.fenravo.kit.sanomakit_base.util.PropertiesUtils;

import java.io.IOException;
import java.util.Properties;

/**
 * Shared parts of the backends: the properties file, debug logging, strict mode, the event filter
 * and the view titles and URLs.
 */
public abstract class BackendBase implements Backend {

    protected String propertiesFileName;

    /**
     * User and device values some backends send along. Nothing sets them yet.
     */
    protected String mLoginId;
    protected String fenravoAdId;
    protected String mShogunIdMD5;
    protected boolean mDeviceIdAllowed;

    private boolean strictMode;

    public BackendBase(String propertiesFileName) {
        this.propertiesFileName = propertiesFileName;
    }

    /**
     * The backend's properties file from assets, or null when it cannot be read.
     */
    protected Properties getProperties(Context context) {
        try {
            return PropertiesUtils.readProperties(propertiesFileName, context);
        } catch (IOException e) {
            SKLogger.log(SKLogger.LogType.ERROR, "Failed to read " + propertiesFileName + " from assets.", e);
            return null;
        }
    }

    /**
     * Written only while Engine debug mode is on.
     */
    protected void log(String tag, String msg) {
        if (Engine.DEBUG) {
            Log.d(tag, msg);
        }
    }

    /**
     * With strict mode on, events give only the custom parameters set for this backend itself.
     */
    public void setStrictMode(boolean strictMode) {
        this.strictMode = strictMode;
    }

    public boolean isStrictMode() {
        return strictMode;
    }

    protected boolean shouldSendEventToBackend(Event event) {
        return event != null && event.canSendForBackendType(getBackendType());
    }

    /**
     * The view's GTM string, with the host where the view has no sections.
     */
    public String constructTitle(ContentView view, String host) {
        return view.getGTMString(host);
    }

    /**
     * CustomContentView supplies its own URL. Other views give "https://host/section/...", e.g.
     * sections {"News","Local"} on host "example.com" give "https://example.com/News/Local".
     */
    public String constructUrl(ContentView view, String host) {
        if (view instanceof CustomContentView) {
            return ((CustomContentView) view).constructUrl(host);
        }
        String[] hierarchy = view.getSectionHierarchy();
        String path = hierarchy == null ? "" : TextUtils.join("/", hierarchy);
        return "https://" + host + "/" + path;
    }

    @Override
    public void dispatch() {
    }

    @Override
    public void shutdown() {
    }

    @Override
    public void toggleDebugMode() {
    }
}
