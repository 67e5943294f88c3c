/*
 * Stand-in for Google Mobile Ads (an ad service, not rebuilt here). No ad ever loads and no
 * listener is ever called back, so isLoaded stays false; each request is only logged under the tag
 * "Ads".
 */
package com.google.android.gms.ads

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.view.View

class AdRequest private constructor() {
    class Builder {
        fun build() = AdRequest()
    }
}

class LoadAdError

open class AdListener {
    open fun onAdFailedToLoad(adError: LoadAdError) {}
}

class InterstitialAd(context: Context) {
    var adUnitId: String? = null
    var adListener: AdListener? = null
    val isLoaded = false

    fun loadAd(request: AdRequest) {
        Log.i("Ads", "interstitial requested")
    }

    fun show() {}
}

/** Banner slot usable in a layout; it stays empty. */
class AdView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    fun loadAd(request: AdRequest) {
        Log.i("Ads", "banner requested")
    }
}

object MobileAds {
    @JvmStatic
    fun initialize(context: Context, listener: () -> Unit) {}
}
