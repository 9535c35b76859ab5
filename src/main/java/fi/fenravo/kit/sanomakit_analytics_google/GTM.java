/*
 * Sends analytics events to Google Tag Manager by pushing values into the Tag Manager data layer
 * and then pushing a named event. Configuration arrives either through the Builder, which calls
 * the private constructor, or through initializeFromConfigFile on a no-argument instance. Both
 * routes go through initializeSelf, which stores the context, container id and domain and reads
 * the device id and user agent. sendData filters events, creates the TagManager on first use and
 * starts an asynchronous container load, then sends each GTMEvent to sendEvent and each
 * ContentView that appears to sendContentView. The loaded container holder sits in a static holder
 * shared by every instance, which refresh uses; shutdown clears the tag manager, so the next
 * sendData creates it again.
 */
package fi.fenravo.kit.sanomakit_analytics_google;

import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RawRes;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.DataLayer;
import com.google.android.gms.tagmanager.TagManager;

import fi.fenravo.kit.sanomakit_analytics_base.Engine;
import fi.fenravo.kit.sanomakit_analytics_base.backend.Backend;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendBase;
import fi.fenravo.kit.sanomakit_analytics_base.backend.BackendType;
import fi.fenravo.kit.sanomakit_analytics_base.events.AdView;
import fi.fenravo.kit.sanomakit_analytics_base.events.ArticleView;
import fi.fenravo.kit.sanomakit_analytics_base.events.ContentView;
import fi.fenravo.kit.sanomakit_analytics_base.events.Event;
import fi.fenravo.kit.sanomakit_analytics_google.events.GTMEvent;
import fi.fenravo.kit.sanomakit_base.SKLogger;
import fi.fenravo.kit.sanomakit_base.util.AppUtils;

import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

/**
 * The send methods read context, domain, userAgent and deviceID, which stay null until
 * initializeSelf has run.
 */
public class GTM extends BackendBase implements Backend {

    private static final String LOG_TAG = "KIT.GoogleTagManager";
    @RawRes
    private static final int DEFAULT_RESOURCE = R.raw.gtm_analytics;
    private Context context;
    private String containerId;
    private String domain;
    /**
     * Fixed when the instance is created; it only switches Tag Manager verbose logging in
     * initializeTagManager.
     */
    private boolean debug = Engine.DEBUG;
    /**
     * Null until the first sendData creates it, and null again after shutdown; dispatch and
     * sendData check for that.
     */
    private TagManager tagManager;
    private String userAgent;
    /**
     * Android ID pushed as the mobile id; it stays null if the settings lookup throws.
     */
    private String deviceID;

    /**
     * Custom-parameter key whose value, when present, replaces openScreen as the event name in
     * sendContentView.
     */
    private static final String CUSTOM_PARAMETER_EVENT = "event";

    /**
     * Leaves every setting null; initializeFromConfigFile must run before sendData.
     */
    public GTM() {
        super(BackendType.GTM.getDefaultPropertyName());
    }

    /**
     * Called only by Builder.build, so a built instance is initialized as soon as it is created.
     */
    private GTM(Context context, String containerId, String domain, boolean isStrictModeOn) {
        super(BackendType.GTM.getDefaultPropertyName());
        initializeSelf(context, containerId, domain, isStrictModeOn);
    }

    @Override
    public BackendType getBackendType() {
        return BackendType.GTM;
    }

    private void initializeSelf(Context context, String containerId, String domain, boolean isStrictModeOn) {
        this.context = context;
        this.containerId = containerId;
        this.domain = domain;
        try {
            deviceID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        catch (Exception e) {
            Log.e(LOG_TAG,"Cannot set deviceID",e);
        }

        // Initialize user agent
        userAgent = constructAnalyticsUserAgent(context);

        setStrictMode(isStrictModeOn);


        log(LOG_TAG, "Google Tag Manager initialized successfully with:");
        log(LOG_TAG, "\tContainer ID: " + containerId);
        log(LOG_TAG, "\tDomain: " + domain);
        log(LOG_TAG, "\tStrict mode: " + isStrictModeOn);
    }

    @Override
    public Backend initializeFromConfigFile(Context context) throws Backend.BackEndInitializationException {
        Properties props = getProperties(context);
        if (props == null) {
            throw new BackEndInitializationException(propertiesFileName + " could not be found.");
        }

        // A missing key gives a null container id or domain, and strict mode is always off on this
        // path, unlike with the Builder.
        String containerId = props.getProperty("containerId");
        String domain = props.getProperty("domain");
        boolean strictMode = false;

        initializeSelf(context, containerId, domain, strictMode);
        return this;
    }

    @Override
    public void sendData(Event event) {

        // The base-class filter runs first, then AdView events are turned away here.
        if (!shouldSendEventToBackend(event)) {
            return;
        }

        if (isInvalidEvent(event)) {
            log(LOG_TAG, "Event not supported by GTM");
            return;
        }

        // The ArticleView branch only logs; its custom parameters are built just for the log line,
        // and routing below depends on other types.
        if (event instanceof ArticleView) {
            ArticleView articleView = (ArticleView) event;
            log(LOG_TAG, String.format("sendData(%s) ID:%s TITLE:%s PARAMS:%s", articleView.getClass().getSimpleName(), articleView.getId(), articleView.getCustomTitle(), articleView.getCustomParameters(BackendType.GTM, isStrictMode()).toString()));
            log(LOG_TAG, "sendData(GTM) " + articleView.getGTMString());
        } else {
            log(LOG_TAG, "sendData() " + event);
        }

        // Does not wait for the container load, so data is pushed to the layer straight away, even
        // while the container is still loading.
        initTagManager(context);

        if (null != tagManager) {
            // GTMEvent is checked first, so an event that is also a ContentView goes to sendEvent;
            // events of any other type, and ContentViews whose type is not Appear, are dropped
            // without a log line.
            if (event instanceof GTMEvent) {
                this.sendEvent(context, (GTMEvent) event, mShogunIdMD5);
            } else if (event instanceof ContentView) {
                ContentView contentView = (ContentView) event;
                if (contentView.getEventType() == ContentView.ViewEventType.Appear) {
                    this.sendContentView(context, contentView, mShogunIdMD5);
                }
            }
        } else {
            log(LOG_TAG, "trackEvent: Tracker is null");
        }
    }

    private boolean isInvalidEvent(Event event) {
        return (event instanceof AdView);
    }

    /**
     * Pushes page, user and consent values, the event fields and the custom parameters, then an
     * eventInfo event carrying a screen name. For example, category "video", action "play" and
     * domain "d" give the screen name "video - play - d".
     */
    private void sendEvent(Context context, GTMEvent event, String shogunId) {

        String screenName = event.getCategory() + " - " + event.getAction() + " - " + this.domain;

        boolean portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        log(LOG_TAG, String.format("eventInfo[%s]action[%s]port[%s]pageUrl[%s]label[%s]", event.getCategory(), event.getAction(), portrait, event.getViewPath(), event.getLabel()));

        tagManager.getDataLayer().push("page.pageInfo.domain", this.domain);
        tagManager.getDataLayer().push("page.pageInfo.orientation", (portrait ? "portrait" : "landscape"));
        tagManager.getDataLayer().push("page.pageInfo.userAgent", userAgent);
        tagManager.getDataLayer().push("page.pageInfo.pageURL", event.getViewPath());
        tagManager.getDataLayer().push("page.pageInfo.pageID", event.getPageID());
        tagManager.getDataLayer().push("user.profile.profileInfo.accountID", shogunId);
        tagManager.getDataLayer().push("user.profile.profileInfo.mobID", deviceID);
        tagManager.getDataLayer().push("page.pageInfo.publishedDate", event.getPublishedDate());
        tagManager.getDataLayer().push("page.pageInfo.pageName", event.getPageName());
        tagManager.getDataLayer().push("page.pageInfo.author", event.getAuthor());
        tagManager.getDataLayer().push("page.pageInfo.themeTags", event.getThemeTags());
        tagManager.getDataLayer().push("page.pageInfo.source", event.getSource());
        tagManager.getDataLayer().push("page.category.categoryId", event.getCategoryId());
        tagManager.getDataLayer().push("page.category.fullCategory", event.getFullCategory());
        tagManager.getDataLayer().push("page.category.pageType", event.getPageType());

        // Send device id allowed also with events
        tagManager.getDataLayer().push(Key.CONSENT_STATUS.toString(),(mDeviceIdAllowed ? "1" : "0"));

        tagManager.getDataLayer().push("eventCategory", event.getCategory());
        tagManager.getDataLayer().push("eventAction", event.getAction());
        tagManager.getDataLayer().push("eventLabel", event.getLabel());

        // Custom parameters are pushed after the fixed keys, so a custom key equal to one of them
        // ends with the custom value.
        Map<String, String> customParameters = event.getCustomParameters(BackendType.GTM, isStrictMode());

        for (Map.Entry<String, String> customParam : customParameters.entrySet()) {
            tagManager.getDataLayer().push(customParam.getKey(), customParam.getValue());
        }

        tagManager.getDataLayer().pushEvent(EventType.EVENT_EVENT_INFO.toString(), DataLayer.mapOf("screenName", screenName));

        // Clear the event values from the data layer after the push
        tagManager.getDataLayer().push("eventCategory", null);
        tagManager.getDataLayer().push("eventAction", null);
        tagManager.getDataLayer().push("eventLabel", null);

        for (String customParamName : customParameters.keySet()) {
            tagManager.getDataLayer().push(customParamName, null);
        }
    }

    /**
     * Each fixed key takes the matching custom parameter when it is non-empty, otherwise a
     * computed value. All custom parameters are then pushed as given, and an event follows.
     * Nothing is cleared afterwards, unlike in sendEvent.
     */
    private void sendContentView(Context context, ContentView event, String shogunId) {

        String screenName = constructTitle(event, domain);

        log(LOG_TAG, "openScreen: " + screenName);

        boolean portrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

        String pageUrl = "";
        try {
            Uri uri = Uri.parse(formatForAnalytics(constructUrl(event, domain)));
            pageUrl = uri.getPath();
        }
        catch (Exception e) {
            Log.e(LOG_TAG,"Cannot parse path",e);
        }

        log(LOG_TAG, String.format("openScreen[%s]port[%s]pageUrl[%s]id[%s]", screenName, portrait, pageUrl, event.getId()));

        Map<String, String> customParameters = event.getCustomParameters(BackendType.GTM, isStrictMode());

        setDataToLayer(Key.PAGE_INFO_DOMAIN, customParameters.get(Key.PAGE_INFO_DOMAIN.toString()), domain);
        setDataToLayer(Key.PAGE_INFO_ORIENTATION, customParameters.get(Key.PAGE_INFO_ORIENTATION.toString()), portrait ? "portrait" : "landscape");
        setDataToLayer(Key.PAGE_INFO_USERAGENT, customParameters.get(Key.PAGE_INFO_USERAGENT.toString()), userAgent);
        setDataToLayer(Key.PAGE_INFO_PAGEURL, customParameters.get(Key.PAGE_INFO_PAGEURL.toString()), pageUrl);
        setDataToLayer(Key.PAGE_INFO_PAGE_ID, customParameters.get(Key.PAGE_INFO_PAGE_ID.toString()), event.getId());
        setDataToLayer(Key.USER_PROFILE_ACCOUNT_ID, customParameters.get(Key.USER_PROFILE_ACCOUNT_ID.toString()), shogunId);
        setDataToLayer(Key.USER_PROFILE_MOB_ID, customParameters.get(Key.USER_PROFILE_MOB_ID.toString()), deviceID);
        // The flag string is never empty, so the null default is never used and "1" or "0" is
        // always pushed.
        setDataToLayer(Key.CONSENT_STATUS, (mDeviceIdAllowed ? "1" : "0"), null);

        for (Map.Entry<String, String> customParameterEntry : customParameters.entrySet()) {
            tagManager.getDataLayer().push(customParameterEntry.getKey(), customParameterEntry.getValue());
        }

        // The event name comes from the "event" parameter when present. For example, {event:
        // "articleOpen"} with no screenName parameter pushes "articleOpen" with the title from
        // constructTitle; a screenName parameter replaces that title.
        if (customParameters.containsKey(CUSTOM_PARAMETER_EVENT)) {
            if (customParameters.containsKey(Key.SCREEN_NAME.toString())) {
                tagManager.getDataLayer().pushEvent(customParameters.get(CUSTOM_PARAMETER_EVENT), DataLayer.mapOf(Key.SCREEN_NAME.toString(), customParameters.get(Key.SCREEN_NAME.toString())));
            } else {
                tagManager.getDataLayer().pushEvent(customParameters.get(CUSTOM_PARAMETER_EVENT), DataLayer.mapOf(Key.SCREEN_NAME.toString(), screenName));
            }
        } else {
            tagManager.getDataLayer().pushEvent(EventType.EVENT_OPEN_SCREEN.toString(), DataLayer.mapOf(Key.SCREEN_NAME.toString(), screenName));
        }
    }

    /**
     * An empty or null custom value falls back to the default. For example, ("", "portrait")
     * pushes "portrait", while ("x", "portrait") pushes "x".
     */
    private void setDataToLayer(Key key, String customParameterValue, String defaultValue) {
        tagManager.getDataLayer().push(key.toString(), TextUtils.isEmpty(customParameterValue) ? defaultValue : customParameterValue);
    }

    // Lowercase, replace ä, ö and å with a and o, and strip whitespace
    private String formatForAnalytics(String s){
        // Lowercasing first lets uppercase Ä, Ö and Å be replaced as well; "\\s" removes tabs and
        // newlines too. For example, "Åbo Ä" becomes "aboa".
        return s.toLowerCase().replaceAll("ä", "a").replaceAll("ö", "o").replaceAll("å", "a").replaceAll("\\s", "");
    }

    /**
     * Uses the app label resource; any failure, such as a label that has no resource id, gives an
     * empty user agent.
     */
    private String constructAnalyticsUserAgent(Context context) {
        try {
                String appName = context.getString(context.getApplicationInfo().labelRes);
                return AppUtils.getAnalyticsUserAgent(context,appName);
        }
        catch (Exception e) {
            Log.e(LOG_TAG,"Cannot create userAgent.",e);
        }
        return "";
    }

    /**
     * Synchronized so that concurrent sendData calls create at most one TagManager per instance.
     * If getInstance throws, the field stays null and the next sendData tries again; a failure
     * after the assignment is not retried.
     */
    private synchronized void initTagManager(Context context) {
        if (tagManager != null) {
            return;
        }

        try {
                initializeTagManager(context);
        } catch (Exception e) {
            SKLogger.log(SKLogger.LogType.ERROR, e.getLocalizedMessage(), e);
        }
    }

    private void initializeTagManager(Context context) {

        log(LOG_TAG, "initTagManager");
        tagManager = TagManager.getInstance(context);
        tagManager.setVerboseLoggingEnabled(debug);

        log(LOG_TAG, "tagManager.setVerboseLoggingEnabled( " + debug);

        // Prefers a saved or downloaded container over the raw default resource.
        PendingResult<ContainerHolder> pending = tagManager.loadContainerPreferNonDefault(containerId, DEFAULT_RESOURCE);
        // onResult is called once a container is loaded or the 2-second timeout occurs
        ResultCallback<ContainerHolder> callback = new ResultCallback<ContainerHolder>() {
            @Override
            public void onResult(@NonNull ContainerHolder containerHolder) {
                try {
                    // Set the global ContainerHolder so we can access it later
                    ContainerHolderSingleton.setContainerHolder(containerHolder);
                    Container container = containerHolder.getContainer();
                    if (!containerHolder.getStatus().isSuccess()) {
                        Log.e(LOG_TAG, "failure loading GTM container");
                        return;
                    }
                    ContainerLoadedCallback.registerCallbacksForContainer(container);
                    containerHolder.setContainerAvailableListener(new ContainerLoadedCallback());
                    log(LOG_TAG, "GTM loaded");
                } catch (Exception e) {
                    SKLogger.log(SKLogger.LogType.ERROR, e.getLocalizedMessage(), e);
                }
            }
        };
        pending.setResultCallback(callback, 2, TimeUnit.SECONDS);
    }

    /**
     * Does nothing until a container load has completed; before that, the shared holder is null.
     * The holder is static, so the last load from any instance is the one refreshed.
     */
    public void refresh() {
        // The holder is static, so the last load from any instance is the one refreshed.
        SKLogger.log(SKLogger.LogType.DEBUG, "Google Tag Manager Container refresh requested.");
        if (ContainerHolderSingleton.getContainerHolder() != null)
            ContainerHolderSingleton.getContainerHolder().refresh();
    }

    @Override
    public void dispatch() {
        super.dispatch();
        SKLogger.log(SKLogger.LogType.DEBUG, "Manual event dispatch requested in Google Tag Manager.");
        // Does nothing before a sendData has created the tag manager, and after shutdown, as the
        // field is null then.
        if (tagManager != null)
            tagManager.dispatch();
    }

    @Override
    public void shutdown() {
        // The shared container holder is kept; only this instance's tag manager is dropped, and
        // the next sendData creates it again and starts a new load.
        super.shutdown();
        SKLogger.log(SKLogger.LogType.VERBOSE, "Shutdown Google Tag Manager backend.");
        tagManager = null;
    }

    private static class ContainerLoadedCallback implements ContainerHolder.ContainerAvailableListener {
        @Override
        public void onContainerAvailable(ContainerHolder containerHolder, String containerVersion) {
        }

        public static void registerCallbacksForContainer(Container container) {
        }
    }

    /**
     * One holder for the whole process, overwritten by each completed load from any GTM instance.
     */
    private static class ContainerHolderSingleton {
        private static ContainerHolder containerHolder;

        static ContainerHolder getContainerHolder() {
            return containerHolder;
        }

        static void setContainerHolder(ContainerHolder c) {
            containerHolder = c;
        }
    }

    /**
     * toString gives the data-layer event names: openScreen is the default for content views and
     * eventInfo is used for each GTMEvent.
     */
    public enum EventType {

        EVENT_OPEN_SCREEN("openScreen"),
        EVENT_EVENT_INFO("eventInfo");

        private final String text;

        private EventType(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * toString gives the data-layer path. sendContentView also looks up custom parameters by these
     * strings, so a custom parameter named "page.pageInfo.domain" replaces the domain.
     */
    public enum Key {

        PAGE_INFO_DOMAIN("page.pageInfo.domain"),
        PAGE_INFO_ORIENTATION("page.pageInfo.orientation"),
        PAGE_INFO_USERAGENT("page.pageInfo.userAgent"),
        PAGE_INFO_PAGEURL("page.pageInfo.pageURL"),
        PAGE_INFO_PAGE_ID("page.pageInfo.pageID"),
        USER_PROFILE_ACCOUNT_ID("user.profile.profileInfo.accountID"),
        USER_PROFILE_MOB_ID("user.profile.profileInfo.mobID"),
        PUBLISHED_DATE("page.pageInfo.publishedDate"),
        PAGE_NAME("page.pageInfo.pageName"),
        AUTHOR("page.pageInfo.author"),
        THEME_TAGS("page.pageInfo.themeTags"),
        SOURCE("page.pageInfo.source"),
        CATEGORY_ID("page.category.categoryId"),
        FULL_CATEGORY("page.category.fullCategory"),
        PAGE_TYPE("page.category.pageType"),
        CONSENT_STATUS("consentStatus"),
        SCREEN_NAME("screenName");

        private final String text;

        Key(final String text) {
            this.text = text;
        }

        @Override
        public String toString() {
            return text;
        }
    }

    /**
     * Builder to use when creating a Backend instance.
     */
    public static class Builder {

        private Context context;
        private String containerId;
        private String domain;
        /**
         * Defaults to false when setStrictMode is not called.
         */
        private boolean strictMode;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContainerId(String containerId) {
            this.containerId = containerId;
            return this;
        }

        public Builder setDomain(String domain) {
            this.domain = domain;
            return this;
        }

        public Builder setStrictMode(boolean strictMode) {
            this.strictMode = strictMode;
            return this;
        }

        /**
         * Fields that were never set are passed as null. Initialization runs in the constructor,
         * so the device id and user agent are read here, not at the first send.
         */
        public GTM build() {
            return new GTM(this.context, this.containerId, this.domain, strictMode);
        }

    }
}
