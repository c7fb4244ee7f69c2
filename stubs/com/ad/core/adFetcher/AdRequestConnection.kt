// Stand-in for the ad SDK (an ad service cannot be had here): the ad server's answer to a request.
// A request gets an ad only when one was queued for one of its zones with queueAd; otherwise it
// fails.
package com.ad.core.adFetcher

import com.ad.core.adBaseManager.AdData
import com.ad.core.adManager.AdManager
import com.obleno.core.adFetcher.OblenoAdRequest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentLinkedQueue

class AdRequestConnection(private val request: OblenoAdRequest) {
    /** How a queued ad behaves once prepared. */
    enum class Outcome { READY, STALLS, FAILS }

    private class QueuedAd(override val duration: Double?, val outcome: Outcome) : AdData

    /** Cancels the requests under way on this connection: a new one has none. */
    fun cancelAll() {}

    fun requestAds(completion: (AdManager?, Error?) -> Unit) {
        val ad = request.zones.firstNotNullOfOrNull { queued[it.zoneId]?.poll() }
        if (ad == null) {
            completion(null, Error("No ad for zones " + request.zones.map { it.zoneId }))
        } else {
            completion(AdManager(ad, ad.outcome), null)
        }
    }

    companion object {
        private val queued = ConcurrentHashMap<String, ConcurrentLinkedQueue<QueuedAd>>()

        /** Queues one ad of the given duration (seconds) for a zone. */
        fun queueAd(zoneId: String, duration: Double, outcome: Outcome = Outcome.READY) {
            queued.getOrPut(zoneId) { ConcurrentLinkedQueue() }.add(QueuedAd(duration, outcome))
        }
    }
}
