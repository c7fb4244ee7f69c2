/*
 * Checks under Robolectric that ReportBuilder returns reports only between start and reset, takes
 * the trip id from the area, and stamps each report from the session's first wall clock time plus
 * the elapsed time since that sample.
 */
package com.bosch.wdw.core

import android.location.Location
import com.bosch.wdw.core.location.Area
import com.bosch.wdw.internal.core.geo.model.CellSample
import com.bosch.wdw.internal.core.geo.model.LocationSample
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class ReportBuilderTest {
    /**
     * Builds a sample whose fix carries both clocks and holds the given numbers of acceleration
     * and rotation cells, all with fixed values.
     */
    private fun sample(time: Long, elapsedNanos: Long, accelerations: Int, rotations: Int) = LocationSample(
        Location("gps").apply { this.time = time; elapsedRealtimeNanos = elapsedNanos },
        List(accelerations) { CellSample(1f, 2f, 3f) }, List(rotations) { CellSample(4f, 5f, 6f) })

    @Test
    fun reportsCountAndTakeTheirTimeFromTheSessionsFirstSample() {
        val builder = ReportBuilder("client")
        // Before start there is no session, so buildReport returns null.
        assertNull(builder.buildReport(sample(0, 0, 1, 1)))
        val area = Area(UUID.randomUUID(), 0)
        builder.start(area, "Junction North", "HS-001")
        val first = builder.buildReport(sample(1_700_000_000_000, 5_000_000_000, 5, 3))!!
        // the wall clock jumps, the elapsed time does not: 2.5 s after the first sample
        val second = builder.buildReport(sample(1_800_000_000_000, 7_500_000_000, 1, 2))!!
        assertEquals(area.id.toString(), first.header.tripId)
        assertEquals("2023-11-14T22:13:20.000Z", first.entries[0].timestamp)
        assertEquals("2023-11-14T22:13:22.500Z", second.entries[0].timestamp)
        // eventCount is 0 for the first report and 1 for the second, and sampleCount matches the
        // smaller cell count: 5 and 3 give 3, 1 and 2 give 1.
        assertEquals(listOf(0, 1), listOf(first, second).map { it.entries[0].eventCount })
        assertEquals(listOf(3, 1), listOf(first, second).map { it.entries[0].sampleCount })
        builder.reset()
        // After reset the builder is back to its unstarted state and again returns null.
        assertNull(builder.buildReport(sample(0, 0, 1, 1)))
    }
}
