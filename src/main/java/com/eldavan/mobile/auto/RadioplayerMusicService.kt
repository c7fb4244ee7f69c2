/*
 * Serves a car media browser and media session for a React Native radio app. Browse trees are
 * built from JSON lists the app saved in shared preferences, and every transport command is
 * forwarded to JavaScript by starting a headless task service with a function name and JSON
 * params. The JS side pushes data back through the public onUpdate methods, which set the current
 * track, queue, favourites and playback state on the session. The state, progress and like paths
 * do nothing until onUpdateSession has set currentTrack, and until then a rebuilt queue has no
 * head entry. notifyChanged and onUpdateFavourite reload storage and make the car query the
 * affected browse nodes again.
 */
package com.eldavan.mobile.auto

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat.MediaItem
import android.support.v4.media.MediaDescriptionCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.support.v4.media.session.MediaSessionCompat.QueueItem
import android.support.v4.media.session.PlaybackStateCompat

import androidx.media.MediaBrowserServiceCompat

import com.facebook.react.bridge.ReadableArray
import com.eldavan.mobile.R

import java.util.ArrayList
import java.util.HashMap
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * Created by the platform when a media browser client binds; onCreate loads storage before the
 * session exists, so the first onGetRoot and onLoadChildren already see the saved lists.
 */
class RadioplayerMusicService : MediaBrowserServiceCompat() {
    private var TAG = "RadioplayerMusicService"
    /**
     * Session extras keyed by these two strings ask the car UI to keep the skip-previous and
     * skip-next slots. This keeps the layout steady when getAvailableActions drops skip-next at
     * the end of the queue.
     */
    private var ALWAYS_RESERVE_SPACE_FOR_SKIP_TO_PREVIOUS =
        "com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_PREVIOUS"
    private var ALWAYS_RESERVE_SPACE_FOR_SKIP_TO_NEXT =
        "com.google.android.gms.car.media.ALWAYS_RESERVE_SPACE_FOR.ACTION_SKIP_TO_NEXT"
    private var MEDIA_CONNECTION_STATUS = "media_connection_status"
    /**
     * Broadcast action and extra read by the car connection receiver; only the value
     * media_connected counts as connected.
     */
    private var ACTION_MEDIA_STATUS = "com.google.android.gms.car.media.STATUS"
    private var MEDIA_CONNECTED = "media_connected"
    /**
     * Root id given to callers that fail validation; no branch of onLoadChildren matches it, so
     * such callers browse an empty tree.
     */
    private var MEDIA_ID_EMPTY_ROOT = "__EMPTY_ROOT__"
    /**
     * Root id for validated car clients; notifyChildrenChanged calls use the literal "HOME", which
     * has to stay equal to this value.
     */
    private var MEDIA_ID_HOME = "HOME"

    private lateinit var session: MediaSessionCompat
    /**
     * Index 0 holds the current track with queue id 0, and each later entry carries id i + 1 for
     * position i of the JS array; getQueueId and getAvailableActions read it.
     */
    private var queue: MutableList<QueueItem> = ArrayList<QueueItem>()
    private lateinit var mPackageValidator: PackageValidator
    private lateinit var mCarConnectionReceiver: BroadcastReceiver
    private var mIsConnectedToCar: Boolean = false
    /**
     * Position, buffered amount and duration as last sent by JS for on-demand tracks.
     * updateSessionPlaybackState multiplies the position by 1000 for the session, and
     * sendSeekAction steps by 30 in these same units.
     */
    private var currentPosition: Long = 0
    private var currentBuffered: Long = 0
    private var currentDuration: Long = 0

    /**
     * Session state constant derived from JS state strings in setMediaPlaybackState. It carries
     * over between tracks, so getAvailableActions sees the old value until a new state string
     * arrives.
     */
    private var playbackState: Int = PlaybackStateCompat.STATE_STOPPED

    private var currentNumberOfPlayableElements = 0

    /**
     * Track object passed to onUpdateSession, read for id, isLive, duration and data. Until it is
     * set, the methods that read it throw internally and their catch blocks drop the update.
     */
    private lateinit var currentTrack: JSONObject

    /**
     * Set of favourite series and station ids; only has() is used on it, so the stored values do
     * not matter.
     */
    private var favouritesMap: JSONObject = JSONObject()

    /**
     * Letters in the order they first appear in the stored station list, not sorted; alphabetItems
     * holds one browsable item per letter in the same order.
     */
    private val alphabet: ArrayList<Char> = ArrayList()
    private val alphabetItems = ArrayList<MediaItem>()
    /**
     * organizedRadios maps lowercase single-letter keys to stations in list order, and radiosById
     * maps a station id to its first stored object.
     */
    private val organizedRadios = HashMap<String, ArrayList<JSONObject>>()
    private val radiosById = HashMap<String, JSONObject>()
    /**
     * seriesById is filled by getFavourites and episodesById by getSeriesEpisodes. Neither map is
     * cleared, so entries from earlier reads stay.
     */
    private val seriesById = HashMap<String, JSONObject>()
    private val episodesById = HashMap<String, JSONObject>()

    private lateinit var seriesFavourites: JSONArray
    private lateinit var servicesFavourites: JSONArray
    private lateinit var allStations: JSONArray
    private lateinit var recommendedStations: JSONArray
    private lateinit var nearByStations: JSONArray
    var ANDROID_AUTO_ALL_STATIONS = "radioplayer-android-auto-all-stations"
    var ANDROID_AUTO_RECOMMENDED = "radioplayer-android-auto-recommended"
    var ANDROID_AUTO_SERVICES_FAVOURITES = "radioplayer-android-auto-services-favourites"
    var ANDROID_AUTO_SERIES_FAVOURITES = "radioplayer-android-auto-series-favourites"
    var ANDROID_AUTO_TRANSLATIONS = "radioplayer-android-auto-translations"
    var ANDROID_AUTO_NEARBY = "radioplayer-android-auto-local-radio"

    private lateinit var translations: JSONObject


    private lateinit var allRadiosIcon: Bitmap
    private lateinit var recommendedIcon: Bitmap
    private lateinit var favouritesIcon: Bitmap
    private lateinit var seriesIcon: Bitmap
    private lateinit var locationIcon: Bitmap


    /**
     * Custom action ids registered in setCustomActions and dispatched in onCustomAction.
     */
    companion object {
        const val ACTION_REWIND = "REWIND_ACTION"
        const val ACTION_FORWARD = "FORWARD_ACTION"
        const val ACTION_LIKE = "LIKE_ACTION"
    }

    /**
     * Storage is read before the session exists and before any client connects, and the icons and
     * translations are ready before getHome needs them.
     */
    override fun onCreate() {
        super.onCreate()
        mPackageValidator = PackageValidator(applicationContext);
        AndroidAutoBinderService.bindService(this)

        getDataFromStorage();
        decodeResourceIcon();
        retrievesTranslationsFromApp();
        createMediaSessionCompat();
        registerCarConnectionReceiver();
    }

    /**
     * Stops car-status updates, releases the session and tells JS that the car disconnected.
     */
    override fun onDestroy() {
        unregisterCarConnectionReceiver();
        session.release();
        runJSFunc("onDisconnect")
    }

    /**
     * Stops the service when the user removes the app's task.
     */
    override fun onTaskRemoved(rootIntent: Intent?) {
        super.onTaskRemoved(rootIntent)
        this.stopSelf()
    }

    /**
     * Answers each browse request from the in-memory lists and from favourites read fresh from
     * preferences. The parent id picks one branch, and an id that matches none, the empty root
     * included, gets an empty list.
     */
    override fun onLoadChildren(
        parentId: String,
        result: Result<MutableList<MediaItem>>
    ) {
        // Rereads both favourite lists so the home entry and the favourites folders reflect what
        // JS last stored.
        getFavourites();
        if (parentId == MEDIA_ID_HOME) {
            result.sendResult(getHome());
        } else if (parentId == "RADIOPLAYER_ALL_RADIO") {
            result.sendResult(alphabetItems);
        } else if (parentId.contains("RADIOPLAYER_ALPHABET")) {
            // Letter ids look like "RADIOPLAYER_ALPHABET_B". Splitting on "_" puts the letter at
            // index 2, lowercased here to "b", the form in which organizedRadios keys its buckets.
            val key = parentId.split("_")[2].toLowerCase(Locale.ROOT);
            result.sendResult(getRadioByLetter(key));
        } else if (parentId.contains("RADIOPLAYER_FAVOURITES_SERIES_ITEM")) {
            // Series ids look like "RADIOPLAYER_FAVOURITES_SERIES_ITEM_42", so index 4 after
            // splitting on "_" is the series id, "42" here. This branch tests with contains, and
            // "RADIOPLAYER_FAVOURITES_SERIES" itself never matches because it lacks "_ITEM". The id
            // keeps its case, as seriesById does.
            val key = parentId.split("_")[4];

            result.sendResult(getSeriesEpisodes(key));

        } else if (parentId == "RADIOPLAYER_RECOMMENDED") {
            // In the recommended list each station sits under a service key, unlike the nearby
            // list, where each entry is the station itself.
            getFavourites();
            val itemList: MutableList<MediaItem> = ArrayList();
            for (i in 0 until recommendedStations.length()) {
                val stationInfo = recommendedStations.getJSONObject(i);
                val service = stationInfo.getJSONObject("service");
                // The analytics bundle goes into the item's extras; onPlayFromMediaId copies
                // feature and origin from an analytics bundle in the extras it receives.
                val parentBundle = Bundle();
                val analyticsBundle = Bundle();
                analyticsBundle.putString("feature", "AndroidAutoRecommendedServices");
                analyticsBundle.putString("origin", "AndroidAutoRecommendedServices");
                parentBundle.putBundle("analytics", analyticsBundle);
                val mediaDescription = MediaDescriptionCompat.Builder()
                    .setMediaId(service.getString("id")).setTitle(service.getString("name"))
                    .setIconUri(Uri.parse(service.getString("cover"))).setExtras(parentBundle)
                    .build();
                val mediaItem = MediaItem(mediaDescription, MediaItem.FLAG_PLAYABLE)
                itemList.add(mediaItem);
            }
            currentNumberOfPlayableElements =
                recommendedStations.length();// size of list of items for recommended stations
            result.sendResult(itemList);
        } else if (parentId == "RADIOPLAYER_NEARBY") {
            getFavourites();
            val itemList: MutableList<MediaItem> = ArrayList();
            for (i in 0 until nearByStations.length()) {
                val service = nearByStations.getJSONObject(i);
                val parentBundle = Bundle();
                val analyticsBundle = Bundle();
                analyticsBundle.putString("feature", "AndroidAutoLocalServices");
                analyticsBundle.putString("origin", "AndroidAutoLocalServices");
                parentBundle.putBundle("analytics", analyticsBundle);
                val mediaDescription = MediaDescriptionCompat.Builder()
                    .setMediaId(service.getString("id")).setTitle(service.getString("name"))
                    .setIconUri(Uri.parse(service.getString("cover"))).setExtras(parentBundle)
                    .build();
                val mediaItem = MediaItem(mediaDescription, MediaItem.FLAG_PLAYABLE)
                itemList.add(mediaItem);
            }
            currentNumberOfPlayableElements =
                nearByStations.length();// size of list of items for  near by stations
            result.sendResult(itemList);
        } else if (parentId == "RADIOPLAYER_FAVOURITES") {
            getFavourites();
            val itemList: MutableList<MediaItem> = ArrayList();
            // Each subfolder appears only when its list is non-empty, so with both lists empty
            // this folder has no children; getHome hides its entry in that case.
            if (servicesFavourites.length() != 0) {
                val mediaServiceFavouritesDescription = MediaDescriptionCompat.Builder()
                    .setMediaId("RADIOPLAYER_FAVOURITES_SERVICES")
                    .setTitle(translations?.getString("android_auto_browse_favourite_stations"))
                    .setIconBitmap(allRadiosIcon)
                    .build();
                val serviceFavourites = MediaItem(
                    mediaServiceFavouritesDescription,
                    MediaItem.FLAG_BROWSABLE
                );
                itemList.add(serviceFavourites);
            }
            if (seriesFavourites.length() != 0) {
                val mediaSeriesFavouritesDescription = MediaDescriptionCompat.Builder()
                    .setMediaId("RADIOPLAYER_FAVOURITES_SERIES")
                    .setTitle(translations?.getString("android_auto_browse_favourite_shows"))
                    .setIconBitmap(seriesIcon)
                    .build();
                val seriesFavourites = MediaItem(
                    mediaSeriesFavouritesDescription,
                    MediaItem.FLAG_BROWSABLE
                );
                itemList.add(seriesFavourites);
            }
            result.sendResult(itemList);

        } else if (parentId == "RADIOPLAYER_FAVOURITES_SERIES") {
            getFavourites();

            val itemList: MutableList<MediaItem> = ArrayList();
            for (i in 0 until seriesFavourites.length()) {
                val serie = seriesFavourites.getJSONObject(i);
                // Prefix plus series id, the form the ITEM branch above splits to find the
                // seriesById key.
                val mediaSeriesFavouritesDescription = MediaDescriptionCompat.Builder()
                    .setMediaId("RADIOPLAYER_FAVOURITES_SERIES_ITEM_" + serie.getString("id"))
                    .setTitle(serie.getString("name")).setIconUri(Uri.parse(serie.getString("cover")))
                    .build();
                val serieFavourites = MediaItem(
                    mediaSeriesFavouritesDescription,
                    MediaItem.FLAG_BROWSABLE
                );
                itemList.add(serieFavourites);
            }

            result.sendResult(itemList);


        } else if (parentId == "RADIOPLAYER_FAVOURITES_SERVICES") {
            getFavourites();
            val itemList: MutableList<MediaItem> = ArrayList();
            for (i in 0 until servicesFavourites.length()) {
                val service = servicesFavourites.getJSONObject(i);
                val parentBundle = Bundle();
                val analyticsBundle = Bundle();
                analyticsBundle.putString("feature", "AndroidAutoFavouritesServices");
                analyticsBundle.putString("origin", "AndroidAutoShowMore");
                parentBundle.putBundle("analytics", analyticsBundle);
                val mediaDescription = MediaDescriptionCompat.Builder()
                    .setMediaId(service.getString("id")).setTitle(service.getString("name"))
                    .setIconUri(Uri.parse(service.getString("cover"))).setExtras(parentBundle)
                    .build();
                val mediaItem = MediaItem(mediaDescription, MediaItem.FLAG_PLAYABLE)
                itemList.add(mediaItem);
            }
            currentNumberOfPlayableElements =
                servicesFavourites.length();// size of list of items for favourite stations
            result.sendResult(itemList);
        } else {
            result.sendResult(ArrayList<MediaItem>());
        }
    }

    /**
     * The base class answers the search result itself; JS only learns that a search happened,
     * without the query.
     */
    override fun onSearch(query: String, extras: Bundle?, result: Result<MutableList<MediaItem>>) {
        super.onSearch(query, extras, result)
        runJSFunc("onSearch");
    }

    /**
     * Only callers that pass both package checks get the real root. Each such connection also
     * marks the car as connected and starts the JS app and its onConnect handler.
     */
    override fun onGetRoot(
        clientPackageName: String,
        clientUid: Int,
        rootHints: Bundle?
    ): BrowserRoot {

        val callerAllowed = mPackageValidator.isCallerAllowed(
            applicationContext, clientPackageName, clientUid
        )
        val validCarPackage = mPackageValidator.isValidCarPackage(clientPackageName)
        if (callerAllowed && validCarPackage) {
            mIsConnectedToCar = true
            runJSApplication();
            runJSFunc("onConnect");
            val rootExtras = Bundle()
            rootExtras.putInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", 2)
            return BrowserRoot(MEDIA_ID_HOME, rootExtras)

        } else {
            return BrowserRoot(MEDIA_ID_EMPTY_ROOT, null)
        }
    }

    /**
     * Keeps mIsConnectedToCar in step with car media status broadcasts; onDestroy pairs this with
     * unregisterCarConnectionReceiver.
     */
    private fun registerCarConnectionReceiver() {
        val filter = IntentFilter(ACTION_MEDIA_STATUS)
        mCarConnectionReceiver = object : BroadcastReceiver() {
            // Receives the car media status and tracks whether a car is connected
            override fun onReceive(context: Context?, intent: Intent) {
                val connectionStatus = intent.getStringExtra(MEDIA_CONNECTION_STATUS)
                // A missing extra or any other value counts as disconnected.
                mIsConnectedToCar = MEDIA_CONNECTED == connectionStatus
            }
        }
        registerReceiver(mCarConnectionReceiver, filter)
    }

    private fun unregisterCarConnectionReceiver() {
        unregisterReceiver(mCarConnectionReceiver)
    }


    /**
     * Loads UI labels from the translations file and falls back to built-in English labels;
     * org.json accepts the single-quoted values in that fallback. If parsing fails, translations
     * stays unset.
     */
    private fun retrievesTranslationsFromApp() {
        try {
            val preferences = getSharedPreferences(ANDROID_AUTO_TRANSLATIONS, MODE_PRIVATE)
            val strAppData =
                preferences.getString(
                    "appData",
                    "{\"android_auto_browse_recommended\":'Recommended',\"android_auto_browse_favourites\":'Favourites',\"android_auto_browse_all_stations\":'All Stations',\"android_auto_browse_favourite_shows\":'Shows',\"android_auto_browse_favourite_stations\":'Favourites',\"android_auto_browse_location\":'Location'}"
                )
            this.translations = strAppData?.let {
                JSONObject(it)
            }!!
        } catch (e: Exception) {

        }

    }

    /**
     * Decodes the folder icons once; getHome and the favourites folder reuse these bitmaps instead
     * of decoding them on each browse.
     */
    private fun decodeResourceIcon() {
        try {

            allRadiosIcon = BitmapFactory.decodeResource(resources, R.drawable.rp_auto_stationlist)
            favouritesIcon = BitmapFactory.decodeResource(resources, R.drawable.rp_auto_heart)
            seriesIcon = BitmapFactory.decodeResource(resources, R.drawable.rp_auto_catchup);
            recommendedIcon = BitmapFactory.decodeResource(resources, R.drawable.rp_auto_recommended);
            locationIcon = BitmapFactory.decodeResource(resources, R.drawable.rp_auto_location);
        } catch (e: Exception) {

        }

    }

    /**
     * Asks JS to start its app; this runs on connect and on every prepare request.
     */
    private fun runJSApplication() {
        try {
            runJSFunc("runJSApplication");
        } catch (e: Exception) {

        }

    }

    /**
     * Reloads the three station lists, each falling back to an empty array when missing or
     * unparsable, then rebuilds the A-to-Z index from the full list.
     */
    private fun getDataFromStorage() {
        val preferences1 = getSharedPreferences(ANDROID_AUTO_ALL_STATIONS, MODE_PRIVATE)
        val strAppData1 = preferences1.getString("appData", "[]");
        allStations = try {
            strAppData1?.let { JSONArray(it) }!!
        } catch (e: Exception) {
            JSONArray()
        }
        val preferences2 = getSharedPreferences(ANDROID_AUTO_RECOMMENDED, MODE_PRIVATE)
        val strAppData2 = preferences2.getString("appData", "[]");
        recommendedStations = try {
            strAppData2?.let { JSONArray(it) }!!
        } catch (e: Exception) {
            JSONArray()
        }
        val preferences3 = getSharedPreferences(ANDROID_AUTO_NEARBY, MODE_PRIVATE)
        val strAppData3 = preferences3.getString("appData", "[]");
        nearByStations = try {
            strAppData3?.let { JSONArray(it) }!!
        } catch (e: Exception) {
            JSONArray()
        }
        // A reload rebuilds the letters from the stored list, so removed stations go and changed
        // ones are taken anew.
        organizedRadios.clear();
        radiosById.clear();
        alphabet.clear();
        alphabetItems.clear();
        // Each station lands in one letter bucket, and each new letter adds a browsable child with
        // an uppercase id and title. For example, key 'b' gives RADIOPLAYER_ALPHABET_B, which
        // onLoadChildren maps back to bucket "b".
        for (i in 0 until allStations.length()) {
            // The first character of alphanumericKey, lowercased, picks the bucket, so keys "bbc"
            // and "BBC" both file the station under 'b'. The key must be non-empty, and nothing in
            // this loop catches a failure.
            val key = allStations.getJSONObject(i).getString("alphanumericKey")
                .toCharArray()[0].lowercaseChar();
            val radioId = allStations.getJSONObject(i).getString("id");
            val radio = allStations.getJSONObject(i);
            // radiosById keeps a known station id from being added again to a letter that already
            // exists.
            if (organizedRadios[key.toString()] != null) {
                if (!radiosById.containsKey(radioId)) {
                    radiosById[radioId] = radio;
                    organizedRadios[key.toString()]?.add(radio);
                }
            } else {
                organizedRadios[key.toString()] = ArrayList();
                organizedRadios[key.toString()]?.add(radio);
                radiosById[radioId] = radio;
            }
            if (!alphabet.contains(key)) {
                alphabet.add(key);
                val mediaDescription = MediaDescriptionCompat.Builder()
                    .setMediaId("RADIOPLAYER_ALPHABET_" + key.toString().uppercase(Locale.ROOT))
                    .setTitle(key.toString().uppercase(Locale.ROOT)).build();
                val mediaItem = MediaItem(mediaDescription, MediaItem.FLAG_BROWSABLE)
                alphabetItems.add(mediaItem);
            }

        }


    }

    /**
     * Release is attempted in case a session already exists; on the first call session is
     * uninitialized, so release throws and the catch absorbs it.
     */
    private fun createMediaSessionCompat() {

        try {
            this.session.release();
        } catch (e: Exception) {

        }

        session = MediaSessionCompat(this, TAG)
        // The browser service hands this token to connecting clients, so the session has to exist
        // before any connection.
        this.sessionToken = session.sessionToken

        // All transport commands from the car reach handleSessionCallback, and from there JS.
        this.session.setCallback(this.handleSessionCallback)
        val extras = Bundle()
        extras.putBoolean(
            ALWAYS_RESERVE_SPACE_FOR_SKIP_TO_PREVIOUS,
            true
        )
        extras.putBoolean(
            ALWAYS_RESERVE_SPACE_FOR_SKIP_TO_NEXT,
            true
        )
        // These extras carry the two reserve-space flags to the car.
        this.session.setExtras(extras)

    }

    /**
     * Every call into JS goes through here. The function name and params, as a JSON string that
     * defaults to an empty object, travel as intent extras to the headless JS task service. If the
     * service cannot be started, the call is lost without notice.
     */
    private fun runJSFunc(funcName: String, params: JSONObject = JSONObject()) {
        try {
            val intent = Intent(applicationContext, RadioplayerHeadlessJsTaskService::class.java)
            intent.putExtra("functionName", funcName)
            intent.putExtra("params", params.toString())

            applicationContext.startService(intent)
        } catch (e: Exception) {

        }


    }

    /**
     * Most handlers forward the command to JS by name with empty params; those that carry data
     * build a params object first.
     */
    private val handleSessionCallback = object : MediaSessionCompat.Callback() {
        override fun onPlay() {
            super.onPlay();
            runJSFunc("onPlay");
        }

        override fun onSkipToQueueItem(id: Long) {
            super.onSkipToQueueItem(id);
            val params = JSONObject();
            params.put("queueItemId", id);
            runJSFunc("onSkipToQueueItem", params);
        }

        override fun onSeekTo(pos: Long) {
            super.onSeekTo(pos);

            runJSFunc("onSeekTo");

        }

        // A media id counts as an episode only if getSeriesEpisodes has already listed it into
        // episodesById. Any other id, including an episode that was never browsed, is sent with
        // isLive true, and only episodes also carry their stored object.
        override fun onPlayFromMediaId(mediaId: String?, extras: Bundle?) {
            super.onPlayFromMediaId(mediaId, extras)
            val isSeries =
                episodesById.values.any(fun(episode: JSONObject): Boolean {
                    return episode.getString("id") == mediaId;
                })
            val params = JSONObject();
            params.put("mediaId", mediaId);
            params.put("isLive", !isSeries);
            if (isSeries) {
                params.put("episode", episodesById[mediaId]);
            }
            // Copies feature and origin from the analytics bundle that onLoadChildren,
            // getRadioByLetter and getSeriesEpisodes attach, when the caller passes those extras
            // back.
            if (extras != null) {
                val analyticsBundle = extras.getBundle("analytics");

                if (analyticsBundle != null) {
                    val analyticsJSON = JSONObject();
                    val feature = analyticsBundle.getString("feature");
                    val origin = analyticsBundle.getString("origin");
                    analyticsJSON.put("feature", feature);
                    analyticsJSON.put("origin", origin);
                    params.put("analytics", analyticsJSON);
                }
            }

            runJSFunc("onPlayFromMediaId", params)

        }

        override fun onPause() {
            super.onPause();
            runJSFunc("onPause");
        }

        override fun onStop() {
            super.onStop();
            runJSFunc("onStop");
        }

        override fun onSkipToNext() {
            super.onSkipToNext();
            runJSFunc("onSkipToNext");
        }

        override fun onSkipToPrevious() {
            super.onSkipToPrevious();
            runJSFunc("onSkipToPrevious");
        }

        override fun onCustomAction(action: String?, extras: Bundle?) {
            super.onCustomAction(action, extras);
            // Unknown action ids are ignored.
            when (action) {
                ACTION_REWIND -> sendSeekAction(ACTION_REWIND);
                ACTION_FORWARD -> sendSeekAction(ACTION_FORWARD);
                ACTION_LIKE -> sendLikeAction();
            }

        }

        override fun onPlayFromSearch(query: String?, extras: Bundle?) {
            super.onPlayFromSearch(query, extras)
            val params = JSONObject();
            params.put("query", query);
            runJSFunc("onPlayFromSearch", params);


        }

        // Opens the URI in whatever activity handles it; the NEW_TASK flag is needed because the
        // start comes from a service rather than an activity.
        override fun onPlayFromUri(uri: Uri?, extras: Bundle?) {
            super.onPlayFromUri(uri, extras)
            val intent = Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse(uri.toString()))
            try {
                //try to find a native app for the deeplink if not found, then it should open the app
                startActivity(intent);
            } catch (exception: Exception) {
                //in case of not finding an app, it should open in the app
                val appLink = Uri.parse("android-app://com.eldavan.mobile")
                val webIntent = Intent(Intent.ACTION_VIEW, appLink);
                startActivity(webIntent);

            }
        }

        // Every prepare variant only makes sure the JS app is running; the id, query or URI is not
        // passed on.
        override fun onPrepare() {
            super.onPrepare()
            runJSApplication();
        }

        override fun onPrepareFromSearch(query: String?, extras: Bundle?) {
            super.onPrepareFromSearch(query, extras)
            runJSApplication();
        }

        override fun onPrepareFromMediaId(mediaId: String?, extras: Bundle?) {
            super.onPrepareFromMediaId(mediaId, extras)
            runJSApplication();
        }

        override fun onPrepareFromUri(uri: Uri?, extras: Bundle?) {
            super.onPrepareFromUri(uri, extras)
            runJSApplication();
        }


    }

    /**
     * Marks the session active, publishes the new track's metadata and stores the track as
     * currentTrack. Playback state is not published again here, so the buttons change on the next
     * state or progress update.
     */
    fun onUpdateSession(newTrack: JSONObject) {
        try {
            this.session.isActive = true;
            updateMetadataSession(newTrack);

            this.currentTrack = newTrack;
        } catch (e: Exception) {

        }

    }

    /**
     * Entry point for JS state strings; setMediaPlaybackState does the mapping.
     */
    fun onUpdateMediaPlaybackState(_playbackState: String) {
        try {
            setMediaPlaybackState(_playbackState);
        } catch (e: Exception) {

        }


    }

    /**
     * Live tracks are skipped because they report no position. For on-demand tracks the duration
     * is written into currentTrack, and metadata and state are published again; position 42 with
     * duration 180 gives a session position of 42000 and a metadata duration of 180000.
     */
    fun onUpdateMediaPlaybackProgress(event: JSONObject) {
        try {
            if (this.currentTrack.getBoolean("isLive")) {
                return;
            }
            val position: Int = event.getInt("position");
            val buffer: Int = event.getInt("buffer");
            val duration: Int = event.getInt("duration");
            currentTrack.put("duration", duration);
            updateMetadataSession(createMediaMetadataCompat(currentTrack));
            currentPosition = position.toLong();
            currentBuffered = buffer.toLong();
            currentDuration = duration.toLong();
            updateSessionPlaybackState();

        } catch (e: Exception) {

        }

    }

    /**
     * Sets metadata directly from JS with duration -1 and leaves currentTrack untouched. A missing
     * id, title, description or artwork drops the whole update.
     */
    fun onUpdateMetadata(metadata: JSONObject) {
        try {
            val metadataBuilder = MediaMetadataCompat.Builder()
            val id = metadata.getString("id");
            val title = metadata.getString("title");
            val description = metadata.getString("description");
            val artwork = metadata.getString("artwork");

            metadataBuilder.putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, id)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, description)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, artwork)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, artwork)
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, -1L)
            val mediaMetadataCompat = metadataBuilder.build()
            session.setMetadata(mediaMetadataCompat)
        } catch (e: Exception) {

        }


    }

    /**
     * Rebuilds the queue from scratch: first the current track with id 0, then each JS item with
     * an id equal to its array index plus one.
     */
    fun onUpdateQueque(newQueue: ReadableArray, newQueueTitle: String) {
        try {
            queue = ArrayList<QueueItem>()
            // An empty queue is published before the rebuild, so if the outer try fails part way
            // the car shows no queue rather than the old one.
            session.setQueue(queue)
            try {
                val mediaDescription: MediaDescriptionCompat? =
                    createMediaDescriptionCompat(this.currentTrack)
                // The library rejects a null description, so a current track that lacks a field,
                // or has not been set yet, is left out of the queue by this catch.
                val mediaQueueItem = QueueItem(mediaDescription, 0)
                queue.add(0, mediaQueueItem)
            } catch (e: Exception) {

            }

            for (i in 0 until (newQueue.size())) {
                val track = newQueue.getMap(i)
                if (track != null) {
                    try {
                        val id = track.getString("id")
                        val title = track.getString("title");
                        val description = track.getString("description");
                        val artwork = track.getString("artwork");
                        val duration = track.getInt("duration");
                        val trackBundle = JSONObject();
                        trackBundle.put("id", id);
                        trackBundle.put("title", title);
                        trackBundle.put("description", description);
                        trackBundle.put("artwork", artwork);
                        trackBundle.put("duration", duration);
                        val mediaDescription = createMediaDescriptionCompat(trackBundle);
                        // Ids come from the JS index, not the list size, so a null or malformed
                        // item leaves a gap: with item 1 bad, the ids run 0, 1, 3. JS can map id n
                        // back to its index n - 1.
                        val mediaQueueItem = QueueItem(mediaDescription, i + 1L)
                        queue.add(mediaQueueItem)
                    } catch (e: Exception) {

                    }

                }
            }
            session.setQueueTitle(newQueueTitle)
            session.setQueue(queue)
        } catch (e: Exception) {

        }
    }

    /**
     * The map passed in replaces the one just read from storage and lasts until the next
     * getFavourites call, which every browse makes. The playback state is published again so the
     * Like icon changes, and the home and favourites nodes are invalidated so the car queries them
     * again.
     */
    fun onUpdateFavourite(newFavouritesMap: JSONObject) {
        try {
            getFavourites();
            favouritesMap = newFavouritesMap;
            updateSessionPlaybackState();
            notifyChildrenChanged("RADIOPLAYER_FAVOURITES");
            notifyChildrenChanged("HOME");
            notifyChildrenChanged("RADIOPLAYER_FAVOURITES_SERVICES");
            notifyChildrenChanged("RADIOPLAYER_FAVOURITES_SERIES");
        } catch (e: Exception) {

        }

    }

    /**
     * Returns null when any of id, title, description or artwork is missing.
     */
    private fun createMediaDescriptionCompat(track: JSONObject): MediaDescriptionCompat? {
        var mediaDescription: MediaDescriptionCompat? = null;
        try {
            val id = track.getString("id")
            val title = track.getString("title");
            val description = track.getString("description");
            val artwork = track.getString("artwork");
            mediaDescription = MediaDescriptionCompat.Builder()
                .setMediaId(id)
                .setTitle(title)
                .setDescription(description)
                .setIconUri(Uri.parse(artwork))
                .build()
        } catch (e: Exception) {

        }
        return mediaDescription

    }

    /**
     * All six fields are read before anything is put, so one missing field, duration included even
     * for live tracks, yields empty metadata. Live tracks get duration -1, and on-demand durations
     * are multiplied by 1000, so 180 gives 180000.
     */
    private fun createMediaMetadataCompat(track: JSONObject): MediaMetadataCompat {
        val mediaMetadata: MediaMetadataCompat.Builder = MediaMetadataCompat.Builder()
        try {
            val id = track.getString("id")
            val title = track.getString("title");
            val description = track.getString("description");
            val artwork = track.getString("artwork");
            val isLive = track.getBoolean("isLive")
            val duration = track.getInt("duration");
            mediaMetadata
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, id)
                .putString(MediaMetadataCompat.METADATA_KEY_ARTIST, description)
                .putString(MediaMetadataCompat.METADATA_KEY_TITLE, title)
                .putString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI, artwork)
                .putString(MediaMetadataCompat.METADATA_KEY_DISPLAY_ICON_URI, artwork)

            if (isLive) {
                mediaMetadata.putLong(MediaMetadataCompat.METADATA_KEY_DURATION, -1L)
            } else {
                mediaMetadata.putLong(
                    MediaMetadataCompat.METADATA_KEY_DURATION,
                    (duration * 1000).toLong()
                )
            }
        } catch (e: Exception) {

        }
        return mediaMetadata.build()


    }

    /**
     * Builds metadata from a track object, then publishes it.
     */
    private fun updateMetadataSession(track: JSONObject) {
        try {
            val mediaMetadata: MediaMetadataCompat = createMediaMetadataCompat(track);

            this.session.setMetadata(mediaMetadata)
        } catch (e: Exception) {

        }

    }

    /**
     * Publishes metadata the caller has already built, as onUpdateMediaPlaybackProgress does.
     */
    private fun updateMetadataSession(mediaMetadata: MediaMetadataCompat) {
        try {
            this.session.setMetadata(mediaMetadata)
        } catch (e: Exception) {

        }

    }

    /**
     * Assembles the full playback state from currentTrack, the state field, the queue and the
     * position, adding actions, the active queue item and custom actions before the state. Live
     * tracks report position -1, and on-demand tracks report currentPosition times 1000, so 42
     * gives 42000.
     */
    private fun updateSessionPlaybackState() {
        try {

            val isLive = currentTrack.getBoolean("isLive");
            val availableActions = getAvailableActions(isLive)
            val stateBuilder = PlaybackStateCompat.Builder()
                .setActions(availableActions)
            setActiveQueueId(stateBuilder, this.currentTrack)
            setCustomActions(stateBuilder);
            var position = currentPosition.toLong();
            if (isLive) {
                position = -1;
            } else {
                position = currentPosition * 1000;
            }
            // Inside its own initializer the name playbackState still refers to the field, which
            // holds the state set by setMediaPlaybackState.
            val playbackState =
                stateBuilder.setState(playbackState, position, 1f).build();
            this.session.setPlaybackState(playbackState);
        } catch (e: Exception) {

        }

    }

    /**
     * Maps JS states to session states: connecting and buffering give buffering, and playing gives
     * playing. Ready, paused and stopped give stopped for live tracks but paused for on-demand
     * ones. Any other string leaves the state as it was, but the state is still published again.
     */
    private fun setMediaPlaybackState(_playbackState: String) {
        try {
            val isLive = currentTrack.getBoolean("isLive");
            if (_playbackState == "connecting" || _playbackState == "buffering") {
                this.playbackState = PlaybackStateCompat.STATE_BUFFERING;
            }
            if (_playbackState == "ready") {
                if (isLive) {
                    this.playbackState = PlaybackStateCompat.STATE_STOPPED;
                } else
                    this.playbackState = PlaybackStateCompat.STATE_PAUSED;
            }

            if (_playbackState == "playing" && this.playbackState != PlaybackStateCompat.STATE_PLAYING) {
                this.playbackState = PlaybackStateCompat.STATE_PLAYING;
            }
            if (_playbackState == "paused" || _playbackState == "stopped") {
                if (isLive) {
                    this.playbackState = PlaybackStateCompat.STATE_STOPPED;
                } else
                    this.playbackState = PlaybackStateCompat.STATE_PAUSED;
            }
            updateSessionPlaybackState();
        } catch (e: Exception) {

        }

    }

    /**
     * Like is always offered, with a filled icon when the current station or series is a
     * favourite; rewind and fast forward appear only on on-demand tracks.
     */
    private fun setCustomActions(stateBuilder: PlaybackStateCompat.Builder) {
        try {
            val isLive = currentTrack.getBoolean("isLive");
            val trackId = currentTrack.getString("id")
            val likeActionIcon =
                if (isFavourite(trackId, isLive)) R.drawable.ic_baseline_favorite_24 else R.drawable.ic_baseline_favorite_border_24;
            stateBuilder.addCustomAction(
                PlaybackStateCompat.CustomAction.Builder(
                    ACTION_LIKE,
                    "Like",
                    likeActionIcon
                ).build()
            );
            if (!isLive) {
                stateBuilder.addCustomAction(
                    PlaybackStateCompat.CustomAction.Builder(
                        ACTION_REWIND,
                        "Rewind",
                        R.drawable.lb_ic_fast_rewind
                    ).build()
                );
                stateBuilder.addCustomAction(
                    PlaybackStateCompat.CustomAction.Builder(
                        ACTION_FORWARD,
                        "Fast Forward",
                        R.drawable.lb_ic_fast_forward
                    ).build()
                );
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Marks the queue entry whose media id matches the track; an id that is not in the queue
     * resolves to 0, the current-track entry.
     */
    private fun setActiveQueueId(stateBuilder: PlaybackStateCompat.Builder, track: JSONObject) {
        try {
            val trackId: String? = track.getString("id")
            if (trackId != null) {
                stateBuilder.setActiveQueueItemId(getQueueId(trackId)).build();
            }
        } catch (e: Exception) {

        }
    }

    /**
     * Picks the action set by live or on-demand and by whether playback is playing: playing offers
     * stop for live and pause for on-demand, otherwise play. Live always offers both skips.
     * On-demand offers skip-previous, and skip-next unless the track's queue id equals the queue's
     * last index, so with four entries (ids 0 to 3) a track at id 3 loses skip-next.
     */
    private fun getAvailableActions(isLive: Boolean): Long {
        var actions: Long = 0

        if (isLive) {
            actions =
                if (this.playbackState == PlaybackStateCompat.STATE_PLAYING) PlaybackStateCompat.ACTION_STOP or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or PlaybackStateCompat.ACTION_SKIP_TO_NEXT or PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH or PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM or PlaybackStateCompat.ACTION_PLAY_FROM_URI else PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS or PlaybackStateCompat.ACTION_SKIP_TO_NEXT or PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH or PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM or PlaybackStateCompat.ACTION_PLAY_FROM_URI;
        } else {
            actions =
                if (this.playbackState == PlaybackStateCompat.STATE_PLAYING) PlaybackStateCompat.ACTION_PAUSE or PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH or PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM or PlaybackStateCompat.ACTION_PLAY_FROM_URI else PlaybackStateCompat.ACTION_PLAY or PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID or PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH or PlaybackStateCompat.ACTION_SKIP_TO_QUEUE_ITEM or PlaybackStateCompat.ACTION_PLAY_FROM_URI;
            // If the current track id cannot be read, neither skip action is added.
            try {
                val trackId = currentTrack.getString("id")
                val isLastElement =
                    this.getQueueId(trackId).toInt() == this.queue.lastIndex

                if (!isLastElement) {
                    actions = actions or (PlaybackStateCompat.ACTION_SKIP_TO_NEXT);
                }
                actions = actions or (PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS);
            } catch (e: Exception) {

            }
        }


        return actions
    }

    private fun getCurrentTrackId(): String {
        return currentTrack.getString("id");
    }

    /**
     * Scans the whole queue and keeps the last match, so a track that appears twice resolves to
     * its later id; no match gives 0.
     */
    private fun getQueueId(trackId: String): Long {
        var queueId: Long = 0;
        try {
            for (track in this.queue) {
                if (track.description.mediaId == trackId) {
                    queueId = track.queueId;
                }
            }

        } catch (e: Exception) {

        }
        return queueId;


    }


    /**
     * Live ids are looked up as stations. For on-demand ids the series id comes from the listed
     * episode, or else from the current track's data object. Any failure, such as a missing data
     * key, counts as not a favourite.
     */
    private fun isFavourite(id: String, isLive: Boolean): Boolean {
        try {
            if (isLive) {
                return favouritesMap.has(id);
            } else {
                val seriesId = episodesById[id]?.getString("seriesId");
                if (seriesId != null) return favouritesMap.has(seriesId);
                else {
                    return favouritesMap.has(
                        currentTrack!!.getJSONObject("data")?.getString("seriesId")
                    );

                }
            }
        } catch (e: Exception) {
            return false;
        }
    }


    /**
     * Sends the current track's data object to JS wrapped under the key media; a track without
     * data sends nothing.
     */
    private fun sendLikeAction() {

        try {
            val data = currentTrack.getJSONObject("data");
            val media = JSONObject();
            media.put("media", data);
            runJSFunc("updateLikeAction", media);
        } catch (e: Exception) {

        }


    }

    /**
     * Moves 30 units from currentPosition, clamped between 0 and currentDuration: position 100
     * with duration 120 goes forward to 120, and position 20 rewinds to 0. The new position goes
     * to JS's onSeekTo, and currentPosition itself changes only with the next progress update.
     */
    private fun sendSeekAction(action: String) {
        try {
            var newPosition = currentPosition;

            if (action == ACTION_FORWARD) {
                newPosition =
                    if (currentPosition + 30 <= currentDuration) currentPosition + 30 else currentDuration;
            }
            if (action == ACTION_REWIND) {
                newPosition = if (currentPosition < 30) 0 else currentPosition - 30;
            }
            val data = JSONObject();
            data.put("position", newPosition);
            runJSFunc("onSeekTo", data);
        } catch (e: Exception) {

        }


    }

    /**
     * Rebuilds favouritesMap from both stored favourite lists: series ids map to an empty string
     * and station ids to their station object, so one map answers both kinds. Each favourite
     * series is also recorded in seriesById for getSeriesEpisodes.
     */
    private fun getFavourites() {
        var preferences = getSharedPreferences(ANDROID_AUTO_SERIES_FAVOURITES, MODE_PRIVATE)
        var strAppData = preferences.getString("appData", "[]");
        seriesFavourites = try {
            strAppData?.let { JSONArray(it) }!!
        } catch (e: Exception) {
            JSONArray()
        }
        favouritesMap = JSONObject();
        for (i in 0 until seriesFavourites.length()) {
            val serie = seriesFavourites.getJSONObject(i);
            val id = serie.getString("id");
            seriesById[id] = serie;
            favouritesMap.put(id, "");
        }
        preferences = getSharedPreferences(ANDROID_AUTO_SERVICES_FAVOURITES, MODE_PRIVATE)
        strAppData = preferences.getString("appData", "[]");
        servicesFavourites = try {
            strAppData?.let { JSONArray(it) }!!
        } catch (e: Exception) {
            JSONArray()
        }
        for (i in 0 until servicesFavourites.length()) {
            val service = servicesFavourites.getJSONObject(i);
            val id = service.getString("id");
            favouritesMap.put(id, service);
        }
    }

    /**
     * Meant for use after the station lists in storage change: reloads them and invalidates the
     * home and station browse nodes so the car requests them again.
     */
    public fun notifyChanged() {
        getDataFromStorage();
        notifyChildrenChanged("HOME");
        notifyChildrenChanged("RADIOPLAYER_NEARBY");
        notifyChildrenChanged("RADIOPLAYER_RECOMMENDED");
        notifyChildrenChanged("RADIOPLAYER_ALL_RADIO");
    }

    /**
     * Builds the top-level folders in a fixed order: all stations, favourites when either list is
     * non-empty, recommended always, and nearby when that list is non-empty. One builder is
     * reused, and each build takes a snapshot, so later setters do not alter items already built.
     */
    private fun getHome(): MutableList<MediaItem> {
        val allstations = MediaDescriptionCompat.Builder()
        val itemList: MutableList<MediaItem> = ArrayList()
        allstations.setTitle(translations?.getString("android_auto_browse_all_stations"))
        allstations.setIconBitmap(allRadiosIcon)
        allstations.setMediaId("RADIOPLAYER_ALL_RADIO");
        val allstationsResult =
            MediaItem(allstations.build(), MediaItem.FLAG_BROWSABLE);
        itemList.add(allstationsResult);
        if (servicesFavourites.length() != 0 || seriesFavourites.length() != 0) {
            allstations.setTitle(translations?.getString("android_auto_browse_favourites"))
            allstations.setIconBitmap(favouritesIcon)
            allstations.setMediaId("RADIOPLAYER_FAVOURITES");
            val favouritesResult =
                MediaItem(allstations.build(), MediaItem.FLAG_BROWSABLE);
            itemList.add(favouritesResult);
        }
        allstations.setTitle(translations?.getString("android_auto_browse_recommended"))
        allstations.setIconBitmap(recommendedIcon)
        allstations.setMediaId("RADIOPLAYER_RECOMMENDED");
        val recommendedResult =
            MediaItem(allstations.build(), MediaItem.FLAG_BROWSABLE);
        itemList.add(recommendedResult);
        if (nearByStations.length() != 0) {
            allstations.setTitle(translations?.getString("android_auto_browse_location"))
            allstations.setIconBitmap(locationIcon)
            allstations.setMediaId("RADIOPLAYER_NEARBY");

            val nearbyResult =
                MediaItem(allstations.build(), MediaItem.FLAG_BROWSABLE);
            itemList.add(nearbyResult);
        }
        return itemList;
    }

    /**
     * Lists the stations in one lowercase letter bucket as playable items tagged with A-to-Z
     * analytics.
     */
    private fun getRadioByLetter(letter: String): MutableList<MediaItem> {
        val itemList: MutableList<MediaItem> = ArrayList()
        val radios = organizedRadios[letter];
        radios?.forEach { radioInfo ->
            val parentBundle = Bundle();
            val analyticsBundle = Bundle();
            analyticsBundle.putString("feature", "AndroidAutoAzList");
            analyticsBundle.putString("origin", "AndroidAutoAllServices");
            parentBundle.putBundle("analytics", analyticsBundle);
            val mediaDescription = MediaDescriptionCompat.Builder()
                .setMediaId(radioInfo.getString("id")).setTitle(radioInfo.getString("name"))
                .setIconUri(Uri.parse(radioInfo.getString("cover"))).setExtras(parentBundle)
                .build();
            val mediaItem = MediaItem(mediaDescription, MediaItem.FLAG_PLAYABLE)
            itemList.add(mediaItem);
        }
        currentNumberOfPlayableElements =
            radios!!.size;// size of list of AtoZ items
        return itemList;
    }

    /**
     * Lists a favourite series' episodes as playable items and records each one in episodesById,
     * where onPlayFromMediaId and isFavourite look for episodes. An unknown series id, or one
     * without an episodes array, gives an empty list, and a failure part way returns the items
     * built so far.
     */
    private fun getSeriesEpisodes(id: String): MutableList<MediaItem> {
        val itemList: MutableList<MediaItem> = ArrayList();
        try {
            val series = seriesById[id];
            val episodes = series?.getJSONArray("episodes")!!;

            for (i in 0 until episodes.length()) {
                val episode = episodes.getJSONObject(i);
                val parentBundle = Bundle();
                val analyticsBundle = Bundle();
                analyticsBundle.putString("feature", "AndroidAutoFavouritesSeries");
                analyticsBundle.putString("origin", "AndroidAutoShowMore");
                parentBundle.putBundle("analytics", analyticsBundle);
                episodesById[episode.getString("id")] = episode;
                val mediaSeriesFavouritesDescription = MediaDescriptionCompat.Builder()
                    .setMediaId(episode.getString("id")).setTitle(episode.getString("name"))
                    .setIconUri(Uri.parse(episode.getString("cover"))).setExtras(parentBundle)
                    .build();
                val episodeFavourites = MediaItem(
                    mediaSeriesFavouritesDescription,
                    MediaItem.FLAG_PLAYABLE
                );
                itemList.add(episodeFavourites);
            }

            currentNumberOfPlayableElements =
                episodes.length();
        } catch (e: Exception) {

        }

        return itemList;
    }

}
