// Stand-in for the ad SDK (an ad service cannot be had here): hears an ad manager's events.
package com.ad.core.adManager

import com.ad.core.adBaseManager.AdData
import com.ad.core.adBaseManager.AdEvent

interface AdManagerListener {
    fun onEventReceived(adManager: AdManager, event: AdEvent)

    fun onEventErrorReceived(adManager: AdManager, ad: AdData?, error: Error)
}
