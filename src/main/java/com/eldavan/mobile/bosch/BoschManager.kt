/*
 * Process-wide holder for the emitter; bindService must run before any emitter access.
 */
package com.eldavan.mobile.bosch

object BoschManager {
    lateinit var emitter: BoschEventEmitter
    
    fun bindService(emitter: BoschEventEmitter) {
        this.emitter = emitter
    }
}
