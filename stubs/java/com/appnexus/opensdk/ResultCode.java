// Stand-in for the AppNexus Mobile SDK's ResultCode (com.appnexus.opensdk), which no registry
// serves. Only the type is used; the placeholder ads never fail, so none is created.
package com.appnexus.opensdk;

public final class ResultCode {

    private ResultCode() {
    }
}
