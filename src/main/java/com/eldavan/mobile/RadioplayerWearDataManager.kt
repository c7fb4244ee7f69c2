/*
 * Asks the connected Wear nodes for a radio station list and exposes the answer to the UI.
 * getUpdatedData sends the list type as a message path with an empty payload to each connected
 * node, then arms a five-second timeout on the main looper. onMessageReceived parses the JSON
 * reply into stations and clears the loading and error flags. The timeout and the reply both work
 * on isLoading and errorOccured, and the timeout raises an error only if loading is still true
 * when it fires. The listener is registered in init and removed in onCleared.
 */
package com.eldavan.mobile

import android.app.Application
import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.android.gms.wearable.MessageClient
import com.google.android.gms.wearable.MessageEvent
import com.google.android.gms.wearable.NodeClient
import com.google.android.gms.wearable.Wearable
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.tasks.await

class RadioplayerWearDataManager @Inject constructor(
    application: Application
) : ViewModel(), MessageClient.OnMessageReceivedListener {

    private val _allStations = MutableLiveData<List<RadioModel>>()
    val allStations: LiveData<List<RadioModel>> get() = _allStations

    var isLoading: MutableState<Boolean> = mutableStateOf(true)
    var errorOccured: MutableState<Boolean> = mutableStateOf(false)

    /**
     * The client is created lazily, but init touches it straight away, so it exists from
     * construction onward.
     */
    private val messageClient: MessageClient by lazy { Wearable.getMessageClient(application) }
    private val nodeClient: NodeClient by lazy { Wearable.getNodeClient(application) }

    init {
        messageClient.addListener(this)
    }

    fun getUpdatedData(radioListType : String) {
        viewModelScope.launch {
            try {
                val connectedNodes = nodeClient.connectedNodes.await()

                // With no connected node nothing is sent, and the connection problem shows at once.
                if (connectedNodes.isEmpty()) {
                    isLoading.value = false
                    errorOccured.value = true
                    return@launch
                }

                // Each node gets its own async send, so sends run in parallel. A failure on one
                // node is swallowed so the other sends still go out, and awaitAll waits for every
                // send before the timeout is armed.
                connectedNodes.map { node ->
                    async {
                        try {
                            messageClient.sendMessage(node.id, radioListType, ByteArray(0)).await()
                        }catch (e: Exception){
                            // message not sent
                        }
                    }
                }.awaitAll()
            }catch (e: Exception){
                // not connected
                isLoading.value = false
                errorOccured.value = true
                return@launch
            }
            try{
                // Report an error if no answer arrived within five seconds
                val mainHandler = Handler(Looper.getMainLooper())
                // If a reply already set isLoading to false, this callback does nothing, so a
                // reply within 5000 ms means no error is shown.
                mainHandler.postDelayed({
                    if (isLoading.value) {
                        isLoading.value = false
                        errorOccured.value = true
                    }
                }, 5000)
            }catch (e: Exception){
            }

        }
    }


    override fun onMessageReceived(messageEvent: MessageEvent) {
        // Messages on these two paths are ignored. Any other path is taken to carry a JSON array
        // of stations.
        if(messageEvent.path == "send_translations" || messageEvent.path == "player_action"){
            return
        }
        val radioList = String(messageEvent.data, Charsets.UTF_8)
        val listType = object : TypeToken<List<RadioModel>>() {}.type
        val list: List<RadioModel> = Gson().fromJson(radioList, listType)
        errorOccured.value = false
        isLoading.value = false
        _allStations.postValue(list)
    }

    override fun onCleared() {
        messageClient.removeListener(this)
    }

    companion object {
        const val REQUIRE_ALL_RADIOS = "require_all_radios"
        const val TAG = "Radioplayer Wear"
    }
}
