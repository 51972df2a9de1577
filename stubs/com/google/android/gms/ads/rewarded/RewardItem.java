// Stand-in for Google Mobile Ads' RewardItem (play-services-ads is not served): the reward handed to OnUserEarnedRewardListener.
package com.google.android.gms.ads.rewarded;

public final class RewardItem {

    RewardItem() {
    }
}
