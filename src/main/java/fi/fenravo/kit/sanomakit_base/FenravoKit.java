/*
 * A process-wide entry point that holds one instance created by init, together with the
 * application context and the advertising id. init turns logging on or off from DEBUG, initializes
 * the consent manager and registers activity lifecycle callbacks. It then starts a background
 * AsyncTask that fetches the advertising id and runs the items registered with
 * registerItemToRunAtInit before notifying the listener. The lifecycle callbacks keep a
 * connectivity receiver registered while a task-root activity is alive. Network-change listeners
 * go to the instance's list, and consent calls go to ConsentManager.
 */
package fi.fenravo.kit.sanomakit_base;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import fi.fenravo.kit.sanomakit_base.consent.ConsentManager;
import fi.fenravo.kit.sanomakit_base.listener.SKActivityLifecycleCallbacks;
import fi.fenravo.kit.sanomakit_base.receiver.NetworkConnectionChangeReceiver;
import fi.fenravo.kit.sanomakit_base.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class FenravoKit {


    /**
     * Replaced by every init call; getInstance throws until the first one.
     */
    private static FenravoKit ourInstance = null;

    /**
     * Read only once, in init, so it has to be set before init for logging to follow it.
     */
    public static boolean DEBUG;

    private Context context;

    private String advertisingId;

    @Nullable
    private static SKActivityLifecycleCallbacks activityLifecycleCallbacks;

    /**
     * Kept per instance, unlike the static fields, so a new init starts with no network listeners.
     */
    @Nullable
    private List<SKNetworkChangeListener> networkChangeListeners;

    private static NetworkConnectionChangeReceiver networkConnectionChangeReceiver;


    /**
     * Static so that items can be registered before init creates an instance; the init background
     * task runs them in registration order.
     */
    @Nullable
    private static List<FenravoKitInitRunnableItem> fenravoKitInitRunnableItems;

    private FenravoKit() {
    }

    public static FenravoKit getInstance() throws InitializationException {
        FenravoKit instance = ourInstance;
        if(instance == null) {
            throw new InitializationException("FenravoKit not initialized.");
        }
        return instance;
    }

    /**
     * Creates the instance synchronously, so getInstance works as soon as this returns, but the
     * advertising id stays null until the background task sets it.
     */
    public static void init(final Context context, final InitializationListener listener) {
        ourInstance = new FenravoKit();
        ourInstance.context = context;
        SKLogger.logEnabled = DEBUG;

        ConsentManager.getInstance().initialize(context.getApplicationContext());

        initializeFenravoKit(context, listener);
    }

    public String getAdvertisingId() {
        return advertisingId;
    }

    public void setAdvertisingId(String advertisingId) {
        this.advertisingId = advertisingId;
    }

    public Context getContext() {
        return context;
    }

    /*
    * Init related methods and interfaces
    * */
    public static void registerItemToRunAtInit(FenravoKitInitRunnableItem item) {
        // Items must be added before init's background task reads the list; the task does not run
        // items added after that.
        if(fenravoKitInitRunnableItems == null) {
            fenravoKitInitRunnableItems = new ArrayList<>();
        }
        fenravoKitInitRunnableItems.add(item);
    }

    public void registerNetworkChangeListener(SKNetworkChangeListener listener) {
        if(networkChangeListeners == null) {
            networkChangeListeners = new ArrayList<>();
        }
        networkChangeListeners.add(listener);
    }

    public void removeRegisteredNetworkChangeListener(SKNetworkChangeListener listener) {
        if(networkChangeListeners == null || networkChangeListeners.isEmpty()) {
            return;
        }
        // List.remove drops only the first matching entry, so a listener registered twice stays in
        // the list once.
        networkChangeListeners.remove(listener);
    }

    public void notifyNetworkChange(boolean connected) {
        if(networkChangeListeners == null || networkChangeListeners.isEmpty()) {
            return;
        }
        // Listeners are called in registration order, on the caller's thread.
        for(SKNetworkChangeListener listener : networkChangeListeners) {
            listener.onNetworkChanged(connected);
        }
    }

    private static void initializeFenravoKit(final Context context,
                                            final InitializationListener listener) {

        // The lifecycle callbacks are registered on the calling thread before the task starts, so
        // a task-root activity created afterward gets the connectivity receiver.
        registerReceivers(context);

        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(final Void... params) {
                // Fetched before the init items run, so they can read it from the instance.
                ourInstance.advertisingId = AppUtils.getAdvertisingId(context);
                if(fenravoKitInitRunnableItems == null || fenravoKitInitRunnableItems.isEmpty()) {
                    return null;
                }
                for(FenravoKitInitRunnableItem item : fenravoKitInitRunnableItems) {
                    item.doAtInit();
                }
                return null;
            }

            @Override
            protected void onPostExecute(final Void aVoid) {
                // onPostExecute runs on the main thread, after every item has finished.
                if(listener != null) {
                    listener.onInitialized();
                }
            }
        }.execute();
    }


    private static void registerReceivers(final Context context) {
        Application application = (Application)context.getApplicationContext();
        if(application == null) {
            return;
        }

        // Reuses an existing callback object, so repeated init calls do not build a second one.
        if(activityLifecycleCallbacks == null) {
            activityLifecycleCallbacks = createNewLifecycleCallback(application);
        }
        application.registerActivityLifecycleCallbacks(activityLifecycleCallbacks);
    }

    private static SKActivityLifecycleCallbacks createNewLifecycleCallback(@NonNull final Application application) {
        return new SKActivityLifecycleCallbacks() {

            private boolean isInitialized = false;
            private boolean isReParenting = false;

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                super.onActivityCreated(activity, savedInstanceState);

                // Only task-root activities matter here. The first root creation unregisters any
                // leftover receiver and registers a new one for connectivity changes. A further
                // root created while one is active is treated as re-parenting and is only flagged.
                if(!activity.isTaskRoot()) {
                    return;
                }
                if(isInitialized) {
                    isReParenting = true;
                    return;
                }

                removeReceiver(application, networkConnectionChangeReceiver);

                networkConnectionChangeReceiver = new NetworkConnectionChangeReceiver();
                application.registerReceiver(networkConnectionChangeReceiver,
                        new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
                isInitialized = true;
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                super.onActivityDestroyed(activity);
                if(!activity.isTaskRoot()) {
                    return;
                }
                // A root recreated for a configuration change keeps the callback; its new
                // instance's onActivityCreated registers the receiver again.
                if(activity.isChangingConfigurations()) {
                    isInitialized = false;
                    return;
                }
                // The destroy that follows a re-parenting is skipped once, so the receiver stays
                // for the new root.
                if(isReParenting) {
                    //Activity was re-parented, don't clear everything!
                    isReParenting = false;
                    return;
                }
                // A final root destroy unregisters the callbacks and clears the static field, so
                // the next init builds a fresh callback with reset flags; it then removes the
                // receiver.
                if(activityLifecycleCallbacks != null) {
                    application.unregisterActivityLifecycleCallbacks(activityLifecycleCallbacks);
                    activityLifecycleCallbacks = null;
                }
                removeReceiver(application, networkConnectionChangeReceiver);
                networkConnectionChangeReceiver = null;
            }
        };
    }

    /**
     * A null receiver is skipped, because none may have been registered yet.
     */
    private static void removeReceiver(@NonNull Application application, final BroadcastReceiver receiver) {
        if(receiver == null) {
            return;
        }

        application.unregisterReceiver(receiver);
    }

    // returns true if using IAB consent. i.e. users consent is based on IAB consent string or not.
    public boolean isUseIABConsent() {
        return ConsentManager.getInstance().isUseIABConsent();
    }

    /**
     * Call this method to use / not to use IAB consent
     */
    public void useIABConsent(final boolean useIABConsent) {
        ConsentManager.getInstance().setUseIABConsent(useIABConsent);
    }

    /**
     * The consent calls go straight to the ConsentManager singleton that init set up with the
     * application context.
     */
    public boolean isUserUnderConsent() {
        return ConsentManager.getInstance().isUserUnderConsent();
    }

    // call this method when you want to notify that the user is under consent
    public void setUserUnderConsent(final boolean userUnderConsent) {
        ConsentManager.getInstance().setUserUnderConsent(userUnderConsent);
    }

    public String getLatestIABConsentString() {
        return ConsentManager.getInstance().getLatestIABConsentString();
    }

    public boolean registerConsentChangedListener(OnConsentChangedListener listener) {
        return ConsentManager.getInstance().registerConsentChangedListener(listener);
    }

    public boolean unregisterConsentChangedListener(OnConsentChangedListener listener) {
        return ConsentManager.getInstance().unregisterConsentChangedListener(listener);
    }

    /**
     * Called once per init, on the main thread, after the advertising id and the init items are
     * done.
     */
    public interface InitializationListener {
        void onInitialized();
    }
}
