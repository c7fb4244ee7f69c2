/*
 * Starts the phone app from its launcher intent, answers its permission request with a head unit
 * connected, and then calls three bridge modules the way JavaScript would, printing what each
 * produced instead of asserting it. Modules are looked up by their JavaScript names in the live
 * React context, so each call reaches the instances the app built. Results that arrive later, the
 * ad duration and the watch message, are awaited with settle before they are printed.
 */
package com.eldavan.mobile.start

import android.content.ComponentName
import android.content.ContextWrapper
import android.content.pm.PackageManager
import androidx.test.core.app.ApplicationProvider
import com.ad.core.adFetcher.AdRequestConnection
import com.eldavan.mobile.MainActivity
import com.eldavan.mobile.MainApplication
import com.eldavan.mobile.OblenoBridge
import com.eldavan.mobile.PlayerManagerBridge
import com.eldavan.mobile.SharedStorage
import com.eldavan.mobile.sdl.SdlModule
import com.eldavan.mobile.sdl.SdlReceiver
import com.eldavan.mobile.sdl.SdlService
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.JavaScriptSide
import com.google.android.gms.wearable.InProcessDataLayer
import com.google.android.gms.wearable.Wearable
import com.smartdevicelink.HeadUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/**
 * Starts the phone app on Robolectric as a user would, then plays the JavaScript caller of a few
 * bridge modules (README: "Start the phone app").
 */
@RunWith(RobolectricTestRunner::class)
class PhoneStart {
    private val app: MainApplication = ApplicationProvider.getApplicationContext()

    /**
     * Polls the condition, idling the main looper and sleeping 20 ms between checks; after 200
     * tries, about four seconds of sleep, it returns without failing, so the print that follows
     * may show a missing value.
     */
    private fun settle(until: () -> Boolean) {
        repeat(200) {
            if (until()) return
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
        }
    }

    @Test
    fun start() {
        println("== Phone app on Robolectric ==")
        println("Application: ${app.javaClass.name}")
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        // setup() takes the activity through create, start and resume.
        val activity = Robolectric.buildActivity(MainActivity::class.java, launch).setup().get()
        println("Launcher intent opens: ${launch.component!!.className} (resumed: ${!activity.isFinishing})")
        // The !! fails at once if no React context exists after setup.
        val context = app.reactNativeHost.reactInstanceManager.currentReactContext!!
        val modules = context.catalystInstance.nativeModules.associateBy { it.name }
        println("Native modules by JavaScript name: ${modules.keys}")
        // The last permission request the activity made; the grant below answers it with that
        // request's own code.
        val request = shadowOf(activity).lastRequestedPermission
        println("Permission request: ${request.requestedPermissions.map { it.substringAfterLast('.') }}")
        val receiver = ComponentName(app, SdlReceiver::class.java)
        val enabled = app.packageManager.getComponentEnabledSetting(receiver) == PackageManager.COMPONENT_ENABLED_STATE_ENABLED
        println("SDL receiver enabled: $enabled")
        // The head unit is reset and connected before the grant, so the grant runs with a car
        // present.
        HeadUnit.reset().connect()
        // Two GRANTED results are passed, one per permission; a request for a different number of
        // permissions would not match this array.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        ShadowLooper.idleMainLooper()
        println("User grants both; a head unit is connected. JavaScript received: " +
            JavaScriptSide.calls().filter { it.method == "emit" }.map { it.args[0] })

        println()
        println("== Example: the JavaScript side calls the bridges ==")
        JavaScriptSide.clear()
        (modules["SharedStorage"] as SharedStorage).set("radioplayer-currently-playing",
            """{"radioTitle":"Jazz FM","radioDescription":"Smooth","cover":"","serviceId":"42"}""")
        // The stored value is read back under "appData" in preferences named after the storage
        // key, and the printed action is that of the last broadcast sent.
        println("SharedStorage.set(radioplayer-currently-playing) -> stored " +
            app.getSharedPreferences("radioplayer-currently-playing", 0).getString("appData", null) +
            "; broadcast " + shadowOf(app).broadcastIntents.last().action)

        // Queues one ad of 12.5 seconds for the zone; playAds reports its length back to
        // JavaScript as an ads-duration event.
        AdRequestConnection.queueAd("example-zone", 12.5)
        val ads = modules["OblenoBridge"] as OblenoBridge
        ads.playAds("https://ads.example", "example-zone")
        settle { JavaScriptSide.calls().any { it.args.firstOrNull() == "ads-duration" } }
        println("OblenoBridge.playAds(example-zone) with one 12.5 s ad queued -> ads-duration " +
            JavaScriptSide.calls().first { it.args.firstOrNull() == "ads-duration" }.args[1] +
            "; isPlayingAds() -> ${ads.isPlayingAds()}")

        // A wrapper of the app is attached as the watch node; its message client's listener
        // records the path and text of each message it hears.
        val watch = ContextWrapper(app).also { InProcessDataLayer.attach(it, InProcessDataLayer.WATCH_NODE) }
        val heard = mutableListOf<String>()
        Wearable.getMessageClient(watch).addListener { heard.add("${it.path} ${String(it.data)}") }
        (modules["PlayerManagerBridge"] as PlayerManagerBridge).playerAction("PLAY_42")
        settle { heard.isNotEmpty() }
        println("PlayerManagerBridge.playerAction(PLAY_42) -> the watch hears: $heard")

        val station = { id: String, name: String -> mapOf("id" to id, "name" to name, "description" to "") }
        (modules["SdlModule"] as SdlModule).startSdlService(Arguments.makeNativeMap(mapOf(
            "recommended" to listOf(station("7", "Rock")), "favourites" to listOf(station("42", "Jazz FM")),
            "recentlyPlayed" to listOf(station("1", "News")), "localRadios" to listOf(station("99", "City")),
            "labelMap" to mapOf("recentlyPlayed" to "Recent", "recommended" to "For you", "favourites" to "Favourites",
                "localRadios" to "Nearby"),
            "autoPlayWhenStart" to false, "onBoardingCount" to 0)))
        // The module only asks for the service; Robolectric records the request, so the service is
        // built from that intent and started by hand.
        val sdlIntent = shadowOf(app).nextStartedService
        Robolectric.buildService(SdlService::class.java, sdlIntent).create().startCommand(0, 1)
        // The head unit reset and connected earlier, now read for what the service put on it.
        val headUnit = HeadUnit.get()
        println("SdlModule.startSdlService -> head unit shows ${headUnit.template}, \"${headUnit.textField1}\", menus " +
            headUnit.subMenus.map { (id, menu) -> "${menu.menuName} ${headUnit.commandNames(id)}" })
        println("JavaScript side received: " + JavaScriptSide.calls().filter { it.module == "RCTDeviceEventEmitter" }
            .map { it.args[0] })
    }
}
