/*
 * Connects an ad SDK to React Native JavaScript, which calls playAds and reads isPlayingAds.
 * playAds builds a request on a background coroutine, then makes this module the listener of the
 * returned manager and prepares it. Manager events then drive the flow: PreparingForPlay arms a
 * ten-second fallback, and ReadyForPlay cancels it, starts playback and emits the ad's duration on
 * "ads-duration". Failures send "0" on that event so the app can go on without an ad.
 */
package com.eldavan.mobile

import com.ad.core.adBaseManager.AdData
import com.ad.core.adBaseManager.AdEvent
import com.ad.core.adFetcher.AdRequestConnection
import com.ad.core.adManager.AdManager
import com.ad.core.adManager.AdManagerListener
import com.obleno.core.adFetcher.OblenoAdRequest
import com.obleno.core.adFetcher.OblenoAdZone
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.modules.core.DeviceEventManagerModule

import java.util.Timer
import java.util.TimerTask

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class OblenoBridge(private val context: ReactApplicationContext) : ReactContextBaseJavaModule(
  context
), AdManagerListener {
  private var timer = Timer()
  /**
   * Fallback: once scheduled, it tells JS the ad duration is "0" so the app can continue without
   * an ad. A Timer and a TimerTask serve once, so each ad gets new ones.
   */
  private var timerTask = fallbackTask()
  private fun fallbackTask() = object : TimerTask() {
    override fun run() {
      context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
        .emit("ads-duration",
          "0")
    }
  }

  override fun getName(): String {
    return "OblenoBridge"
  }

  private val collectScope = CoroutineScope(Dispatchers.Default)
  /**
   * Null until the first ReadyForPlay; isPlayingAds reports that as false.
   */
  private var isPlaying: Boolean? = null

  @ReactMethod
  fun playAds(server: String, zoneId: String) {
    collectScope.launch {
      try {
        OblenoAdRequest.Builder()
          .withServer(server)
          .withZones(setOf(OblenoAdZone(zoneId)))
          .build { adRequest ->
            val adRequestConnection = AdRequestConnection(adRequest!!)
            adRequestConnection.cancelAll()
            adRequestConnection.requestAds { adManager, error ->
              if (adManager != null) {
                // Set before prepare() so events raised while preparing reach onEventReceived and
                // arm the fallback.
                adManager.listener = this@OblenoBridge
                adManager.prepare()
              } else {
                // No manager came back, so "0" lets the app continue.
                context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
                  .emit("ads-duration",
                    "0")
              }
            }
          }

      } catch (exception: Exception) {
        // Exceptions thrown in this coroutine while building or requesting are reported the same
        // way.
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
          .emit("ads-duration",
            "0")      }
    }
  }

  /**
   * Blocking, so JS receives the Boolean directly instead of a promise.
   */
  @ReactMethod(isBlockingSynchronousMethod = true)
  fun isPlayingAds(): Boolean? {
    return isPlaying ?: false
  }

  override fun onEventErrorReceived(adManager: AdManager, ad: AdData?, error: Error) {
    // Cancelling here, as on ReadyForPlay, stops the pending "0" so it cannot follow this one.
    timerTask.cancel()
    timer.cancel()
    context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java).emit("ads-duration", "0")
  }

  override fun onEventReceived(adManager: AdManager, event: AdEvent) {
    when (event.type) {
      AdEvent.Type.State.PreparingForPlay -> {
        timer = Timer()
        timerTask = fallbackTask()
        // If neither ReadyForPlay nor an error arrives within 10000 ms, the task emits "0".
        timer.schedule(timerTask, 10000)
      }
      AdEvent.Type.State.ReadyForPlay -> {
        timerTask.cancel()
        timer.cancel()

        // Playback starts before the duration is emitted, and a missing ad or duration is sent as
        // "0".
        adManager.play()
        context.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
          .emit("ads-duration",
            "${event.ad?.duration ?: 0}")
        isPlaying = true
      }
      AdEvent.Type.State.AllAdsCompleted -> {
        // Resets the flag so isPlayingAds reports false after playback ends.
        isPlaying = false
      }
      else -> {
      }
    }
  }
}
