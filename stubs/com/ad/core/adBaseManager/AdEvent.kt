// Stand-in for the ad SDK (an ad service cannot be had here): what an ad manager reports.
package com.ad.core.adBaseManager

class AdEvent(val type: Type, val ad: AdData?) {
    interface Type {
        enum class State : Type { PreparingForPlay, ReadyForPlay, AllAdsCompleted }
    }
}
