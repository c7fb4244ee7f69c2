// Stand-in for the ad SDK (an ad service cannot be had here): the installation and player ids.
package com.obleno.sdk

data class OblenoSDKConfig(val installationId: String, val playerId: String)
