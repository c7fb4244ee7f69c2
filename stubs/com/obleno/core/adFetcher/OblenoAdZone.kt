// Stand-in for the ad SDK (an ad service cannot be had here): a zone that ads are requested for.
package com.obleno.core.adFetcher

data class OblenoAdZone(val zoneId: String)
