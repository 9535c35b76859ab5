// Stand-in for the Krux Android SDK's KruxSegments callback, which no registry serves. The
// stand-in has no segment server, so it never calls back.
package com.krux.androidsdk.aggregator;

public interface KruxSegments {

    void getSegments(String segments);
}
