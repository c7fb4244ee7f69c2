/*
 * Runs the warning module and its foreground service against a local push server under
 * Robolectric. Each test starts with fine location granted, GPS enabled, an accelerometer and
 * gyroscope registered and a Play Services package installed. Tests start the service through the
 * module, then feed GPS fixes with fix(), sensor readings with motion() and server messages with
 * forwardMessage(). Results are read from the events recorded for RCTDeviceEventEmitter. Fixes
 * need simulated clock time to pass, and steps that finish on other threads are awaited with
 * waitFor, while tearDown stops monitoring and the server after every test.
 */
package com.eldavan.mobile.bosch

import android.Manifest
import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.hardware.Sensor
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.net.ConnectivityManager
import android.os.SystemClock
import androidx.test.core.app.ApplicationProvider
import com.bosch.wdw.Error
import com.bosch.wdw.WDWBuilder
import com.bosch.wdw.WDWClientCallback
import com.bosch.wdw.WarningEvent
import com.eldavan.mobile.waitFor
import com.facebook.react.bridge.JavaScriptSide
import com.facebook.react.bridge.ReactApplicationContext
import com.google.firebase.messaging.FirebaseMessaging
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSystemClock
import pushserver.PushServer
import java.text.SimpleDateFormat
import java.time.Duration
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.concurrent.CopyOnWriteArrayList

@RunWith(RobolectricTestRunner::class)
class BoschTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    private val sensorManager = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private lateinit var server: PushServer
    private lateinit var module: BoschModule

    @Before
    fun setUp() {
        JavaScriptSide.clear()
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE)
        shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
        shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE))
        server = PushServer("variant", "secret")
        // The packager's first module is the BoschModule, built on a fresh React context.
        module = BoschPackager().createNativeModules(ReactApplicationContext(app))[0] as BoschModule
    }

    @After
    fun tearDown() {
        // Runs even when a test failed midway, so no monitoring client keeps reporting into the
        // next test.
        BoschForegroundService.stopMonitoring()
        server.stop()
    }

    /**
     * Each event is the emitter call's event name paired with its JSON string payload.
     */
    private fun events() = JavaScriptSide.calls().filter { it.module == "RCTDeviceEventEmitter" }
        .map { it.args[0] as String to it.args[1] as String }

    private fun eventNames() = events().map { it.first }

    private fun startService(enable: Boolean = true): BoschForegroundService {
        // The seventh argument, "Title", is what the foreground notification shows, as the first
        // test checks.
        module.startBoschService(server.url(), "variant", "secret", enable, "Warnings", "sub", "Title", "Text")
        val intent = shadowOf(app).nextStartedService
        // The module only requests a start; Robolectric records the intent, and here the service
        // is built with it and run through onStartCommand.
        return Robolectric.buildService(BoschForegroundService::class.java, intent).create().startCommand(0, 1).get()
    }

    private fun motion(ax: Float, gz: Float) {
        // The accelerometer carries ax on x plus 9.8 on z; the gyroscope turns only about z.
        for ((type, values) in listOf(Sensor.TYPE_ACCELEROMETER to floatArrayOf(ax, 0f, 9.8f),
                Sensor.TYPE_GYROSCOPE to floatArrayOf(0f, 0f, gz))) {
            // Only listeners the service has already registered receive these readings.
            shadowOf(sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder(sensorManager.getDefaultSensor(type), values).build())
        }
    }

    /** A GPS fix after the given time; the location manager holds back fixes that come before the requested interval. */
    private fun fix(lat: Double, lon: Double, speed: Float = 12f, bearing: Float = 0f, after: Duration = Duration.ofSeconds(90)) {
        // Advancing the simulated clock, 90 s by default, gets past the location request interval.
        ShadowSystemClock.advanceBy(after)
        val location = Location(LocationManager.GPS_PROVIDER).apply {
            latitude = lat; longitude = lon; this.speed = speed; this.bearing = bearing; accuracy = 5f
            // Elapsed time is set a millisecond ahead of the simulated clock, so the fix is dated
            // after the advance.
            time = System.currentTimeMillis(); elapsedRealtimeNanos = SystemClock.elapsedRealtimeNanos() + 1_000_000
        }
        shadowOf(locationManager).simulateLocation(location)
    }

    /** A server message sent age ms ago (message time is wall-clock time). */
    private fun message(driveId: String, lat: Double, lon: Double, heading: Int, duration: Int, age: Long = 0): String {
        // UTC with milliseconds and a literal Z, the same form the report timestamps are checked
        // against below.
        val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US).apply { timeZone = TimeZone.getTimeZone("UTC") }
        // The timestamp is set age ms in the past, so a message can arrive with part of its
        // duration already used up.
        return JSONObject().put("meta", JSONObject().put("uniqueId", "m-$driveId").put("timestamp", format.format(Date(System.currentTimeMillis() - age))))
            .put("driveId", driveId)
            .put("event", JSONObject().put("duration", duration).put("angleTolerance", 30).put("radius", 1000))
            .put("location", JSONObject().put("latitude", lat).put("longitude", lon).put("heading", heading)).toString()
    }

    @Test
    fun monitoringReportsHotspotSamples() {
        val service = startService()
        assertEquals("Title", shadowOf(service).lastForegroundNotification.extras.getString("android.title"))
        // Registration with the push server finishes on another thread, and reporting is only
        // checked after it.
        waitFor("registration") { server.registeredTokens().isNotEmpty() }
        motion(1.5f, 1f)
        fix(48.15, 11.55) // about 6 km from the nearest hotspot: nothing to report
        // The header below names this hotspot "Junction North" with session key HS-001.
        fix(48.2, 11.6)   // inside "Junction North"
        waitFor("first report") { eventNames().contains("receivedNewData") }
        // The sleeps around the second motion() put real time between the readings before the next
        // fix; the last sample is expected to hold the second reading.
        Thread.sleep(600)
        motion(2.5f, 0.5f)
        Thread.sleep(600)
        // A fix about 13 m from the previous one, still inside the area, produces the second
        // report.
        fix(48.2001, 11.6001)
        waitFor("second report") { eventNames().count { it == "receivedNewData" } == 2 }
        val reports = events().filter { it.first == "receivedNewData" }.map { JSONObject(it.second) }
        val header = reports[0].getJSONObject("header")
        assertEquals("RadioP_FleetID", header.getString("clientId"))
        assertEquals("Junction North", header.getString("appId"))
        assertEquals("HS-001", header.getString("sessionKey"))
        // Both reports belong to one trip.
        assertEquals(header.getString("tripId"), reports[1].getJSONObject("header").getString("tripId"))
        val entry = reports[1].getJSONArray("entries").getJSONObject(0)
        assertEquals(1, entry.getInt("eventCount"))
        assertTrue(entry.getString("timestamp").matches(Regex("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\.\\d{3}Z")))
        assertTrue(entry.getJSONArray("accelerations").length() > 0)
        // sampleCount equals the number of acceleration samples.
        assertEquals(entry.getJSONArray("accelerations").length(), entry.getInt("sampleCount"))
        val accelerations = entry.getJSONArray("accelerations")
        // The last sample holds the second motion's x of 2.5, and its rotation z is 0.5 rad/s ×
        // 180/π ≈ 28.6479.
        assertEquals(2.5, accelerations.getJSONObject(accelerations.length() - 1).getDouble("x"), 1e-6)
        // degrees per second from the gyroscope's rad/s
        assertEquals(28.6479, entry.getJSONArray("rotations").getJSONObject(accelerations.length() - 1).getDouble("z"), 1e-3)
        // 48.25 lies about 5.6 km north of the hotspot, and the sleep gives any stray report time
        // to show.
        fix(48.25, 11.6) // out of the area: no more reports
        Thread.sleep(300)
        assertEquals(2, eventNames().count { it == "receivedNewData" })
    }

    @Test
    fun serverMessagesAndTheDrivingDirectionGiveWarnings() {
        startService()
        waitFor("registration") { server.registeredTokens().isNotEmpty() }
        fix(48.2, 11.6)
        waitFor("report") { eventNames().contains("receivedNewData") }
        // The id of this car's own trip, used below to send a message about it.
        val tripId = JSONObject(events().first { it.first == "receivedNewData" }.second)
            .getJSONObject("header").getString("tripId")
        // a wrong-way driver heading north; this car comes from the north, heading south
        module.forwardMessage(message("other-trip", 48.2, 11.6, 0, 600))
        ShadowLooper.idleMainLooper() // push messages reach the SDK on the main thread
        // 0.005 degrees north is about 560 m from the reported driver, inside the message's 1000 m
        // radius, and bearing 180 points toward it.
        fix(48.205, 11.6, bearing = 180f)
        waitFor("in front") { eventNames().contains("thereIsWDW") }
        // this car's own trip is reported: the warning escalates
        module.forwardMessage(message(tripId, 48.2, 11.6, 0, 60, age = 59_000))
        // Duration 60 with an age of 59 000 ms leaves about one second, which the 1.1 s sleep
        // below outlasts.
        ShadowLooper.idleMainLooper()
        waitFor("own trip") { eventNames().contains("iAmWDW") }
        // a second later that message has expired; far away the other one does not apply
        Thread.sleep(1_100)
        // 48.3 is about 11 km north, far outside the first message's 1000 m radius.
        fix(48.3, 11.6, bearing = 180f)
        waitFor("expired") { eventNames().contains("noWDW") }
        // Exactly these three warning events, in this order.
        assertEquals(listOf("thereIsWDW", "iAmWDW", "noWDW"), eventNames().filter { it != "receivedNewData" })
    }

    @Test
    fun pushRegistrationIsRetriedWhenTheNetworkReturnsAndRemovedOnStop() {
        // With the server unavailable, the first registration fails and nothing is registered.
        server.setAvailable(false)
        startService()
        // Waiting for the receiver means the retry is armed before the network is reported back.
        waitFor("connectivity receiver") {
            shadowOf(app).registeredReceivers.any { it.broadcastReceiver.javaClass.simpleName == "ConnectivityReceiver" }
        }
        assertTrue(server.registeredTokens().isEmpty())
        assertTrue("variant" !in FirebaseMessaging.getInstance().topics)
        server.setAvailable(true)
        // A connectivity broadcast reporting that the network is back is what triggers the retry.
        app.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false))
        waitFor("registration") { server.registeredTokens().isNotEmpty() }
        assertTrue("variant" in FirebaseMessaging.getInstance().topics)
        // Stopping through the module removes the registration from the server and unsubscribes
        // the topic.
        module.stopMonitoring()
        waitFor("removal") { server.registeredTokens().isEmpty() }
        assertTrue("variant" !in FirebaseMessaging.getInstance().topics)
    }

    @Test
    fun aSecondStartAndAModuleMadeAfterAReloadLeaveNoClientRunning() {
        startService()
        // The second start must not leave a second client running.
        val service = startService()
        // A module from a new React context, as after a reload, must still stop the running
        // service.
        val reloaded = BoschPackager().createNativeModules(ReactApplicationContext(app))[0] as BoschModule
        reloaded.stopBoschService()
        assertEquals(ComponentName(app, BoschForegroundService::class.java), shadowOf(app).nextStoppedService?.component)
        // Robolectric does not destroy a service on stopService, so onDestroy is called by hand.
        service.onDestroy() // what the system does for stopService
        fix(48.2, 11.6)
        // Any client still running would report this in-area fix within this time.
        Thread.sleep(300)
        assertTrue(eventNames().isEmpty())
    }

    @Test
    fun startupChecksReportWhatIsMissing() {
        // Builds the SDK client directly, without the service, and returns the errors its start
        // reports.
        fun errorsOnStart(push: Boolean): List<Error> {
            val errors = CopyOnWriteArrayList<Error>()
            val callback = object : WDWClientCallback {
                override fun onDataCollected(data: String) {}
                override fun onWarningReceived(warningEvent: WarningEvent) {}
                override fun onAreaEntered(areaId: String) {}
                override fun onAreaLeft(areaId: String) {}
                override fun onErrorOccured(error: Error) { errors.add(error) }
            }
            val builder = WDWBuilder(app, callback, "test")
            if (push) builder.setPushConfiguration(com.bosch.wdw.PushConfig(java.net.URI.create(server.url()), "variant", "secret"))
            builder.build().startMonitoring()
            // The push configuration is set only when push is true.
            waitFor("an error") { errors.isNotEmpty() } // errors reach the callback on the SDK's own thread
            return errors
        }
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Each setup lacks one thing and yields exactly that one error.
        assertEquals(listOf(Error.MissingPermission), errorsOnStart(false))
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false)
        assertEquals(listOf(Error.LocationServiceDisabled), errorsOnStart(false))
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true)
        shadowOf(app.packageManager).deletePackage("com.google.android.gms")
        // The Play Services case is the one run with a push configuration set.
        assertEquals(listOf(Error.PlayServicesNotAvailable), errorsOnStart(true))
    }
}
