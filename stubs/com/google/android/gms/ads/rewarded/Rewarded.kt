/*
 * Stand-in for the Google Mobile Ads SDK's rewarded ad, which no registry here serves. A load
 * completes later on the main looper, as a real one does; show() stands in for a user who watches
 * the ad to its end, after which the ad is used up.
 */
package com.google.android.gms.ads.rewarded

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper

import com.google.android.gms.ads.AdRequest

class RewardedAd(context: Context, adUnitId: String) {
    var isLoaded = false
        private set

    fun loadAd(request: AdRequest, callback: RewardedAdLoadCallback) {
        Handler(Looper.getMainLooper()).post {
            isLoaded = true
            callback.onRewardedAdLoaded()
        }
    }

    /**
     * Rewards and closes at once; the SDK calls back only as the user watches.
     */
    fun show(activity: Activity, callback: RewardedAdCallback) {
        callback.onRewardedAdOpened()
        callback.onUserEarnedReward(RewardItem())
        callback.onRewardedAdClosed()
        isLoaded = false
    }
}

abstract class RewardedAdLoadCallback {
    abstract fun onRewardedAdFailedToLoad(errorCode: Int)
    abstract fun onRewardedAdLoaded()
}

abstract class RewardedAdCallback {
    abstract fun onUserEarnedReward(reward: RewardItem)
    abstract fun onRewardedAdClosed()
    abstract fun onRewardedAdFailedToShow(errorCode: Int)
    abstract fun onRewardedAdOpened()
}

class RewardItem
