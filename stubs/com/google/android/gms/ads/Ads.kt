/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. There is no ad network, so
 * the banner stays a plain empty view. Only what MainActivity calls is here.
 */
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.view.View

object MobileAds {
    fun initialize(context: Context, listener: () -> Unit) = listener()
}

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    /**
     * Loads nothing, unlike the SDK's banner.
     */
    fun loadAd(request: AdRequest) {}
}
