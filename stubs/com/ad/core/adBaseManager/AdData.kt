// Stand-in for the ad SDK (an ad service cannot be had here): one ad.
package com.ad.core.adBaseManager

interface AdData {
    /** Seconds. */
    val duration: Double?
}
