/*
 * Launches the watch activity on a round 240 dp screen and prints the text and content
 * descriptions shown, then plays the phone on the data layer and opens the Recommended list so the
 * second printout holds the phone's two stations. With Robolectric's native graphics, the final
 * screen is also drawn into a PNG; otherwise a note says why none was made.
 */
package com.eldavan.mobile.start

import android.content.ContextWrapper
import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.SemanticsMatcher
import androidx.test.core.app.ApplicationProvider
import com.eldavan.mobile.WearApplication
import com.eldavan.mobile.WearMainActivity
import com.google.android.gms.wearable.InProcessDataLayer
import com.google.android.gms.wearable.Wearable
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.config.ConfigurationRegistry
import java.io.File

/**
 * Starts the watch app on Robolectric on a round watch screen and prints what it shows: the menu
 * pager, then one list as a phone answers it (README: "Start the watch app").
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = WearApplication::class, qualifiers = "w240dp-h240dp-round-watch")
class WearStart {
    @get:Rule
    val compose = createAndroidComposeRule<WearMainActivity>()

    /**
     * Walks the semantics tree depth first: a node's text, then its content description in
     * brackets, then its children in order; a node with neither adds nothing of its own.
     */
    private fun texts(node: SemanticsNode): List<String> =
        listOfNotNull(node.config.getOrNull(SemanticsProperties.Text)?.joinToString(" "),
            node.config.getOrNull(SemanticsProperties.ContentDescription)?.joinToString(" ")?.let { "[$it]" }) +
            node.children.flatMap { texts(it) }

    private fun show(title: String) {
        // Waits for Compose to go idle first, so the printout shows the screen after pending
        // recompositions.
        compose.waitForIdle()
        println("-- $title: " + texts(compose.onRoot(useUnmergedTree = true).fetchSemanticsNode()))
    }

    @Test
    fun start() {
        println("== Watch app on Robolectric (round watch) ==")
        println("Application: ${ApplicationProvider.getApplicationContext<WearApplication>().javaClass.name}, " +
            "activity: ${compose.activity.javaClass.name}")
        show("menu pager, home page")
        // a phone answers the list request on the other end of the data layer
        val app: WearApplication = ApplicationProvider.getApplicationContext()
        // The app is attached as the watch node; a wrapper's message client plays the phone.
        InProcessDataLayer.attach(app, InProcessDataLayer.WATCH_NODE)
        val phone = Wearable.getMessageClient(ContextWrapper(app))
        // Only require_recommended gets an answer: two stations as JSON, sent under send_data to
        // the node that asked.
        phone.addListener { event ->
            if (event.path == "require_recommended") {
                phone.sendMessage(event.sourceNodeId, "send_data", ("""[{"id":"1","name":"Jazz FM","cover":"","description":"Smooth",""" +
                    """"alphanumericKey":"jazz","type":"SERVICE","feature":"AndroidWearRecommendedServices"},""" +
                    """{"id":"2","name":"Rock One","cover":"","description":"","alphanumericKey":"rock","type":"SERVICE",""" +
                    """"feature":"AndroidWearRecommendedServices"}]""").toByteArray())
            }
        }
        // Scrolls the second node that declares collection info in the unmerged tree until
        // Recommended is in view, because the chip may start off screen; which list that index
        // hits depends on layout order.
        compose.onAllNodes(SemanticsMatcher.keyIsDefined(SemanticsProperties.CollectionInfo), useUnmergedTree = true)[1]
            .performScrollToNode(hasText("Recommended"))
        compose.onNodeWithText("Recommended").performClick()
        show("list RadioList/RECOMMENDED")

        // Only the native mode draws real pixels, so the picture is made only then.
        val mode = ConfigurationRegistry.get(GraphicsMode.Mode::class.java)
        if (mode == GraphicsMode.Mode.NATIVE) {
            val view = compose.activity.window.decorView
            val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            view.draw(Canvas(bitmap))
            // The path is relative to the working directory; PNG ignores the quality value 100.
            val file = File("target/wear-screen.png")
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("Screen saved: ${file.absolutePath}")
        } else {
            println("No PNG: Robolectric's native graphics do not load here (${System.getProperty("os.arch")}); " +
                "with -DwearScreenshot on x86_64 they do")
        }
    }
}
