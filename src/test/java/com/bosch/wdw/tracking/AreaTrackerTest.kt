/*
 * Feeds AreaTracker location samples and records, as strings, what its listener hears, to check
 * entering and leaving an area and how often still samples are passed on. A second test replaces
 * the SensorHub to record the GPS interval and activation chosen for each distance.
 */
package com.bosch.wdw.tracking

import android.app.Application
import android.location.Location
import androidx.test.core.app.ApplicationProvider
import com.bosch.wdw.core.location.Area
import com.bosch.wdw.geo.SensorHub
import com.bosch.wdw.internal.core.geo.model.LocationSample
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AreaTrackerTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val events = mutableListOf<String>()
    private val tracker = AreaTracker().apply {
        initHotspotFactory(app, null)
        setListener(object : AreaListener {
            override fun onSample(locationSample: LocationSample) { events.add("sample") }
            override fun onAreaEntered(area: Area, areaName: String, source: String) { events.add("entered $areaName") }
            override fun onAreaLeft(area: Area) { events.add("left") }
        })
    }

    /**
     * Builds a sample at the given position and speed, with no sensor cells.
     */
    private fun update(lat: Double, lon: Double, speed: Float) = tracker.onLocationUpdate(LocationSample(
        Location("gps").apply { latitude = lat; longitude = lon; this.speed = speed }, emptyList(), emptyList()))

    @Test
    fun stillDevicesReportEveryFifthSampleUpToSixty() {
        // The first update enters the area and is also reported, at still count 0.
        update(48.2, 11.6, 0f)
        // 69 more still updates make 70, counts 0 to 69; 60 and 65 are multiples of five too but
        // are not reported.
        repeat(69) { update(48.2, 11.6, 0f) }
        // still counts 0, 5, ..., 55
        assertEquals(listOf("entered Junction North") + List(12) { "sample" }, events)
        events.clear()
        update(48.2, 11.6, 5f) // moving: reported, and the still count starts again
        // The count restarts at 0, so this still sample is reported and the next, at 1, is not.
        update(48.2, 11.6, 0f)
        update(48.2, 11.6, 0f)
        assertEquals(listOf("sample", "sample"), events)
        events.clear()
        update(48.21, 11.6, 5f) // about 1.1 km from the centre
        // Leaving yields only "left", with no sample for the update that left.
        assertEquals(listOf("left"), events)
    }

    @Test
    fun gpsIntervalFollowsTheDistanceBands() {
        val applied = mutableListOf<String>()
        tracker.setGpsRequester(object : SensorHub(app, tracker) {
            override fun setLocationInterval(interval: Int) { applied.add("$interval") }
            // setActive appends to the entry setLocationInterval has just added, so it must follow
            // that call; false adds nothing.
            override fun setActive(active: Boolean) { applied[applied.size - 1] += if (active) " active" else "" }
        })
        // Bands as the assertion shows: -5 and 420 give 1000 and active, 421 and 840 give 3000,
        // 841 and 5880 give 9000, 5881 and NaN give 81000; only the nearest band is marked active.
        for (distance in listOf(-5.0, 420.0, 421.0, 840.0, 841.0, 5880.0, 5881.0, Double.NaN)) {
            tracker.applyGpsInterval(distance)
        }
        assertEquals(listOf("1000 active", "1000 active", "3000", "3000", "9000", "9000", "81000", "81000"), applied)
    }
}
