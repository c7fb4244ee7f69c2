// Stand-in for the ad SDK (an ad service cannot be had here): prepares and plays one ad.
// prepare reports PreparingForPlay, then ReadyForPlay, or an error when the ad fails to load, or
// nothing more when it stalls; play reports AllAdsCompleted once the ad's duration has passed.
package com.ad.core.adManager

import com.ad.core.adBaseManager.AdData
import com.ad.core.adBaseManager.AdEvent
import com.ad.core.adFetcher.AdRequestConnection

class AdManager internal constructor(private val ad: AdData, private val outcome: AdRequestConnection.Outcome) {
    var listener: AdManagerListener? = null

    fun prepare() {
        listener?.onEventReceived(this, AdEvent(AdEvent.Type.State.PreparingForPlay, ad))
        when (outcome) {
            AdRequestConnection.Outcome.READY ->
                listener?.onEventReceived(this, AdEvent(AdEvent.Type.State.ReadyForPlay, ad))
            AdRequestConnection.Outcome.FAILS ->
                listener?.onEventErrorReceived(this, ad, Error("The ad could not be loaded"))
            AdRequestConnection.Outcome.STALLS -> {}
        }
    }

    fun play() {
        Thread {
            Thread.sleep(((ad.duration ?: 0.0) * 1000).toLong())
            listener?.onEventReceived(this, AdEvent(AdEvent.Type.State.AllAdsCompleted, ad))
        }.start()
    }
}
