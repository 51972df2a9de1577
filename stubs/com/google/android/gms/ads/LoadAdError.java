// Stand-in for Google Mobile Ads' LoadAdError (play-services-ads is not served): handed to a load callback when an ad can't load.
package com.google.android.gms.ads;

public final class LoadAdError {
}
