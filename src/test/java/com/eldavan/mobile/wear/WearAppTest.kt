/*
 * Checks the watch app alone: the menu pager and its focus, the home chips and the message path
 * each one sends, and leaving by swipe. Before the activity launches, the rule resets the
 * in-process data layer, attaches the app as the watch node and lets a wrapper's message client
 * play the phone, recording every path it receives and answering translation requests with the
 * translations field. That field holds no labels for most chips, so those chips keep their English
 * labels.
 */
package com.eldavan.mobile.wear

import android.content.ContextWrapper
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.isFocused
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasAnyDescendant
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipeLeft
import androidx.compose.ui.test.swipeRight
import androidx.test.core.app.ApplicationProvider
import androidx.lifecycle.ViewModelProvider
import com.eldavan.mobile.PlayerDataManagerService
import com.eldavan.mobile.RadioModel
import com.eldavan.mobile.WearApplication
import com.eldavan.mobile.WearMainActivity
import com.google.android.gms.wearable.InProcessDataLayer
import com.google.android.gms.wearable.Wearable
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.rules.TestWatcher
import org.junit.runner.Description
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
@Config(application = WearApplication::class, qualifiers = "w240dp-h240dp-round-watch")
class WearAppTest {
    /** What reached the phone node, and the phone's answers to translation requests. */
    private val requests = CopyOnWriteArrayList<String>()
    /**
     * Sent as the reply to each require_translations; of the chip labels, only All stations is
     * translated.
     */
    private var translations = """{"android_wear_browse_all_stations":"Alle Sender","android_wear_search_button":"Suchen",
        "android_wear_empty_list":"Leer","android_wear_connection_problem":"Keine Verbindung"}"""

    private val compose = createAndroidComposeRule<WearMainActivity>()
    /**
     * Matches the home list by its collection row count of 14.
     */
    private val isHomeList = SemanticsMatcher("the home list") {
        it.config.getOrNull(SemanticsProperties.CollectionInfo)?.rowCount == 14
    }

    @get:Rule
    val rules: RuleChain = RuleChain.outerRule(object : TestWatcher() {
        override fun starting(description: Description) {
            val app: WearApplication = ApplicationProvider.getApplicationContext()
            InProcessDataLayer.reset()
            InProcessDataLayer.attach(app, InProcessDataLayer.WATCH_NODE)
            val phone = Wearable.getMessageClient(ContextWrapper(app))
            // Records each path before answering, so requests also holds the translation request
            // itself.
            phone.addListener { event ->
                requests.add(event.path)
                if (event.path == "require_translations") {
                    phone.sendMessage(event.sourceNodeId, "send_translations", translations.toByteArray())
                }
            }
        }
    }).around(compose)

    @Test
    fun menuPagerShowsHomePlayerAndDetailWithFocusOnTheShownPage() {
        compose.onNodeWithText("Homepage").assertIsDisplayed()
        // the home list holds the focus, so that the crown scrolls it
        compose.onNode(isFocused() and hasAnyDescendant(hasText("Homepage")), useUnmergedTree = true).assertExists()
        // Each left swipe moves the pager one page: home, then player, then radio detail.
        compose.onRoot().performTouchInput { swipeLeft() }
        compose.waitForIdle()
        compose.onNodeWithText("No stations or radio selected").assertIsDisplayed()
        compose.onNodeWithContentDescription("Play").assertExists()
        compose.onRoot().performTouchInput { swipeLeft() }
        compose.waitForIdle()
        // the radio detail page: the placeholder until a station plays, and the focus
        compose.onNode(isFocused() and hasAnyDescendant(hasText("No stations or radio selected")), useUnmergedTree = true)
            .assertExists()
        // Fetched with the activity as owner, so it is the instance the screens observe; setting a
        // station updates the focused detail page in place.
        val player = ViewModelProvider(compose.activity)[PlayerDataManagerService::class.java]
        player.setCurrentlyPlaying(RadioModel("7", "Jazz FM", "", "Smooth and mellow", "jazz", "SERVICE", null), null)
        compose.waitForIdle()
        compose.onNode(isFocused() and hasAnyDescendant(hasText("Jazz FM")) and hasAnyDescendant(hasText("Smooth and mellow"))
            and hasAnyDescendant(hasContentDescription("Jazz FM")), useUnmergedTree = true).assertExists()
    }

    @Test
    fun homeChipsOpenTheirListsWithTranslatedOrEnglishLabels() {
        compose.waitForIdle()
        // Each label and the request its chip must send; Favourites and My Favorites both send
        // require_favourites.
        val expected = mapOf("Alle Sender" to "require_all_radios", "Location" to "require_local_radios",
            "Recently Played" to "require_recently_played", "Favourites" to "require_favourites",
            "My Favorites" to "require_favourites", "Recommended" to "require_recommended",
            "Recommended Episodes" to "require_recommended_episodes")
        for ((label, request) in expected) {
            // Cleared for each chip so the assertion sees only messages sent after this point.
            requests.clear()
            compose.onNode(isHomeList, useUnmergedTree = true).performScrollToNode(hasText(label))
            compose.onNodeWithText(label).performClick()
            compose.waitForIdle()
            assertTrue("$label sends $request, got $requests", requests.contains(request))
            // Back returns to the home list before the next chip.
            compose.activity.onBackPressedDispatcher.onBackPressed()
            compose.waitForIdle()
        }
        requests.clear()
        compose.onNode(isHomeList, useUnmergedTree = true).performScrollToNode(hasText("Search"))
        compose.onNodeWithText("Search").performClick()
        compose.waitForIdle()
        // Opening search sends the phone nothing.
        assertEquals(emptyList<String>(), requests)
    }

    @Test
    fun swipingTheMenuAwayLeaves() {
        // The swipe runs from the left edge to the right edge, which dismisses the activity.
        compose.onRoot().performTouchInput { swipeRight(startX = 0f, endX = right) }
        compose.waitForIdle()
        assertTrue(compose.activity.isFinishing)
    }
}
