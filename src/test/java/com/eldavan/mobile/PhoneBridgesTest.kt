/*
 * Runs the phone's React Native bridge modules in one Robolectric process against a recording
 * JavaScriptSide and an in-process Wear data layer. It checks shared storage and its widget
 * update, the widget's texts, covers and deep link, the ad bridge's duration events, and messaging
 * between a watch context and the phone. Each test starts from cleared JS calls and data layer and
 * a fresh React context; waitFor keeps starting DataListenerService for messages sent to the phone
 * and idling the main looper while it polls a condition.
 */
package com.eldavan.mobile

import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.widget.ImageView
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.ad.core.adFetcher.AdRequestConnection
import com.facebook.react.bridge.JavaScriptSide
import com.facebook.react.bridge.NativeModule
import com.google.android.gms.wearable.InProcessDataLayer
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Wearable
import com.sun.net.httpserver.HttpServer
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.net.InetAddress
import java.net.InetSocketAddress
import javax.imageio.ImageIO

@RunWith(RobolectricTestRunner::class)
class PhoneBridgesTest {
    private val app: MainApplication = ApplicationProvider.getApplicationContext()
    private lateinit var modules: Map<String, NativeModule>

    @Before
    fun startJavaScript() {
        JavaScriptSide.clear()
        InProcessDataLayer.reset()
        val manager = app.reactNativeHost.reactInstanceManager
        manager.createReactContextInBackground()
        modules = manager.currentReactContext!!.catalystInstance.nativeModules.associateBy { it.name }
    }

    /**
     * Writes JSON under the key appData in a preferences file named after the storage key, the
     * layout SharedStorage.set produces in the first test; commit writes synchronously so readers
     * see it at once.
     */
    private fun store(name: String, json: String) =
        app.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString("appData", json).commit()

    /**
     * Polls through the shared top-level helper, passing 15 as its limit and answerPhoneMessages
     * as the step run between checks.
     */
    private fun waitFor(what: String, condition: () -> Boolean) =
        com.eldavan.mobile.waitFor(what, 15, ::answerPhoneMessages, condition)

    /** Messages for the phone start its listener services, as Play services would. */
    private fun answerPhoneMessages() {
        // Drains every service start queued so far; only DataListenerService starts are run, each
        // as a new instance with start id 1, and the rest are dropped.
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            if (intent.component?.className == DataListenerService::class.java.name) {
                Robolectric.buildService(DataListenerService::class.java, intent).create().startCommand(0, 1)
            }
        }
        // Then runs what has been posted to the main looper.
        ShadowLooper.idleMainLooper()
    }

    /**
     * Each ads-duration JS event carries the duration as its second argument; the list keeps their
     * order.
     */
    private fun adEvents() = JavaScriptSide.calls().filter { it.args.firstOrNull() == "ads-duration" }.map { it.args[1] }

    @Test
    fun sharedStorageStoresAppDataAndUpdatesTheWidget() {
        // A widget has to exist for the update broadcast to carry its id.
        val widgetId = shadowOf(AppWidgetManager.getInstance(app))
            .createWidget(RadioplayerAppWidget::class.java, R.layout.radioplayer_app_widget)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        val storage = modules["SharedStorage"] as SharedStorage
        storage.set("radioplayer-favourites", "[]")
        assertEquals("[]", app.getSharedPreferences("radioplayer-favourites", 0).getString("appData", null))
        // The update is the last broadcast sent, aimed at the widget provider with the one widget
        // id.
        val update = shadowOf(app).broadcastIntents.last()
        assertEquals(AppWidgetManager.ACTION_APPWIDGET_UPDATE, update.action)
        assertEquals(RadioplayerAppWidget::class.java.name, update.component!!.className)
        assertEquals(listOf(widgetId), update.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)!!.toList())
    }

    @Test
    fun widgetShowsThePlayingStationAndTheFavouritesCovers() {
        // A 40 by 30 PNG made in memory; a width of 40 is how the test recognises a loaded cover.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        // Port 0 picks a free loopback port, and every path answers with the same PNG, so all
        // cover URLs load.
        val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            createContext("/") { it.sendResponseHeaders(200, png.size.toLong()); it.responseBody.write(png); it.close() }
            start()
        }
        val base = "http://127.0.0.1:${server.address.port}"
        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        // nothing stored yet: the built-in title, without a description
        val fresh = widgets.createWidget(RadioplayerAppWidget::class.java, R.layout.radioplayer_app_widget)
        waitFor("the built-in title") {
            widgets.getViewFor(fresh).findViewById<TextView>(R.id.currently_playing_radio_title)!!.text.toString() == "Radioplayer"
        }
        // The playing station and two favourites point their covers at the local server.
        store("radioplayer-currently-playing",
            """{"radioTitle":"Jazz FM","radioDescription":"Smooth","cover":"$base/jazz.png","serviceId":"42"}""")
        store("radioplayer-favourites", """[{"cover":"$base/f1.png","serviceId":"7"},{"cover":"$base/f2.png","serviceId":"8"}]""")
        val widgetId = widgets.createWidget(RadioplayerAppWidget::class.java, R.layout.radioplayer_app_widget)
        val covers = listOf(R.id.currently_playing_logo_image, R.id.favourite_1, R.id.favourite_2)
        // covers load on the widget's own thread, then a full update follows
        waitFor("covers and their links") {
            // The wait ends only when all three covers are 40 pixels wide and favourite_2 is
            // clickable.
            val shown = widgets.getViewFor(widgetId)
            covers.all { (shown.findViewById<ImageView>(it)!!.drawable as? BitmapDrawable)?.bitmap?.width == 40 } &&
                shown.findViewById<ImageView>(R.id.favourite_2)!!.hasOnClickListeners()
        }
        val view = widgets.getViewFor(widgetId)
        assertEquals("Jazz FM", view.findViewById<TextView>(R.id.currently_playing_radio_title)!!.text.toString())
        assertEquals("Smooth", view.findViewById<TextView>(R.id.currently_playing_radio_description)!!.text.toString())
        // Only two favourites are stored, so the third slot has no image.
        assertEquals(null, view.findViewById<ImageView>(R.id.favourite_3)!!.drawable)
        // Clicking the second favourite starts an activity through a deep link ending in that
        // favourite's service id, 8, which resolves to MainActivity.
        view.findViewById<ImageView>(R.id.favourite_2)!!.performClick()
        val opened = shadowOf(app).nextStartedActivity
        assertEquals("com.eldavan.mobile://deeplink/home/detail/widget_favourites_service_8", opened.dataString)
        assertEquals(MainActivity::class.java.name,
            app.packageManager.resolveActivity(opened, 0)!!.activityInfo.name)
        server.stop(0)
    }

    @Test
    fun adsAnswerTheirDurationOrZero() {
        val ads = modules["OblenoBridge"] as OblenoBridge
        // No ad is playing before any request.
        assertFalse(ads.isPlayingAds()!!)
        // A zone with nothing queued answers with 0.
        ads.playAds("https://ads.example", "zone-without-ads")
        waitFor("no ad") { adEvents().size == 1 }
        // A queued 0.5 ad answers 0.5, is reported as playing, and then ends by itself.
        AdRequestConnection.queueAd("zone", 0.5)
        ads.playAds("https://ads.example", "zone")
        waitFor("ad") { adEvents().size == 2 }
        assertTrue(ads.isPlayingAds()!!)
        waitFor("ad played") { !ads.isPlayingAds()!! }
        // A failing ad answers 0 as well.
        AdRequestConnection.queueAd("zone", 0.5, AdRequestConnection.Outcome.FAILS)
        ads.playAds("https://ads.example", "zone")
        waitFor("failed ad") { adEvents().size == 3 }
        // A stalled ad sends nothing within 9 s; the fourth event comes only from the fallback
        // timer.
        AdRequestConnection.queueAd("zone", 0.5, AdRequestConnection.Outcome.STALLS)
        ads.playAds("https://ads.example", "zone")
        Thread.sleep(9_000)
        assertEquals(3, adEvents().size)
        waitFor("timer") { adEvents().size >= 4 }
        // the failed ad's fallback time has passed as well: only the stalled ad's "0" came
        Thread.sleep(1_000)
        // 0 for no ad, 0.5 for the played ad, 0 for the failure and 0 for the stall: exactly four,
        // with no second event from the failed ad.
        assertEquals(listOf("0", "0.5", "0", "0"), adEvents())
    }

    @Test
    fun watchAndPhoneTalkThroughTheDataLayer() {
        // The watch is a second context on the app, attached as the watch node, so both ends share
        // one process.
        val watch = ContextWrapper(app).also { InProcessDataLayer.attach(it, InProcessDataLayer.WATCH_NODE) }
        val received = mutableListOf<MessageEvent>()
        Wearable.getMessageClient(watch).addListener { received.add(it) }

        (modules["PlayerManagerBridge"] as PlayerManagerBridge).playerAction("PLAY_42")
        waitFor("player action") { received.isNotEmpty() }
        assertEquals("player_action", received[0].path)
        assertEquals("PLAY_42", String(received[0].data))
        assertEquals(InProcessDataLayer.PHONE_NODE, received[0].sourceNodeId)

        // Each stored key backs one watch request: favourites, recommended episodes, recommended
        // services and translations.
        store("radioplayer-android-auto-services-favourites",
            """[{"_model":"ServiceModel","id":"1","name":"Jazz","cover":"c1","description":null,"alphanumericKey":"jazz"}]""")
        store("radioplayer-android-wear-recommended-episodes",
            """[{"_model":"EpisodeModel","id":"e1","name":"Ep","cover":"c2","description":"d","seriesId":"s1"}]""")
        store("radioplayer-android-auto-recommended",
            """[{"_model":"RecommendedServiceModel","service":"{\"id\":\"4\",\"name\":\"Rec\",\"cover\":\"c4\",\"description\":\"r\"}"}]""")
        store("radioplayer-android-wear-translations", """{"android_wear_browse_favourites":"Favoriten"}""")
        val messages = Wearable.getMessageClient(watch)
        val replies = mutableMapOf<String, MessageEvent>()
        // Requests go one at a time, clearing received first, so each reply is matched to its own
        // request.
        for (request in listOf("require_favourites", "require_recommended_episodes", "require_recommended", "require_translations")) {
            received.clear()
            messages.sendMessage(InProcessDataLayer.PHONE_NODE, request, ByteArray(0))
            waitFor(request) { received.isNotEmpty() }
            replies[request] = received[0]
        }
        fun first(request: String) = JSONArray(String(replies[request]!!.data)).getJSONObject(0)
        assertEquals("send_data", replies["require_favourites"]!!.path)
        assertEquals("", first("require_favourites").getString("description")) // a JSON null
        // Favourites come back typed SERVICE with the AndroidWearFavouritesServices feature.
        assertEquals("SERVICE", first("require_favourites").getString("type"))
        assertEquals("AndroidWearFavouritesServices", first("require_favourites").getString("feature"))
        assertEquals("EPISODE", first("require_recommended_episodes").getString("type"))
        assertEquals("Rec", first("require_recommended").getString("name")) // unwrapped from "service"
        // Translations come back on their own path as a JSON object, not an array.
        assertEquals("send_translations", replies["require_translations"]!!.path)
        assertEquals("Favoriten", JSONObject(String(replies["require_translations"]!!.data)).getString("android_wear_browse_favourites"))

        // A full station object as the watch would send it; it must reach JS unchanged.
        val station = """{"id":"1","name":"Jazz","cover":"c1","description":"","alphanumericKey":"jazz","type":"SERVICE","feature":"x"}"""
        messages.sendMessage(InProcessDataLayer.PHONE_NODE, "play_media", station.toByteArray())
        messages.sendMessage(InProcessDataLayer.PHONE_NODE, "pause_media", ByteArray(0))
        messages.sendMessage(InProcessDataLayer.PHONE_NODE, "change_volume", """{"volume":7}""".toByteArray())
        // Play, pause and volume go to the JS module AndroidRemotePlayer, one call each, in the
        // order sent, with the message body passed on as a raw string.
        waitFor("remote player") { JavaScriptSide.calls().count { it.module == "AndroidRemotePlayer" } == 3 }
        val player = JavaScriptSide.calls().filter { it.module == "AndroidRemotePlayer" }
        assertEquals(listOf("playMedia", "pauseMedia", "changeVolume"), player.map { it.method })
        assertEquals(listOf(station), player[0].args)
        assertEquals(listOf("""{"volume":7}"""), player[2].args)
    }
}
