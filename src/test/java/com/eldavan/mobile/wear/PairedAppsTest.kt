/*
 * Runs the watch activity in one process with the phone app's services, joined by an in-process
 * data layer, and checks lists, playback, player sync with the phone, search, empty lists and the
 * connection problem. Before each activity launch the rule resets the data layer, attaches the app
 * as the watch node, starts the React context and writes the phone's stored lists and
 * translations. Messages from the watch start the phone's DataListenerService, which Robolectric
 * only records; settle() runs those services and waits for Compose, so each step that needs the
 * phone's answer calls it. Player calls are read from the recorded JavaScript side under the
 * AndroidRemotePlayer module.
 */
package com.eldavan.mobile.wear

import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ExperimentalTestApi
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performRotaryScrollInput
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.lifecycle.Lifecycle
import androidx.test.core.app.ApplicationProvider
import com.eldavan.mobile.DataListenerService
import com.eldavan.mobile.PairedApplication
import com.eldavan.mobile.PlayerManagerBridge
import com.eldavan.mobile.WearMainActivity
import com.eldavan.mobile.waitFor
import com.facebook.react.bridge.JavaScriptSide
import com.google.android.gms.wearable.InProcessDataLayer
import com.google.android.gms.wearable.Wearable
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import org.robolectric.util.ReflectionHelpers
import java.time.Duration
import java.util.concurrent.CopyOnWriteArrayList

/** The watch app used through its activity, with the phone app's services answering in the same process. */
@OptIn(ExperimentalTestApi::class)
@RunWith(RobolectricTestRunner::class)
@Config(application = PairedApplication::class, qualifiers = "w240dp-h240dp-round-watch")
class PairedAppsTest {
    private val app: PairedApplication = ApplicationProvider.getApplicationContext()
    private val compose = createAndroidComposeRule<WearMainActivity>()
    /**
     * Set to false to let requests reach the phone unanswered; settle() still records their paths.
     */
    private var phoneAnswers = true
    /**
     * The path of each message the phone's service was started for, in arrival order.
     */
    private val requests = mutableListOf<String>()

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : TestWatcher() {
        override fun starting(description: Description) {
            JavaScriptSide.clear()
            InProcessDataLayer.reset()
            InProcessDataLayer.attach(app, InProcessDataLayer.WATCH_NODE)
            app.reactNativeHost.reactInstanceManager.createReactContextInBackground()
            // Recommended holds Jazz FM, Rock One, Blues Bar in that order, the queue the player
            // skips through; all stations adds Jam Radio, which shares Jazz FM's key "j".
            store("radioplayer-android-auto-recommended", "[${station("1", "Jazz FM", "j")},${station("2", "Rock One", "r")}," +
                "${station("3", "Blues Bar", "b")}]")
            store("radioplayer-android-auto-all-stations", "[${station("1", "Jazz FM", "j")},${station("4", "Jam Radio", "j")}," +
                "${station("2", "Rock One", "r")}]")
            // An empty local list, which the Location screen shows with the empty text.
            store("radioplayer-android-auto-local-radio", "[]")
            // Tests that need other labels overwrite this whole value rather than single keys.
            store("radioplayer-android-wear-translations", """{"android_wear_browse_all_stations":"Alle Sender",
                "android_wear_browse_recommended":"Empfohlen","android_wear_search_button":"Suchen",
                "android_wear_empty_list":"Leer","android_wear_connection_problem":"Keine Verbindung"}""")
        }
    }).around(compose)

    private fun station(id: String, name: String, key: String, description: String = "About $name") =
        """{"_model":"ServiceModel","id":"$id","name":"$name","cover":"","description":"$description","alphanumericKey":"$key"}"""

    /**
     * commit() writes synchronously, so the value is in place before the activity reads it.
     */
    private fun store(name: String, json: String) =
        app.getSharedPreferences(name, 0).edit().putString("appData", json).commit()

    /** Lets the phone's listener service answer what reached it, as Play services would start it. */
    private fun settle() {
        // Five rounds, each draining every recorded service start before waiting for Compose, let
        // a chain of request, answer and follow-up request finish; starts of other services are
        // taken off the record but never run.
        repeat(5) {
            while (true) {
                val intent = shadowOf(app).nextStartedService ?: break
                val phone = intent.component?.className == DataListenerService::class.java.name
                if (phone) intent.getStringExtra("path")?.let { requests.add(it) }
                if (phoneAnswers && phone) {
                    Robolectric.buildService(DataListenerService::class.java, intent).create().startCommand(0, 1)
                }
            }
            compose.waitForIdle()
        }
    }

    private fun shows(description: String) =
        compose.onAllNodesWithContentDescription(description).fetchSemanticsNodes().isNotEmpty()

    private fun player() = JavaScriptSide.calls().filter { it.module == "AndroidRemotePlayer" }

    private fun scrollHomeTo(label: String) = compose.onNode(SemanticsMatcher("home list") {
        // The home list is found by its collection row count of 14.
        it.config.getOrNull(SemanticsProperties.CollectionInfo)?.rowCount == 14
    }, useUnmergedTree = true).performScrollToNode(hasText(label))

    private fun openFromHome(label: String) {
        scrollHomeTo(label)
        compose.onNodeWithText(label).performClick()
    }

    @Test
    fun listsComeFromThePhoneAndATapPlaysWithTheListAsQueue() {
        // Before settle the home list still shows the default English label; after the phone's
        // translations arrive the chip reads Empfohlen.
        scrollHomeTo("Recommended") // the default labels stand until the phone answers
        settle()
        openFromHome("Empfohlen") // the phone's translation
        // A progress indicator shows while the list waits for the phone's answer.
        compose.onNode(SemanticsMatcher.keyIsDefined(SemanticsProperties.ProgressBarRangeInfo)).assertExists()
        settle()
        compose.onNodeWithText("Rock One").assertExists()
        assertEquals(1, requests.count { it == "require_recommended" }) // asked once, not on each recomposition
        compose.onNodeWithText("About Rock One").assertExists()
        compose.onNodeWithText("Rock One").performClick()
        settle()
        // The playMedia argument is JSON whose media field holds a second JSON string, hence the
        // nested parse.
        val play = JSONObject(player().single { it.method == "playMedia" }.args[0] as String)
        assertEquals("Rock One", JSONObject(play.getString("media")).getString("name"))
        assertEquals("AndroidWearRecommendedServices", play.getJSONObject("analytics").getString("feature"))
        assertEquals("AndroidWearShowMore", play.getJSONObject("analytics").getString("origin"))
        // the player page shows it, with both neighbours in the queue
        compose.onNode(isFocused() and hasAnyDescendant(hasText("Rock One")), useUnmergedTree = true).assertExists()
        // Rock One sits in the middle of the three recommended stations, so next plays Blues Bar
        // and sends a call with Skip as its analytics feature.
        compose.onNodeWithContentDescription("Next").performClick()
        settle()
        compose.onNodeWithText("Blues Bar").assertExists()
        val skip = JSONObject(player().last().args[0] as String)
        assertEquals("Skip", skip.getJSONObject("analytics").getString("feature"))
        // at the end of the queue next does nothing
        compose.onNodeWithContentDescription("Next").performClick()
        settle()
        // Two playMedia calls: the tap and the skip; the second next added none.
        assertEquals(2, player().count { it.method == "playMedia" })
        compose.onNodeWithContentDescription("Pause").performClick()
        settle()
        assertEquals("pauseMedia", player().last().method)
        compose.onNodeWithContentDescription("Play").assertExists()
    }

    @Test
    fun phonePlayerActionsAndTheCrownReachEachOther() {
        settle()
        openFromHome("Empfohlen")
        settle()
        compose.onNodeWithText("Jazz FM").performClick()
        settle()
        // Playing shows the Pause button; the phone's actions below must flip it.
        compose.onNodeWithContentDescription("Pause").assertExists()
        val bridge = app.reactNativeHost.reactInstanceManager.currentReactContext!!.catalystInstance.nativeModules
            .single { it.name == "PlayerManagerBridge" } as PlayerManagerBridge
        // the bridge sends from its own thread; this listener hears each message after the watch app's own
        val actions = CopyOnWriteArrayList<String>()
        Wearable.getMessageClient(app).addListener { actions.add(String(it.data)) }
        bridge.playerAction("PAUSE_2") // another station: no change
        // waitFor repeats settle until the condition holds; since this listener hears PAUSE_2 only
        // after the watch app's own, the Pause button checked next has already seen the message.
        waitFor("PAUSE_2 on the watch", step = ::settle) { "PAUSE_2" in actions }
        compose.onNodeWithContentDescription("Pause").assertExists()
        bridge.playerAction("PAUSE_1")
        waitFor("the play button", step = ::settle) { shows("Play") }
        bridge.playerAction("PLAY_1")
        waitFor("the pause button", step = ::settle) { shows("Pause") }

        // two crown steps up, then three down
        compose.onNode(isFocused(), useUnmergedTree = true).performRotaryScrollInput { rotateToScrollVertically(100f) }
        settle()
        compose.onNode(isFocused(), useUnmergedTree = true).performRotaryScrollInput { rotateToScrollVertically(-140f) }
        settle()
        // The volume moves one unit per crown step: from a start of 5, two up give 7 and three
        // down give 4, the value the bar then shows on its 0 to 10 range.
        assertEquals(listOf("""{"volume":7}""", """{"volume":4}"""),
            player().filter { it.method == "changeVolume" }.map { it.args[0] })
        compose.onNode(SemanticsMatcher.expectValue(SemanticsProperties.ProgressBarRangeInfo,
            ProgressBarRangeInfo(4f, 0f..10f))).assertExists()
    }

    /** Both the letter J and the search "ja" list Jazz FM and Jam Radio, not Rock One. */
    private fun listsJazzAndJamOnlyThenBackHome() {
        settle()
        compose.onNodeWithText("Jazz FM").assertExists()
        compose.onNodeWithText("Jam Radio").assertExists()
        assertEquals(0, compose.onAllNodesWithText("Rock One").fetchSemanticsNodes().size)
        // Two back presses: one leaves the list, the other the letter or search screen before it.
        compose.activity.onBackPressedDispatcher.onBackPressed()
        compose.activity.onBackPressedDispatcher.onBackPressed()
        settle()
    }

    /**
     * Reads the data layer's static listener map by reflection and counts the listeners held for
     * the watch node.
     */
    private fun watchListeners() = ReflectionHelpers.getStaticField<Map<String, Set<*>>>(
        InProcessDataLayer::class.java, "listeners")[InProcessDataLayer.WATCH_NODE]!!.size

    @Test
    fun lettersSearchEmptyListsAndTheConnectionProblem() {
        settle()
        // Counted once home has settled, so only listeners that screens opened later leave behind
        // can change it.
        val listeners = watchListeners()
        openFromHome("Alle Sender")
        settle()
        compose.onNodeWithText("R").assertExists()
        compose.onNodeWithText("J").performClick()
        listsJazzAndJamOnlyThenBackHome()
        assertEquals(listeners, watchListeners()) // the lists left behind hear no more messages

        requests.clear()
        openFromHome("Search")
        settle()
        assertEquals(emptyList<String>(), requests) // the prompt asks the phone nothing
        compose.onNode(hasSetTextAction()).performTextInput("ja")
        compose.onNodeWithText("Suchen").performClick()
        listsJazzAndJamOnlyThenBackHome()

        openFromHome("Location")
        settle()
        compose.onNodeWithText("Leer").assertExists()
        compose.activity.onBackPressedDispatcher.onBackPressed()
        settle()

        // From here the phone records each request but never answers.
        phoneAnswers = false
        openFromHome("Recently Played")
        settle()
        // Four seconds of main-looper time pass with no problem text and two more bring it, so the
        // timeout lies between four and six seconds.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(4))
        compose.waitForIdle()
        assertEquals(0, compose.onAllNodesWithText("Keine Verbindung").fetchSemanticsNodes().size)
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))
        compose.waitForIdle()
        compose.onNodeWithText("Keine Verbindung").assertExists()
        compose.activity.onBackPressedDispatcher.onBackPressed()
        settle()

        InProcessDataLayer.setConnected(false) // no phone at all: the problem shows at once
        openFromHome("Location")
        settle()
        compose.onNodeWithText("Keine Verbindung").assertExists()
        // Destroying the activity must remove every watch listener, leaving the count at zero.
        compose.activityRule.scenario.moveToState(Lifecycle.State.DESTROYED)
        assertEquals(0, watchListeners()) // a closed app hears nothing
    }

    @Test
    fun anEmptyListWithoutItsTranslationShowsTheDefaultText() {
        // Replaces all translations with one that names only the Location chip, so the empty text
        // falls back to the English default.
        store("radioplayer-android-wear-translations", """{"android_wear_browse_location":"Ort"}""")
        settle()
        openFromHome("Ort")
        settle()
        compose.onNodeWithText("The list is empty").assertExists()
    }

    @Test
    fun searchWithoutStoredTranslationsFindsATextWithASlash() {
        // With no stored translations the search button keeps its English text.
        app.getSharedPreferences("radioplayer-android-wear-translations", 0).edit().clear().commit()
        // The slash in AC/DC must survive the search, and Rock One must not match.
        store("radioplayer-android-auto-all-stations", "[${station("5", "AC/DC Radio", "a")},${station("2", "Rock One", "r")}]")
        settle()
        openFromHome("Search")
        settle()
        compose.onNode(hasSetTextAction()).performTextInput("AC/DC")
        compose.onNodeWithText("Search").performClick() // the button's text from the phone's fallback
        settle()
        compose.onNodeWithText("AC/DC Radio").assertExists()
        assertEquals(0, compose.onAllNodesWithText("Rock One").fetchSemanticsNodes().size)
    }
}
