// Stand-in for the ad SDK (an ad service cannot be had here): its set-up.
package com.obleno.sdk

import android.content.Context

class OblenoSDK {
    fun initialize(context: Context, config: OblenoSDKConfig) {
        Companion.config = config
    }

    companion object {
        /** The configuration of the last set-up, null before any. */
        @Volatile
        var config: OblenoSDKConfig? = null
            private set
    }
}
