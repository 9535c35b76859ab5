// Stand-in for the AppNexus Mobile SDK's banner TransitionDirection, which no registry serves.
// Only the value the kit names.
package com.appnexus.opensdk.transitionanimation;

public enum TransitionDirection {
    UP
}
