// Stand-in for the ad SDK (an ad service cannot be had here): its set-up, which this stand-in
// needs nothing from; ads come from AdRequestConnection.queueAd.
package com.obleno.sdk

import android.content.Context

class OblenoSDK {
    fun initialize(context: Context, config: OblenoSDKConfig) {}
}
