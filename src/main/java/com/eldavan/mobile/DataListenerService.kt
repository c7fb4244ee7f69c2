/*
 * Answers watch messages on the phone. List requests read a JSON array from a named shared
 * preferences file, turn each entry into a RadioModel and send the Gson-serialized list back to
 * the asking node on the send_data path. Translation requests return a stored JSON string on the
 * send_translations path. Playback commands are forwarded to the JavaScript module
 * AndroidRemotePlayer through the React context. onCreate must set reactInstanceManager before any
 * message arrives, and every handler swallows its exceptions, so a failed request gets no reply.
 */
package com.eldavan.mobile

import android.content.Context
import com.facebook.react.ReactApplication
import com.facebook.react.ReactInstanceManager
import com.facebook.react.bridge.ReactContext
import com.facebook.react.bridge.WritableNativeArray
import com.google.android.gms.wearable.DataEventBuffer
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.Wearable
import com.google.android.gms.wearable.WearableListenerService
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONArray
import org.json.JSONObject

class DataListenerService : WearableListenerService() {

    /**
     * Set in onCreate from the application, which must implement ReactApplication or the cast
     * throws.
     */
    lateinit var reactInstanceManager: ReactInstanceManager
    /**
     * Only the playback branches read this; if no context was ever seen, the access throws, the
     * catch in onMessageReceived absorbs it, and the command is dropped.
     */
    lateinit var reactContext: ReactContext

    /**
     * Lazy, so the client is built on first use, when the service already serves as a Context.
     */
    private val messageClient: MessageClient by lazy { Wearable.getMessageClient(this) }

    /**
     * Paths the watch sends requests on, plus the two paths (SEND_DATA, SEND_TRANSLATIONS) used
     * for replies.
     */
    companion object {
        private const val REQUIRE_RECOMMENDED = "require_recommended"
        private const val REQUIRE_FAVOURITES = "require_favourites"
        private const val REQUIRE_ALL_RADIOS = "require_all_radios"
        private const val REQUIRE_LOCAL_RADIOS = "require_local_radios"
        private const val REQUIRE_RECENTLY_PLAYED = "require_recently_played"
        private const val REQUIRE_RECOMMENDED_EPISODES = "require_recommended_episodes"
        private const val REQUIRE_TRANSLATIONS = "require_translations"
        private const val PAUSE_MEDIA = "pause_media"
        private const val PLAY_MEDIA = "play_media"
        private const val CHANGE_VOLUME = "change_volume"
        private const val SEND_DATA = "send_data"
        private const val SEND_TRANSLATIONS = "send_translations"
    }

    /**
     * Names of shared preference files; each keeps its JSON under the key "appData".
     */
    var ANDROID_AUTO_ALL_STATIONS = "radioplayer-android-auto-all-stations"
    var ANDROID_AUTO_RECOMMENDED = "radioplayer-android-auto-recommended"
    var ANDROID_AUTO_SERVICES_FAVOURITES = "radioplayer-android-auto-services-favourites"
    var ANDROID_AUTO_NEARBY = "radioplayer-android-auto-local-radio"
    var ANDROID_WEAR_TRANSLATIONS = "radioplayer-android-wear-translations"
    var ANDROID_WEAR_RECENTLY_PLAYED = "radioplayer-android-wear-recently-played"
    var ANDROID_WEAR_RECOMMENDED_EPISODES = "radioplayer-android-wear-recommended-episodes"

    override fun onDataChanged(dataEvents: DataEventBuffer) {
        super.onDataChanged(dataEvents)
    }

    override fun onCreate() {
        val app = application as ReactApplication
        reactInstanceManager = app.reactNativeHost.reactInstanceManager
        try {
            // The React context can be null if React has not started yet. Then the !! throws here
            // and reactContext stays unset until a message finds a current context.
            reactContext = reactInstanceManager.currentReactContext!!
        }catch (e: Exception){
            // Don't break anything
        }
        super.onCreate()
    }

    /**
     * Builds the reply for one list request, tagging every item with feature, and sends it only to
     * the node that sent messageEvent.
     */
    fun sendDataFromShared(messageEvent: MessageEvent, sharedKey: String, feature: String?){
        try {
            val shared = getSharedPreferences(sharedKey, Context.MODE_PRIVATE)
            // A missing key gives "[]", so an empty list is still serialized and sent as "[]".
            val appData = shared.getString("appData", "[]")!!

            val data = JSONArray(appData)
            val fullList = ArrayList<RadioModel>()

            for (i in 0 until data.length()) {
                var item = JSONObject()
                // Recommended entries hold the station as a JSON string under "service", so that
                // string is parsed a second time, e.g.
                // {"_model":"RecommendedServiceModel","service":"{\"id\":\"a\",...}"}.
                if (data.getJSONObject(i).getString("_model") == "RecommendedServiceModel") {
                    item = JSONObject(data.getJSONObject(i).getString("service"))
                } else {
                    item = data.getJSONObject(i)
                }

                // getString throws when id, name, cover or description is missing, which abandons
                // the whole reply rather than skipping one entry.
                val id = item.getString("id")
                val name = item.getString("name")
                val cover = item.getString("cover")
                // A JSON null read through getString comes back as the text "null", which is
                // stored as an empty description.
                val description = if (item.getString("description") == "null") "" else item.getString("description")
                // alphanumericKey is optional and defaults to an empty string.
                val alphanumericKey = if (item.has("alphanumericKey")) {
                    item.getString("alphanumericKey")
                } else {
                    ""
                }

                // Any entry carrying seriesId is tagged EPISODE, whatever its _model.
                val type = if (item.has("seriesId")) "EPISODE" else "SERVICE"
                fullList.add(RadioModel(
                    id = id, name = name, cover = cover, description = description,
                    alphanumericKey = alphanumericKey, type = type, feature = feature
                ))

            }

            val jsonBytes = Gson().toJson(fullList).toByteArray()
            val nodeId = messageEvent.sourceNodeId

            messageClient.sendMessage(nodeId, SEND_DATA, jsonBytes)

        } catch (e: Exception) {
            // Don't break anything
        }
    }

    /**
     * Maps each request path to one reply or one JavaScript call; the messageEvent data is only
     * read by the volume and play branches.
     */
    override fun onMessageReceived(messageEvent: MessageEvent) {
        super.onMessageReceived(messageEvent)
        // Taken anew for each message, so a context made after onCreate, or after a reload, is used.
        reactInstanceManager.currentReactContext?.let { reactContext = it }

        try {
        // Paths not listed here are ignored and get no reply.
        when (messageEvent.path) {
            REQUIRE_RECOMMENDED -> {
                sendDataFromShared(messageEvent, ANDROID_AUTO_RECOMMENDED, "AndroidWearRecommendedServices")
            }
            REQUIRE_RECENTLY_PLAYED -> {
                sendDataFromShared(messageEvent, ANDROID_WEAR_RECENTLY_PLAYED, "AndroidWearRecentlyPlayedServices")
            }
            REQUIRE_TRANSLATIONS -> {
                // The stored JSON string is sent unchanged, with no parsing.
                val shared = getSharedPreferences(ANDROID_WEAR_TRANSLATIONS, Context.MODE_PRIVATE)
                // Fallback English translations when none are stored: the watch's default keys and texts
                val appData = shared.getString("appData", "{\"android_wear_browse_recommended\":'Recommended',\"android_wear_browse_favourites\":'Favourites',\"android_wear_browse_all_stations\":'All Stations',\"android_auto_browse_favourite_shows\":'Shows',\"android_auto_browse_favourite_stations\":'Favourites',\"android_wear_browse_location\":'Location',\"android_wear_empty_list\":'The list is empty',\"android_wear_connection_problem\":'Check connection with your Phone',\"android_wear_browse_recently_played\":'Recently Played',\"android_wear_browse_search\":'Search',\"android_wear_browse_recommended_episodes\":'Recommended Episodes',\"android_wear_search_button\":'Search',\"android_wear_search_placeholder\":'Search Item'}")!!

                val nodeId = messageEvent.sourceNodeId

                messageClient.sendMessage(nodeId, SEND_TRANSLATIONS, appData.toByteArray())
            }
            REQUIRE_FAVOURITES -> {
                sendDataFromShared(messageEvent, ANDROID_AUTO_SERVICES_FAVOURITES, "AndroidWearFavouritesServices")
            }
            REQUIRE_ALL_RADIOS -> {
                sendDataFromShared(messageEvent, ANDROID_AUTO_ALL_STATIONS, "AndroidWearAzList")
            }
            REQUIRE_LOCAL_RADIOS -> {
                sendDataFromShared(messageEvent, ANDROID_AUTO_NEARBY, "AndroidWearLocalServices")
            }
            REQUIRE_RECOMMENDED_EPISODES -> {
                sendDataFromShared(messageEvent, ANDROID_WEAR_RECOMMENDED_EPISODES, "AndroidWearLatestEpisodes")
            }
            PAUSE_MEDIA -> {
                // Calls pauseMedia in JavaScript with an empty argument array.
                reactContext.getCatalystInstance().callFunction("AndroidRemotePlayer","pauseMedia",WritableNativeArray())
            }
            CHANGE_VOLUME -> {
                // Bytes are decoded with the platform default charset and passed on as a single
                // string argument.
                val message = String(messageEvent.data)
                reactContext.getCatalystInstance().callFunction("AndroidRemotePlayer","changeVolume",WritableNativeArray().apply {
                    pushString(message)
                })
            }
            PLAY_MEDIA -> {
                val message = String(messageEvent.data)
                // Malformed JSON throws here, so playMedia is skipped; when parsing succeeds,
                // JavaScript still receives the raw message text, not the parsed object.
                val p = Gson().fromJson(
                    message,
                    object : TypeToken<RadioModel>() {}.type
                ) as RadioModel
                reactContext.getCatalystInstance().callFunction("AndroidRemotePlayer","playMedia",WritableNativeArray().apply {
                    pushString(message)
                })
            }
        }
        } catch (e: Exception) {
            // Don't break anything
        }
    }
}
