/*
 * A view model keeps the phone's player state (station queue, current station, and flags for
 * playing, next and previous) as LiveData and mirrors each command to every connected Wear OS
 * node. Each command updates local state first, then a coroutine fetches the connected nodes and
 * sends one message to each in parallel. playMedia serializes the current station with Gson and
 * works out whether next and previous are available from the station's position in the queue. The
 * skip methods move that position. onMessageReceived applies play or pause reports coming back
 * from a node.
 */
package com.eldavan.mobile

import android.app.Application
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.NodeClient
import com.google.android.gms.wearable.Wearable
import com.google.gson.Gson
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await
import org.json.JSONObject

class PlayerDataManagerService @Inject constructor(
    application: Application

) : ViewModel(), MessageClient.OnMessageReceivedListener {
    /**
     * Message paths that the nodes receive; each send below uses one of these as its path.
     */
    companion object {
        const val PLAY_MEDIA = "play_media"
        const val PAUSE_MEDIA = "pause_media"
        const val CHANGE_VOLUME = "change_volume"
    }

    /**
     * The queue's order decides what counts as next and previous. The play and skip methods expect
     * it to have been set, because `!!` throws while it holds no value.
     */
    private val _stationsQueue: MutableLiveData<List<RadioModel>> = MutableLiveData<List<RadioModel>>()
    val stationsQueue: LiveData<List<RadioModel>> = _stationsQueue


    /**
     * Created on first use from the application context passed to the constructor.
     */
    private val messageClient: MessageClient by lazy { Wearable.getMessageClient(application) }
    private val nodeClient: NodeClient by lazy { Wearable.getNodeClient(application) }
    private val _currentlyPlaying: MutableLiveData<RadioModel> = MutableLiveData<RadioModel>()
    val currentlyPlaying: LiveData<RadioModel> = _currentlyPlaying

    /**
     * Set as soon as a command is issued, and later confirmed or reversed by player_action
     * messages from a node.
     */
    private val _playingStatus: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false)

    val playingStatus: LiveData<Boolean> = _playingStatus

    /**
     * Recomputed only inside playMedia, so changing the queue alone leaves this and previousStatus
     * as they were.
     */
    private val _nextStatus: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false)
    val nextStatus: LiveData<Boolean> = _nextStatus

    private val _previousStatus: MutableLiveData<Boolean> = MutableLiveData<Boolean>(false)

    val previousStatus: LiveData<Boolean> = _previousStatus

    init {
        // Observers get this placeholder until setCurrentlyPlaying or a skip posts a real station.
        val initialRadio = RadioModel(
            id = "",
            name = "No stations or radio selected",
            cover = "",
            description = "",
            alphanumericKey = "",
            type = "",
            feature = null
        )
        _currentlyPlaying.postValue(initialRadio)

    }

    /**
     * The analytics object may be null, in which case playMedia leaves the key out of the payload.
     */
    fun setCurrentlyPlaying(radio: RadioModel, analytics: JSONObject?) {
        _currentlyPlaying.postValue(radio)
        playMedia(analytics)
    }

    fun setQueueRadios(radios: List<RadioModel>) {
        _stationsQueue.postValue(radios)
    }

    fun pauseMedia() {
        _playingStatus.postValue(false)
        viewModelScope.launch {
            try {
                val nodes = nodeClient.connectedNodes.await()

                nodes.map { node ->
                    async {
                        messageClient.sendMessage(node.id, PAUSE_MEDIA, byteArrayOf()).await()
                    }
                }.awaitAll()
            } catch (exception: Exception) {
                // Delivery errors are ignored
            }
        }
    }

    fun playNextSong() {
        // indexOf returns -1 when the current station is not in the queue. With three stations
        // that gives -1 < 2, so the first station plays.
        val index = stationsQueue.value?.indexOf(currentlyPlaying.value)!!
        val size = stationsQueue.value?.size!!
        if (index < size - 1) {
            val analytics = JSONObject().apply {
                put("feature", "Skip")
                put("origin", "RemotePreviousNext")
            }
            _currentlyPlaying.postValue(stationsQueue.value!![index+1])
            playMedia(analytics)
        }
    }

    fun playPreviousSong() {
        val index = stationsQueue.value?.indexOf(currentlyPlaying.value)!!
        // A station that is missing from the queue (index -1) or that is first in it (index 0)
        // does nothing here.
        if (index > 0) {
            val analytics = JSONObject().apply {
                put("feature", "Skip")
                put("origin", "RemotePreviousNext")
            }
            _currentlyPlaying.postValue(stationsQueue.value!![index-1])
            playMedia(analytics)
        }
    }

    /**
     * The payload is a JSON object whose "media" field holds the station as a Gson string, plus
     * "analytics" when one is given.
     */
    fun playMedia(analytics: JSONObject?) {
        _playingStatus.postValue(true)
        viewModelScope.launch {
            try {
                val nodes = nodeClient.connectedNodes.await()
                val gson = Gson()
                val json = JSONObject().apply {
                    put("media", gson.toJson(currentlyPlaying.value))
                    if(analytics != null) {
                        put("analytics", analytics)
                    }
                }
                // For example, with three stations and the current one at index 2, next becomes
                // false and previous becomes true. A null queue throws inside the try, so nothing
                // is sent.
                val index = stationsQueue.value?.indexOf(currentlyPlaying.value)!!
                val size = stationsQueue.value?.size!!
                if (index < size - 1) {
                    _nextStatus.postValue(true)
                } else {
                    _nextStatus.postValue(false)
                }
                if (index > 0) {
                    _previousStatus.postValue(true)
                } else {
                    _previousStatus.postValue(false)
                }
                nodes.map { node ->
                    async {
                        messageClient.sendMessage(
                            node.id,
                            PLAY_MEDIA,
                            json.toString().toByteArray()
                        ).await()
                    }
                }.awaitAll()
            } catch (exception: Exception) {
                // Delivery errors are ignored
            }
        }
    }

    /**
     * The value is sent unchanged in a {"volume": n} payload, and no local state changes.
     */
    fun changeVolume(volume: Int) {
        viewModelScope.launch {
            try {
                val nodes = nodeClient.connectedNodes.await()

                val json = JSONObject().apply {
                    put("volume", volume)
                }

                nodes.map { node ->
                    async {
                        messageClient.sendMessage(
                            node.id,
                            CHANGE_VOLUME,
                            json.toString().toByteArray()
                        ).await()
                    }
                }.awaitAll()

            } catch (exception: Exception) {
                // Delivery errors are ignored
            }
        }
    }

    /**
     * Node messages look like "PLAY_<id>" or "PAUSE_<id>". The second underscore-separated piece
     * is compared with the current station's id, so "PAUSE_abc" only clears the flag while station
     * "abc" is current.
     */
    override fun onMessageReceived(messageEvent: MessageEvent) {
        if (messageEvent.path == "player_action") {
            val message = String(messageEvent.data)
            if (message.contains("PLAY")) {
                val stationId = message.split("_")[1]
                // When currentlyPlaying has no value, the comparison is made against the string
                // "null".
                if (stationId == currentlyPlaying.value?.id.toString()) {
                    _playingStatus.postValue(true)
                }
            } else if (message.contains("PAUSE")) {
                val stationId = message.split("_")[1]
                if (stationId == currentlyPlaying.value?.id.toString()) {
                    _playingStatus.postValue(false)
                }
            }
        }
    }
}
