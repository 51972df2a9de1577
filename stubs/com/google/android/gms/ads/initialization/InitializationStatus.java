// Stand-in for Google Mobile Ads' InitializationStatus (play-services-ads is not served): what MobileAds.initialize reports.
package com.google.android.gms.ads.initialization;

public final class InitializationStatus {
}
