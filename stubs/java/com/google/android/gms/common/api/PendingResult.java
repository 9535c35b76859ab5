// Stand-in for Google Play services' PendingResult (com.google.android.gms.common.api), which
// play-services-basement does not hold (it comes with play-services-base and the Tag Manager).
// Result, ResultCallback and Status are the real classes from play-services-basement.
// Only the member the kit calls.
package com.google.android.gms.common.api;

import java.util.concurrent.TimeUnit;

public abstract class PendingResult<R extends Result> {

    /** Calls back on the main thread with the result, or with a timed-out one after maxTime. */
    public abstract void setResultCallback(ResultCallback<? super R> callback, long maxTime, TimeUnit timeUnit);
}
