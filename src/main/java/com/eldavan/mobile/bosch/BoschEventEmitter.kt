/*
 * Passes named string events from native code to JavaScript listeners through the device event
 * emitter of React Native.
 */
package com.eldavan.mobile.bosch

import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.modules.core.DeviceEventManagerModule

class BoschEventEmitter(reactContext: ReactApplicationContext) :
    ReactContextBaseJavaModule(reactContext) {
    
    private val context = reactContext
    
    /**
     * Each call emits at once through the current context; JavaScript subscribers receive
     * eventBody as a plain string.
     */
    fun sendEvent(eventName: String, eventBody: String) {
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
            .emit(eventName, eventBody)
    }
    
    /**
     * Name under which React Native registers this module.
     */
    override fun getName(): String = "BoschEventEmitter"
}
