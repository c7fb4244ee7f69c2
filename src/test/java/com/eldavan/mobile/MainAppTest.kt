/*
 * Starts the real MainApplication under Robolectric to check which React Native modules it
 * registers, and drives MainActivity through its permission request and lifecycle. An SDL query is
 * counted as a broadcast of SdlBroadcastReceiver's start-service action; the activity must send
 * one only once Bluetooth connect is granted, keep the SDL receiver enabled while alive, and on
 * destroy stop SdlService and disable the receiver.
 */
package com.eldavan.mobile

import android.Manifest
import android.content.ComponentName
import android.content.pm.PackageManager
import androidx.test.core.app.ApplicationProvider
import com.eldavan.mobile.sdl.SdlReceiver
import com.eldavan.mobile.sdl.SdlService
import com.smartdevicelink.HeadUnit
import com.smartdevicelink.transport.SdlBroadcastReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class MainAppTest {
    private val app: MainApplication = ApplicationProvider.getApplicationContext()
    private val receiver = ComponentName(app, SdlReceiver::class.java)

    /**
     * Counts every such broadcast sent so far in the test, so the values below are running totals.
     */
    private fun sdlQueries() = shadowOf(app).broadcastIntents.count { it.action == SdlBroadcastReceiver.START_SERVICE_ACTION }

    @Test
    fun applicationRegistersEveryBridgeModuleOnce() {
        val manager = app.reactNativeHost.reactInstanceManager
        manager.createReactContextInBackground()
        // The list follows registration order: SharedStorage, then the modules of UtilsPackager,
        // SdlPackager and BoschPackager in their own order.
        val names = manager.currentReactContext!!.catalystInstance.nativeModules.map { it.name }
        assertEquals(listOf("SharedStorage", "RadioplayerAndroidAutoModule", "OblenoBridge", "PlayerManagerBridge",
            "SdlModule", "BoschModule", "BoschEventEmitter"), names)
    }

    @Test
    fun activityAsksForPermissionsAndQueriesSdlOnlyWithBluetooth() {
        // Each test resets and connects the head unit first, so no state carries over between
        // tests.
        HeadUnit.reset().connect()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        val controller = Robolectric.buildActivity(MainActivity::class.java, launch).setup()
        val activity = controller.get()
        // With neither permission held, setup leads to one request for both, Bluetooth first.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS),
            request.requestedPermissions.toList())
        // The SDL receiver is enabled while the activity lives, yet nothing is queried before the
        // permission answer.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, app.packageManager.getComponentEnabledSetting(receiver))
        assertEquals(0, sdlQueries())
        // Bluetooth denied and notifications granted still gives no query, so only Bluetooth
        // decides.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED))
        assertEquals(0, sdlQueries())
        // Once both are granted the query goes out exactly once.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            intArrayOf(PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED))
        assertEquals(1, sdlQueries())

        // Back moves the task behind others instead of finishing the activity.
        activity.onBackPressed()
        assertTrue(shadowOf(activity).isTaskMovedToBack)
        assertFalse(activity.isFinishing)

        // Tearing down the activity stops SdlService and disables the receiver again.
        controller.pause().stop().destroy()
        assertEquals(SdlService::class.java.name, shadowOf(app).nextStoppedService.component!!.className)
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, app.packageManager.getComponentEnabledSetting(receiver))
    }

    @Test
    fun withPermissionsGrantedTheActivityQueriesSdlAtOnce() {
        HeadUnit.reset().connect()
        // With both permissions held beforehand, no request is made and the query is sent during
        // setup.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.POST_NOTIFICATIONS)
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(null, shadowOf(activity).lastRequestedPermission)
        assertEquals(1, sdlQueries())
    }
}
