// Stand-in for Google Mobile Ads' RewardedAdLoadCallback (play-services-ads is not served): told whether RewardedAd.load gave an ad.
package com.google.android.gms.ads.rewarded;

import com.google.android.gms.ads.LoadAdError;

public abstract class RewardedAdLoadCallback {

    public void onAdLoaded(RewardedAd rewardedAd) {
    }

    public void onAdFailedToLoad(LoadAdError loadAdError) {
    }
}
