// Stand-in for the Google Tag Manager ContainerHolder (com.google.android.gms.tagmanager), which
// no registry serves. Only the members the kit calls; getStatus() comes from the real Result.
package com.google.android.gms.tagmanager;

import com.google.android.gms.common.api.Result;

public interface ContainerHolder extends Result {

    Container getContainer();

    void setContainerAvailableListener(ContainerAvailableListener listener);

    void refresh();

    interface ContainerAvailableListener {
        void onContainerAvailable(ContainerHolder containerHolder, String containerVersion);
    }
}
