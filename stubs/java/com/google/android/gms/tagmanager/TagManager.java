// Stand-in for the Google Tag Manager TagManager (com.google.android.gms.tagmanager), which no
// registry serves. Only the members the kit calls. There is no network container: the default
// container is the raw resource the app bundles, and its load succeeds when that resource can be
// opened. The data layer keeps and logs what is pushed; nothing is sent anywhere.
package com.google.android.gms.tagmanager;

import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class TagManager {

    static final String TAG = "GoogleTagManager";

    private static TagManager instance;

    private final Context context;
    private final DataLayer dataLayer = new DataLayer();

    private TagManager(Context context) {
        this.context = context;
    }

    public static synchronized TagManager getInstance(Context context) {
        if (instance == null) {
            instance = new TagManager(context.getApplicationContext());
        }
        return instance;
    }

    public void setVerboseLoggingEnabled(boolean enabled) {
        dataLayer.verbose = enabled;
    }

    public DataLayer getDataLayer() {
        return dataLayer;
    }

    public void dispatch() {
        Log.i(TAG, "dispatch: the stand-in sends nothing");
    }

    /** Loads the default container from the raw resource; the load fails if it can't be opened. */
    public PendingResult<ContainerHolder> loadContainerPreferNonDefault(String containerId, int defaultContainerResourceId) {
        Status status;
        try {
            context.getResources().openRawResource(defaultContainerResourceId).close();
            status = new Status(CommonStatusCodes.SUCCESS);
        } catch (Resources.NotFoundException | IOException e) {
            status = new Status(CommonStatusCodes.ERROR, "default container not found: " + e.getMessage());
        }
        Log.i(TAG, "container " + containerId + " loaded from the default resource: " + status);
        final ContainerHolder holder = new DefaultContainerHolder(new Container(containerId), status);
        return new PendingResult<ContainerHolder>() {
            @Override
            public void setResultCallback(final ResultCallback<? super ContainerHolder> callback, long maxTime, TimeUnit timeUnit) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(holder);
                    }
                });
            }
        };
    }

    private static class DefaultContainerHolder implements ContainerHolder {

        private final Container container;
        private final Status status;

        DefaultContainerHolder(Container container, Status status) {
            this.container = container;
            this.status = status;
        }

        @Override
        public Status getStatus() {
            return status;
        }

        @Override
        public Container getContainer() {
            return container;
        }

        /** Not kept: no newer container ever becomes available, so it would never be called. */
        @Override
        public void setContainerAvailableListener(ContainerAvailableListener listener) {
        }

        @Override
        public void refresh() {
            Log.i(TAG, "refresh " + container + ": no network container, the default stays");
        }
    }
}
