/*
 * Drives WarningEvaluator with server messages and a known position, and checks through a listener
 * that records each warning type that warnings only rise in rank while one is active, that a
 * driver behind raises none, and that expired or unreadable messages are dropped. Message ages are
 * measured against the real clock.
 */
package com.bosch.wdw.message

import android.location.Location
import com.bosch.wdw.WarningEvent.WarningType
import com.bosch.wdw.core.location.Area
import com.bosch.wdw.internal.message.model.GeoArea
import com.bosch.wdw.internal.message.model.ServerMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class WarningEvaluatorTest {
    private val warnings = mutableListOf<WarningType>()
    /**
     * The listener records every change in order, so the list shows both what fired and what did
     * not.
     */
    private val evaluator = WarningEvaluator().apply { addListener { warnings.add(it.currentWarningType) } }
    /**
     * Timestamps are written in UTC to whole seconds, the form message() sends.
     */
    private val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }

    /**
     * Without a timestamp, the header is stamped ageSeconds before now; the geometry puts the
     * other driver at 48.2, 11.6 with heading 0, and only the first parameter, the duration,
     * varies between calls.
     */
    private fun message(trip: String, ageSeconds: Int, duration: Int, timestamp: String? = null) = ServerMessage(
        ServerMessage.Header("m", trip, timestamp ?: format.format(Date(System.currentTimeMillis() - ageSeconds * 1000L))),
        ServerMessage.Geometry(GeoArea(48.2, 11.6, 0.0)), ServerMessage.Parameters(duration, 30, 1000))

    @Test
    fun warningsOnlyEscalateUntilTheActiveMessageExpires() {
        val trip = UUID.randomUUID()
        evaluator.addTrip(Area(trip, 0))
        // ahead of a wrong-way driver heading north, driving south
        evaluator.updateLocation(Location("gps").apply { latitude = 48.205; longitude = 11.6; bearing = 180f })
        // A foreign trip, with this car just north of it and heading south, puts the wrong-way
        // driver in front: WWDInFront.
        evaluator.processMessage(message("other", 0, 300))
        // The message for this car's own trip ranks above and replaces it: IAmWWD.
        evaluator.processMessage(message(trip.toString(), 0, 300))
        // a second warning ahead does not take over from IAmWWD
        evaluator.processMessage(message("third", 0, 300))
        assertEquals(listOf(WarningType.WWDInFront, WarningType.IAmWWD), warnings)
        // a driver heading south is behind this car: no warning
        val behind = ServerMessage(ServerMessage.Header("b", "x", format.format(Date())),
            ServerMessage.Geometry(GeoArea(48.2, 11.6, 180.0)), ServerMessage.Parameters(300, 30, 1000))
        // A separate evaluator with no trips writes into the same list, so any warning it raised
        // would show up in the count below.
        WarningEvaluator().apply {
            addListener { warnings.add(it.currentWarningType) }
            updateLocation(Location("gps").apply { latitude = 48.205; longitude = 11.6; bearing = 0f })
            processMessage(behind)
        }
        // Still only the two entries from above.
        assertEquals(2, warnings.size)
    }

    @Test
    fun expiredAndUnreadableMessagesAreDropped() {
        val trip = UUID.randomUUID()
        evaluator.addTrip(Area(trip, 0))
        // 299 s old with a 300 s duration leaves about one second, which the 1.1 s sleep outlasts.
        evaluator.processMessage(message(trip.toString(), 299, 300))
        Thread.sleep(1_100)
        // Processing null is what yields NoWWD here, after the expiry has passed.
        evaluator.processMessage(null)
        assertEquals(listOf(WarningType.IAmWWD, WarningType.NoWWD), warnings)
        evaluator.processMessage(message("x", 0, 300, timestamp = "yesterday"))
        // The unparsable timestamp is dropped and the expired message is gone too, so none remain.
        assertFalse(evaluator.hasMessages())
    }
}
