// Stand-in for the ad SDK (an ad service cannot be had here): an ad request for a server and its zones.
package com.obleno.core.adFetcher

class OblenoAdRequest private constructor(val server: String, val zones: Set<OblenoAdZone>) {
    class Builder {
        private var server: String? = null
        private var zones: Set<OblenoAdZone> = emptySet()

        fun withServer(server: String) = apply { this.server = server }

        fun withZones(zones: Set<OblenoAdZone>) = apply { this.zones = zones }

        /** Hands over the request, or null when it names no server or no zone. */
        fun build(completion: (OblenoAdRequest?) -> Unit) {
            val server = server
            completion(if (server.isNullOrEmpty() || zones.isEmpty()) null else OblenoAdRequest(server, zones))
        }
    }
}
