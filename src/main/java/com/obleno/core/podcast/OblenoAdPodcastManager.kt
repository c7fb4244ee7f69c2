/*
 * Plays podcasts with ads from either a remote stream or a locally stored episode, and manages
 * cached VAST files for downloaded episodes. For a web URL, play builds a decorated stream URI
 * asynchronously and hands it to a UriCallback. For a local path, play reads the cached VAST file
 * named by the MD5 of the location, then runs it through processVastContainer, whose completion
 * callback starts playback through superPlay. The fetch methods build metadata URIs on the stream
 * host with a session cookie and pass the responses to callback objects, which call back into this
 * class to save VAST files and record downloaded locations in shared preferences. Companion ads
 * are requested per ad entry from the configured AFR server, and the log methods send analytics
 * events and, for errors, notify the listeners.
 */
package com.obleno.core.podcast

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.Patterns
import com.ad.core.AdSDK
import com.ad.core.AdvertisementSettings
import com.ad.core.adBaseManager.internal.AdDataImpl
import com.ad.core.adFetcher.model.VastContainer
import com.ad.core.analytics.defaultAnalyticsParams
import com.ad.core.module.AdBaseManagerForModules
import com.ad.core.module.ModuleConnector
import com.ad.core.module.ModuleManager
import com.ad.core.podcast.AdPodcastManager
import com.ad.core.podcast.AdPodcastManagerSettings
import com.ad.core.utils.common.extension.toStringPosition
import com.ad.core.utils.phone.ResultIO
import com.ad.core.utils.phone.URLDataTask
import com.obleno.common.SDKError
import com.obleno.common.Utils
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsEvent
import com.obleno.common.log.AdLogger
import com.obleno.common.log.LogType
import com.obleno.core.OblenoCoreManager
import com.obleno.core.b0.SdkInfo
import com.obleno.core.b0.StreamUriBuilder
import com.obleno.core.b0.UrlQueryParam
import com.obleno.core.c0.AdContextResultCallback
import com.obleno.core.c0.AdFetchCallback
import com.obleno.core.c0.AdvertisingSettingsCallback
import com.obleno.core.c0.AfrRequestCallback
import com.obleno.core.c0.ByteHexFormatter
import com.obleno.core.c0.CleanupTask
import com.obleno.core.c0.CompanionResultCallback
import com.obleno.core.c0.ContainerCallback
import com.obleno.core.c0.ContextUrlCallback
import com.obleno.core.c0.DownloadCallback
import com.obleno.core.c0.LocalPlaybackCallback
import com.obleno.core.c0.PlaybackCallback
import com.obleno.core.c0.PodcastAdEntry
import com.obleno.core.c0.PodcastModuleConnector
import com.obleno.core.c0.RadListener
import com.obleno.core.c0.SessionIdCallback
import com.obleno.core.c0.SmcFileCallback
import com.obleno.core.c0.SmcFileContinuationCallback
import com.obleno.core.c0.UriCallback
import com.obleno.core.c0.VastFileCallback
import com.obleno.core.c0.VastFileContinuationCallback
import com.obleno.core.d0.AdRadManager
import com.obleno.core.i0.MetadataDecoder
import com.obleno.core.p.AdDownloadManager
import com.obleno.core.p.PodcastAdBaseManager
import com.obleno.core.podcast.internal.model.smcModel
import com.obleno.core.podcast.internal.rad.RadManager
import com.obleno.core.zc.ZCManager
import java.io.File
import java.net.URLDecoder
import java.security.MessageDigest
import java.util.Random

/**
 * The constructor registers moduleConnector with ModuleManager in init, and only cleanup
 * unregisters it, so cleanup must be called once this manager is no longer used.
 */
class OblenoAdPodcastManager @JvmOverloads constructor(settings: AdPodcastManagerSettings? = null) : AdPodcastManager(settings) {
    /**
     * Shared-preferences file holding the set of locations recorded as downloaded; play and the
     * two preference helpers read the same file and key.
     */
    internal val prefsName = "obleno_podcast_shared_prefs"
    /**
     * Key of the string set of downloaded location strings, compared by exact Uri.toString() text.
     */
    private val downloadedUrlsKey = "downloadedUrls"
    /**
     * Read once at construction, so later configuration changes don't affect this instance; in
     * play it decides whether a local episode uses the downloaded/preloading callbacks or plain
     * PlaybackCallback.
     */
    private val clientSideReportingEnabled = !ZCManager.zcConfig.podcast.disableClientSideReporting
    /**
     * Used only by vastFromScmFile to turn URL-decoded metadata into ad id, duration, context and
     * companion zone.
     */
    private val contextDecoder = MetadataDecoder(automaticallySecureConnectionForAdURL)

    /**
     * Replaced by a new instance on every onRadMetadata call while RadManager is enabled.
     */
    internal var adRadManager: AdRadManager? = null

    internal val moduleConnector: ModuleConnector = PodcastModuleConnector(this@OblenoAdPodcastManager)

    /**
     * Main-thread handler on which cleanupTask may be pending; onEndPlayback and cleanup remove
     * it.
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Delay passed to every AdRadManager created in onRadMetadata.
     */
    private val delayMillis = 50L

    private val cleanupTask = CleanupTask(this)

    init {
        ModuleManager.add(moduleConnector)
    }

    companion object {

        fun decorateUrl(url: String): Uri? {
            // Build and set the url
            val scheme = if (!url.trim().startsWith("https", ignoreCase = true)) "http" else "https"
            val builder = StreamUriBuilder()
                .withServer(url)
                .withScheme(scheme)
            builder.sdkInfoRequired = true
            builder.authenticationRequired = true
            return builder.build().buildSynchronizedUri()
        }

        /**
         * Gives a stable file name for a location: the same string always yields the same
         * 32-character lowercase-or-formatter-defined hex name, so saveVastFile, play,
         * removePodcast and stopDownloadPodcast find the same file only if they receive the exact
         * same location text.
         */
        @JvmStatic
        fun md5Hex(text: String): String {
            val digest = MessageDigest.getInstance("MD5")
            val hashString = digest.digest(text.toByteArray())
            // Each digest byte is formatted by ByteHexFormatter and the pieces are joined with no
            // separator.
            return hashString.joinToString("", transform = ByteHexFormatter)
        }

    }

    /**
     * A new PodcastAdBaseManager is created on every call. Completion is called directly when
     * there are no usable ads or the first entry has no context URI; otherwise it is handed to
     * AdFetchCallback and runs after the first context request returns.
     */
    private fun processVastContainer(
        adVastContainer: VastContainer,
        isPreLoading: Boolean,
        completion: (PodcastAdBaseManager) -> Unit
    ) {
        val adBaseManager = PodcastAdBaseManager(this)
        // A container with ads but a non-null errorList takes the else branch and completes with
        // an empty manager.
        if (adVastContainer.ads != null && adVastContainer.errorList == null) {
            adBaseManager.setup(adVastContainer.ads!!, isPreLoading)
            adBaseManager.adEntries.forEach {
                it.encodedAdContext?.let { encodedAdContext ->
                    val uriData = AdDownloadManager.getUrlFromEncodedAdContext("ctx=$encodedAdContext")
                    val uriString = uriData.first
                    it.contextUri = uriString?.let { uriString -> Uri.parse(uriString) }
                    // The companion flag is stored both on the entry and on its ad data, since
                    // processAdContext reads the entry flag.
                    it.hasCompanion = uriData.second
                    (it.adData as AdDataImpl).setHasCompanion(uriData.second)
                }
            }

            // Fetch the context if present
            val firstAdEntry = adBaseManager.adEntries.firstOrNull()
            val uri = firstAdEntry?.contextUri
            if (firstAdEntry == null || uri == null) {
                // Make sure to fill the cached Ads array before announcing all possible Ads
                ModuleManager.adBaseManagerCreatedWith(adBaseManager)
                completion(adBaseManager)
            } else {
                val fetchCallback = AdFetchCallback(firstAdEntry, adBaseManager, completion)
                // 3000 is the timeout used by every request in this class.
                URLDataTask(uri.toString(), timeout = 3000).execute(ContextUrlCallback(fetchCallback))
            }

            // fetch advertising settings
            AdvertisementSettings.getAdvertisingSettings(AdvertisingSettingsCallback(adBaseManager, this))
        } else {
            // Make sure to fill the cached Ads array before announcing all possible Ads
            ModuleManager.adBaseManagerCreatedWith(adBaseManager)
            completion(adBaseManager)
        }
    }

    internal fun fetchSMCFile(uri: Uri, listeningSessionId: String, completion: (VastContainer?) -> Unit) {
        val smcUri = uri.buildUpon()
            .clearQuery()
            .path("metadata")
            .appendQueryParameter("reporting", "false")
            .appendQueryParameter("listeningSessionID", listeningSessionId)
            .appendQueryParameter("type", "json")
        // The session id is sent both as a query parameter and as the AISSessionId cookie.
        val headers = mapOf("Cookie" to "AISSessionId=$listeningSessionId")
        // SmcFileCallback receives both the original stream URI and the metadata URI it fetched.
        URLDataTask(smcUri.toString(), headers = headers, timeout = 3000)
            .execute(SmcFileCallback(this, uri, completion, smcUri))
    }

    internal fun fetchSessionId(uri: Uri, completion: (String?) -> Unit) {
        // only the first bytes are requested, the session id comes with the response
        val headers = mapOf("Range" to "bytes=0-1")
        // The callback receives the original URI so it can continue the flow once it has the
        // session id.
        URLDataTask(uri.toString(), headers = headers, timeout = 3000)
            .executeForApiResponse(SessionIdCallback(this, uri, completion))
    }

    /**
     * Differs from fetchSMCFile only in its callback and in spelling the session parameter
     * listeningSessionId.
     */
    internal fun fetchSmcFileWithContinuation(uri: Uri, listeningSessionId: String, completion: (VastContainer?) -> Unit) {
        val smcUri = uri.buildUpon()
            .clearQuery()
            .path("metadata")
            .appendQueryParameter("reporting", "false")
            .appendQueryParameter("listeningSessionId", listeningSessionId)
            .appendQueryParameter("type", "json")
        val headers = mapOf("Cookie" to "AISSessionId=$listeningSessionId")
        URLDataTask(smcUri.toString(), headers = headers, timeout = 3000)
            .execute(SmcFileContinuationCallback(this, uri, completion, smcUri))
    }

    internal fun fetchVastFile(uri: Uri, listeningSessionId: String, completion: (VastContainer?) -> Unit) {
        // Same URI shape as the SMC request but with reporting=true and type=xml, so the server
        // returns VAST XML.
        val vastUri = uri.buildUpon()
            .clearQuery()
            .path("metadata")
            .appendQueryParameter("reporting", "true")
            .appendQueryParameter("listeningSessionID", listeningSessionId)
            .appendQueryParameter("type", "xml")
        val headers = mapOf("Cookie" to "AISSessionId=$listeningSessionId")
        URLDataTask(vastUri.toString(), headers = headers, timeout = 3000)
            .execute(VastFileCallback(this, uri, completion))
    }

    internal fun fetchVastFileWithContinuation(uri: Uri, listeningSessionId: String, completion: (VastContainer?) -> Unit) {
        // This variant sends reporting=true and no type parameter at all.
        val vastUri = uri.buildUpon()
            .clearQuery()
            .path("metadata")
            .appendQueryParameter("reporting", "true")
            .appendQueryParameter("listeningSessionId", listeningSessionId)
        val headers = mapOf("Cookie" to "AISSessionId=$listeningSessionId")
        URLDataTask(vastUri.toString(), headers = headers, timeout = 3000)
            .execute(VastFileContinuationCallback(this, uri, completion))
    }

    /**
     * Starts per-entry follow-up requests: the ad context, except for index 0, and, when the entry
     * has a companion, an AFR request whose result goes to CompanionResultCallback.
     */
    internal fun processAdContext(adIndex: Int, adEntry: PodcastAdEntry, listenerId: String?) {
        // the context of the first ad is already fetched while processing the VAST container
        val uri = adEntry.contextUri
        if (uri != null && adIndex != 0) {
            val contextCallback = AdContextResultCallback(adEntry)
            URLDataTask(uri.toString(), timeout = 3000).execute(ContextUrlCallback(contextCallback))
        }
        if (adEntry.hasCompanion) {
            (adEntry.adData as AdDataImpl).setHasCompanion(true)
            val companionCallback = CompanionResultCallback(adEntry, this)
            val gdprConsent = OblenoCoreManager.gdprConsent.stringValue()
            val afrConfig = OblenoCoreManager.afrConfig
            val adId = adEntry.adData.id ?: ""
            val adContext = adEntry.encodedAdContext ?: ""
            // The entry's own zone wins; the AFR config default is used only when the entry has
            // none.
            val companionZoneId = adEntry.companionZoneId ?: afrConfig?.companionZone

            if (companionZoneId == null) {
                // With no zone the companion callback is never invoked; only an info-level
                // analytics event is sent.
                logMissingCompanionZone(adId, adBreakManager)
            } else if (afrConfig == null) {
                logAfrRequestError(companionZoneId, adId, adBreakManager)
                val error = SDKError.buildSdkError(SDKError.SDKErrorCode.AFR_ERROR)
                // With no AFR config the callback fails at once with AFR_ERROR, after the error
                // event is logged.
                companionCallback.invoke(ResultIO.Failure(error))
            } else {
                var server = afrConfig.server
                // Adds a trailing slash so the endpoint can be appended directly: "srv" becomes
                // "srv/"; an empty server stays empty.
                if (server.isNotEmpty() && server[server.length - 1] != '/') {
                    server = "$server/"
                }
                val params = mutableMapOf(
                    "aw_0_1st.zoneId" to companionZoneId,
                    "aw_0_1st.context" to adContext,
                    "aw_0_1st.cb" to Random().nextLong().toString()
                )
                if (!listenerId.isNullOrEmpty()) {
                    params["aw_0_awz.listenerid"] = listenerId
                }
                gdprConsent?.let { params["aw_0_req.gdpr"] = it }
                // The SDK version is always added; the GDPR parameter only when consent yields a
                // non-null string.
                params[UrlQueryParam.SDK_VERSION.rawValue] = SdkInfo.sdkVersion
                val queryString = Utils.urlQueryStringFor(params.toMap())
                val afrUrl = afrConfig.protocol.rawValue + "://" + server + afrConfig.endpoint + queryString
                // AfrRequestCallback gets the zone and ad id so it can log the request outcome.
                URLDataTask(afrUrl, Utils.HttpMethodEnum.GET, null, null, 3000)
                    .execute(AfrRequestCallback(this, companionZoneId, adId, companionCallback))
            }
        }
    }

    internal fun removeLocationFromPreference(uri: Uri) {
        // Does nothing when there is no application context or the location is not in the set.
        AdSDK.applicationContext?.let { context ->
            val sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            val downloadedUrls = sharedPreferences.getStringSet(downloadedUrlsKey, emptySet())
            if (downloadedUrls?.contains(uri.toString()) == true) {
                // The set from getStringSet must not be modified in place, so a copy is edited and
                // written back.
                val updatedUrls = downloadedUrls.toMutableSet()
                updatedUrls.remove(uri.toString())
                // commit writes synchronously on the calling thread; its result is ignored.
                sharedPreferences.edit().putStringSet(downloadedUrlsKey, updatedUrls).commit()
            }
        }
    }

    internal fun saveLocationToPreference(uri: Uri) {
        // Adds the location only if it is absent; with no application context nothing is recorded.
        AdSDK.applicationContext?.let { context ->
            val sharedPreferences = context.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
            val downloadedUrls = sharedPreferences.getStringSet(downloadedUrlsKey, emptySet())
            if (downloadedUrls?.contains(uri.toString()) != true) {
                // Falls back to a new insertion-ordered set if the stored set comes back null.
                val updatedUrls = downloadedUrls?.toMutableSet() ?: LinkedHashSet()
                updatedUrls.add(uri.toString())
                sharedPreferences.edit().putStringSet(downloadedUrlsKey, updatedUrls).commit()
            }
        }
    }

    /**
     * Returns false only when there is no application context; otherwise writes the file and
     * returns true, and write failures surface as exceptions. An existing file for the same
     * location is overwritten.
     */
    internal fun saveVastFile(vastContent: String, location: Uri): Boolean {
        val radFilename = "${md5Hex(location.toString())}.xml"
        val context = AdSDK.applicationContext ?: return false
        val documentsDir = File("${context.filesDir}/OblenoDocuments")
        // Directories are created one level at a time because mkdir creates no parents; its result
        // is not checked.
        if (!documentsDir.exists()) {
            documentsDir.mkdir()
        }
        val vastDir = File("${context.filesDir}/OblenoDocuments/VASTfiles")
        if (!vastDir.exists()) {
            vastDir.mkdir()
        }
        File("${context.filesDir}/OblenoDocuments/VASTfiles/$radFilename").writeText(vastContent)
        return true
    }

    /**
     * Builds a VAST 2.0 document in which each item whose metadata decodes to an ad becomes one
     * inline Ad element. Items without metadata, with "title=" metadata or with undecodable
     * metadata add nothing, so an empty item list yields a VAST element with no ads.
     */
    internal fun vastFromScmFile(model: smcModel): VastContainer? {
        var vastString = "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n<VAST version=\"2.0\">"
        model.items.forEach { item ->
            val start = (item["start"] ?: "0").toIntOrNull() ?: 0
            val metadata = item["metadata"]
            // entries starting with "title=" carry no ad
            if (metadata != null && !metadata.startsWith("title=", ignoreCase = true)) {
                val decoded = contextDecoder.decodeString(URLDecoder.decode(metadata, "UTF-8"))
                if (decoded != null) {
                    val duration = decoded.duration.toStringPosition()
                    // start is in milliseconds and is converted to seconds first: "12500" gives
                    // 12.5 before toStringPosition formats it.
                    val position = (start.toDouble() / 1000).toStringPosition()
                    // The CompanionZoneId element is omitted when the decoded data has no zone.
                    val companionZone = decoded.companionZoneId?.let { "<CompanionZoneId>$it</CompanionZoneId>" } ?: ""
                    // Ad id doubles as the title; context, position and optional companion zone go
                    // into the AdServer extension, which the ad entries read later.
                    vastString += "<Ad id=\"" + decoded.adId + "\"><InLine><AdSystem>Adswizz</AdSystem><AdTitle>" + decoded.adId +
                        "</AdTitle><Creatives><Creative><Linear><Duration>" + duration +
                        "</Duration></Linear></Creative></Creatives><Extensions><Extension type=\"AdServer\"><AdContext>" +
                        decoded.adContext + "</AdContext><Position>" + position + "</Position>" + companionZone +
                        "</Extension></Extensions></InLine></Ad>"
                }
            }
        }
        vastString += "</VAST>"
        // Invalid payloads are accepted, so the builder is not expected to reject the generated
        // XML.
        return VastContainer.Builder()
            .vastXMLContentString(vastString)
            .acceptInvalidPayload(true)
            .build()
    }

    // Lets the callbacks start the playback of the base class
    internal fun superPlay(uri: Uri) {
        // Calls the base play directly, skipping the URL checks and local-file handling of the
        // override below.
        super.play(uri)
    }

    override fun onEndPlayback() {
        // Only cancels a pending cleanupTask; nothing else is reset when playback ends.
        handler.removeCallbacks(cleanupTask)
    }

    fun cleanup() {
        // Only the download manager's in-memory URL list is cleared; the preference set of
        // downloaded locations and cached VAST files remain.
        ModuleManager.remove(moduleConnector)

        adDownloadManager?.downloadedUrls?.clear()

        handler.removeCallbacks(cleanupTask)
    }

    /**
     * Three outcomes: a rawresource scheme is rejected, a web URL is decorated asynchronously and
     * played by UriCallback, and anything else is treated as a local file path with a cached VAST
     * file.
     */
    override fun play(uri: Uri) {
        val fullUrlTemplate = uri.toString()
        try {
            // An exception thrown while checking the scheme aborts playback the same way, with its
            // message as the reason.
            if (uri.scheme != null && uri.scheme.equals(
                    "rawresource",
                    ignoreCase = true
                )
            ) {
                AdLogger.log(
                    LogType.e,
                    "OblenoAdPodcastManager",
                    "Invalid podcast URL provided ($uri). The playback is aborted!"
                )
                logInvalidStreamURL(fullUrlTemplate, "stream URL failed SDK validation")
                return
            }
        } catch (e: Exception) {
            AdLogger.log(
                LogType.e,
                "OblenoAdPodcastManager",
                "Invalid podcast URL provided ($uri). The playback is aborted!"
            )
            logInvalidStreamURL(fullUrlTemplate, e.message)
            return
        }

        val matcher = Patterns.WEB_URL.matcher(fullUrlTemplate)
        // matches() requires the whole string to be a web URL, not just contain one.
        if (matcher.matches()) {
            val uriCallback = UriCallback(this@OblenoAdPodcastManager)
            // Build and set the url
            val scheme =
                if (!fullUrlTemplate.trim().startsWith("https", ignoreCase = true)) "http" else "https"
            val builder = StreamUriBuilder()
                .withServer(fullUrlTemplate)
                .withScheme(scheme)
            builder.sdkInfoRequired = true
            // Remote playback requires both SDK info and authentication, unlike
            // startDownloadPodcast, which sets only SDK info.
            builder.authenticationRequired = true
            val urlRequest = builder.build()
            urlRequest.buildUri(uriCallback)

        } else {
            // the user provided a local URI, an encodedAdContext has to be decoded
            val radFilename = "${md5Hex(uri.toString())}.xml"
            val filePath = AdSDK.applicationContext?.let { context ->
                File("${context.filesDir}/OblenoDocuments/VASTfiles/$radFilename")
            }

            val localVast = filePath?.let { file ->
                if (file.exists()) file.readText() else null
            }

            // The user has selected an episode that was cached. One that was not is reported to
            // the listeners as a VAST that could not be fetched.
            if (localVast == null) {
                // Listeners get an onError for a missing cached file and nothing is played.
                logErrorFetchingVast(fullUrlTemplate, "no cached VAST file for this location")
            }
            localVast?.let {
                val unsecureAdVastContainer = VastContainer.Builder()
                    .vastXMLContentString(localVast)
                    // Accept also invalid VAST payloads
                    .acceptInvalidPayload(true)
                    .build()

                // If the builder returns null, play returns without logging or notifying
                // listeners.
                val adVastContainer = unsecureAdVastContainer ?: return

                val mediaUri = Uri.fromFile(File(uri.toString()))

                if (clientSideReportingEnabled) {
                    // check for already downloaded url
                    val downloadedUrls =
                        AdSDK.applicationContext?.getSharedPreferences(
                            prefsName,
                            Context.MODE_PRIVATE
                        )
                            ?.getStringSet(downloadedUrlsKey, emptySet())

                    // A location in the downloaded set is played without preloading through
                    // LocalPlaybackCallback; any other location is preloaded and handled by
                    // ContainerCallback.
                    if (downloadedUrls?.contains(uri.toString()) == true) {
                        // user has downloaded the selected item
                        processVastContainer(
                            adVastContainer, false, LocalPlaybackCallback(
                                this@OblenoAdPodcastManager, uri, mediaUri)
                        )
                    } else {
                        // not downloaded yet: the ads are preloaded
                        processVastContainer(
                            adVastContainer, true, ContainerCallback(
                                this@OblenoAdPodcastManager, mediaUri
                            )
                        )
                    }
                } else {
                    // With client-side reporting disabled, ads are never preloaded.
                    processVastContainer(
                        adVastContainer, false, PlaybackCallback(
                            this@OblenoAdPodcastManager, uri, mediaUri)
                    )
                }
            }
        }
    }

    // PUBLIC METHODS
    // START

    fun removePodcast(location: Uri) {
        // remove vast xml
        val radFilename = "${md5Hex(location.toString())}.xml"
        // With no application context the cached VAST file is kept, but the media file is still
        // deleted; the downloaded-locations preference entry is not touched here.
        val filePath = AdSDK.applicationContext?.let { context ->
            File("${context.filesDir}/OblenoDocuments/VASTfiles/$radFilename")
        }
        // A missing file is not an error; the delete result is ignored.
        filePath?.delete()

        // remove media file (mp3/mp4)
        adDownloadManager?.deleteDownloadFile(location)
    }

    fun startDownloadPodcast(uri: Uri, location: Uri, completion: ((Boolean, Exception?) -> Unit)? = null) {
        val fullUrlTemplate = uri.toString()
        val matcher = Patterns.WEB_URL.matcher(fullUrlTemplate)
        // An invalid URL notifies listeners through logInvalidStreamURL, and completion is never
        // called.
        if (!matcher.matches()) {
            logInvalidStreamURL(fullUrlTemplate, "provide a valid Uri to download")
            return
        }
        // DownloadCallback carries the target location and completion into the rest of the
        // download flow.
        val uriCallback = DownloadCallback(this@OblenoAdPodcastManager, uri, completion, location)

        // Build and set the url
        val scheme = if (!fullUrlTemplate.trim().startsWith("https", ignoreCase = true)) "http" else "https"
        val builder = StreamUriBuilder()
            .withServer(fullUrlTemplate)
            .withScheme(scheme)
        builder.sdkInfoRequired = true
        // No authentication is required here, so the download URI may differ from the one play
        // would build for the same URL.
        builder.build()
            .buildUri(uriCallback)
    }

    fun stopDownloadPodcast(location: Uri) {
        // remove vast xml
        val radFilename = "${md5Hex(location.toString())}.xml"
        // Deletes the cached VAST exactly as removePodcast does, but stops the media download
        // instead of deleting the file.
        val filePath = AdSDK.applicationContext?.let { context ->
            File("${context.filesDir}/OblenoDocuments/VASTfiles/$radFilename")
        }
        filePath?.delete()

        // stop download media file (mp3/mp4)
        adDownloadManager?.stopDownloadFile(location)
    }

    // END
    // PUBLIC METHODS

    internal fun logAfrRequest(companionZoneId: String, adId: String?, abmfm: AdBaseManagerForModules?) {
        // Info-level event only; listeners are not notified of AFR requests.
        val params = mutableMapOf<String, Any>()
        params.putAll(defaultAnalyticsParams(abmfm, null, null))
        adId?.let { params["adId"] = it }
        params["companionZone"] = companionZoneId

        val event = AnalyticsEvent(
            "companion-ad-afr-request", "ADRET",
            AnalyticsCollector.Level.INFO, params,
            abmfm?.analyticsLifecycle?.customData?.params?.toMap()
        )
        AdSDK.analytics?.log(event)
    }

    internal fun logAfrRequestError(companionZoneId: String, adId: String?, abmfm: AdBaseManagerForModules?, customParams: Map<String, Any?>? = null) {
        val params = mutableMapOf<String, Any?>()
        params.putAll(defaultAnalyticsParams(abmfm, null, null))
        params["error"] = SDKError.SDKErrorCode.AFR_ERROR.rawValue.toString()
        // When custom params are given they are merged and the error code is switched to
        // AFR_BANNER_ERROR, overriding any "error" value they contain.
        customParams?.let {
            params.putAll(it)
            params["error"] = SDKError.SDKErrorCode.AFR_BANNER_ERROR.rawValue.toString()
        }
        // adId and companionZone are set after the custom params, so they win over same-named
        // custom keys.
        adId?.let { params["adId"] = it }
        params["companionZone"] = companionZoneId

        val event = AnalyticsEvent(
            "companion-ad-afr-request-error", "ADRET",
            AnalyticsCollector.Level.INFO, params,
            abmfm?.analyticsLifecycle?.customData?.params?.toMap()
        )
        AdSDK.analytics?.log(event)
    }

    internal fun logErrorFetchingSessionId(url: String?, reason: String?) {
        val params = mutableMapOf<String, Any>()
        params.putAll(defaultAnalyticsParams(null, null, null))
        url?.let { params["url"] = it }
        reason?.let { params["reason"] = it }

        // Error-level event with no ad manager context, since no ad has been fetched yet.
        val event = AnalyticsEvent("ad-podcast-manager-error-fetching-session-id", "ADREN", AnalyticsCollector.Level.ERROR, params)
        AdSDK.analytics?.log(event)
        // Every listener reference that still resolves gets onError; a null reason appears as
        // "error fetching sessionId null".
        listeners.forEach {
            it.get()?.onError(this@OblenoAdPodcastManager, Error("error fetching sessionId $reason"))
        }
    }

    internal fun logErrorFetchingVast(url: String?, reason: String?) {
        val params = mutableMapOf<String, Any>()
        params.putAll(defaultAnalyticsParams(null, null, null))
        url?.let { params["url"] = it }
        reason?.let { params["reason"] = it }

        val event = AnalyticsEvent("ad-podcast-manager-error-fetching-vast", "ADREN", AnalyticsCollector.Level.ERROR, params)
        AdSDK.analytics?.log(event)
        // Same pattern as the session-id error: analytics first, then onError to each resolving
        // listener, with the reason in the message.
        listeners.forEach {
            it.get()?.onError(this@OblenoAdPodcastManager, Error("error fetching VAST $reason"))
        }
    }

    internal fun logInvalidStreamURL(streamURL: String?, reason: String?) {
        val params = mutableMapOf<String, Any>()
        params.putAll(defaultAnalyticsParams(null, null, null))
        streamURL?.let { params["url"] = it }
        reason?.let { params["reason"] = it }

        val event = AnalyticsEvent("ad-podcast-manager-invalid-stream-url", "ADREN", AnalyticsCollector.Level.ERROR, params)
        AdSDK.analytics?.log(event)
        listeners.forEach {
            // The error message is the reason itself and may be null.
            it.get()?.onError(this@OblenoAdPodcastManager, Error(reason))
        }
    }

    internal fun logMissingCompanionZone(adId: String?, abmfm: AdBaseManagerForModules?) {
        val params = mutableMapOf<String, Any>()
        params.putAll(defaultAnalyticsParams(abmfm, null, null))
        adId?.let { params["adId"] = it }

        val event = AnalyticsEvent(
            "ad-podcast-manager-missing-companion-zone", "ADREN",
            AnalyticsCollector.Level.INFO, params,
            abmfm?.analyticsLifecycle?.customData?.params?.toMap()
        )
        // Info-level event only, with no listener notification, so a missing companion zone stays
        // silent to listeners.
        AdSDK.analytics?.log(event)
    }


    override fun onRadMetadata(podcastUri: String, json: String) {
        if (!RadManager.disabled) {
            // A new AdRadManager replaces any previous one on every call; events are registered
            // for latestUri rather than the podcastUri argument.
            adRadManager = AdRadManager(delayMillis)
            adRadManager?.registerEventsFromJson(this@OblenoAdPodcastManager.latestUri.toString(),
                json, RadListener(this))
        }
    }
}
