/*
 * Plays ad-enabled audio streams: it checks the stream URL, optionally opens a DVR session first,
 * and builds the final stream URI through StreamUriBuilder. It also requests companion ads from
 * the AFR server and logs analytics events. play(url) either calls openStream directly or sends a
 * session request whose reply goes to DvrSessionCallback. play(url, timestamp) throws unless
 * dvrSessions already holds an entry for that exact URL string. After the first chunk plays, DVR
 * metadata is fetched for the current session, and player metadata goes through metadataDecoder.
 * The constructor registers moduleConnector with ModuleManager, and cleanup must be called to
 * remove it.
 */
package com.obleno.core.streaming

import android.net.Uri
import android.util.Patterns
import com.ad.core.AdSDK
import com.ad.core.analytics.defaultAnalyticsParams
import com.ad.core.module.AdBaseManagerForModules
import com.ad.core.module.ModuleManager
import com.ad.core.streaming.AdManagerStreamingSettings
import com.ad.core.streaming.AdStreamManager
import com.ad.core.utils.phone.ResultIO
import com.ad.core.utils.phone.URLDataTask
import com.obleno.common.SDKError
import com.obleno.common.Utils
import com.obleno.common.analytics.AnalyticsCollector
import com.obleno.common.analytics.AnalyticsEvent
import com.obleno.common.log.AdLogger
import com.obleno.common.log.LogType
import com.obleno.core.OblenoCoreManager
import com.obleno.core.b0.SdkVersionInfo
import com.obleno.core.b0.StreamUriBuilder
import com.obleno.core.b0.StreamingQueryKey
import com.obleno.core.i0.OblenoModuleConnector
import com.obleno.core.i0.AfrRequestCallback
import com.obleno.core.i0.DvrSessionCallback
import com.obleno.core.i0.FirstChunkCallback
import com.obleno.core.i0.MetadataDecodeCallback
import com.obleno.core.i0.MetadataDecoder
import com.obleno.core.i0.UriBuildCallback
import com.obleno.core.streaming.internal.model.DvrSession
import java.util.Random

class OblenoAdStreamManager(settings: AdManagerStreamingSettings? = null) : AdStreamManager(settings = settings) {

    companion object {
        fun decorateUrl(url: String): Uri? = StreamUriBuilder()
            .withServer(url)
            .withScheme(if (url.trim().startsWith("https", true)) "https" else "http")
            .build()
            .buildSynchronizedUri()
    }

    private var latestUrl: String? = null

    /**
     * Takes the inherited automaticallySecureConnectionForAdURL value as it stands when this field
     * is initialized.
     */
    private val metadataDecoder: MetadataDecoder = MetadataDecoder(automaticallySecureConnectionForAdURL)



    override fun play(url: String) {
        try {
            if (!(Patterns.WEB_URL.matcher(url).matches() || url.startsWith("rawresource://"))) {
                AdLogger.log(LogType.e, "AdszwizzAdStreamManager", "Invalid stream URL provided. The playback is aborted!")
                logInvalidStreamURL(url, "stream URL failed SDK validation", currentAdBaseManager as? AdBaseManagerForModules)
                return
            }
        } catch (exception: Exception) {
            AdLogger.log(LogType.e, "AdszwizzAdStreamManager", "Invalid stream URL provided. The playback is aborted!")
            logInvalidStreamURL(url, exception.message, currentAdBaseManager as? AdBaseManagerForModules?)
            return
        }

        if (dvrEnabled) {
            val uri = Uri.parse(url)
            val uriString = uri.buildUpon().clearQuery().path("generateSDKSessionId").toString()
            // Uses a 5-second timeout, and the callback gets both the parsed and the raw URL so it
            // can continue playback.
            URLDataTask(uriString, timeout = 5000).execute(DvrSessionCallback(this, uri, url))
        } else {
            openStream(url)
        }
    }

    fun play(url: String, timestamp: Long) {
        var tempUrl = url
        if (dvrEnabled) {
            // Sessions are looked up by the exact URL string, so a URL differing only in query
            // order finds no session.
            if (!dvrSessions.containsKey(tempUrl)) {
                throw SDKError.buildSdkError(SDKError.SDKErrorCode.NO_DVR_SESSION)
            }
            val uriBuidler = Uri.parse(tempUrl).buildUpon()
            // dvr_start_ts comes first, then every stored session parameter; any query already on
            // the URL is kept.
            uriBuidler.appendQueryParameter("dvr_start_ts", timestamp.toString())
            dvrSessions[tempUrl]?.queryParams?.forEach {
                uriBuidler.appendQueryParameter(it.key, it.value)
            }
            tempUrl = uriBuidler.build().toString()
        }
        // With DVR off, the timestamp is ignored and the URL is opened unchanged.
        openStream(tempUrl)
    }

    /**
     * Maps a stream URL, as given to play, to its DVR session.
     */
    private val dvrSessions = mutableMapOf<String, DvrSession>()
    internal val moduleConnector = OblenoModuleConnector(this)

    init {
        // Registers on construction, so each instance stays in ModuleManager until cleanup runs.
        ModuleManager.add(moduleConnector)
    }

    /**
     * Defaults to false when no settings are given.
     */
    private val dvrEnabled = settings?.dvrEnabled ?: false

    /**
     * Same scheme rule as decorateUrl, but the built URI is delivered asynchronously to
     * UriBuildCallback.
     */
    private fun openStream(url: String) {
        StreamUriBuilder()
            .withServer(url)
            .withScheme(if (url.trim().startsWith("https", true)) "https" else "http")
            .build()
            .buildUri(UriBuildCallback(this))
    }

    // Requests a companion ad from the AFR server configured in the core manager
    internal fun requestCompanion(
        companionZoneId: String,
        context: String,
        listenerId: String,
        gdprConsent: String?,
        adId: String?,
        completion: (ResultIO<String, Error>) -> Unit
    ) {
        // Without an AFR config, the error is logged and completion fails at once with AFR_ERROR.
        val afrConfig = OblenoCoreManager.afrConfig
        if (afrConfig != null) {
            var server = afrConfig.server
            // Adds a trailing slash so server and endpoint join correctly, e.g. "afr.host" becomes
            // "afr.host/"; an empty server is left as is.
            if (server.isNotEmpty() && server[server.length - 1] != '/') {
                server += "/"
            }

            // cb holds a new random value for each request, so repeated requests produce different
            // URLs.
            val queryParams = mutableMapOf(
                "aw_0_1st.zoneId" to companionZoneId,
                "aw_0_1st.context" to context,
                "aw_0_1st.cb" to Random().nextLong().toString()
            )

            // The listener id is sent only when non-empty, while the GDPR value is sent whenever
            // it is non-null, even if empty.
            if (listenerId.isNotEmpty()) {
                queryParams["aw_0_awz.listenerid"] = listenerId
            }

            gdprConsent?.let {
                queryParams["aw_0_req.gdpr"] = it
            }

            queryParams[StreamingQueryKey.SDK_VERSION.rawValue] = SdkVersionInfo.sdkVersion

            val queryString = Utils.urlQueryStringFor(queryParams)
            URLDataTask(
                "${afrConfig.protocol.rawValue}://$server${afrConfig.endpoint}$queryString",
                Utils.HttpMethodEnum.GET,
                null,
                null,
                3000
            ).execute(AfrRequestCallback(this, companionZoneId, adId, completion))
        } else {
            logAfrRequestError(companionZoneId, adId, currentAdBaseManager as? AdBaseManagerForModules)
            completion(ResultIO.Failure(SDKError.buildSdkError(SDKError.SDKErrorCode.AFR_ERROR)))
        }
    }

    override fun onFirstChunkPlay() {
        if (dvrEnabled) {
            // Runs only when a latest URI exists; the session id is read from its
            // dvr_playback_session_id parameter.
            latestUri?.let {
                val sessionId = it.getQueryParameter("dvr_playback_session_id")
                // Keeps scheme and host, replaces the path with metadata and asks for JSON DVR
                // info for the same session.
                val metadataUri = it.buildUpon()
                    .clearQuery()
                    .path("metadata")
                    .appendQueryParameter("dvrinfo", "1")
                    .appendQueryParameter("type", "json")
                    .appendQueryParameter("dvr_playback_session_id", sessionId)
                    .build()

                AdLogger.log(LogType.d, "OblenoAdStreamManager", "onPlayStarted metadaUri=$metadataUri")
                URLDataTask(metadataUri.toString(), timeout = 5000).execute(FirstChunkCallback(this))
            }
        }
    }

    override fun onMetadataFromPlayer(metadataList: MutableList<Any>, adjustedTimestamp: Long) {
        // The adjusted timestamp travels with the callback so decoded results can be tied to it.
        metadataDecoder.decode(metadataList, MetadataDecodeCallback(this, adjustedTimestamp))
    }

    fun cleanup() {
        ModuleManager.remove(moduleConnector)
    }

    /**
     * Logs an INFO event built from the default params plus the zone and, when present, the ad id.
     */
    internal fun logAfrRequest(companionZoneId: String, adId: String?, abmfm: AdBaseManagerForModules?) {
        val params = mutableMapOf<String, Any>()
        params.putAll(defaultAnalyticsParams(abmfm, null, null))

        adId?.let {
            params["adId"] = it
        }

        params["companionZone"] = companionZoneId

        val event = AnalyticsEvent(
            name = "companion-ad-afr-request",
            type = "ADRET",
            level = AnalyticsCollector.Level.INFO,
            params = params,
            customData = abmfm?.analyticsLifecycle?.customData?.params?.toMap()
        )
        AdSDK.analytics?.log(event = event)
    }

    internal fun logAfrRequestError(companionZoneId: String, adId: String?, abmfm: AdBaseManagerForModules?, customParams: Map<String, Any>? = null) {
        val params = mutableMapOf<String, Any>()
        params.putAll(defaultAnalyticsParams(abmfm, null, null))

        // AFR_ERROR is the default code; when customParams are passed they are merged in and the
        // code is overwritten with AFR_BANNER_ERROR, so customParams cannot set "error".
        params["error"] = SDKError.SDKErrorCode.AFR_ERROR.rawValue.toString()

        customParams?.let {
            params.putAll(it)
            params["error"] = SDKError.SDKErrorCode.AFR_BANNER_ERROR.rawValue.toString()
        }

        // adId and companionZone are written after customParams, so they replace any same-named
        // keys from it.
        adId?.let {
            params["adId"] = it
        }

        params["companionZone"] = companionZoneId

        val event = AnalyticsEvent(
            name = "companion-ad-afr-request-error",
            type = "ADRET",
            level = AnalyticsCollector.Level.INFO,
            params = params,
            customData = abmfm?.analyticsLifecycle?.customData?.params?.toMap()
        )
        AdSDK.analytics?.log(event = event)
    }

    /**
     * Logged at ERROR level; a null URL or reason is left out of the params rather than sent.
     */
    internal fun logInvalidStreamURL(streamURL: String?, reason: String?, abmfm: AdBaseManagerForModules?) {
        val params = mutableMapOf<String, Any>()
        params.putAll(defaultAnalyticsParams(abmfm, null, null))

        streamURL?.let { params["streamURL"] = it }
        reason?.let { params["reason"] = it }

        val event = AnalyticsEvent(
            name = "ad-stream-manager-invalid-stream-url",
            type = "ADREN",
            level = AnalyticsCollector.Level.ERROR,
            params = params,
            customData = abmfm?.analyticsLifecycle?.customData?.params?.toMap()
        )
        AdSDK.analytics?.log(event = event)
    }

    /**
     * Logged at INFO level with only the default params and the ad id, if present.
     */
    internal fun logMissingCompanionZone(adId: String?, abmfm: AdBaseManagerForModules?) {
        val params = mutableMapOf<String, Any>()
        params.putAll(defaultAnalyticsParams(abmfm, null, null))
        adId?.let { params["adId"] = it }

        val event = AnalyticsEvent(
            name = "ad-stream-manager-missing-companion-zone",
            type = "ADREN",
            level = AnalyticsCollector.Level.INFO,
            params = params,
            customData = abmfm?.analyticsLifecycle?.customData?.params?.toMap()
        )
        AdSDK.analytics?.log(event = event)
    }
}
