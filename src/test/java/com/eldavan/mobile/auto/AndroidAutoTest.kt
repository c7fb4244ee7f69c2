/*
 * Drives the car media service through a real MediaBrowserCompat connection under Robolectric.
 * Before each test, station, recommendation, local, favourite and series lists are seeded in
 * shared preferences. Browsing goes through children(), which subscribes to a node, idles the main
 * looper and returns the loaded items. Session controls go through invoke(), which calls the
 * framework session's callback object reflectively. Calls bound for JavaScript are read back by
 * jsCalls(), which runs the headless task starts the service queued and collects the recorded
 * startHeadlessTask calls. AndroidAutoModule is called directly to play the JavaScript side's
 * updates, and published() reads what the session then exposes.
 */
package com.eldavan.mobile.auto

import android.app.Application
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.media.session.MediaSession
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.media.MediaBrowserServiceCompat
import androidx.test.core.app.ApplicationProvider
import com.eldavan.mobile.AndroidAutoModule
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.JavaScriptSide
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReadableMap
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
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class AndroidAutoTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var service: RadioplayerMusicService
    private lateinit var browser: MediaBrowserCompat

    /**
     * commit() writes synchronously, so a list is stored before the service or a notifyChanged()
     * reads it; each list sits under the single key "appData" of its own preferences file.
     */
    private fun store(name: String, json: String) =
        app.getSharedPreferences(name, Context.MODE_PRIVATE).edit().putString("appData", json).commit()

    /**
     * The alphanumeric key defaults to the lower-cased name, e.g. "Beta" gives "beta"; passing a
     * key explicitly lets a test check upper-case keys.
     */
    private fun station(id: String, name: String, key: String = name.lowercase()) =
        """{"id":"$id","name":"$name","cover":"http://covers/$id.png","alphanumericKey":"$key"}"""

    @Before
    fun connect() {
        // Clearing the record first means jsCalls() sees only this test's calls.
        JavaScriptSide.clear()
        // The lists are written before the service is created, so its first browse finds them.
        store("radioplayer-android-auto-all-stations",
            "[${station("1", "Alpha FM")},${station("2", "Beta")},${station("3", "Bravo")}]")
        // Recommended entries wrap the station in a "service" object, unlike the other lists.
        store("radioplayer-android-auto-recommended", """[{"service":${station("4", "Rec")}}]""")
        store("radioplayer-android-auto-local-radio", "[${station("5", "Local")}]")
        store("radioplayer-android-auto-services-favourites", "[${station("2", "Beta")}]")
        store("radioplayer-android-auto-series-favourites",
            """[{"id":"s1","name":"Show","cover":"http://c/s1","episodes":[{"id":"e1","name":"Ep 1","cover":"http://c/e1","seriesId":"s1"}]}]""")
        val component = ComponentName(app, RadioplayerMusicService::class.java)
        service = Robolectric.buildService(RadioplayerMusicService::class.java).create().get()
        val binder = service.onBind(
            Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE).setComponent(component))
        // Handing the binder from onBind to the shadow application makes MediaBrowserCompat's bind
        // to this component reach this very service instance.
        shadowOf(app).setComponentNameAndServiceForBindService(component, binder)
        browser = MediaBrowserCompat(app, component, MediaBrowserCompat.ConnectionCallback(), null)
        browser.connect()
        // Idling the main looper lets the pending connection complete, so tests can browse
        // straight away.
        ShadowLooper.idleMainLooper()
    }

    private fun children(parentId: String): List<MediaBrowserCompat.MediaItem> {
        // Stays empty if the service never answers the subscription.
        var items: List<MediaBrowserCompat.MediaItem> = emptyList()
        browser.subscribe(parentId, object : MediaBrowserCompat.SubscriptionCallback() {
            override fun onChildrenLoaded(id: String, children: MutableList<MediaBrowserCompat.MediaItem>) {
                items = children
            }
        })
        // onChildrenLoaded is delivered on the main looper, so idling it here makes the load
        // finish before the items are returned.
        ShadowLooper.idleMainLooper()
        // Unsubscribing lets a later call for the same parent subscribe afresh and see the current
        // lists.
        browser.unsubscribe(parentId)
        return items
    }

    private fun ids(parentId: String) = children(parentId).map { it.mediaId }

    /** Runs the headless task starts the service asked for, as the system would; returns function name and params. */
    private fun jsCalls(): List<Pair<String, JSONObject>> {
        // Robolectric only records started services. Each recorded start is therefore taken off
        // the queue: one aimed at the headless task service goes to a freshly built instance, and
        // any other intent is dropped. The loop ends when the queue is empty.
        while (true) {
            val intent = shadowOf(app).nextStartedService ?: break
            if (intent.component?.className != RadioplayerHeadlessJsTaskService::class.java.name) continue
            Robolectric.buildService(RadioplayerHeadlessJsTaskService::class.java).create().get()
                .onStartCommand(intent, 0, 1)
        }
        return JavaScriptSide.calls().filter { it.method == "startHeadlessTask" }.map {
            // The second argument carries the function name and a JSON string of parameters;
            // either one missing throws on !!.
            val data = it.args[1] as ReadableMap
            data.getString("functionName")!! to JSONObject(data.getString("params")!!)
        }
    }

    /**
     * Read reflectively on each use, since the test has no other handle on the service's session.
     */
    private val session get() = ReflectionHelpers.getField<MediaSessionCompat>(service, "session")
    /**
     * invoke() calls this object's methods with the app's package name, 1 and the process uid
     * ahead of the real arguments.
     */
    private val callbacks get() = ReflectionHelpers.getField<Any>(session.mediaSession as MediaSession, "mCbStub")

    /** What the session publishes to its controllers (the framework controller is not linked here). */
    private fun <T> published(field: String): T = ReflectionHelpers.getField(
        ReflectionHelpers.getField<Any>(session, "mImpl"), field)

    private fun invoke(name: String, vararg args: Pair<Class<*>, Any?>) {
        // Int::class.java is the primitive int, matching the leading (String, int, int);
        // Long::class.java for onSkipToTrack is likewise the primitive long.
        val types = arrayOf<Class<*>>(String::class.java, Int::class.java, Int::class.java) + args.map { it.first }
        callbacks.javaClass.getMethod(name, *types)
            .invoke(callbacks, app.packageName, 1, android.os.Process.myUid(), *args.map { it.second }.toTypedArray())
        // Idling lets the session dispatch the call before the next step runs.
        ShadowLooper.idleMainLooper()
    }

    private val module = AndroidAutoModule(ReactApplicationContext(app))

    @Test
    fun carHostBrowsesHomeLettersListsAndFavourites() {
        // Home lists its four nodes in this order while favourites exist; the last test shows the
        // favourites node dropping out once both favourite lists are empty.
        assertEquals(listOf("RADIOPLAYER_ALL_RADIO", "RADIOPLAYER_FAVOURITES", "RADIOPLAYER_RECOMMENDED",
            "RADIOPLAYER_NEARBY"), ids("HOME"))
        // Only letters that begin some station's key get a node: Alpha FM gives A, Beta and Bravo
        // give B.
        assertEquals(listOf("RADIOPLAYER_ALPHABET_A", "RADIOPLAYER_ALPHABET_B"), ids("RADIOPLAYER_ALL_RADIO"))
        // Stations within a letter keep the order of the stored list.
        assertEquals(listOf("2", "3"), ids("RADIOPLAYER_ALPHABET_B"))
        assertEquals(listOf("4"), ids("RADIOPLAYER_RECOMMENDED"))
        assertEquals(listOf("5"), ids("RADIOPLAYER_NEARBY"))
        assertEquals(listOf("RADIOPLAYER_FAVOURITES_SERVICES", "RADIOPLAYER_FAVOURITES_SERIES"),
            ids("RADIOPLAYER_FAVOURITES"))
        assertEquals(listOf("2"), ids("RADIOPLAYER_FAVOURITES_SERVICES"))
        // Each favourite series becomes a node whose id is this prefix followed by the series id.
        assertEquals(listOf("RADIOPLAYER_FAVOURITES_SERIES_ITEM_s1"), ids("RADIOPLAYER_FAVOURITES_SERIES"))
        val episodes = children("RADIOPLAYER_FAVOURITES_SERIES_ITEM_s1")
        assertEquals(listOf("e1"), episodes.map { it.mediaId })
        // Episodes are playable leaves and carry analytics in their description extras.
        assertTrue(episodes[0].isPlayable)
        assertEquals("AndroidAutoFavouritesSeries",
            episodes[0].description.extras!!.getBundle("analytics")!!.getString("feature"))
        // the connection started the JavaScript application
        assertEquals(listOf("runJSApplication", "onConnect"), jsCalls().map { it.first })
    }

    @Test
    fun reloadedListsUpperCaseKeysAndSeriesIdsAreBrowsed() {
        // Browsing first loads the lists before they are replaced, so the assertions below show
        // that notifyChanged() reloads them.
        ids("RADIOPLAYER_ALPHABET_B")
        // Station 6 has the upper-case key "Charlie" and still lands under C; station 1's new name
        // shows the old entry is replaced rather than kept beside it.
        store("radioplayer-android-auto-all-stations", "[${station("1", "Alpha One")},${station("6", "Charlie", "Charlie")}]")
        store("radioplayer-android-auto-series-favourites",
            """[{"id":"S2","name":"Show","cover":"http://c/S2","episodes":[{"id":"e2","name":"Ep 2","cover":"http://c/e2","seriesId":"S2"}]}]""")
        module.notifyChanged()
        assertEquals(listOf("RADIOPLAYER_ALPHABET_A", "RADIOPLAYER_ALPHABET_C"), ids("RADIOPLAYER_ALL_RADIO"))
        assertEquals("Alpha One", children("RADIOPLAYER_ALPHABET_A").single().description.title)
        assertEquals(listOf("6"), ids("RADIOPLAYER_ALPHABET_C"))
        // The series id keeps its case in the node id: S2, not s2.
        assertEquals(listOf("e2"), ids("RADIOPLAYER_FAVOURITES_SERIES_ITEM_S2"))
    }

    @Test
    fun callerCheckRefusesUnknownPackagesAndAcceptsCarHosts() {
        // An unknown caller still gets a non-null root, but with the empty-root id instead of
        // HOME.
        assertEquals("__EMPTY_ROOT__", service.onGetRoot("com.unknown.app", 12345, null)!!.rootId)
        // Binding the package to uid 10077 makes the claimed name and the calling uid agree for
        // the next call.
        shadowOf(app.packageManager).setPackagesForUid(10077, "com.google.android.projection.gearhead")
        assertEquals("HOME", service.onGetRoot("com.google.android.projection.gearhead", 10077, null)!!.rootId)
        // a car host's name claimed from another uid is refused
        assertEquals("__EMPTY_ROOT__", service.onGetRoot("com.google.android.projection.gearhead", 10078, null)!!.rootId)
    }

    @Test
    fun sessionControlsReachJavaScriptThroughTheHeadlessTask() {
        // Browsing the series first lets the service know episode e1 and its series, which the
        // play call below reports.
        children("RADIOPLAYER_FAVOURITES_SERIES_ITEM_s1")
        // Drains the starts left by the connection, so after the clear only the calls below are
        // recorded.
        jsCalls()
        JavaScriptSide.clear()
        val analytics = Bundle().apply { putBundle("analytics", Bundle().apply {
            putString("feature", "AndroidAutoAzList"); putString("origin", "AndroidAutoAllServices") }) }
        invoke("onPlay")
        invoke("onPlayFromMediaId", String::class.java to "2", Bundle::class.java to analytics)
        invoke("onPlayFromMediaId", String::class.java to "e1", Bundle::class.java to null)
        invoke("onPlayFromSearch", String::class.java to "jazz", Bundle::class.java to null)
        invoke("onPause")
        invoke("onStop")
        // This reaches JavaScript as onSkipToQueueItem, with the queue id 3 passed through.
        invoke("onSkipToTrack", Long::class.java to 3L)
        val calls = jsCalls()
        assertEquals(listOf("onPlay", "onPlayFromMediaId", "onPlayFromMediaId", "onPlayFromSearch", "onPause",
            "onStop", "onSkipToQueueItem"), calls.map { it.first })
        val live = calls[1].second
        assertEquals("2", live.getString("mediaId"))
        // Station 2 is reported as live and episode e1 as not live.
        assertTrue(live.getBoolean("isLive"))
        assertEquals("AndroidAutoAzList", live.getJSONObject("analytics").getString("feature"))
        val episode = calls[2].second
        assertFalse(episode.getBoolean("isLive"))
        assertEquals("s1", episode.getJSONObject("episode").getString("seriesId"))
        assertEquals("jazz", calls[3].second.getString("query"))
        assertEquals(3, calls[6].second.getInt("queueItemId"))
    }

    @Test
    fun customActionsLikeAndSeekWithinTheTrack() {
        // Sets an on-demand episode of 110 seconds at position 100, giving the seek actions bounds
        // to work within.
        module.onUpdateSession("""{"id":"e1","title":"Ep 1","description":"d","artwork":"http://c/e1",
            "isLive":false,"duration":110,"data":{"seriesId":"s1"}}""")
        module.onUpdateMediaPlaybackProgress("""{"position":100,"buffer":105,"duration":110}""")
        jsCalls()
        JavaScriptSide.clear()
        invoke("onCustomAction", String::class.java to RadioplayerMusicService.ACTION_FORWARD, Bundle::class.java to null)
        invoke("onCustomAction", String::class.java to RadioplayerMusicService.ACTION_REWIND, Bundle::class.java to null)
        invoke("onCustomAction", String::class.java to RadioplayerMusicService.ACTION_LIKE, Bundle::class.java to null)
        // An unknown action produces no call, which is why three calls come back, not four.
        invoke("onCustomAction", String::class.java to "OTHER", Bundle::class.java to null)
        val calls = jsCalls()
        assertEquals(listOf("onSeekTo", "onSeekTo", "updateLikeAction"), calls.map { it.first })
        // Forward from 100 stops at the 110-second end and rewind from 100 gives 70; below, rewind
        // from 20 gives 0, so seeking stays inside the track.
        assertEquals(110, calls[0].second.getInt("position"))
        assertEquals(70, calls[1].second.getInt("position"))
        // The like call names the playing media's series.
        assertEquals("s1", calls[2].second.getJSONObject("media").getString("seriesId"))
        module.onUpdateMediaPlaybackProgress("""{"position":20,"buffer":25,"duration":110}""")
        invoke("onCustomAction", String::class.java to RadioplayerMusicService.ACTION_REWIND, Bundle::class.java to null)
        assertEquals(0, jsCalls().last().second.getInt("position"))
    }

    @Test
    fun javaScriptUpdatesReachTheSession() {
        ids("HOME") // the car browses first, which reads the favourites
        module.onUpdateSession("""{"id":"2","title":"Beta","description":"Live now","artwork":"http://covers/2.png",
            "isLive":true,"duration":0}""")
        module.onUpdateMediaPlaybackState("playing")
        val queue = Arguments.createArray()
        // Entry "x" is built without a title, which is its only difference from the other two.
        for ((id, title) in listOf("3" to "Bravo", "x" to null, "5" to "Local")) {
            queue.pushMap(Arguments.createMap().apply {
                putString("id", id); putString("description", "d"); putString("artwork", "http://a/$id")
                putInt("duration", 0); if (title != null) putString("title", title) })
        }
        module.onUpdateQueque(queue, "Stations")
        module.onUpdateMetadata("""{"id":"3","title":"Bravo","description":"Now","artwork":"http://covers/3.png"}""")
        // Idled before reading, so session updates posted by the calls above have been applied.
        ShadowLooper.idleMainLooper()
        val metadata = published<MediaMetadataCompat>("mMetadata")
        assertEquals("Bravo", metadata.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
        // The live session was sent with duration 0, and the published metadata carries -1
        // instead.
        assertEquals(-1L, metadata.getLong(MediaMetadataCompat.METADATA_KEY_DURATION))
        // the current track takes id 0; the unreadable entry leaves a gap
        assertEquals(listOf(0L, 1L, 3L), published<List<MediaSessionCompat.QueueItem>>("mQueue").map { it.queueId })
        val state = published<PlaybackStateCompat>("mPlaybackState")
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state.state)
        // Stop is among the allowed actions while playing.
        assertTrue(state.actions and PlaybackStateCompat.ACTION_STOP != 0L)
        // live: the like action only, shown as a favourite since station 2 is one
        assertEquals(listOf(RadioplayerMusicService.ACTION_LIKE), state.customActions.map { it.action })
        assertEquals(com.eldavan.mobile.R.drawable.ic_baseline_favorite_24, state.customActions[0].icon)
        // progress of a live track is ignored
        module.onUpdateMediaPlaybackProgress("""{"position":50,"buffer":60,"duration":90}""")
        ShadowLooper.idleMainLooper()
        // The position stays -1 because the track is live.
        assertEquals(-1L, published<PlaybackStateCompat>("mPlaybackState").position)

        module.onUpdateSession("""{"id":"e1","title":"Ep 1","description":"d","artwork":"http://c/e1",
            "isLive":false,"duration":110,"data":{"seriesId":"s9"}}""")
        module.onUpdateMediaPlaybackState("paused")
        module.onUpdateMediaPlaybackProgress("""{"position":40,"buffer":60,"duration":110}""")
        ShadowLooper.idleMainLooper()
        val onDemand = published<PlaybackStateCompat>("mPlaybackState")
        assertEquals(PlaybackStateCompat.STATE_PAUSED, onDemand.state)
        // Progress arrives in seconds and is published in milliseconds: 40 becomes 40 000.
        assertEquals(40_000L, onDemand.position)
        // On demand, rewind and forward follow the like action.
        assertEquals(listOf(RadioplayerMusicService.ACTION_LIKE, RadioplayerMusicService.ACTION_REWIND,
            RadioplayerMusicService.ACTION_FORWARD), onDemand.customActions.map { it.action })
        // Series s9 is not a favourite, so the like icon is the outlined heart.
        assertEquals(com.eldavan.mobile.R.drawable.ic_baseline_favorite_border_24, onDemand.customActions[0].icon)
        // an episode of a favourite series shows the filled heart
        module.onUpdateSession("""{"id":"e1","title":"Ep 1","description":"d","artwork":"http://c/e1",
            "isLive":false,"duration":110,"data":{"seriesId":"s1"}}""")
        module.onUpdateMediaPlaybackState("playing")
        assertEquals(com.eldavan.mobile.R.drawable.ic_baseline_favorite_24,
            published<PlaybackStateCompat>("mPlaybackState").customActions[0].icon)

        // favourites and station lists written later take the place of the earlier ones
        store("radioplayer-android-auto-all-stations", "[${station("6", "Capital")}]")
        module.notifyChanged()
        // Only station 6 remains, so the A and B nodes disappear.
        assertEquals(listOf("RADIOPLAYER_ALPHABET_C"), ids("RADIOPLAYER_ALL_RADIO"))
        store("radioplayer-android-auto-services-favourites", "[]")
        store("radioplayer-android-auto-series-favourites", "[]")
        // After this call the emptied favourite lists take effect, and home no longer offers the
        // favourites node.
        module.onUpdateFavourite("{}")
        assertFalse(ids("HOME").contains("RADIOPLAYER_FAVOURITES"))
    }
}
