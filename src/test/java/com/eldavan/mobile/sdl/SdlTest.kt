/*
 * Drives the car head-unit bridge end to end on Robolectric: a fake head unit connects, the
 * receiver and the React Native module start SdlService, and the assertions read what the head
 * unit was sent and which events reached the JavaScript side. setUp resets every static the tests
 * share before it builds a fresh module, so no test depends on another's leftovers. start() must
 * run before any check on screens or menus, because the service exists only once it is built from
 * the intent the module asked to start.
 */
package com.eldavan.mobile.sdl

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.eldavan.mobile.sdl.model.DataModel
import com.eldavan.mobile.sdl.screen.HomeSdlScreen
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.JavaScriptSide
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
import com.smartdevicelink.HeadUnit
import com.smartdevicelink.proxy.rpc.enums.ButtonName
import com.smartdevicelink.proxy.rpc.enums.HMILevel
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import org.robolectric.shadows.ShadowLooper

@RunWith(RobolectricTestRunner::class)
class SdlTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var headUnit: HeadUnit
    private lateinit var module: SdlModule

    /**
     * Each id becomes a service map named "Radio <id>", which is where expected command names such
     * as "Radio 42" come from.
     */
    private fun services(vararg ids: String) = ids.map { mapOf("id" to it, "name" to "Radio $it", "description" to "About $it") }
    /**
     * Wraps the pairs in a React native map, the form the bridge methods receive from JavaScript.
     */
    private fun map(vararg pairs: Pair<String, Any?>) = Arguments.makeNativeMap(mapOf(*pairs))
    /**
     * The submenu names asserted later are these values, in the order Recent, For you, Favourites,
     * Nearby.
     */
    private val labels = mapOf("recentlyPlayed" to "Recent", "recommended" to "For you", "favourites" to "Favourites",
        "localRadios" to "Nearby")

    /** The events the JavaScript side received, by name. */
    private fun events(): List<Pair<String, ReadableMap>> = JavaScriptSide.calls()
        .filter { it.module == "RCTDeviceEventEmitter" }.map { it.args[0] as String to it.args[1] as ReadableMap }

    @Before
    fun setUp() {
        headUnit = HeadUnit.reset()
        JavaScriptSide.clear()
        // Clears the service's static screen slots so a screen from an earlier test is not seen; a
        // later test checks that destroying the service empties the home slot again.
        SdlService.homeSdlScreen = null
        SdlService.menuSdlScreen = null
        // rulesOfTheBridge turns reachability off, so every test starts with it back on.
        DataModel.setIsInternetReachable(true)
        // Takes the first module the packager creates; the cast fails the test if that position
        // holds another module.
        module = SdlPackager().createNativeModules(ReactApplicationContext(app))[0] as SdlModule
    }

    /** The car is connected, the receiver tells JS, JS starts the service with its data. */
    private fun start(autoPlay: Boolean = false): ServiceController<SdlService> {
        headUnit.connect()
        SdlReceiver.queryForConnectedService(app)
        // Runs the work the receiver posted before the module is called, so the service start
        // below sees a known car.
        ShadowLooper.idleMainLooper()
        // The payload mirrors what JavaScript sends: four station lists, the submenu labels,
        // whether to play at once and the onboarding count.
        module.startSdlService(map("recommended" to services("7"), "favourites" to services("42"),
            "recentlyPlayed" to services("1", "2"), "localRadios" to services("99"), "labelMap" to labels,
            "autoPlayWhenStart" to autoPlay, "onBoardingCount" to 2))
        // Robolectric only records started services, so the intent is taken from that record,
        // checked to target SdlService, and the service is built and started by hand with start id
        // 1.
        val intent = shadowOf(app).nextStartedService
        assertEquals(SdlService::class.java.name, intent.component!!.className)
        return Robolectric.buildService(SdlService::class.java, intent).create().startCommand(0, 1)
    }

    @Test
    fun startBuildsTheMediaScreenAndTheFourSubmenus() {
        start()
        assertEquals("MEDIA", headUnit.template)
        assertEquals("Radioplayer", headUnit.textField1)
        assertEquals("app_icon", headUnit.primaryGraphic.name)
        assertEquals(setOf(ButtonName.PLAY_PAUSE, ButtonName.SEEKLEFT, ButtonName.SEEKRIGHT), headUnit.subscribedButtons)
        assertEquals(listOf("10001*(STATIC:0x10)", "10002(STATIC:0x95)", "10003(DYNAMIC:heart_empty_menu)",
            "10004(DYNAMIC:local_radios_position)"), headUnit.softButtons.map { it.toString() })
        assertEquals(listOf("Recent", "For you", "Favourites", "Nearby"), headUnit.subMenus.values.map { it.menuName })
        // In every case here a command id reads as menu number times 100000 plus the station id:
        // Radio 42 in the third menu gives 3 × 100000 + 42 = 300042.
        assertEquals(listOf("100001 Radio 1", "100002 Radio 2"), headUnit.commandNames(1))
        assertEquals(listOf("200007 Radio 7"), headUnit.commandNames(2))
        assertEquals(listOf("300042 Radio 42"), headUnit.commandNames(3))
        assertEquals(listOf("400099 Radio 99"), headUnit.commandNames(4))
        // Only these three events reach JavaScript during start, in this order.
        assertEquals(listOf("onSdlEnabled", "onTemplateReady", "onCreate"), events().map { it.first })
    }

    @Test
    fun updatesReplaceTheCommandsAndTheShownService() {
        start()
        // Each update replaces its whole submenu: an empty recommended list leaves submenu 2
        // without commands, and input order is kept, as 98 before 97 shows.
        module.updateFavourites(map("favourites" to services("5", "6")))
        module.updateRecentlyPlayed(map("recentlyPlayed" to services("3")))
        module.updateRecommended(map("recommended" to emptyList<Any>()))
        module.updateLocalRadios(map("localRadios" to services("98", "97")))
        assertEquals(listOf("100003 Radio 3"), headUnit.commandNames(1))
        assertEquals(emptyList<String>(), headUnit.commandNames(2))
        assertEquals(listOf("300005 Radio 5", "300006 Radio 6"), headUnit.commandNames(3))
        assertEquals(listOf("400098 Radio 98", "400097 Radio 97"), headUnit.commandNames(4))

        // The cover is decoded as base64; the assertion expects the bytes 1, 2, 3, with the image
        // named after the station.
        module.updateCurrentTrack(map("name" to "Jazz FM", "description" to "Smooth", "cover" to "AQID"))
        assertEquals("Jazz FM", headUnit.textField1)
        assertEquals("Smooth", headUnit.textField2)
        assertEquals("Jazz FM", headUnit.primaryGraphic.name)
        assertArrayEquals(byteArrayOf(1, 2, 3), headUnit.primaryGraphic.data)
        // "default" in every field brings back the app name and icon.
        module.updateCurrentTrack(map("name" to "default", "description" to "default", "cover" to "default"))
        assertEquals("Radioplayer", headUnit.textField1)
        assertEquals("app_icon", headUnit.primaryGraphic.name)
    }

    @Test
    fun carInputReachesJavaScript() {
        val service = start(autoPlay = true)
        // Drops the start-up events so the list below holds only what the car input caused.
        JavaScriptSide.clear()
        headUnit.sendHmiStatus(HMILevel.HMI_FULL, true)
        headUnit.sendHmiStatus(HMILevel.HMI_FULL, false)
        headUnit.selectCommand(300042)
        headUnit.pressSoftButton(HomeSdlScreen.BUTTON_HEART_FILL_ID)
        headUnit.pressSoftButton(HomeSdlScreen.BUTTON_FAVOURITES_ID)
        headUnit.pressButton(ButtonName.PLAY_PAUSE)
        headUnit.pressButton(ButtonName.SEEKLEFT)
        headUnit.pressButton(ButtonName.SEEKRIGHT)
        service.destroy()
        val events = events()
        assertEquals(listOf("onBoardingExecuted", "onPlayRequest", "onNewPlayRequest", "onToggleFavourites",
            "onTogglePlayRequest", "onPauseRequest", "onPlayRequest", "onSdlDestroyed"), events.map { it.first })
        // Start passed an onboarding count of 2; the event reports 3.
        assertEquals(3, events[0].second.getInt("onBoardingCount"))
        val played = events[2].second.getMap("service")!!
        assertEquals("42", played.getString("id"))
        assertEquals("Radio 42", played.getString("name"))
        // A play started from a menu command carries no analytics map.
        assertNull(events[2].second.getMap("analytics"))
        assertEquals("42", events[3].second.getMap("service")!!.getString("id"))
        // the favourites button took the highlight; the heart stays beside it
        assertEquals(listOf(10003, 10006), headUnit.softButtons.filter { it.isHighlighted }.map { it.softButtonID })
        assertNull(SdlService.homeSdlScreen)
    }

    @Test
    fun rulesOfTheBridge() {
        // before the service exists, updates only store the data
        module.updateFavourites(map("favourites" to services("11")))
        // Before start the list is only stored in DataModel; nothing reaches the head unit.
        assertEquals(listOf("11"), DataModel.getFavourites().map { it.id })
        assertTrue(headUnit.received.isEmpty())
        // a missing list key and a bad cover fail as the module says
        assertThrows(NullPointerException::class.java) { module.updateFavourites(map("other" to 1)) }
        start()
        assertThrows(IllegalArgumentException::class.java) {
            module.updateCurrentTrack(map("name" to "X", "description" to "Y", "cover" to "not base64!"))
        }
        // without a network a menu command does not ask to play
        module.updateNetworkState(map("isInternetReachable" to false))
        JavaScriptSide.clear()
        // Command 100001 is Radio 1 in the first submenu; with the network unreachable it yields
        // no event.
        headUnit.selectCommand(100001)
        assertEquals(emptyList<String>(), events().map { it.first })
    }
}
