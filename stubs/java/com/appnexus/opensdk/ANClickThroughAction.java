// Stand-in for the AppNexus Mobile SDK's ANClickThroughAction (com.appnexus.opensdk), which no
// registry serves. Only the type is used; the code names none of its values.
package com.appnexus.opensdk;

public enum ANClickThroughAction {
}
