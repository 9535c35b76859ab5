// Stand-in for the Google Tag Manager container (com.google.android.gms.tagmanager), which no
// registry serves: the container loaded from the app's bundled default resource.
package com.google.android.gms.tagmanager;

public class Container {

    private final String containerId;

    Container(String containerId) {
        this.containerId = containerId;
    }

    @Override
    public String toString() {
        return "Container[" + containerId + "]";
    }
}
