// Stand-in for the Krux Android SDK's KruxConsentCallback, which no registry serves. The code
// neither implements nor calls any of its methods, so it has none.
package com.krux.androidsdk.aggregator;

public interface KruxConsentCallback {
}
